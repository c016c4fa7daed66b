/*
 * Lists exhibitors in a ListView whose cursor is queried off the main thread by ListItemLoader.
 * The intent sets the scope: a product group ID, or a hall and stand, or else the whole list. The
 * search text and the premium-only toggle are kept in fields. Every change restarts the loader, so
 * a new ListItemLoader picks up the current values. Tapping a row opens the premium or the
 * standard detail activity with the row ID. For a product group, an optional banner button shows
 * the group's image and opens the exhibitor it links to.
 */
package de.talsavik.messeplaner_basislibrary;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import de.talsavik.messeplaner_basislibrary.Unsorted.MyAusstellerlisteCursorAdapter;
import de.talsavik.messeplaner_basislibrary.Unsorted.Produktgruppe;
import de.talsavik.messeplaner_basislibrary.banner.Banner;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.logger.AppLogger;
import de.talsavik.messeplaner_basislibrary.update.UpdateDatamanager;

import java.io.InputStream;
import java.util.Locale;

public class AusstellerlisteActivity extends BaseActivity
		implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {
	private final static int LOADER_ID = 1;
	/**
	 * 0 means no group; any positive value limits the list to that group and takes precedence over
	 * a stand.
	 */
	private int ProduktgruppenID;

	private static final String TAG = AusstellerlisteActivity.class.getName();

	/**
	 * Stays empty unless the intent carries standName; both hallName and standName must be
	 * non-empty for the per-stand query.
	 */
	private String hallName = "";
	private String standName = "";
	private ListView lvAusstellerliste;
	private MyAusstellerlisteCursorAdapter ausstellerAdapter;
	/**
	 * Current search text, handed to each newly created loader.
	 */
	private String currentFilterQuery = "";
	/**
	 * Premium-only toggle, flipped by the premium menu action and passed to the loader's query.
	 */
	private Boolean ausstellerfilter = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ProduktgruppenID = getIntent().getIntExtra("ProduktgruppenID", 0);
		// The stand title and the group title are set independently: when both extras are present,
		// the product group title is set second and wins.
		if (getIntent().getStringExtra("standName") != null) {
			standName = getIntent().getStringExtra("standName");
			hallName = getIntent().getStringExtra("hallName");
			setTitle(getString(R.string.aussteller_am_stand,standName));
		} if (ProduktgruppenID>0){
            Produktgruppe produktgruppe = new Produktgruppe(ProduktgruppenID,getBaseContext());
            setTitle(produktgruppe.getTitle());
        }

		handleProduktgruppenbanner();

		loadAusstellerliste();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ausstellerliste_actions, menu);
		setupSearchView(menu);
		return true;
	}

	/**
	 * Routes the search field's text events to onQueryTextSubmit and onQueryTextChange here.
	 */
	private void setupSearchView(Menu menu) {
		MenuItem searchItem = menu.findItem(R.id.search);
		SearchView searchView = (SearchView) searchItem.getActionView();
		searchView.setOnQueryTextListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		int id = item.getItemId();
		if (id == R.id.search){
			SearchView searchView = (SearchView) item.getActionView();
			// Expands the search field as soon as the menu item is chosen.
			searchView.setIconified(false);
			return true;
		} else if (id == R.id.action_premim) {
			showPremiumAussteller(item);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		//Suchbegriff als Toast anzeigen
		Toast.makeText(this, query, Toast.LENGTH_LONG).show();

		filterAussteller(query);

		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Called on each text change, so every keystroke restarts the loader; a superseded load's
		// cursor is closed in the loader's onCanceled.
		filterAussteller(newText);
		return false;//Returning false allows the default behavior i.e. updating the suggestions
	}

	private void handleProduktgruppenbanner(){

        ImageButton sfButton = (ImageButton) findViewById(R.id.sf_ProduktgruppeBanner);

		if (sfButton != null){
            // Only a positive product group gets a banner; without a group the button is hidden,
            // and a layout without the button skips both.
            if (ProduktgruppenID>0)
            	setProduktgruppenbanner();
            else
				sfButton.setVisibility(View.GONE);

		}
	}


    /**************************************************************/
	private void showPremiumAussteller(MenuItem item){
		// The menu title names the view the next tap switches to: with the filter on it reads
		// "all", with it off it shows the premium label.
		if ( ausstellerfilter ) {
			ausstellerfilter = false;

			//Beschriftung des Buttons anpassen
			item.setTitle(R.string.aussteller_premiumbutton_premium);
		}
		else{
			ausstellerfilter = true;

			//Beschriftung des Buttons anpassen
			item.setTitle(R.string.alle);

		}
		// restartLoader discards the current loader and calls onCreateLoader, which captures the
		// new flag, so the list is queried again.
		getSupportLoaderManager().restartLoader(LOADER_ID, null, this);
	}

	/**************************************************************/
    private void filterAussteller(String searchstring){

    	//Suche über Sucheditbox
		if ("".equals(searchstring))
			currentFilterQuery = "";
		else
			currentFilterQuery = searchstring;

        getSupportLoaderManager().restartLoader(LOADER_ID, null, this);

    }

	private void loadAusstellerliste() {
		try {
			// Any failure while building the list is logged, not thrown; the click listener below
			// is still attached.
			lvAusstellerliste = (ListView) this.findViewById(R.id.ausstellerliste_listview);
			lvAusstellerliste.setFastScrollEnabled(true);
			lvAusstellerliste.setClickable(true);
			lvAusstellerliste.setTextFilterEnabled(true);

			ausstellerAdapter = getAusstellerAdapter();

			lvAusstellerliste.setAdapter(ausstellerAdapter);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}

		lvAusstellerliste.setOnItemClickListener(this);

	}

	private MyAusstellerlisteCursorAdapter getAusstellerAdapter() {
			// Columns and views pair by position: NAME1 goes to the name text, HALLE1 to the hall
			// text and PREMIUM to the premium icon.
			String[] wantedColumns = new String[]{"NAME1", "HALLE1", "PREMIUM"};
			int[] viewIDs = new int[]{R.id.txtAusstellername, R.id.txtHalle, R.id.imgPremium_icon};

			MyAusstellerlisteCursorAdapter adapter = new MyAusstellerlisteCursorAdapter(
					// the context
					this,
					// the list item layout
					R.layout.ausstellerliste_list_item,
					// the cursor (null for now)
					null,
					// the column names to map to views
					wantedColumns,
					// the UI views to bind the cursor columns
					viewIDs,
					// flags
					0);
			//Bind the CursorLoader
			getSupportLoaderManager().initLoader(LOADER_ID, null, this);

			return adapter;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The loader receives a snapshot of the filters when it is created, which is why filter
		// changes go through restartLoader instead of a plain reload.
		return new ListItemLoader(this, (MesseApplication) getApplication(), ProduktgruppenID, hallName ,standName, ausstellerfilter, currentFilterQuery );
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cLoader, Cursor c) {
		// Replaces the adapter's data with the newly loaded cursor and closes the old one; the
		// loader keeps none.
		ausstellerAdapter.changeCursor(c);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> c) {
		// Closes the adapter's cursor when the loader is reset.
		ausstellerAdapter.changeCursor(null);
	}

	@Override
	protected int getLayoutForViewStub() {
		return R.layout.content_ausstellerliste;
	}


	/**************************************************************/

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		//id ist die lfd ID der Datenbank (AusstellerID)
		Intent adp = null;

		//wenn AusstellerID Premiumeintrag ist andere Activity aufrufen
		if (MesseApplication.getAppData().istPremiumeintrag(id))
			adp = new Intent(this, PremiumdetailActivity.class);
		else
			adp = new Intent(this, AusstellerdetailActivity.class);

		//AusstellerID an die Detail-Activity übergeben
		adp.putExtra("AUSSTELLERID", (int) id);

		//in die Activity springen
		startActivity(adp);

	}


	/**************************************************************/
	private static class ListItemLoader extends AsyncTaskLoader<Cursor> {
			/**
			 * Final copies of the activity's filters; a loader never sees changes made after it
			 * was created.
			 */
			private final int ProduktgruppenID;
			private final String hallName;
			private final String standName;
			private final boolean ausstellerfilter;
			private final MesseApplication messeApplication;
			private final String ausstellerSearchQuery;

			ListItemLoader(Context context, MesseApplication messeApplication, int ProduktgruppenID, String hallName, String standName,
						   boolean ausstellerfilter, String ausstellerSearchQuery) {
					super(context);
					this.ProduktgruppenID = ProduktgruppenID;                            //Produktgruppen ID wird von der aufrufenden Activity mitgegeben
					this.hallName = hallName;
					this.standName = standName;
					this.ausstellerfilter = ausstellerfilter;
					this.messeApplication = messeApplication;
					this.ausstellerSearchQuery = ausstellerSearchQuery;
			}

			/**
			 * Forces a new query every time the loader starts, since no earlier result is kept and
			 * returned here.
			 */
			@Override
			protected void onStartLoading() {
					super.onStartLoading();
					forceLoad();
			}

			@Override
			public void onCanceled(Cursor data) {
					// A load superseded by a restart is never delivered, so its cursor is closed here.
					if (data != null) data.close();
			}

			@Override
			public Cursor loadInBackground() {
					// Scope precedence: a positive product group wins, then hall plus stand when
					// both are non-empty, else all exhibitors; the search text and premium flag
					// apply in every case. For example, group 0, hall "A" and stand "" give the
					// full list.
					if (ProduktgruppenID > 0) return MesseApplication.getAppData().getAusstellerInPrdouktgruppenCursor(ProduktgruppenID,ausstellerSearchQuery,ausstellerfilter);
					else if (!"".equals(standName) && !"".equals(hallName)) return MesseApplication.getAppData().getAusstellerProStandCursor(hallName, standName, ausstellerSearchQuery,ausstellerfilter);
					else return MesseApplication.getAppData().getAusstellerCursor(ausstellerSearchQuery,ausstellerfilter);
			}
	}

    /**************************************************************/
	public void onClickProduktgruppeBanner(View view) {
        // AID des verlinkten Ausstellereintrag bestimmen
		String AID = MesseApplication.getAppData().getAusstellerIDfromProduktgruppenBanner(ProduktgruppenID);
		// An empty AID means the banner links no exhibitor, so the tap does nothing.
		if (!AID.isEmpty())
			startAusstellereintrag(AID);
	}

    /**************************************************************/
	private void startAusstellereintrag(String AID){
		//Activitywechsel
	    Intent adp = null;
	    
        //kurzer Logeintrag
        AppLogger al = new AppLogger(AID, AppLogger.APPLOGGER_PARAM_TYP.BANNER);
        // Records a banner-type log entry for the AID before navigating.
        al.log();

        //Zum Banner verlinkter Ausstellereintrag bestimmen
        long AusstellerID = MesseApplication.getAppData().getAusstellerIdFromAID(AID);

        //wenn AusstellerID Premiumeintrag ist andere Activity aufrufen
        if ( (0 < AusstellerID) && MesseApplication.getAppData().istPremiumeintrag(AusstellerID))
            adp = new Intent(this, PremiumdetailActivity.class);
        else
            adp = new Intent(this, AusstellerdetailActivity.class);

        //AusstellerID an die Detail-Activity übergeben
        adp.putExtra("AUSSTELLERID", (int)AusstellerID);

        //in die Activity springen
        startActivity(adp);
	}
	
	/**************************************************************/
	private void setProduktgruppenbanner() {

        // Stays empty when no banner file applies, and an empty name hides the button below.
        String bannerFile="";
		Bitmap bm = null;

        //aktuelle Sprache bestimmen
        String lang = Locale.getDefault().getLanguage();

        // German file by default; the English file is used only when the device language is "en"
        // and an English file is set, so "fr" still gets the German banner.
        Produktgruppe produktgruppe = new Produktgruppe(ProduktgruppenID, getBaseContext());

        //Deutsch als Standardsprache
        bannerFile = produktgruppe.BannerFileDeutsch;

        // englisches Banner verwenden, falls vorhanden
        if ("en".equals(lang) && !produktgruppe.BannerFileEnglisch.isEmpty())
			bannerFile = produktgruppe.BannerFileEnglisch;


        // ohne Produktgruppe das allgemeine Produktgruppen-Banner verwenden
        if (ProduktgruppenID == 0) {
            //Banner-Konfiguration lesen
            Banner banner = new Banner(this,"produktgruppe");
            // Reads the banner XML config named "produktgruppe" before its file name is taken.
            banner.readXmlConfig();
            bannerFile = banner.getFilename();
        }


        //Referenz auf den Banner-Button
        ImageButton sf_ImageButton = (ImageButton) findViewById(R.id.sf_ProduktgruppeBanner);


        //Wenn ein Banner vorhanden sein sollte
        if (!bannerFile.isEmpty()) {

            // Fetches the banner image through UpdateDatamanager by file name.
            UpdateDatamanager ud = new UpdateDatamanager(this);
            try {
                InputStream is = ud.getBannerFile(bannerFile);

                //Bild in Bitmap konvertieren.
                bm = BitmapFactory.decodeStream(is);
                // The stream is closed after decoding, and the button becomes visible only once
                // these calls complete without an exception.
                is.close();
                sf_ImageButton.setImageBitmap(bm);
                sf_ImageButton.setVisibility(View.VISIBLE);
            }
            catch (Exception e) {
                // Any failure while opening or decoding the file hides the button.
                Log.e(TAG, e.toString());
                //kein Bannerfile vorhanden
                sf_ImageButton.setVisibility(View.GONE);
            }
        }
        else
			sf_ImageButton.setVisibility(View.GONE);
    }

}
