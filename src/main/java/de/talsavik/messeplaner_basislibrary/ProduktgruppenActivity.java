/*
 * Browses the product-group tree one level per activity instance. A ProduktgruppenID of 0, the
 * default when no extra is given, means the top level. There the "show exhibitors" button is
 * hidden and the banner comes from the "produktgruppe" banner config. For a group ID above 0, the
 * title, button text and banner come from the loaded Produktgruppe. Tapping a list row either
 * starts another instance for the subgroup or, if the row has no subgroups, opens the exhibitor
 * list. The list's cursor is closed in onDestroy.
 */
package de.talsavik.messeplaner_basislibrary;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import de.talsavik.messeplaner_basislibrary.Unsorted.MyCursorAdapter;
import de.talsavik.messeplaner_basislibrary.Unsorted.Produktgruppe;
import de.talsavik.messeplaner_basislibrary.banner.Banner;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.logger.AppLogger;
import de.talsavik.messeplaner_basislibrary.update.UpdateDatamanager;

import java.io.InputStream;
import java.util.Locale;

public class ProduktgruppenActivity extends BaseActivity implements ListView.OnItemClickListener
{
	private static final String TAG = ProduktgruppenActivity.class.getName();

	/**
	 * Kept as an int from the intent and widened to long for the cursor and adapter queries.
	 */
	private int ProduktgruppenID;
	
	private ListView lvProduktgruppen;

    private Produktgruppe produktgruppe;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mit layoutadapter die Liste zusammenbauen
		Intent intent = getIntent();
		// Without the extra this becomes 0, which is treated as the top level.
		ProduktgruppenID = intent.getIntExtra("ProduktgruppenID", 0);
        produktgruppe = new Produktgruppe(ProduktgruppenID, getBaseContext());

        loadProduktgruppen();

		// Only a real group has a title worth showing; at the top level the default activity title
		// stays.
		if (ProduktgruppenID > 0)
		{
			String untergruppentitle = produktgruppe.getTitle();
			setTitle(untergruppentitle);
		}
	}
	
	//**************************************************
    private void loadProduktgruppen()
	{
		try
		{
			Button btnAussteller_anzeigen = (Button) findViewById(R.id.sf_AusstellerAnzeigen);

			if (ProduktgruppenID > 0)
			{
				String titel = produktgruppe.getTitle();
				btnAussteller_anzeigen.setText(this.getString(R.string.aussteller_anzeigen_fuer) + " " + titel);
			}
			// wir zeigen nur die Produktgruppe, den Button deaktivieren
			else
			{
				// At the top level there is no single group to list exhibitors for.
				btnAussteller_anzeigen.setVisibility(View.GONE);
			}

			// layout for banner-image
			setProduktgruppenbanner(btnAussteller_anzeigen);

			lvProduktgruppen = (ListView) findViewById(R.id.produktgruppe_listview);
			lvProduktgruppen.setFastScrollEnabled(true);
			lvProduktgruppen.setClickable(true);
			lvProduktgruppen.setTextFilterEnabled(true);

			// ListAdapter erzeugen und übergeben
			MyCursorAdapter produktgruppenAdapter = getProduktgruppenAdapter(ProduktgruppenID);

			lvProduktgruppen.setAdapter(produktgruppenAdapter);

		} catch (Throwable t)
		{
			// Any failure is only logged, so the screen still opens with a partly set-up list;
			// lvProduktgruppen may stay null.
			Log.e(TAG, t.getMessage(), t);
		}

		// The null check covers the case where the lookup above threw before the field was
		// assigned.
		if (lvProduktgruppen != null)
			lvProduktgruppen.setOnItemClickListener(this);

	}
    //**************************************************
    private void setProduktgruppenbanner(Button btnAussteller_anzeigen)
    {
        //default Banner
        String filename = produktgruppe.BannerFileDeutsch;
        //en Banner
        String lang = Locale.getDefault().getLanguage();
        // The English banner is used only when the locale language is "en" and an English file
        // exists; otherwise the German file stays.
        if ("en".equals(lang))
        {
            if (!produktgruppe.BannerFileEnglisch.isEmpty())
            {
                filename = produktgruppe.BannerFileEnglisch;
            }
        }
        // haben wir nur ein Banner als Liste?
        if (ProduktgruppenID == 0)
        {
            // At the top level the banner config replaces the group's file, whatever the language.
            Banner b = new Banner(this, "produktgruppe");
            b.readXmlConfig();
            filename = b.getFilename();
        }
        ImageButton imv = (ImageButton) findViewById(R.id.sf_ProduktgruppeBanner);
        // An empty filename means no banner.
        if (!filename.isEmpty())
        {
            UpdateDatamanager updateDatamanager = new UpdateDatamanager(this);
            try
            {
                InputStream is = updateDatamanager.getBannerFile(filename);
                Bitmap bmp = BitmapFactory.decodeStream(is);
                // The stream is closed only on success; if decoding or setting the bitmap throws,
                // the catch below runs without closing it.
                is.close();
                imv.setImageBitmap(bmp);
                imv.setVisibility(View.VISIBLE);
            } catch (Exception e)
            {
                // When loading fails, the banner is hidden and the button is pinned to the
                // parent's bottom, which fills the space the banner leaves.
                Log.e(TAG, e.toString());
                imv.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnAussteller_anzeigen.getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                btnAussteller_anzeigen.setLayoutParams(lp);
            }
        }
        else
        {
            imv.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnAussteller_anzeigen.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            btnAussteller_anzeigen.setLayoutParams(lp);
        }
    }

    //**************************************************
	private MyCursorAdapter getProduktgruppenAdapter(long ProduktgruppenID)
	{
		// The cursor stays open for the adapter's lifetime and is closed in onDestroy.
		Cursor cursor = MesseApplication.getAppData().getProduktgruppenCursor(ProduktgruppenID);

		// Only the TITLE column is bound, to txtProduktgruppe in each row.
		String[] from = { "TITLE" };
		int[] to = { R.id.txtProduktgruppe };

		MyCursorAdapter adapter = new MyCursorAdapter(this, R.layout.produktgruppen_list_item, cursor, from, to, 0);
		return adapter;
	}
	
// ***************************************
	public void onClickAusstellerinProduktgruppe(View v)
	{
		Intent intent = new Intent(this, AusstellerlisteActivity.class);
		// The exhibitor list is filtered by the loaded group's _id, narrowed to int.
		intent.putExtra("ProduktgruppenID",(int)produktgruppe._id);
		startActivity(intent);
		return;
	}
	public void onClickProduktgruppeBanner(View v)
	{
		// banner für ProduktgruppenActivity ohne ID 
			if (ProduktgruppenID == 0)
			{
				// Always "produktgruppe" here, so the empty check never skips the click in this
				// class.
				String filetag = getBannerTarget();
				if ( ! filetag.isEmpty())
				{
					Banner banner = new Banner(this,filetag);
					banner.handleClick();
				}
			}
			// banner für einzelne Produktgruppe
			else
			{
				// An exhibitor id takes precedence: if aid is set, the URL is ignored.
				String aid = produktgruppe.BannerAusstellerId;
				String url = produktgruppe.BannerUrlDeutsch;

		        //en Banner
		        String lang = Locale.getDefault().getLanguage();
		        if ("en".equals(lang))
		        {
		            // Same language rule as the banner image: the English URL is used only for
		            // "en" and only if it is not empty.
		            if (!produktgruppe.BannerUrlEnglisch.isEmpty()) url = produktgruppe.BannerUrlEnglisch;
		        }
				if ( ! aid.isEmpty())
				{
					AppLogger appLogger = new AppLogger(aid, AppLogger.APPLOGGER_PARAM_TYP.BANNER);
					appLogger.log();
					// call the Ausstellerinformation
					Intent intent;
					long ausstellerId = MesseApplication.getAppData().getAusstellerIdFromAID(aid);
					// An ID of 0 or less skips the premium lookup. It still falls through to
					// AusstellerdetailActivity with that ID.
					if ((0 < ausstellerId) && MesseApplication.getAppData().istPremiumeintrag(ausstellerId))
					{
						intent = new Intent(this, PremiumdetailActivity.class);
					}
					else
					{
						intent = new Intent(this, AusstellerdetailActivity.class);
					}
					intent.putExtra("AUSSTELLERID",(int)ausstellerId);
					startActivity(intent);
				}
				else if ( ! url.isEmpty())
				{
					// With neither aid nor URL set, the click does nothing.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW);
					browserIntent.setData(Uri.parse(url));
					startActivity(browserIntent);
				}
			}

			return;
	}
	@Override
	protected void onDestroy() {
		// Closes the cursor that getProduktgruppenAdapter gave to the adapter.
		if (lvProduktgruppen != null && lvProduktgruppen.getAdapter() != null)
			((MyCursorAdapter) lvProduktgruppen.getAdapter()).changeCursor(null);
		super.onDestroy();
	}
	@Override
	protected int getLayoutForViewStub() {
		return R.layout.content_produktgruppen;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// prüfen ob uns eine Zwischenstufe noch weiterbringt
		
		if (MesseApplication.getAppData().hatProduktuntergruppe(id))
		{
			// Aufruf des nächsten Levels (einfach mit intent
			Intent intent = new Intent(this, ProduktgruppenActivity.class);
			// Row IDs come from the cursor's _id and are narrowed to int for the extra. The new
			// instance shows that group's children.
			intent.putExtra("ProduktgruppenID",(int)id);
			startActivity(intent);
		}
		else
		{
			// A leaf group goes straight to its exhibitor list.
			Intent intent = new Intent(this, AusstellerlisteActivity.class);
			intent.putExtra("ProduktgruppenID",(int)id);
			startActivity(intent);
		}
	}

	@Override
	protected String getBannerTarget() {
		// Matches the tag that setProduktgruppenbanner reads for the top-level banner.
		return "produktgruppe";
	}
}
