/*
 * Shows an exhibitor's contact persons and lets the user reach them. onCreate builds the feed URL
 * from the AUSSTELLERAID extra, titles the screen with the exhibitor name for AUSSTELLERID, logs
 * the visit and sets the header image. It then hands the URL to the base class's processRssList;
 * items are read with RssPremiumContact and shown through RssContactListAdapter. Tapping a row
 * opens its context menu: onCreateContextMenu copies that row's person, phone and email into
 * fields, and onContextItemSelected then uses those fields to call, text, mail or add a contact.
 * The two must therefore run in that order.
 */
package de.talsavik.messeplaner_basislibrary.rss;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.Unsorted.Aussteller;
import de.talsavik.messeplaner_basislibrary.Unsorted.RessourcenManager;
import de.talsavik.messeplaner_basislibrary.basisreader.RssReader;
import de.talsavik.messeplaner_basislibrary.basisreader.RssReaderActivity;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.customComponents.TopAlignedImageView;
import de.talsavik.messeplaner_basislibrary.logger.AppLogger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Premiumliste Kontakte
 */
public class RssPremiumContactActivity  extends RssReaderActivity {

    private static final String TAG = RssPremiumContactActivity.class.getCanonicalName();

    /**
     * Together with phone and email, holds the contact of the row whose menu was last built; all
     * three are reset each time a menu is built for a row.
     */
    private String person;

    private String phone;
    private String email;

    /**
     * Looked up by getRSSListViewId on first need, in both onCreate and onRowItemClick.
     */
    private ListView listView;



    /**
     * Supplies the reader that maps contact elements into JSON items.
     */
    @Override
    public RssReader New_RssReader() {
        return new RssPremiumContact();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Two ids are used: the string one goes into the feed URL and the log, and the int one
        // selects the exhibitor name and header image, defaulting to 0 when absent.
        String aid = this.getIntent().getStringExtra("AUSSTELLERAID");
        int aussteller = getIntent().getIntExtra("AUSSTELLERID",0);

        setAusstellerNameAlsActivityTitel(aussteller);

        String urlContact = getPersonenFeedURL(aid);

        AppLogger log = new AppLogger(aid, AppLogger.APPLOGGER_PARAM_TYP.CONTACT);
        log.log();

        setPremiumHeadImage();

        mProgress = findViewById(R.id.rss_premium_progressbar);
        processRssList(urlContact);

        if (listView == null)
        {
            listView = findViewById(getRSSListViewId());
        }
        // Registering lets both long presses and showContextMenuForChild open the menu built in
        // onCreateContextMenu.
        registerForContextMenu(listView);
    }

    /**
     * Passes the full screen height and width so the resource manager can size the header; MATRIX
     * scaling leaves placement to the image matrix instead of a fixed scale mode.
     */
    private void setPremiumHeadImage()
    {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        TopAlignedImageView header = findViewById(R.id.premium_head);
        header.setScaleType(ImageView.ScaleType.MATRIX);

        int aussteller = getIntent().getIntExtra("AUSSTELLERID",0);

        RessourcenManager ressourcenManager = new RessourcenManager(this);
        ressourcenManager.setPremiumHeadImage(header, aussteller, height, width);
    }

    /*
     Menüelemente für Kontaktaufnahme vorbereiten
       */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Without adapter menu info there is no row to read, so the method returns before
        // resetting the fields and they keep the last row's values.
        if (menuInfo == null) {
            return;
        }

        person = null;
        phone = null;
        email = null;

        AdapterView.AdapterContextMenuInfo aminfo = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int index = aminfo.position;
        // A position of -1 means no row, and then nothing is added to the menu.
        if (-1 != index) {
            JSONObject valuesdic = items.get(index);
            try {
                if (valuesdic.has("title"))
                {
                    person = (String) valuesdic.get("title");
                }
                PackageManager pm = getPackageManager();
                // On devices without telephony, phone stays null, so the call and SMS items are
                // hidden even when the feed supplies a number.
                if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) && valuesdic.has("phone"))
                {   // Nur bei Geräten mit dem notwendigen Feature
                    phone = (String) valuesdic.get("phone");
                }
                if (valuesdic.has("email")){
                    email = (String) valuesdic.get("email");
                }
                // With neither phone nor email, the contact menu is not inflated at all, even if a
                // name was found.
                if (phone != null || email != null)
                {
                    MenuInflater inflater = getMenuInflater();
                    inflater.inflate(R.menu.premium_contact_context_menu, menu);

                    if (phone == null) {
                        MenuItem mitruf  = menu.findItem(R.id.rssreader_premium_contact_call);
                        mitruf.setVisible(false);
                        MenuItem misms  = menu.findItem(R.id.rssreader_premium_contact_sms);
                        misms.setVisible(false);
                    }
                    if (email == null)
                    {
                        MenuItem mimail  = menu.findItem(R.id.rssreader_premium_contact_email);
                        mimail.setVisible(false);
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }

    }

    /*
       Kontaktaufnahme starten
     */
    @SuppressLint("MissingPermission")
    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {

        // Each branch reads the fields set by onCreateContextMenu for the same row. Items not
        // handled here go to the superclass; the handled ones report true.
        int itemId = item.getItemId();
        if (itemId == R.id.rssreader_premium_contact_call) {
            try {
                int permissionChecker = ActivityCompat.checkSelfPermission(this,Manifest.permission.CALL_PHONE);
                if (permissionChecker != PackageManager.PERMISSION_GRANTED) {//the app has not the permission
                    Intent dialCallIntent = new Intent(Intent.ACTION_DIAL);
                    dialCallIntent.setData(Uri.parse("tel: " + phone));
                    startActivity(dialCallIntent);
                }

            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "Anruf fehlgeschlagen", e);
            }
        } else if (itemId == R.id.rssreader_premium_contact_sms) {
            try {
                // Opens a messaging app addressed to the stored number through the sms scheme.
                Intent sendSMSIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phone));
                startActivity(sendSMSIntent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "SMS Versand fehlgeschlagen", e);
            }
        } else if (itemId == R.id.rssreader_premium_contact_email) {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

            emailIntent.setType("text/plain");
            // EXTRA_EMAIL takes an array of addresses; here it holds only the contact's address.
            String mail[] = {email};
            emailIntent.putExtra(Intent.EXTRA_EMAIL, mail);

            String subject = MesseApplication.getConfigData().getMailSubject();
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

            // The chooser lets the user pick the mail app, with a title taken from resources.
            Intent chooserIntent = Intent.createChooser(emailIntent, this.getString(R.string.rsscontact_menu_email_send));
            startActivity(chooserIntent);
        } else if (itemId == R.id.rssreader_premium_contact_addcontact) {
            // Opens the contacts insert screen prefilled with the name. The plain phone and email
            // keys equal the values of ContactsContract.Intents.Insert.PHONE and EMAIL.
            Intent newIntent = new Intent(Intent.ACTION_INSERT);


            newIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            newIntent.putExtra(ContactsContract.Intents.Insert.NAME, person);
            if (phone != null) {
                newIntent.putExtra("phone", phone);
            }

            if (email != null) {
                newIntent.putExtra("email", email);
            }
            startActivityForResult(newIntent,100);
        } else {
            return super.onContextItemSelected(item);
        }

        return true;
    }


    @Override
    public void onRowItemClick(AdapterView<?> av, View v, int index, long arg3) {
        // The list may not have been looked up yet, so it is fetched by id before use.
        if (listView == null)
        {
            listView = findViewById(getRSSListViewId());
        }
        // A plain tap opens the same context menu as a long press for the tapped row.
        listView.showContextMenuForChild(v);
    }


    private String getPersonenFeedURL(String ausstellerid) {
        // Example: with aid 42 the URL is the configured RSS URL followed by
        // ?KNR=42&CMD=PERSONEN&CONTENT=ON.
        return MesseApplication.getConfigData().getRssUrl() + "?KNR=" + ausstellerid + "&CMD=PERSONEN&CONTENT=ON";
    }

    @Override
    protected int getRSSListViewId() {
        return R.id.premium_contact_listview;
    }


    @Override
    protected int getLayoutForViewStub() {
        return R.layout.content_rss_premium_contact;
    }

    @Override
    protected RssContactListAdapter getRSSAdapter(Activity context,List<JSONObject> items)
    {
        // The return type is narrowed to RssContactListAdapter so that rows use the contact
        // layout.
        return new RssContactListAdapter(context, items);
    }

    private void setAusstellerNameAlsActivityTitel(int id)
    {
        String ausstellerName = getAusstellerName(id);
        // An empty name keeps the current title.
        if (!ausstellerName.isEmpty())
        {
            setTitle(ausstellerName);
        }
    }

    private String getAusstellerName(int ausstellerid)
    {
        Aussteller aussteller = new Aussteller(ausstellerid, this);
        return aussteller.getName();
    }


}
