package de.talsavik.messeplaner_basislibrary.merkliste;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.talsavik.messeplaner_basislibrary.AusstellerdetailActivity;
import de.talsavik.messeplaner_basislibrary.BaseActivity;
import de.talsavik.messeplaner_basislibrary.PremiumdetailActivity;
import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;

/**
 * Shows the watch-list exhibitors from a database cursor. A tap opens the premium or the normal
 * detail screen.
 */
public class MerklistenActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    private static final String TAG =
            "de.talsavik.messeplaner_basislibrary.merkliste.MerklistenActivity";


    // Lifecycle Handling
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // The adapter is rebuilt on every resume, so entries changed on detail screens show up on
        // return.
        super.onResume();
        initAdapter();
    }

    @Override
    protected void onDestroy() {
        // Closes the cursor of the adapter built on the last resume.
        ListView listView = (ListView) findViewById(R.id.merkliste_listview);
        if (listView.getAdapter() != null) ((MyMerklistenCursorAdapter) listView.getAdapter()).changeCursor(null);
        super.onDestroy();
    }

    private void initAdapter() {

        final MyMerklistenCursorAdapter adapter = getMerklistenAdapter();
        // The empty check runs with the initial row count so the hint appears as soon as the
        // screen opens.
        checkForEmptyAdapter(adapter.getCount());
        ListView listView = (ListView) findViewById(R.id.merkliste_listview);
        // Closes the cursor of the adapter built on the previous resume.
        if (listView.getAdapter() != null) ((MyMerklistenCursorAdapter) listView.getAdapter()).changeCursor(null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Setze Listener nachdem eintrag gelöscht wurde
        adapter.setItemListener(new MyMerklistenCursorAdapter.ItemListener() {
            @Override
            public void onRemove(final int count) {
                checkForEmptyAdapter(count);

            }
        });


    }

    private MyMerklistenCursorAdapter getMerklistenAdapter() {
        final Cursor merklistenCursor = MesseApplication.getAppData().getMerklistenCursor();
        // The columns NAME1 and HALLE1 map in order onto the two text views, so both arrays must
        // keep the same length and order.
        String[] from = new String[]{
                "NAME1",
                "HALLE1"
        };

        int[] to = new int[]{
                R.id.txtAusstellername,
                R.id.txtHalle
        };

        MyMerklistenCursorAdapter adapter = new MyMerklistenCursorAdapter(this, R.layout.item_merklisten,
                merklistenCursor, from, to, 0);

        return adapter;
    }

    /**
     * Nimmt das adapterObjekt und prüft, ob dieser leer ist. Falls ja wird die Nachricht eingeblendet, dass die Merkliste leer ist.
     *
     * @param count Anzahl der Ausstellereinträge
     */
    private void checkForEmptyAdapter(int count) {
        // Shows the hint and centres the layout for an empty list; hides the hint again when
        // entries came in, e.g. from another screen before this one resumed.
        if (count == 0) {
            TextView txtleereMerkliste = (TextView) findViewById(R.id.txtleereMerkliste);
            txtleereMerkliste.setVisibility(View.VISIBLE);
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.favoritenliste_linearlayout);
            linearLayout.setGravity(Gravity.CENTER);

        } else {
            findViewById(R.id.txtleereMerkliste).setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutForViewStub() {
        return R.layout.content_merklisten;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

        Intent intent;
        // The row id from the cursor is used as the exhibitor ID. Premium entries get their own
        // detail screen.
        if (MesseApplication.getAppData().istPremiumeintrag(id)) {
            intent = new Intent(MerklistenActivity.this, PremiumdetailActivity.class);
        } else {
            intent = new Intent(MerklistenActivity.this, AusstellerdetailActivity.class);
        }
        // hier kommt die ID
        intent.putExtra("AUSSTELLERID", (int) id);
        startActivity(intent);
    }
}
