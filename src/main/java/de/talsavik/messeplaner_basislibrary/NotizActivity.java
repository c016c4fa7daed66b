package de.talsavik.messeplaner_basislibrary;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import de.talsavik.messeplaner_basislibrary.Unsorted.Aussteller;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;

/**
 * Text note to one exhibitor, given by the AUSSTELLERID extra. The note is kept in AppData by the
 * exhibitor's AID; saving or deleting closes the screen, so the exhibitor page shows the new state.
 */
public class NotizActivity extends BaseActivity {

    private static final String TAG = NotizActivity.class.getName();

    private int AusstellerID;

    private EditText txtNotiz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AusstellerID = getAusstellerIDExtra();

        String ausstellerName = new Aussteller(AusstellerID, this).getName().trim();
        if (!ausstellerName.isEmpty()) {
            setTitle(getString(R.string.notiz) + ": " + ausstellerName);
        }

        txtNotiz = (EditText) findViewById(R.id.notiz_edittext);
        txtNotiz.setText(MesseApplication.getAppData().getNotizZumAussteller(AusstellerID, ""));
    }

    /**
     * Premiumdetail_infoActivity puts its long AusstellerID, the web pages and lists put an int, so
     * both are read. A missing extra gives 0.
     */
    private int getAusstellerIDExtra() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.get("AUSSTELLERID") instanceof Number) {
            return ((Number) extras.get("AUSSTELLERID")).intValue();
        }
        return 0;
    }

    public void onClickNotizSpeichern(View v) {
        String text = txtNotiz.getText().toString();
        // An empty note is no note, so it is removed instead of being kept as an empty entry.
        if (text.trim().isEmpty()) {
            MesseApplication.getAppData().loescheNotizEintrag(AusstellerID);
            zeigeToast(R.string.notiz_wurde_geloescht);
            finish();
        } else if (MesseApplication.getAppData().schreibeNotizZuAussteller(AusstellerID, text)) {
            zeigeToast(R.string.notiz_wurde_gespeichert);
            finish();
        } else {
            // No exhibitor has this ID, so there is no AID to keep the note under.
            zeigeToast(R.string.notiz_nicht_gespeichert);
        }
    }

    public void onClickNotizLoeschen(View v) {
        MesseApplication.getAppData().loescheNotizEintrag(AusstellerID);
        txtNotiz.setText("");
        zeigeToast(R.string.notiz_wurde_geloescht);
        finish();
    }

    private void zeigeToast(int textId) {
        Toast toast = Toast.makeText(getApplicationContext(), getString(textId), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    @Override
    protected int getLayoutForViewStub() {
        return R.layout.content_notiz;
    }
}
