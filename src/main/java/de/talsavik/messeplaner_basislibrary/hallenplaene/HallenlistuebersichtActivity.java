/*
 * Builds the hall list from HallenUpdateManager's data, with the overview entry included, and
 * shows each map's Hallenname in a row. A tap reads that row's hallenkey and picks the screen: the
 * overview page for the overview key, otherwise the plan activity that the application chooses.
 * loadHallenliste runs in onCreate, so the list is set before any tap reaches onItemClick.
 */
package de.talsavik.messeplaner_basislibrary.hallenplaene;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import de.talsavik.messeplaner_basislibrary.BaseActivity;
import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.update.HallenUpdateManager;

import java.util.List;
import java.util.Map;

/**
 * Lists the halls of the hall plan. The overview entry opens the overview page, every other hall
 * its plan in the format the config names.
 */
public class HallenlistuebersichtActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = HallenlistuebersichtActivity.class.getName();

    /**
     * Key of the overview entry; any other key is treated as a real hall.
     */
    private static final String HALLENKEY_UEBERSICHT = "hallenuebersicht";

    /**
     * Shared by the adapter and onItemClick; its order is the row order, so a row position indexes
     * it directly.
     */
    private List<Map<String, String>> hallendataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.hallenplaene);
        loadHallenliste();
    }

    private void loadHallenliste() {
        // With the overview entry, which leads to the overview page.
        hallendataList = new HallenUpdateManager(this).getHallendataList(true);

        String[] from = new String[]{"Hallenname"};
        int[] to = new int[]{R.id.txtHallenname};
        SimpleAdapter adapter = new SimpleAdapter(this, hallendataList, R.layout.hallenliste_list_item, from, to);

        ListView listView = (ListView) findViewById(R.id.hallenliste_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: a row whose map holds "hallenuebersicht" opens HallenuebersichtActivity with no
        // extra, and any other key, null included, goes to the plan intent.
        String hallenkey = hallendataList.get(position).get("hallenkey");
        Intent intent;
        if (HALLENKEY_UEBERSICHT.equals(hallenkey)) {
            intent = new Intent(this, HallenuebersichtActivity.class);
        } else {
            // The application picks the plan activity for the configured format.
            intent = ((MesseApplication) getApplicationContext()).getHallenIntent(this);
            // The plan screen gets the chosen hall only through this extra.
            intent.putExtra("hallenkey", hallenkey);
        }
        startActivity(intent);
    }

    @Override
    protected int getLayoutForViewStub() {
        return R.layout.content_hallenlistuebersicht;
    }
}
