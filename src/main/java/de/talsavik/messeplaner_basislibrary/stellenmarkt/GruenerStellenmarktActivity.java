/*
 * Shows one level of a job-market category tree loaded from an XML document at the configured URL.
 * onCreate takes the category ID from the intent, using "0" for the root, starts DownloadFilesTask
 * and binds the adapter to m_parts. The task downloads and parses the whole document, selects the
 * node for the current ID and collects one entry per child element into geladeneParts, which
 * onPostExecute copies into m_parts on the UI thread. Tapping an entry without a URL opens this
 * activity again one level deeper, and an entry with a URL opens the job list for that feed.
 */
package de.talsavik.messeplaner_basislibrary.stellenmarkt;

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

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GruenerStellenmarktActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private final static String TAG = GruenerStellenmarktActivity.class.getName();

    private StellenmarktListAdapter m_adapter;
    private final ArrayList<StellenmarktListData> m_parts = new ArrayList<StellenmarktListData>();
    // filled in the background, handed to the adapter's list on the UI thread
    private final ArrayList<StellenmarktListData> geladeneParts = new ArrayList<StellenmarktListData>();

    private String actualElement;


    /**
     * Runs the download and parse off the UI thread and returns 0 on success or 1 on any
     * exception. The dialog is shown before the work starts and dismissed after it ends.
     */
    private class DownloadFilesTask extends AsyncTask<String, Integer, Integer> {
        private final ProgressDialog dialog = new ProgressDialog(GruenerStellenmarktActivity.this);


        @Override
        protected void onPreExecute() {
            dialog.setMessage(getString(R.string.eintraege_werden_abgerufen));
            dialog.show();
        }

        @Override
        protected Integer doInBackground(String... url) {
            try {
                Node curitm = null;
                InputStream in = new URL(url[0]).openStream();
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(in, null);
                // "0" steht fuer die Wurzel des Stellenmarkts
                if ("0".equals(actualElement)) {
                    curitm = doc.getDocumentElement();
                }
                else {
                    // For a sub-category the element is found by its ID. If it has children, the
                    // node handed on is the one StellenmarktRssReader.getChildrenTagAsNode picks
                    // from them; otherwise it is the element itself.
                    Element curelem = doc.getElementById(actualElement);
                    if (curelem.hasChildNodes()) {
                        curitm = StellenmarktRssReader.getChildrenTagAsNode(curelem.getChildNodes());
                    }
                    else {
                        curitm = curelem;
                    }
                }
                Stellenmarkt_getItemsFromNodeList(curitm);
            }
            catch (Exception e) {
                Log.e(TAG, e.toString());
                return 1;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Entries gathered before a failure are still added. On failure the empty-list text is
            // replaced by the error message, and checkForEmptyStellenmarkt shows that text only
            // when the adapter reports no entries.
            m_parts.addAll(geladeneParts);
            if (result != 0) {
                ((TextView) findViewById(R.id.txtleererStellenmarkt)).setText(R.string.fehler_beim_Abruf);
            }
            checkForEmptyStellenmarkt();
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            m_adapter.notifyDataSetChanged();
        }
    }


    private void fillStellenmarktListView() {
        try {
            String[] rssFeed = new String[1];
            rssFeed[0] = MesseApplication.getConfigData().getGruenerStellenmarktURL();

            new DownloadFilesTask().execute(rssFeed);

        }
        catch (Throwable t) {
            Toast.makeText(this, "Exception :" + t, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds one entry from the name and url children of a category element. A missing child
     * leaves its field as "", and a later duplicate overrides an earlier one. An empty url makes
     * onItemClick open a deeper category level instead of a job list.
     */
    private void Stellenmarkt_getStellenmarktListItemsFromNodeList(NodeList children, String id) {
        String name = "";
        String url = "";

        for (int cc = 0; cc < children.getLength(); cc++) {
            Node childNode = children.item(cc);
            if ("name".equals(childNode.getNodeName())) {
                name = childNode.getTextContent().trim();
            }
            if ("url".equals(childNode.getNodeName())) {
                url = childNode.getTextContent().trim();
            }
        }
        geladeneParts.add(new StellenmarktListData(id, name, url));
    }

    /**
     * Walks only the direct children of the given node. Each child that
     * StellenmarktRssReader.isElementTag accepts and that has children becomes one entry, with its
     * ID taken from getIdFromElementTag. normalize first merges adjacent text nodes, and a null
     * node adds nothing.
     */
    private void Stellenmarkt_getItemsFromNodeList(Node itms) {
        String id = "";
        if (null != itms) {
            NodeList children;
            itms.normalize();
            if (itms.hasChildNodes()) {
                Node childNode = itms.getFirstChild();
                while (childNode != null) {
                    if (StellenmarktRssReader.isElementTag(childNode)) {
                        id = StellenmarktRssReader.getIdFromElementTag(childNode);
                        if (childNode.hasChildNodes()) {
                            children = childNode.getChildNodes();
                            Stellenmarkt_getStellenmarktListItemsFromNodeList(children, id);
                        }
                    }
                    childNode = childNode.getNextSibling();
                }
            }
        }
    }

    private void checkForEmptyStellenmarkt() {
        int count = m_adapter.getCount();
        TextView txtleerer = (TextView) findViewById(R.id.txtleererStellenmarkt);
        if (count == 0) {
            txtleerer.setVisibility(View.VISIBLE);
        }
        else {
            txtleerer.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutForViewStub() {
        return R.layout.content_gruener_stellenmarkt;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actualElement = this.getIntent().getStringExtra("Stellenmarkt_Id");
        if (null == actualElement) {
            actualElement = "0";
        }
        String rubrikenname = this.getIntent().getStringExtra("Stellenmarkt_Rubrikenname");
        if (rubrikenname != null) {
            this.setTitle(rubrikenname);
        }


        // The task is started before m_adapter is created, but its onPostExecute runs on the UI
        // thread only after onCreate returns, so the adapter exists by then.
        fillStellenmarktListView();
        m_adapter = new StellenmarktListAdapter(this, R.layout.stellenmarkt_list_item, m_parts);
        ListView listView = (ListView) findViewById(R.id.stellenmarkt_listview);
        listView.setAdapter(m_adapter);
        listView.setOnItemClickListener(this);


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StellenmarktListData st = (StellenmarktListData) parent.getItemAtPosition(position);
        String urlStr = st.getUrl();
        Intent intent;
        // For example, an entry with ID "12" and an empty url opens this activity with
        // Stellenmarkt_Id "12", which doInBackground then looks up by element ID. An entry with a
        // url opens StellenmarktlisteActivity for that feed.
        if (urlStr.isEmpty()) {
            intent = new Intent(this, GruenerStellenmarktActivity.class);
            intent.putExtra("Stellenmarkt_Id", st.getID());
            intent.putExtra("Stellenmarkt_Rubrikenname", st.getName());
        }
        else {
            intent = new Intent(this, StellenmarktlisteActivity.class);
            intent.putExtra("Stellenmarkt_Url", urlStr);
            intent.putExtra("Stellenmarkt_Rubrikenname", st.getName());
        }
        this.startActivity(intent);
    }
}
