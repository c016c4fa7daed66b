package de.talsavik.messeplaner_basislibrary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import de.talsavik.messeplaner_basislibrary.Unsorted.BannerManager;
import de.talsavik.messeplaner_basislibrary.banner.Banner;
import de.talsavik.messeplaner_basislibrary.hallenplaene.HallenlistuebersichtActivity;
import de.talsavik.messeplaner_basislibrary.hallenplaene.HallenuebersichtActivity;
import de.talsavik.messeplaner_basislibrary.informationen.InformationenActivity;
import de.talsavik.messeplaner_basislibrary.stellenmarkt.GruenerStellenmarktActivity;
import de.talsavik.messeplaner_basislibrary.update.ConfigManager;
import de.talsavik.messeplaner_basislibrary.update.FtpManager;
import de.talsavik.messeplaner_basislibrary.update.HallenUpdateManager;
import de.talsavik.messeplaner_basislibrary.update.UpdateActivity;
import de.talsavik.messeplaner_basislibrary.update.UpdateInfo;
import de.talsavik.messeplaner_basislibrary.util.LogUtils;

/**
 * Start screen. It does not derive from BaseActivity, so it has no drawer and keeps its own banner
 * logic with a fixed id and target.
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = LogUtils.makeLogTag(MainActivity.class);
    /**
     * Set in onCreate and onResume. The update dialog is built on it from the background thread's
     * callback; it is this instance, the one that started the thread.
     */
    private MainActivity myself;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        this.myself = this;
        // Runs once per onCreate, not on every resume.
        askForUpdate();         // Updateprüfung starten
    }

    @Override
    public void onResume() {
        super.onResume();

        this.myself = this;
        // Visibility, images and banner are refreshed on every resume, so config changes from an
        // update show up on return.
        checkButtonVisibility();
        setImages();
        checkBanner();
    }

    /**
     * Checke, ob die Buttons entsprechend der Konfiguration angezeigt werden sollen
     * oder nicht.
     */
    private void checkButtonVisibility(){
        try
        {
            // Soll der Hallenplan angezeigt werden (button) ?
            if(!(new ConfigManager(this)).displayButtonHallenplan()){
                Button b = (Button)findViewById(R.id.buttonHallenplaene);
                b.setVisibility(View.GONE);
            } else {
                // Shown again when an update has enabled the hall plan since it was hidden.
                findViewById(R.id.buttonHallenplaene).setVisibility(View.VISIBLE);
            }
        }
        catch (Exception ex)
        {
            String errorText = ex.toString();
            Log.e(TAG, errorText);
        }
    }

    public void onClickAussteller(View v) {

        startActivity(new Intent(this, AusstellerActivity.class));
    }

    public void onClickProgrammUndNews(View v) {

        startActivity(new Intent(this, ProgrammUndNewsActivity.class));
    }

    public void onClickHallenplaene(View v) {
        if((new HallenUpdateManager(this)).isHallenplanActive()){
            // Hallenplan als Image soll verwendet werden
            startActivity(new Intent(this, HallenlistuebersichtActivity.class));
        }else{
            // Hallenplan soll über die Detailsichten dargestellt werden
            startActivity(new Intent(this, HallenuebersichtActivity.class));
        }
    }

    public void onClickMeineMesse(View v) {

        startActivity(new Intent(this, MeineMesseActivity.class));
    }

    public void onClickInformationen(View v) {

        startActivity(new Intent(this, InformationenActivity.class));
    }

    public void onClickGruenerStellenmarkt(View v) {
        startActivity(new Intent(this, GruenerStellenmarktActivity.class));
    }

    private Integer getBannerView(){

        // A positive id, so checkBanner always goes on to the lookup.
        return  R.id.imageViewBannerStartseite;
    }

    private String getBannerTarget(){

        return  "startseite";
    }

    private void checkBanner() {
        // Banner wird nur dargestellt, wenn Daten zum Banner registriert sind
        String bannerTarget = getBannerTarget();

        if (!bannerTarget.isEmpty()){
            Integer bannerView = getBannerView();
            if (bannerView > 0){
                ImageView bannerImage = (ImageView) findViewById(bannerView);
                if(bannerImage!=null){
                    BannerManager manager = new BannerManager(this);
                    manager.setBanner(bannerImage, bannerTarget);
                }
            }
        }
    }

    /**
     * Prüft über FTP, ob neuere Daten als die lokalen vorliegen,
     * und fragt dann, ob aktualisiert werden soll.
     */
    private void askForUpdate() {
        // nichts bei Update machen, wenn noch nicht eine bestimmte Zeit verstrichen ist
        final int TIMEOUT_MS = 1000 * 60 * 60 * 24;     // 1 Tag
        // TIMEOUT_MS is 1000*60*60*24 = 86,400,000 ms, which fits in an int. TIMESTAMP defaults to
        // 0, so on the first start now - 0 is far above the limit and the check runs.
        long limit = getSharedPreferences("SETTINGS", MODE_PRIVATE).getLong("TIMESTAMP", 0);
        long now = System.currentTimeMillis();
        // The check runs only when more than a full day has passed since the last successful
        // check, for example 86,400,001 ms later.
        if ((now - limit) > TIMEOUT_MS) {
            // Update-Informationen im Hintergrund abfragen
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        FtpManager mgr = new FtpManager(MainActivity.this);
                        UpdateInfo updateInfo_Cloud = mgr.updateinfoFromFtp();
                        UpdateInfo updateInfo_Local = mgr.updateinfoFromLocal();
                        // TIMESTAMP is stored only after both update infos were read. If either
                        // read throws, nothing is stored and the next start checks again.
                        long n = System.currentTimeMillis();
                        SharedPreferences.Editor edit = getSharedPreferences("SETTINGS", MODE_PRIVATE).edit();
                        edit.putLong("TIMESTAMP", n);     // Daten aktualisiert
                        edit.putInt("localUpdateCounter", updateInfo_Local.getUpdateCounter());
                        edit.putInt("ftpUpdateCounter", updateInfo_Cloud.getUpdateCounter());
                        edit.apply();
                        // An update is offered only when the remote counter is strictly greater
                        // than the local one. Since the timestamp is already stored, declining
                        // means no new prompt for a day.
                        if (updateInfo_Cloud.getUpdateCounter() > updateInfo_Local.getUpdateCounter()) {
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this.myself);
                                    SharedPreferences.Editor edit = MainActivity.this.getSharedPreferences("SETTINGS", MODE_PRIVATE).edit();
                                    edit.apply();
                                    builder.setCancelable(true);
                                    builder.setTitle(MainActivity.this.getString(R.string.datenupdate_laden));
                                    builder.setInverseBackgroundForced(true);
                                    builder.setPositiveButton(MainActivity.this.getString(R.string.ja), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            @SuppressWarnings("unused") int id) {
                                            dialog.dismiss();
                                            MainActivity.this.myself.startDatenAktualisieren();
                                        }
                                    });
                                    builder.setNegativeButton(MainActivity.this.getString(R.string.nein), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            @SuppressWarnings("unused") int id) {
                                            dialog.dismiss();
                                        }
                                    });
                                    AlertDialog alert = builder.create();
                                    // The thread can finish after the user has left the screen,
                                    // or after a rotation destroyed it (the new instance runs its
                                    // own check). The dialog is shown only while the activity is
                                    // neither finishing nor destroyed.
                                    if (!myself.isFinishing() && !myself.isDestroyed())
                                        alert.show();
                                }
                            });
                        }
                    } catch (Exception ex) {
                        String s = ex.toString();       // nur dafür da um lokal einen Haltepunkt zu setzen, wenn die Ausnahme trotzdem geworfen wird
                        // Errors are only logged. There is no dialog and no retry until the next
                        // start after the interval.
                        Log.e(TAG, s);
                    }
                }
            });
            t.start();
        }
    }

    public void onClickBanner(View v) {
        String bannerTarget = getBannerTarget();

        if (!bannerTarget.isEmpty()){
            Banner banner = new Banner(this, bannerTarget);
            banner.handleClick();
        }
    }

    /**
     * Startet die Update-Activity
     */
    private void startDatenAktualisieren() {
        Intent intent = new Intent(this, UpdateActivity.class);
        startActivity(intent);
    }

    /**
     * The logo comes first, then the hook for event-specific images that subclasses fill in.
     */
    private void setImages() {
        if (hasTalsavikLogo()) {
            setTalsavikLogo();
        }

        setBackgroundImages();
    }

    private void setTalsavikLogo() {
        try{
            ImageView view = (ImageView) findViewById(R.id.ulmerlogo);

            //noinspection ResourceType
            Glide.with(this)
                    .load(R.drawable.talsavik_logo)
                    .into(view);
        }catch (Exception ex){
            Log.e(TAG,ex.toString());
        }
    }

    /**
     * Definierte Bilder für den Level-Start werden gesetzt.
     * Da diese je nach Event variieren bietet sich für die
     * Activities ableiten an, um individuelle Bilder zu setzen
     */
    protected void setBackgroundImages() {
    }

    /**
     * wenn hier false gesetzt wird, dann wird kein Logo gesetzt.
     */
    protected boolean hasTalsavikLogo() {
        // Subclasses return false to skip loading the logo.
        return true;
    }
}
