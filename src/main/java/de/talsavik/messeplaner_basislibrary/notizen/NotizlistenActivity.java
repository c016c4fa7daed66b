package de.talsavik.messeplaner_basislibrary.notizen;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.talsavik.messeplaner_basislibrary.AusstellerdetailActivity;
import de.talsavik.messeplaner_basislibrary.BaseActivity;
import de.talsavik.messeplaner_basislibrary.PremiumdetailActivity;
import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.Unsorted.MyAusstellerlisteCursorAdapter;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;

/**
 * Lists the exhibitors that have a text note or photo notes. A tap opens the premium or the normal
 * detail screen, where the notes are shown.
 */
public class NotizlistenActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = NotizlistenActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.notizen);
    }

    @Override
    public void onResume() {
        // The list is read again on every resume, so notes written or deleted on the detail
        // screens show up on return.
        super.onResume();
        initAdapter();
    }

    private void initAdapter() {
        MyAusstellerlisteCursorAdapter adapter = getNotizenAdapter();
        ListView listView = (ListView) findViewById(R.id.notizliste_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        TextView txtleereNotizliste = (TextView) findViewById(R.id.txtleereNotizliste);
        if (adapter.getCount() == 0) {
            txtleereNotizliste.setVisibility(View.VISIBLE);
        } else {
            txtleereNotizliste.setVisibility(View.GONE);
        }
    }

    private MyAusstellerlisteCursorAdapter getNotizenAdapter() {
        Cursor notizenCursor = MesseApplication.getAppData().getNotizenCursor();
        String[] from = new String[]{"NAME1", "HALLE1", "PREMIUM"};
        int[] to = new int[]{R.id.txtAusstellername, R.id.txtHalle, R.id.imgPremium_icon};

        return new MyAusstellerlisteCursorAdapter(this, R.layout.ausstellerliste_list_item,
                notizenCursor, from, to, 0);
    }

    @Override
    protected int getLayoutForViewStub() {
        return R.layout.content_notizliste;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        // The row id from the cursor is the exhibitor ID.
        if (MesseApplication.getAppData().istPremiumeintrag(id)) {
            intent = new Intent(this, PremiumdetailActivity.class);
        } else {
            intent = new Intent(this, AusstellerdetailActivity.class);
        }
        intent.putExtra("AUSSTELLERID", (int) id);
        startActivity(intent);
    }
}
