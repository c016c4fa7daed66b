/*
 * Shows a programme feed as a list. onCreate sets the title, and fillProgrammView starts
 * DownloadFilesTask with the PROGRAMM_URL extra; the task parses the XML feed off the main thread
 * into the shared doc field. When the task finishes, afterTask runs on the main thread, turns each
 * item element into a FeedData through prepareItem, and fillAdapter binds the collected m_parts to
 * the list. Tapping a row opens ProgrammdetailActivity with that entry's title and content.
 */
package de.talsavik.messeplaner_basislibrary.programm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.talsavik.messeplaner_basislibrary.BaseActivity;
import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.feed.FeedAdapter;
import de.talsavik.messeplaner_basislibrary.feed.FeedData;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Programm Anzeigen
 */
public class ProgrammActivity extends BaseActivity {

    private static final String TAG = ProgrammActivity.class.getCanonicalName();
    /**
     * Written by the background task and read by afterTask once the task has finished; it stays
     * null if the download or the parsing failed.
     */
    private Document doc;
    private final String  detailData = "";

    /**
     * Filled only by prepareItem and read by the adapter and by the empty-list check; nothing here
     * clears it.
     */
    private final ArrayList<FeedData> m_parts = new ArrayList<>();

    private final AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            FeedData eintrag = (FeedData) parent.getItemAtPosition(position);

            String content = eintrag.getContent();
            String titel = eintrag.getTitel();
            // The extra keys must match the ones ProgrammdetailActivity reads.
            Intent intent = new Intent(ProgrammActivity.this, ProgrammdetailActivity.class);
            intent.putExtra("PROGRAMM_TITEL",titel);
            intent.putExtra("PROGRAMM_CONTENT",content);
            startActivity(intent);

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String titel = getIntent().getStringExtra("PROGRAMM_TITEL");
        // Falls back to the programm string resource when the caller passes no title.
        setTitle(titel == null? getString(R.string.programm): titel );
        fillProgrammView();
    }

    /*
     Herunterladen der Programmeinträge asynchron
     */
    private class DownloadFilesTask extends AsyncTask<String, Integer, Integer> {

        /**
         * Created with the activity as context so that onPreExecute can show it over the activity.
         */
        private final ProgressDialog dialog = new ProgressDialog(ProgrammActivity.this);

        /**
         * Any network or parse failure is only logged and the result is always 0, so doc keeps its
         * previous value; the only sign of failure is doc itself.
         */
        protected Integer doInBackground(String... urls) {
            try (InputStream is = new URL(urls[0]).openStream()) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                doc = db.parse(is, null);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            return 0;
        }

        @Override
        protected void onPreExecute(){
            this.dialog.setMessage(ProgrammActivity.this.getString(R.string.eintraege_werden_abgerufen));
            this.dialog.show();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the main thread, so afterTask may touch views after the dialog is gone.
            if(dialog.isShowing())
            {
                dialog.dismiss();
            }
            afterTask();
        }

    }

    /*
     Notwendige Funktionen im Hauptthread
     */
    private void afterTask()
    {
        // If doc is null, getElementsByTagName throws and the catch logs it. Because m_parts is
        // still empty, the error text then replaces the list instead of the no-programme text.
        try
        {
            NodeList list = doc.getElementsByTagName("item");
            for (int i = 0; i < list.getLength(); i++) {
                Node item = list.item(i);
                prepareItem(item);
            }
            fillAdapter();
        }catch (Exception e)
        {
            Log.e(TAG, e.toString());
            checkfForEmptyListView(getString(R.string.fehler_beim_Abruf));
        }
    }

    /*
        Abrufen Programm Feed
     */
    private void fillProgrammView()
    {
        try
        {
            // A missing extra makes url null, so isEmpty throws and the Throwable catch shows a
            // toast with the exception. An empty string skips the download and goes straight to
            // the empty-list message.
            String url = getIntent().getStringExtra("PROGRAMM_URL");
            if (!url.isEmpty()) {
                new DownloadFilesTask().execute(url);
            }else {
                fillAdapter();
            }
        }catch (Throwable t)
        {
            Toast.makeText(this, "Exception :" + t , Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Reads the four child elements of one item by node name. A missing child leaves its value
     * empty, and a repeated child keeps the last value. content:encoded is matched with its
     * prefix, which is how a DocumentBuilderFactory that is not namespace-aware (the default)
     * reports the name.
     */
    private void prepareItem(Node element)
    {
        String encoded = "";
        String link = "";
        String title = "";
        String guid = "";

        NodeList nlist = element.getChildNodes();

        for(int index = 0; index < nlist.getLength(); index++)
        {
            Node currentObject = nlist.item(index);
            if ("content:encoded".equals(currentObject.getNodeName()))
            {
                encoded = currentObject.getTextContent().trim();
            }
            if ("link".equals(currentObject.getNodeName())) {
                link = currentObject.getTextContent().trim();
            }
            if ("title".equals(currentObject.getNodeName())) {
                title = currentObject.getTextContent().trim();
            }
            if ("guid".equals(currentObject.getNodeName())) {
                guid = currentObject.getTextContent().trim();
            }
        }

        m_parts.add(new FeedData(guid, title, link, encoded));
    }

    @Override
    protected int getLayoutForViewStub() {
        return R.layout.content_programm;
    }

    /**
     * Also called when no URL is given, and then m_parts is empty.
     */
    private void fillAdapter(){
        FeedAdapter adapter = new FeedAdapter(this ,  R.layout.list_item_feed , m_parts);
        ListView lv = findViewById(R.id.programm_listview);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(mMessageClickedHandler);
        lv.setVisibility(View.VISIBLE);
        checkfForEmptyListView();
    }

    private void checkfForEmptyListView() {
        checkfForEmptyListView(getString(R.string.kein_programm_vorhanden));
    }

    /**
     * Acts only when m_parts is empty: it hides the list and shows message in its place. When
     * there are entries nothing changes, so the list stays visible as fillAdapter left it.
     */
    private void checkfForEmptyListView(String message)
    {
        if (m_parts.isEmpty())
        {
            TextView leerListView = findViewById(R.id.txtleererListView);
            leerListView.setVisibility(View.VISIBLE);
            leerListView.setText(message);
            ListView lv = findViewById(R.id.programm_listview);
            lv.setVisibility(View.GONE);
        }
    }
}
