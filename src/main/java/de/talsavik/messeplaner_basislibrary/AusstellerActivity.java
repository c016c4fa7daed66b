package de.talsavik.messeplaner_basislibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import de.talsavik.messeplaner_basislibrary.config.AppConstants;
import de.talsavik.messeplaner_basislibrary.hallenplaene.Ausstellerliste_nach_HallenActivity;
import de.talsavik.messeplaner_basislibrary.update.HallenUpdateManager;

import java.util.List;
import java.util.Map;

/**
 * Hub screen for exhibitors: the A-Z list, the product groups and one entry per hall that opens
 * the exhibitors of that hall. Its banner target is "aussteller".
 */
public class AusstellerActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = AusstellerActivity.class.getName();

    private List<Map<String, String>> hallendataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.aussteller);
        loadHallenliste();
    }

    private void loadHallenliste() {
        // Without the overview entry, because only real halls have exhibitors.
        hallendataList = new HallenUpdateManager(this).getAussteller_HallendataList(false);

        String[] from = new String[]{"Hallenname"};
        int[] to = new int[]{R.id.txtHallenname};
        SimpleAdapter adapter = new SimpleAdapter(this, hallendataList, R.layout.hallenliste_list_item, from, to);

        ListView listView = (ListView) findViewById(R.id.aussteller_hallen_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public void onClickAusstellerA_Z(View v) {
        startActivity(new Intent(this, AusstellerlisteActivity.class));
    }

    public void onClickProduktgruppen(View v) {
        // Without the ProduktgruppenID extra the product groups start at the top level.
        startActivity(new Intent(this, ProduktgruppenActivity.class));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes hallendataList directly, since the adapter is built on that list.
        String hallenkey = hallendataList.get(position).get("hallenkey");
        Intent intent = new Intent(this, Ausstellerliste_nach_HallenActivity.class);
        intent.putExtra(AppConstants.EXTRAS_HALLENFILTER, hallenkey);
        startActivity(intent);
    }

    @Override
    protected int getLayoutForViewStub() {
        return R.layout.content_aussteller;
    }

    @Override
    protected Integer getBannerView() {
        return R.id.imageViewBannerAussteller;
    }

    @Override
    protected String getBannerTarget() {
        return AppConstants.BANNER_AUSSTELLER;
    }
}
