/*
 * Lists information entries from an RSS-style XML feed whose address depends on the device
 * language. DownloadFilesTask fetches and parses the feed off the main thread into the shared doc
 * field while a progress dialog is shown. Its onPostExecute then runs afterTask on the main
 * thread, which turns each item element into a FeedData in m_parts and binds the list. Tapping an
 * entry opens InformationendetailActivity with that entry's title and content.
 */
package de.talsavik.messeplaner_basislibrary.informationen;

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
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.feed.FeedAdapter;
import de.talsavik.messeplaner_basislibrary.feed.FeedData;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InformationenActivity extends BaseActivity {
    /**
     * Holds the entries in feed order and is also the adapter's backing list. It is only ever
     * appended to.
     */
    private final ArrayList<FeedData> m_parts = new ArrayList<>();
    private static final String TAG = InformationenActivity.class.getName();
    /**
     * Written by the background task and read in afterTask. It stays null when the download or the
     * parse fails.
     */
    private Document doc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fillInformationenView();
    }

    /**
     * Turns each item element of the feed into a list entry. Any exception here is logged, the
     * list is then not filled and the empty-list text is shown.
     */
    private void afterTask() {
        try {
            // If doc is still null this call throws, and the catch below shows only the empty-list
            // text.
            NodeList nodes = doc.getElementsByTagName("item");
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                prepareItem(node);
            }
            fillAdapter();
        } catch (Exception ex) {
            // Ohne Feed gibt es keine Informationen
            Log.e(TAG, ex.toString());
            // On failure no adapter is set, so the list stays blank apart from the empty text.
            checkfForEmptyListView();
        }
    }

    private void fillInformationenView() {
        try {
            String url;
            // This yields only the language code, so German locales of any country ("de_AT",
            // "de_CH") use the German URL. Every other language gets the English one.
            String language = Locale.getDefault().getLanguage();
            if ("de".equals(language)) {
                url = MesseApplication.getConfigData().getMesseInfosDeutsch();
            } else {
                url = MesseApplication.getConfigData().getMesseInfosEnglisch();
            }
            // An empty URL skips the download and binds the still empty list, which shows the
            // empty-list text. A null URL throws here and ends up in the toast below.
            if (!url.isEmpty()) {
                new DownloadFilesTask().execute(url);
            } else {
                fillAdapter();
            }
        } catch (Throwable ex) {
            Toast.makeText(this, "Exception :" + ex, Toast.LENGTH_LONG).show();
        }
    }

    private class DownloadFilesTask extends AsyncTask<String, Integer, Integer> {
        /**
         * The dialog is created together with the task, using the activity as its context.
         */
        private final ProgressDialog dialog = new ProgressDialog(InformationenActivity.this);

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getString(R.string.eintraege_werden_abgerufen));
            dialog.show();
        }

        @Override
        protected Integer doInBackground(String... args) {
            // Try-with-resources closes the network stream whether or not parsing succeeds.
            try (InputStream input = new URL(args[0]).openStream()) {

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    // Turns off external entity expansion. If the parser rejects these features
                    // they are ignored and parsing goes ahead anyway.
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException ignored) {
                    // Parser kennt diese Features nicht
                }
                DocumentBuilder db = dbf.newDocumentBuilder();
                doc = db.parse(input, null);
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }

            // onPostExecute ignores this result. Success or failure is judged only by whether doc
            // was set.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The dialog is dismissed before afterTask so that it is gone whether the list fills
            // or not.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            afterTask();
        }
    }

    private final AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The clicked row's FeedData comes from the adapter, so the positions match the order
            // of m_parts.
            FeedData fd = (FeedData) parent.getItemAtPosition(position);
            String description = fd.getContent();
            String titel = fd.getTitel();

            Intent intent = new Intent(InformationenActivity.this, InformationendetailActivity.class);
            intent.putExtra("INFO_TITEL", titel);
            // InformationendetailActivity reads these two extra keys, so the names must stay in
            // step with it.
            intent.putExtra("INFO_CONTENT", description);
            startActivity(intent);
        }
    };

    /**
     * Collects the item's children by exact node name, prefix included, as in "content:encoded". A
     * missing child leaves its field as "", and a repeated child keeps the last value. Every item
     * adds one entry, even when all fields are empty.
     */
    private void prepareItem(Node node) {
        NodeList childnodes = node.getChildNodes();
        String content = "";
        String link = "";
        String title = "";
        String guid = "";
        for (int i = 0; i < childnodes.getLength(); i++) {
            Node childnode = childnodes.item(i);
            if ("content:encoded".equals(childnode.getNodeName())) {
                content = childnode.getTextContent().trim();
            }
            if ("link".equals(childnode.getNodeName())) {
                link = childnode.getTextContent().trim();
            }
            if ("title".equals(childnode.getNodeName())) {
                title = childnode.getTextContent().trim();
            }
            if ("guid".equals(childnode.getNodeName())) {
                guid = childnode.getTextContent().trim();
            }
        }
        // The arguments go in the order guid, title, link, content.
        m_parts.add(new FeedData(guid, title, link, content));
    }

    @Override
    protected int getLayoutForViewStub() {
        return R.layout.content_informationen;
    }

    @Override
    protected Integer getBannerView() {
        return R.id.imageViewBannerInformationen;
    }

    private void fillAdapter() {
        // The adapter wraps m_parts itself rather than a copy.
        FeedAdapter adapter = new FeedAdapter(this, R.layout.list_item_feed, m_parts);
        ListView myListe = findViewById(R.id.info_listview);
        myListe.setAdapter(adapter);
        myListe.setOnItemClickListener(mMessageClickedHandler);

        checkfForEmptyListView();
    }

    private void checkfForEmptyListView() {
        // The empty text is only ever made visible here. It is never hidden again.
        if (m_parts.isEmpty()) {
            TextView nodata = findViewById(R.id.txtleererListView);
            nodata.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getBannerTarget() {
        return "informationen";
    }

}
