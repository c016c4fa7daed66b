/*
 * Fills a list with exhibitors from a cursor that a background loader delivers, and opens a detail
 * screen for the tapped entry. onCreate first reads the intent extras into fields, then
 * loadAusstellerliste builds the adapter with no cursor and calls initLoader. onCreateLoader
 * copies the fields as they are at that moment into a new ListItemLoader. Search text and the
 * premium toggle change those fields and call restartLoader, so each new loader sees every current
 * filter. The adapter swaps in each new cursor, and the extras must be read before initLoader
 * runs.
 */
package de.talsavik.messeplaner_basislibrary.hallenplaene;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import de.talsavik.messeplaner_basislibrary.AusstellerdetailActivity;
import de.talsavik.messeplaner_basislibrary.BaseActivity;
import de.talsavik.messeplaner_basislibrary.PremiumdetailActivity;
import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.Unsorted.MyAusstellerlisteCursorAdapter;
import de.talsavik.messeplaner_basislibrary.Unsorted.Produktgruppe;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;

/**
 * Lists exhibitors, optionally restricted to a hall, a product group or a stand, to premium entries
 * and to a search text. Each filter change restarts the loader, which picks up all current filters.
 */
public class Ausstellerliste_nach_HallenActivity extends BaseActivity implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {

    private static final int LOADER_ID = 1;
    private static final String TAG = Ausstellerliste_nach_HallenActivity.class.getName();
    /**
     * Zero, the default when the extra is missing, means no product group filter.
     */
    private int ProduktgruppenID;
    private String hallName = "";
    private String standName = "";
    private MyAusstellerlisteCursorAdapter ausstellerAdapter;
    private ListView lvAusstellerliste;
    private String currentFilterQuery = "";
    /**
     * Toggled by the premium menu action and passed to every query as the premium-only flag.
     */
    private Boolean ausstellerfilter = false;    //nur Premium?
    /**
     * Set to "" when the extra is missing, so the loader can call isEmpty on it without a null
     * check.
     */
    private String hallenfilter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProduktgruppenID = getIntent().getIntExtra("ProduktgruppenID", 0);

        // Titles are set in the order stand, product group, hall filter, so when several extras
        // are present the last one that applies is shown.
        if (getIntent().getStringExtra("standName") != null) {
            standName = getIntent().getStringExtra("standName");
            hallName = getIntent().getStringExtra("hallName");
            setTitle(getString(R.string.aussteller_am_stand, standName));
        }

        if (ProduktgruppenID > 0)
            setTitle(new Produktgruppe(ProduktgruppenID,getBaseContext()).getTitle());

        hallenfilter = getIntent().getStringExtra("HALLENFILTER");
        if (hallenfilter==null)
            hallenfilter = ""; else
        setTitle(getString(R.string.aussteller_nach_hallen) + " " + hallenfilter);


        // Runs after all extras are read because initLoader may call onCreateLoader, which reads
        // the filter fields.
        loadAusstellerliste();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ausstellerliste_actions, menu);
        setupSearchView(menu);
        return true;                            //true = menu will be displayed
    }

    private void setupSearchView(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Without an action view no query listener is set, and typing does not filter the list.
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.search) {    //Action "search"
            SearchView sv = (SearchView) item.getActionView();
            if (sv != null) {
                // Opens the search field for input instead of leaving it as an icon.
                sv.setIconified(false);
            }
            return true;
        }
        if (id == R.id.action_premim) {    //Action "Premium"
            showPremiumAussteller(item);
            return true;
        }
        return super.onOptionsItemSelected(item);                       // The action bar will automatically handle clicks on the Home/Up button, so long as you specify a parent activity in AndroidManifest.xml.
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // On submit the query is shown as a toast and filters the list the same way typing does.
        Toast.makeText(this, query, Toast.LENGTH_LONG).show();
        filterAussteller(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        filterAussteller(newText);
        // Returning false leaves the SearchView's default handling of text changes in place.
        return false;
    }

    /**
     * The menu label shows what the next tap switches to: "alle" while only premium entries are
     * listed, the premium label otherwise.
     */
    private void showPremiumAussteller(MenuItem item) {
        if (ausstellerfilter) {
            ausstellerfilter = false;
            item.setTitle(R.string.aussteller_premiumbutton_premium);
        } else {
            ausstellerfilter = true;
            item.setTitle(R.string.alle);
        }

        getSupportLoaderManager().restartLoader(LOADER_ID, null, this);   //Loader (Datenquelle) wird gestartet ...und anschliessend ausgeführt
    }

    private void filterAussteller(String query) {
        // Both branches store the given text, so a null query reaches the loader as null.
        if (query != null && query.isEmpty()) {
            currentFilterQuery = "";
        } else {
            currentFilterQuery = query;
        }
        // A restart creates a new loader with the current filters; a load still running is
        // cancelled and its cursor closed in onCanceled.
        getSupportLoaderManager().restartLoader(LOADER_ID, null, this);   //Loader (Datenquelle) wird gestartet ...und anschliessend ausgeführt
    }

    private void loadAusstellerliste() {
        try {
            lvAusstellerliste = findViewById(R.id.ausstellerliste_nach_hallen_listview);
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
        // Columns pair with the view ids in the same position: NAME1 to the name text, HALLE1 to
        // the hall text, PREMIUM to the premium icon; the adapter starts with no cursor until the
        // first load finishes.
        String[] columns = new String[]{"NAME1", "HALLE1", "PREMIUM"};
        int[] columnsMapTo = new int[]{R.id.txtAusstellername, R.id.txtHalle, R.id.imgPremium_icon};    //das wievielte wohin

        MyAusstellerlisteCursorAdapter cursoradapter = new MyAusstellerlisteCursorAdapter(this, R.layout.ausstellerliste_list_item, null, columns, columnsMapTo, 0);

        // initLoader reuses an existing loader with this id if one is present, otherwise it calls
        // onCreateLoader.
        getSupportLoaderManager().initLoader(LOADER_ID, null, this);
        return cursoradapter;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // The loader keeps copies of the filter values, so later field changes only take effect
        // through restartLoader.
        return new ListItemLoader(this, (MesseApplication) getApplication(), ProduktgruppenID, hallName, standName, ausstellerfilter, currentFilterQuery, hallenfilter);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // changeCursor closes the old cursor; the loader keeps none.
        ausstellerAdapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Closes the loader's last cursor, e.g. before a restart delivers a new one.
        ausstellerAdapter.changeCursor(null);
    }

    @Override
    protected int getLayoutForViewStub() {
        return R.layout.content_ausstellerliste_nach_hallen;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        // id is the row id of the tapped item; it picks the premium or the normal detail screen
        // and is passed on cast to int.
        if (MesseApplication.getAppData().istPremiumeintrag(id)) intent = new Intent(this, PremiumdetailActivity.class);
        else intent = new Intent(this, AusstellerdetailActivity.class);
        intent.putExtra("AUSSTELLERID", (int) id);

        startActivity(intent);
    }

     /**
      * Being a static nested class, it holds no implicit reference to the activity, and it gets
      * every filter through its constructor.
      */
     private static class ListItemLoader extends AsyncTaskLoader<Cursor> {

        private final int ProduktgruppenID;
        private final String hallName;
        private final String standName;
        private final boolean ausstellerfilter;
        private final MesseApplication messeApplication;
        private final String ausstellerSearchQuery;
        private final String hallenfilter;

        ListItemLoader(Context context, MesseApplication messeApplication, int _ProduktgruppenID, String _hallName, String _standName, boolean _ausstellerfilter, String searchQuery, String _hallenfilter){
            super(context);
            ProduktgruppenID = _ProduktgruppenID;
            hallName = _hallName;
            standName = _standName;
            ausstellerfilter = _ausstellerfilter;
            this.messeApplication=messeApplication;
            ausstellerSearchQuery = searchQuery;
            hallenfilter = _hallenfilter;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // No result is cached, so each start of the loader runs the query again in the
            // background.
            forceLoad();
        }

        @Override
        public void onCanceled(Cursor data) {
            // A load superseded by a restart is never delivered, so its cursor is closed here.
            if (data != null) data.close();
        }

        @Override
        public Cursor loadInBackground() {
            // The same precedence as the title: a non-empty hall filter selects the per-hall
            // query, then a product group, then hall and stand (both non-empty); otherwise all
            // exhibitors are searched.
            if (!hallenfilter.isEmpty()) {
                return MesseApplication.getAppData().getAusstellerNachHallen(ausstellerSearchQuery, ausstellerfilter, hallenfilter);
            } else if (ProduktgruppenID > 0) {
                return MesseApplication.getAppData().getAusstellerInPrdouktgruppenCursor(ProduktgruppenID, ausstellerSearchQuery, ausstellerfilter);
            } else if (!"".equals(standName) && !"".equals(hallName)) {
                return MesseApplication.getAppData().getAusstellerProStandCursor(hallName, standName, ausstellerSearchQuery, ausstellerfilter);
            } else {
                return MesseApplication.getAppData().getAusstellerCursor(ausstellerSearchQuery, ausstellerfilter);
            }
        }
    }
}
