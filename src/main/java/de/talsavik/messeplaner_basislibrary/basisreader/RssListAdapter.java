/*
 * Adapts a list of feed entries, each held as a JSONObject, to list rows with a top line,
 * headline, HTML description, date and optional image. Each call inflates a fresh row rather than
 * reusing convertView. It also stores the row's ImageView in the entry under "imgview", so code
 * that holds the entry can set the image later.
 */
package de.talsavik.messeplaner_basislibrary.basisreader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.talsavik.messeplaner_basislibrary.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RssListAdapter extends ArrayAdapter<JSONObject> {
  private static final String TAG = "de.talsavik.messeplaner_basislibrary.basisreader.RssListAdapter";

  public RssListAdapter(Activity context, List<JSONObject> list) {
    super(context, 0, list);
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {

    Activity activity = (Activity) getContext();
    LayoutInflater inflater = activity.getLayoutInflater();
    convertView = inflater.inflate(R.layout.rsslist_list_item, null);
    JSONObject item = getItem(position);

    TextView top_view = (TextView) convertView
        .findViewById(R.id.rssreader_defaultrowlayout_topline);

    TextView head_view = (TextView) convertView
        .findViewById(R.id.rssreader_defaultrowlayout_headline);

    TextView bottom_view = (TextView) convertView
        .findViewById(R.id.rssreader_defaultrowlayout_bottomline);

    TextView content_view = (TextView) convertView
        .findViewById(R.id.rssreader_defaultrowlayout_text);

    ImageView imageView = (ImageView) convertView
        .findViewById(R.id.rssreader_defaultrowlayout_image);

    try {
      if (null != imageView) {
        if (item != null) {
          item.put("imgview", imageView);
        }
      }

      // IMG holds a Bitmap object rather than JSON data, so it is cast directly.
      if (item.has("IMG")) {
        Bitmap bitmap;
        try {
          bitmap = (Bitmap) item.get("IMG");
          if (null != imageView) {
            imageView.setImageBitmap(bitmap);
          }
        } catch (JSONException e) {
          Log.e(TAG, e.toString());
        }
      }

      // The top line and date are set to GONE when missing so they take no space. A missing
      // description becomes an empty string because Html.fromHtml is called with it in every case.
      if (item.has("topline")) {
        top_view.setText((String) item.get("topline"));
      } else {
        top_view.setVisibility(TextView.GONE);
      }

      if (item.has("title")) {
        head_view.setText((String) item.get("title"));
      }

      String description = "";
      if (item.has("description")) {
        description = (String) item.get("description");
      }

      content_view.setText(Html.fromHtml(description));

      if (item.has("date")) {
        bottom_view.setText((String) item.get("date"));
      } else {
        bottom_view.setVisibility(TextView.GONE);
      }
    } catch (JSONException e) {
      Log.e(TAG, e.toString());
    }

    return convertView;
  }
}
