/*
 * Builds each row of a contact list from a JSONObject item. It inflates the contact layout and
 * shows the optional IMG bitmap. It then fills name, role, phone and email from the title, role,
 * phone and email keys, hiding any line whose key is absent.
 */
package de.talsavik.messeplaner_basislibrary.rss;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.basisreader.RssListAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Anzeigeelement einer Personenliste (Premiumliste)
 */
public class RssContactListAdapter extends RssListAdapter {

    private static final String TAG = RssContactListAdapter.class.getCanonicalName();


    public RssContactListAdapter(Activity context,
                                 List<JSONObject> items) {
        super(context, items);
    }

    @Override
    public @NonNull View getView(int position, View rowView, @NonNull ViewGroup parent) {

        Activity activity = (Activity) getContext();
        // A new row is inflated on every call; the recycled rowView passed in is not reused.
        rowView = activity.getLayoutInflater().inflate(R.layout.item_contact, null);
        JSONObject json = getItem(position);

        ImageView imgview  = rowView.findViewById(R.id.rssreader_defaultrowlayout_image);
        TextView name  = rowView.findViewById(R.id.rssreader_contact_name);
        TextView funktion = rowView.findViewById(R.id.rssreader_contact_funktion);
        TextView telefon  = rowView.findViewById(R.id.rssreader_contact_telefon);
        TextView email  = rowView.findViewById(R.id.rssreader_contact_email);

        try
        {
            if (imgview != null && json != null)
            {
                // The row's ImageView is stored in the item object itself under imgview, so code
                // holding the same item can later reach the view of the last row built for it.
                json.put("imgview",imgview);
            }
            if (json.has("IMG")) {
                try
                {
                    // IMG must hold a Bitmap object rather than a string, as the cast assumes.
                    imgview.setImageBitmap((Bitmap) json.get("IMG"));
                }catch (JSONException werror)
                {
                    Log.e(TAG, werror.toString());
                }
            }
            if (json.has("title")) {
                name.setText((String)json.get("title"));
            } else {
                // GONE rather than an empty text lets the remaining lines close up without a blank
                // gap.
                name.setVisibility(View.GONE);
            }
            if (json.has("role")) {
                funktion.setText((String)json.get("role"));
            }else {
                funktion.setVisibility(View.GONE);
            }
            if (json.has("phone")) {
                telefon.setText((String)json.get("phone"));
            } else {
                telefon.setVisibility(View.GONE);
            }
            if (json.has("email")) {
                email.setText((String)json.get("email"));
            } else {
                email.setVisibility(View.GONE);
            }
        }catch (JSONException werror)
        {
            // A JSONException from any get skips the remaining fields, leaving the row partly
            // filled.
            Log.e(TAG, werror.toString());
        }
        return rowView;
    }
}
