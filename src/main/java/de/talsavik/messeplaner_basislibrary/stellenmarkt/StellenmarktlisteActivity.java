/*
 * Shows the jobs of one feed, whose URL arrives as an intent extra, and opens a tapped job's link
 * through ACTION_VIEW. The feed is cached as data.xml in a directory under the app's files
 * directory, named after the URL's filter parameter. getFeedData always starts
 * DownloadStellenmarktFeedTask. If a cached copy exists, the list is filled from it at once;
 * otherwise the progress header is shown until the download ends. Every finished download,
 * successful or not, refills the list from whatever file is cached.
 */
package de.talsavik.messeplaner_basislibrary.stellenmarkt;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.talsavik.messeplaner_basislibrary.BaseActivity;
import de.talsavik.messeplaner_basislibrary.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Liste Stellenmarkte.
 */
public class StellenmarktlisteActivity extends BaseActivity {


    private final static String TAG = StellenmarktlisteActivity.class.getName();

    /**
     * Rebuilt by each fillListview call, which may run twice: once from the cache and once after
     * the download.
     */
    private final ArrayList<StellenmarktDetailData> m_parts = new ArrayList<StellenmarktDetailData>();
    private Document doc;
    private String xml_url;
    private LinearLayout linlaHeaderProgress;

    private final AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
            StellenmarktDetailData element = (StellenmarktDetailData) parent.getItemAtPosition(position);
            final String urlstr = element.getJobUrl();

            // Hands the link to whichever app handles ACTION_VIEW for that URI.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlstr));
            startActivity(i);
        }
    };

    @Override
    protected int getLayoutForViewStub() {
        return R.layout.content_stellenmarktliste;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String rubrikenname = this.getIntent().getStringExtra("Stellenmarkt_Rubrikenname");
        if (rubrikenname != null) {
            this.setTitle(rubrikenname);
        }

        this.xml_url = this.getIntent().getStringExtra("Stellenmarkt_Url");
        if (getFeedData(xml_url)) {
            this.fillListview();
        }

    }

    private class DownloadStellenmarktFeedTask extends AsyncTask<String, Void, Void> {

        /**
         * Set to false by getFeedData before execute when a cached file exists, so neither
         * onPreExecute nor onPostExecute touches the progress header.
         */
        boolean showProgressDialog = true;

        @Override
        protected Void doInBackground(final String... url) {
            try {
                final URL feedurl = new URL(url[0]);
                final HttpURLConnection conn = (HttpURLConnection) feedurl.openConnection();
                conn.connect();
                final File file = getXMLFile(url[0]);
                // written beside the stored feed, which it replaces only once complete
                final File neu = new File(file.getPath() + ".neu");
                try (InputStream in = conn.getInputStream(); FileOutputStream outStream = new FileOutputStream(neu)) {
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = in.read(buffer)) > 0) {
                        outStream.write(buffer, 0, length);
                    }
                }
                // data.xml is replaced only after the copy finished without an exception. On any
                // failure, including a missing connection, the error is only logged, the old cache
                // stays, and onPostExecute still refills the list from it.
                neu.renameTo(file);
            }
            catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            return null;

        }

        @Override
        protected void onPreExecute() {
            if (showProgressDialog) {
                linlaHeaderProgress = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
                linlaHeaderProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(final Void result) {
            if (showProgressDialog) {
                linlaHeaderProgress = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
                linlaHeaderProgress.setVisibility(View.GONE);
            }
            fillListview();
        }
    }

    private void fillListview() {
        Node n = null;
        m_parts.clear();
        try {
            doc = parseFeedData(getXMLFile(xml_url));
            if (doc != null) {
                // Every item element anywhere in the document becomes one entry, in document
                // order, and items without children are skipped.
                NodeList nl = doc.getElementsByTagName("item");

                for (int ii = 0; ii < nl.getLength(); ii++) {
                    n = nl.item(ii);
                    if (n.hasChildNodes()) {
                        Stellenmarkt_getStellenmarktDetailItemsFromNodeList(n.getChildNodes());
                    }
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        StellenmarktDetailAdapter adapter = new StellenmarktDetailAdapter(this, R.layout.stellenmarkt_list_item3, m_parts);
        checkForEmptyStellenmarkt(adapter.getCount());

        ListView listView = (ListView) findViewById(R.id.stellenmarktliste_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(mMessageClickedHandler);
    }

    /**
     * Collects the title, link, pubDate and description children of one item. Missing ones stay
     * "", a later duplicate wins, and an entry is added even if all four are empty.
     */
    private void Stellenmarkt_getStellenmarktDetailItemsFromNodeList(final NodeList children) {
        String name = "";
        String link = "";
        String pubdate = "";
        String descr = "";

        for (int cc = 0; cc < children.getLength(); cc++) {
            final Node childNode = children.item(cc);
            if ("title".equals(childNode.getNodeName())) {
                name = childNode.getTextContent().trim();
            }
            if ("link".equals(childNode.getNodeName())) {
                link = childNode.getTextContent().trim();
            }
            if ("pubDate".equals(childNode.getNodeName())) {
                pubdate = childNode.getTextContent().trim();
            }

            if ("description".equals(childNode.getNodeName())) {
                descr = childNode.getTextContent().trim();
            }
        }

        m_parts.add(new StellenmarktDetailData(name, link, pubdate, descr));
    }

    /**
     * On a first visit this returns false, so the list is filled only by the task's onPostExecute.
     * With a cached file it returns true, and onCreate fills the list immediately.
     */
    private boolean getFeedData(final String xml_url) {
        boolean returnWert = false;
        File file = getXMLFile(xml_url);
        DownloadStellenmarktFeedTask task = new DownloadStellenmarktFeedTask();
        // Liegt der Feed schon lokal vor, wird er sofort angezeigt und im Hintergrund aktualisiert
        if (file.exists()) {
            task.showProgressDialog = false;
            returnWert = true;
        }
        task.execute(xml_url);
        return returnWert;

    }

    private Document parseFeedData(File file) {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            final DocumentBuilder builder = factory.newDocumentBuilder();
            // A parse error, such as a missing or unreadable file, is logged, and the previous doc
            // is returned, or null if no earlier parse succeeded.
            doc = builder.parse(file);
        }
        catch (final Exception e) {
            Log.e(TAG, e.toString());
        }
        return doc;
    }

    private String getFilterfromFeedURL(String feedUrl) {
        // The whole URL is lowercased first, so the parameter name matches in any case and the
        // value is returned in lower case. For example, "?Filter=Abc" gives "abc", and a URL
        // without filter gives "unbekannt".
        String filter = Uri.parse(feedUrl.toLowerCase()).getQueryParameter("filter");
        if (filter == null) filter = "unbekannt";
        return filter;
    }

    private File getXMLFile(final String xml_url) {
        String filtername = "/" + getFilterfromFeedURL(xml_url);
        String filepath = getFilesDir().getPath();
        File file = new File(filepath + filtername);
        // The canonical path must lie inside the files directory. A filter such as ".." that
        // resolves outside it falls back to the "unbekannt" directory.
        if (!isWithinDir(file, getFilesDir())) {
            filtername = "/unbekannt";
            file = new File(filepath + filtername);
        }
        File dir;
        // The filter name is a directory that holds data.xml and is created if missing. For
        // example, filter "abc" gives files/abc/data.xml.
        if (!file.exists()) {
            dir = new File(filepath + filtername);
            dir.mkdir();
        }
        file = new File(filepath + filtername, "data.xml");
        return file;
    }

    private static boolean isWithinDir(File file, File baseDir) {
        try {
            String base = baseDir.getCanonicalPath();
            String path = file.getCanonicalPath();
            // Comparing against base plus the separator keeps a sibling such as files2 from
            // matching files. An IOException counts as outside.
            return path.equals(base) || path.startsWith(base + File.separator);
        }
        catch (IOException e) {
            return false;
        }
    }

    private void checkForEmptyStellenmarkt(int count) {
        // Only makes the empty-list notice visible; nothing here hides it again when a later fill
        // finds entries.
        if (count == 0) {
            TextView txtleerer = (TextView) findViewById(R.id.txtleereStellenmarktListe);
            txtleerer.setVisibility(View.VISIBLE);
        }
    }


}
