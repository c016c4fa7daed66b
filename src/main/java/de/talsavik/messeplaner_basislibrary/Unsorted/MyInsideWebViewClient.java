package de.talsavik.messeplaner_basislibrary.Unsorted;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import de.talsavik.messeplaner_basislibrary.AusstellerdetailActivity;
import de.talsavik.messeplaner_basislibrary.AusstellerlisteActivity;
import de.talsavik.messeplaner_basislibrary.NotizActivity;
import de.talsavik.messeplaner_basislibrary.PremiumdetailActivity;
import de.talsavik.messeplaner_basislibrary.Premiumdetail_infoActivity;
import de.talsavik.messeplaner_basislibrary.ProduktgruppenActivity;
import de.talsavik.messeplaner_basislibrary.config.AppConstants;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.fotonotiz.FotoNotizManager;
import de.talsavik.messeplaner_basislibrary.meineMesse.meineEvents.EventDetailActivity;
import de.talsavik.messeplaner_basislibrary.merkliste.MerklistenManager;
import de.talsavik.messeplaner_basislibrary.util.LogUtils;

import java.io.File;

/**
 * WebViewClient of the exhibitor, premium info and event pages. Their links are commands that
 * Aussteller and Event write, relative to the asset base URL, e.g.
 * file:///android_asset/html/FAVORITEN?AUSSTELLER_ID=5. The last path segment names the command,
 * the query carries its parameters. tel:, mailto: and web links are handed to the system. Any
 * other URL loads in the WebView.
 */
public class MyInsideWebViewClient extends WebViewClient {
    private static final String TAG = LogUtils.makeLogTag(MyInsideWebViewClient.class);
    private static final String SCHEME_TEL = "tel";
    private static final String SCHEME_MAILTO = "mailto";
    private static final String SCHEME_HTTP = "http";
    private static final String SCHEME_HTTPS = "https";
    private static final String SCHEME_FILE = "file";
    private static final String MIMETYPE_IMAGE = "image/*";
    private final Context context;

    public MyInsideWebViewClient(Context ctx) {
        context = ctx;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading the URL.
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();

        if (SCHEME_TEL.equals(scheme)) {
            starteSystemIntent(new Intent(Intent.ACTION_DIAL, uri));
            return true;
        }
        if (SCHEME_MAILTO.equals(scheme)) {
            starteSystemIntent(new Intent(Intent.ACTION_SENDTO, uri));
            return true;
        }
        if (SCHEME_HTTP.equals(scheme) || SCHEME_HTTPS.equals(scheme)) {
            starteSystemIntent(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        }
        // Commands are relative links, so they arrive as file URLs under the base URL or, when
        // passed on unresolved, without a scheme.
        if (scheme != null && !SCHEME_FILE.equals(scheme)) {
            return false;
        }
        return istBefehlAusgefuehrt(view, uri);
    }

    /**
     * Returns false when the last path segment is no command. A command whose parameters are
     * missing or wrong is only logged; it still returns true so the WebView does not try to load
     * it as a file.
     */
    private boolean istBefehlAusgefuehrt(WebView view, Uri uri) {
        String befehl = uri.getLastPathSegment();
        if (befehl == null) {
            return false;
        }
        try {
            switch (befehl) {
                case AppConstants.AUSSTELLER_CMD_FAVORITEN:
                    schalteMerkliste(view, uri);
                    return true;
                case AppConstants.AUSSTELLER_CMD_NOTIZEN:
                    starteNotiz(uri);
                    return true;
                case AppConstants.FOTONOTIZ_CMD_FOTONOTIZEN:
                    starteFotonotiz(uri);
                    return true;
                case AppConstants.FOTONOTIZ_CMD_PHOTO:
                    zeigeFoto(uri);
                    return true;
                case AppConstants.HALLENPLAN_CMD_HALLENLINK:
                    starteHallenplan(uri);
                    return true;
                case AppConstants.PRODUKTGRUPPEN_CMD_PRODUCTINDEX:
                    starteProduktgruppe(uri);
                    return true;
                case AppConstants.AUSSTELLER_CMD_EVENT:
                    starteEvent(uri);
                    return true;
                case AppConstants.AUSSTELLER_CMD_AUSSTELLER:
                    starteAussteller(uri);
                    return true;
                default:
                    return false;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return true;
    }

    /**
     * FAVORITEN?AUSSTELLER_ID=<_id>: puts the exhibitor on the watchlist or takes it off, then
     * builds the page again so the button shows the new state.
     */
    private void schalteMerkliste(WebView view, Uri uri) {
        long ausstellerId = Long.parseLong(uri.getQueryParameter(AppConstants.AUSSTELLER_PARAM_AUSSTELLER_ID));
        // The watchlist is kept by AID, the link carries the _id.
        String aid = MesseApplication.getAppData().getAusstellerAIDfromAusstellerID(ausstellerId);
        if (!aid.isEmpty()) {
            MerklistenManager merklistenManager = new MerklistenManager();
            if (merklistenManager.istAusstellerAufMerkliste(aid)) {
                merklistenManager.loescheMerklistenEintrag(aid);
            } else {
                merklistenManager.setzeAusstelleraufMerkliste(aid);
            }
        }
        zeigeSeiteNeu(view);
    }

    /**
     * Both exhibitor screens rebuild their page from the template in loadWebView.
     */
    private void zeigeSeiteNeu(WebView view) {
        if (context instanceof Premiumdetail_infoActivity) {
            ((Premiumdetail_infoActivity) context).loadWebView(view);
        } else if (context instanceof AusstellerdetailActivity) {
            ((AusstellerdetailActivity) context).loadWebView(view);
        }
    }

    /**
     * NOTIZEN?AUSSTELLER_ID=<_id>. The id goes on as int, as the other callers pass it.
     */
    private void starteNotiz(Uri uri) {
        long ausstellerId = Long.parseLong(uri.getQueryParameter(AppConstants.AUSSTELLER_PARAM_AUSSTELLER_ID));
        Intent intent = new Intent(context, NotizActivity.class);
        intent.putExtra(AppConstants.EXTRAS_AUSSTELLERID, (int) ausstellerId);
        context.startActivity(intent);
    }

    /**
     * FOTONOTIZEN?AUSSTELLER_ID=<_id>: starts the camera. The photo goes into the folder named by
     * the exhibitor's AID, where the page looks for its photos.
     */
    private void starteFotonotiz(Uri uri) {
        long ausstellerId = Long.parseLong(uri.getQueryParameter(AppConstants.AUSSTELLER_PARAM_AUSSTELLER_ID));
        String aid = MesseApplication.getAppData().getAusstellerAIDfromAusstellerID(ausstellerId);
        FotoNotizManager fotoNotizManager = new FotoNotizManager(context);
        fotoNotizManager.setAusstellerID(aid);
        fotoNotizManager.start();
    }

    /**
     * PHOTO?AID=<AID>&FILENAME=<name>: shows the photo in the system's image viewer. The file is
     * shared through the FileProvider with a read grant.
     */
    private void zeigeFoto(Uri uri) {
        String aid = uri.getQueryParameter(AppConstants.FOTONOTIZ_PARAM_AID);
        String filename = uri.getQueryParameter(AppConstants.FOTONOTIZ_PARAM_FILENAME);
        File fotoDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), aid);
        File foto = new File(fotoDir, filename);
        String authority = ((MesseApplication) context.getApplicationContext()).getFileproviderAsString();
        Uri fotoUri = FileProvider.getUriForFile(context, authority, foto);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fotoUri, MIMETYPE_IMAGE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        starteSystemIntent(intent);
    }

    /**
     * MAP?HALLE=<hall>&STAND=<stand>&ID=<_id>: opens the hall plan of this hall with the stand
     * marked.
     */
    private void starteHallenplan(Uri uri) {
        String halle = uri.getQueryParameter(AppConstants.HALLENPLAN_PARAM_HALLE);
        String stand = uri.getQueryParameter(AppConstants.HALLENPLAN_PARAM_STAND);
        String id = uri.getQueryParameter(AppConstants.HALLENPLAN_PARAM_ID);
        if (halle == null) {
            halle = "";
        }
        if (stand == null) {
            stand = "";
        }
        MesseApplication app = (MesseApplication) context.getApplicationContext();
        Intent intent = app.getHallenIntent(context);
        intent.putExtra(AppConstants.EXTRAS_HALLENKEY, app.getHallenplanKey(halle, stand));
        intent.putExtra(AppConstants.EXTRAS_STANDNAME, stand);
        intent.putExtra(AppConstants.EXTRAS_AUSSTELLER_ID, id);
        context.startActivity(intent);
    }

    /**
     * PRODUCTINDEX?CID=<RUBRIKEN._id>: does what a tap on that group in ProduktgruppenActivity
     * does. A group with subgroups opens the next level, any other its exhibitors.
     */
    private void starteProduktgruppe(Uri uri) {
        long produktgruppenId = Long.parseLong(uri.getQueryParameter(AppConstants.PRODUKTGRUPPEN_PARAM_CID));
        Intent intent;
        if (MesseApplication.getAppData().hatProduktuntergruppe(produktgruppenId)) {
            intent = new Intent(context, ProduktgruppenActivity.class);
        } else {
            intent = new Intent(context, AusstellerlisteActivity.class);
        }
        intent.putExtra(AppConstants.EXTRAS_PRODUKTGRUPPENID, (int) produktgruppenId);
        context.startActivity(intent);
    }

    /**
     * EVENT?EVENTID=<id>: the id stays a string, as EventDetailActivity reads it.
     */
    private void starteEvent(Uri uri) {
        String eventId = uri.getQueryParameter(AppConstants.AUSSTELLER_PARAM_EVENTID);
        Intent intent = new Intent(context, EventDetailActivity.class);
        intent.putExtra(AppConstants.EXTRAS_EVENTID, eventId);
        context.startActivity(intent);
    }

    /**
     * AUSSTELLER?AID=<AID>: only a known premium exhibitor opens the premium page, any other AID
     * the normal detail screen.
     */
    private void starteAussteller(Uri uri) {
        String aid = uri.getQueryParameter(AppConstants.AUSSTELLER_PARAM_AID);
        long ausstellerId = MesseApplication.getAppData().getAusstellerIdFromAID(aid);
        Intent intent;
        if ((0 < ausstellerId) && MesseApplication.getAppData().istPremiumeintrag(ausstellerId)) {
            intent = new Intent(context, PremiumdetailActivity.class);
        } else {
            intent = new Intent(context, AusstellerdetailActivity.class);
        }
        intent.putExtra(AppConstants.EXTRAS_AUSSTELLERID, (int) ausstellerId);
        context.startActivity(intent);
    }

    /**
     * A device without an app for the intent only logs it.
     */
    private void starteSystemIntent(Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.toString());
        }
    }
}
