/*
 * Turns a list of FeedData into list rows: getView inflates the given layout only when the
 * ListView passes no recycled row, then writes the item's title into txtFeedTitel.
 */
package de.talsavik.messeplaner_basislibrary.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import de.talsavik.messeplaner_basislibrary.R;

import java.util.List;

/**
 * Rows of the information and programme lists, each showing the title of its FeedData.
 */
public class FeedAdapter extends ArrayAdapter<FeedData> {

    private final int layout;

    public FeedAdapter(Context context, int layout, List<FeedData> feeds) {
        super(context, layout, feeds);
        this.layout = layout;
    }

    @Override
    public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View rowView = convertView;
        // convertView is a row the ListView hands back for reuse, so a new row is inflated only
        // when there is none.
        if (rowView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        FeedData feed = getItem(position);

        TextView titel = rowView.findViewById(R.id.txtFeedTitel);
        // With a null item, the row keeps whatever text it already shows.
        if (feed != null) {
            titel.setText(feed.getTitel());
        }
        return rowView;
    }
}
