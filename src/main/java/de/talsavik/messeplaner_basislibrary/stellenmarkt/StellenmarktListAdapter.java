/*
 * Builds one list row per StellenmarktListData, showing only the category name. Rows come from the
 * ListView's recycled views or from inflating the stored layout.
 */
package de.talsavik.messeplaner_basislibrary.stellenmarkt;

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
 * Zeilen der Rubrikenliste: der Name der Rubrik.
 */
public class StellenmarktListAdapter extends ArrayAdapter<StellenmarktListData> {

    private final int layout;

    public StellenmarktListAdapter(final Context context, final int layout, final List<StellenmarktListData> rubriken) {
        super(context, layout, rubriken);
        this.layout = layout;
    }

    @Override
    public @NonNull View getView(final int position, final View convertView, @NonNull final ViewGroup parent) {
        View rowView = convertView;
        // The row is inflated with the parent for its layout parameters but is not attached, since
        // the ListView adds it.
        if (rowView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        StellenmarktListData rubrik = getItem(position);

        // The layout must contain txtStellenmarktName, or setText on the null view throws.
        TextView name = rowView.findViewById(R.id.txtStellenmarktName);
        if (rubrik != null) {
            name.setText(rubrik.getName());
        }
        return rowView;
    }
}
