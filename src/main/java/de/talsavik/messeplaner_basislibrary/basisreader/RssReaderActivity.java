/*
 * Shows an RSS feed in a ListView, taking items first from cached rows in a local SQLite table and
 * otherwise fetching them on a worker thread. processRssList is the entry point: it stores the
 * feed URL, wires the row click, tries the cache, and then either shows the cache (refreshing it
 * if stale) or starts a background load. After a load or refresh, another worker thread downloads
 * each item's image, scales it, writes it back to the RSS table and sets it on the row's
 * ImageView. The fields items, adapter, feed and myself are shared between the UI thread and these
 * threads, so processRssList must run before anything else. Subclasses supply the list view id and
 * must set mProgress, which every path uses.
 */
package de.talsavik.messeplaner_basislibrary.basisreader;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import de.talsavik.messeplaner_basislibrary.BaseActivity;
import de.talsavik.messeplaner_basislibrary.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Erläuterungen: Viewer für den Standard RSS Reader
 */


public class RssReaderActivity extends BaseActivity {

	private static final String TAG = RssReaderActivity.class.getName();

	/**
	 * Bounding box for downloaded images; larger images are shrunk to fit inside it while keeping
	 * their aspect ratio.
	 */
	private static final int MAX_IMAGE_HEIGHT = 300;
	private static final int MAX_IMAGE_WIDTH = 500;

	private RssListAdapter adapter;

	/**
	 * Feed items as JSON objects, replaced as a whole on each load; an "IMG" entry holds a Bitmap
	 * and an "imgview" entry, if present, an ImageView.
	 */
	protected List<JSONObject> items;
	private ListView listView;
	protected ProgressBar mProgress;
	/**
	 * Read from the DATUM column of cached rows (the last non-null row wins) and compared with
	 * System.currentTimeMillis() to decide whether to refresh.
	 */
	private long feeddate;
	private String feed;
	private int tmpPos;
	/**
	 * Set in processRssList and used inside worker-thread code as the Context for the database
	 * helper and adapter.
	 */
	private RssReaderActivity myself;
	
	 //***********************************************************************
    /**
     * MENU START
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.rss_feed_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Refresh starts a background reload with the list kept visible, close finishes the activity,
     * and any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.rssreader_menu_aktualisieren) {
        	rsslist_backgroud_refresh();
            return true;
        }
        if (itemId == R.id.rssreader_menu_schliessen) {
        	this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * MENU ENDE
     */
    //***********************************************************************

	
	protected RssReader New_RssReader()
	{
		// Hook that lets subclasses supply their own reader for createItemList.
		return new RssReader();
	}
	
	
	
	/*
	 *  FEED LADEN
	 */
	private void createItemList(String feed) {
		// Runs on a worker thread; the reader receives this activity as its context before
		// fetching.
		try {
			
			RssReader reader = New_RssReader();
			reader.context = this;
			items = reader.getFeedAsJsonList(feed);
			
			
		} catch (Exception e) {
			// On failure items keeps its previous value, which is null if nothing was loaded yet.
			Log.e(TAG, "RSS ERROR - Error loading RSS Feed Stream >> " + e);
		}

	}
	
	protected void onRowItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// go to detail-activity
		Intent i = new Intent(this, RssDetailActivity.class);
		// The position indexes items directly because the adapter is built on this same list.
		JSONObject obj = items.get(position);
		// If a key is missing, the JSONException is logged and the detail activity still starts
		// with only the extras added before the failure.
		try {
			String content = (String) obj.get("content");
			String date = (String) obj.get("date");
			String title = (String) obj.get("title");
			String body = (String) obj.get("body");
			
			i.putExtra("DATA", content);
			i.putExtra("FEED_PUBDATE", date);
			i.putExtra("FEED_TITLE", title);
			i.putExtra("FEED_BODY", body);
			
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		startActivity(i);
	}
	
	/*
	 * LISTVIEW - CLICK EVENT
	 */
	private void initOnClickEvent() {
		// The list view is looked up lazily in several places, because any of them may run first.
		if (listView == null)
			listView = (ListView) findViewById(getRSSListViewId());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				onRowItemClick(parent, view, position, id);
			}
		});
	}

	/**
	 * The base returns 0, so subclasses must override this with the real list id; otherwise the
	 * lookup finds no list.
	 */
	protected int getRSSListViewId() {
		return 0;
	}
	
	/**
	 * Public and taking a View, so a layout can name it as a button's onClick handler.
	 */
	public void onCloseButton(View v)
	{
		this.finish();
	}
	
	
    /**
     * Returns true only if at least one stored row for this feed URL has JSON data. items is
     * replaced only then, so false lets the caller load from the network.
     */
    private boolean loadFeedFromDB() {
	// SELECT * FROM RSS WHERE URL == <<feed>>

	List<JSONObject> foundItems = new ArrayList<JSONObject>();

		try {
			RssReaderDbHelper dbHelper = new RssReaderDbHelper(this);
	
			dbHelper.createDataBase();
			final SQLiteDatabase db = dbHelper.getReadableDatabase();
	
			// Selects every column of the cached rows for this feed URL.
			Cursor c = db
					.query("RSS", new String[] { "*" }, "URL=?",
							new String[] { feed }, null, null, null);
			try {
				while (c.moveToNext()) {
	
					// Each column is checked for null per row, so a row without an image or date
					// still yields its JSON.
					if (!c.isNull(c.getColumnIndex("DATUM")))
						feeddate = c.getLong(c.getColumnIndex("DATUM"));
	
					String jsonString = null;
					if (!c.isNull(c.getColumnIndex("JSON_DATA")))
						jsonString = c.getString(c.getColumnIndex("JSON_DATA"));
	
					Bitmap bitmap = null;
					if (!c.isNull(c.getColumnIndex("IMG_DATA")))
						bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(c.getBlob(c
								.getColumnIndex("IMG_DATA"))));
	
					if (jsonString != null) {
						JSONObject object;
	
						object = new JSONObject(jsonString);
						// Any stored IMG value is dropped and replaced by the Bitmap decoded from
						// IMG_DATA, so IMG holds a Bitmap rather than JSON data.
						object.remove("IMG");
						if (bitmap != null)
							object.put("IMG", bitmap);
						foundItems.add(object);
					}
				}
	
			} catch (Exception e) {
				// An error here ends the row loop but keeps the rows gathered so far, which can
				// still be used below.
				Log.e("RSS DB LOAD ERROR L2:", "DB " + e);
			}
			
			c.close();
			db.close();
			
			if (!foundItems.isEmpty()) {
				items = foundItems;
				return true;
			}
		} catch (Exception e) {
			Log.e("RSS DB ERROR", "DB " + e);
		}
		
		return false;
}

    

	private void rsslist_image_loop() {

		// Downloads and database writes happen off the UI thread; only view updates are posted
		// back.
		new Thread(new Runnable() {
			
			public void run() {
				try {
					// If items is null, isEmpty throws, the outer catch logs it, and neither the
					// adapter nor the progress bar is touched.
					if (!items.isEmpty()) {
						RssReaderDbHelper dbHelper = new RssReaderDbHelper(
								myself);

						dbHelper.createDataBase();
						final SQLiteDatabase db = dbHelper
								.getWritableDatabase();
						for (int i = 0; i < items.size(); i++) {
							JSONObject object = items.get(i);
							if (object != null) {
								try {
									if (object.has("imglink")) {
										Bitmap bm = null;
										// IMAGE LADEN
										try {
											String imgurl = (String) object.get("imglink");
												          
								            // Any failure while connecting or decoding leaves bm
								            // null, so that item is skipped and the loop
								            // continues.
								            HttpURLConnection connection = (HttpURLConnection) new URL(imgurl).openConnection();
								            InputStream is = connection.getInputStream();
								            bm = BitmapFactory.decodeStream(is);
								            is.close();
								            
										} catch (Exception e) {
											Log.e(TAG, e.toString());
										}
										// SKALIEREN
										if (bm != null) {
											int SkalW, SkalH;
											int w = bm.getWidth();
											int h = bm.getHeight();

											// Both sides scale by the smaller factor, e.g. 1000x400
											// gives f = 0.5 and 500x200, 200x600 gives f = 0.5 and 100x300.
											if (w > MAX_IMAGE_WIDTH || h > MAX_IMAGE_HEIGHT) {
												float f = Math.min(MAX_IMAGE_WIDTH / (float) w, MAX_IMAGE_HEIGHT / (float) h);
												h = (int) (h * f);
												w = (int) (w * f);
											}
											SkalW = w;
											SkalH = h;

											// When no shrinking was needed, the bitmap is rescaled
											// to its own size.
											final Bitmap img = Bitmap
													.createScaledBitmap(bm,
															SkalW, SkalH, true);
											
											if (img != null) {
												
	
												// Updating the in-memory item lets the adapter show
												// the image after notifyDataSetChanged.
												object.put("IMG", img);
												
												

												// UPDATE DB DATENSATZ
												ContentValues newrecord = new ContentValues();
												ByteArrayOutputStream stream = new ByteArrayOutputStream();
												// JPEG at quality 100 is what loadFeedFromDB later
												// decodes from IMG_DATA.
												img.compress(Bitmap.CompressFormat.JPEG, 100, stream);
												newrecord.put("IMG_DATA", stream.toByteArray());
												String where = "URL=? and POSITION=?";
												// Assumes stored rows carry POSITION equal to the
												// item's index in items.
												String whereArgs[] = {feed, Integer.toString(i)};														
												db.update("RSS", newrecord, where, whereArgs);
												
												// VIEW IMG
												tmpPos = i;
												if (object.has("imgview")) {
													final ImageView imgView = (ImageView) object.get("imgview");
													// The ImageView is changed only on the UI thread;
													// img and imgView are final so the Runnable can
													// capture them.
													runOnUiThread(new Runnable() {
														
														public void run() {
															imgView.setImageBitmap(img);
														}
													});
												}

											}
									
										}

									} 

								} catch (JSONException e) {
									Log.e(TAG, e.toString());
								}
							}

						}
						db.close();
						
					
						// After every item is processed, the list is redrawn and the progress bar
						// hidden on the UI thread.
						runOnUiThread(new Runnable() {
							
							public void run() {
								myself.adapter.notifyDataSetChanged();
								mProgress.setVisibility(View.GONE);			
							}
						});
						
					}
				} catch (Exception e) {
					Log.e("RSS DB ERROR", "DB " + e);
				}
			}
		}).start();
	}

	/*
	 * BACKGROUND LOAD FEED
	 */
	private void rsslist_backgroud_load() {

		if (listView == null)
			listView = (ListView) findViewById(getRSSListViewId());

		// On a first load the list stays hidden until items arrive; if none arrive, it is never
		// shown.
		listView.setVisibility(View.GONE);

		new Thread(new Runnable() {
			
			public void run() {
				createItemList(feed);

				// The adapter is built on the worker thread but attached to the list only on the
				// UI thread.
				adapter = getRSSAdapter(myself, items);

				runOnUiThread(new Runnable() {

					public void run() {
						// items stays null if the feed could not be loaded
						if (items == null || items.isEmpty())
							mProgress.setVisibility(View.GONE);
						else {
							listView.setAdapter(adapter);
							listView.setVisibility(View.VISIBLE);
							
							rsslist_image_loop();
						}
					}
				});
			}
		}).start();
	}

	/*
	 * BACKGROUND REFRESH FEED
	 */
	private void rsslist_backgroud_refresh() {

		if (listView == null)
			listView = (ListView) findViewById(getRSSListViewId());

		// Unlike the first load, the current list stays visible during a refresh and the new
		// adapter is set even when items is empty.
		mProgress.setVisibility(View.VISIBLE);
		
		new Thread(new Runnable() {
			
			public void run() {
				createItemList(feed);

				adapter = getRSSAdapter(myself, items);

				runOnUiThread(new Runnable() {

					public void run() {
						
						
							listView.setAdapter(adapter);
							listView.setVisibility(View.VISIBLE);
							// the image loop hides the progress bar only when there are items
							if (items == null || items.isEmpty())
								mProgress.setVisibility(View.GONE);
							rsslist_image_loop();
						
					}
				});
			}
		}).start();
	}

	/*
	 * PROCESS FEED
	 */

	protected void processRssList(String url) {
		
		// Must be set before any worker thread starts, since they read myself.
		myself = this;
		
		if (listView == null)
			listView = (ListView) findViewById(getRSSListViewId());
		
		feed = url; /* RSS Feed Link */

		initOnClickEvent();

		// Cached items are shown at once, without waiting for the network.
		if (loadFeedFromDB()) {
			adapter = getRSSAdapter(myself, items); //Adapter initialisieren
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
			
			// refresh in background if the stored feed is older than 10 minutes
			if(600000 < (System.currentTimeMillis() - feeddate)) {
				
				rsslist_backgroud_refresh();
			} else
				mProgress.setVisibility(View.GONE);
		} else {
			// Nothing usable was cached, so the feed is fetched with the list hidden.
			rsslist_backgroud_load();
		}
	}

	/**
	 * Hook for subclasses to supply their own row adapter for the items.
	 */
	protected RssListAdapter getRSSAdapter(Activity context, List<JSONObject> items)
	{
		return new RssListAdapter(context, items);
	}
}
