/*
 * Builds one list row per StellenmarktDetailData, showing its title, formatted publication date
 * and rendered HTML description. getView reuses the row the ListView recycles and inflates the
 * stored layout only when there is none.
 */
package de.talsavik.messeplaner_basislibrary.stellenmarkt;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.util.Utils;

import java.util.List;

/**
 * Zeilen der Jobliste: Titel, Datum und Beschreibung eines Jobs.
 */
class StellenmarktDetailAdapter extends ArrayAdapter<StellenmarktDetailData> {

    private final int layout;

    public StellenmarktDetailAdapter(final Context context, final int layout, final List<StellenmarktDetailData> jobs) {
        super(context, layout, jobs);
        this.layout = layout;
    }

    @Override
    public @NonNull View getView(final int position, final View convertView, @NonNull final ViewGroup parent) {
        // A recycled row still shows the previous job until the texts below are set again.
        View rowView = convertView;
        if (rowView == null) {
            // attachToRoot is false because the ListView adds the row itself. The parent is still
            // passed so that the row gets its layout parameters.
            rowView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        StellenmarktDetailData job = getItem(position);

        // The layout must contain all three ids, or a missing one leaves a null view and setText
        // throws.
        TextView titel = rowView.findViewById(R.id.txtStellenmarktTitel);
        TextView datum = rowView.findViewById(R.id.txtStellenmarktDatum);
        TextView beschreibung = rowView.findViewById(R.id.txtStellenmarktBeschreibung);
        if (job != null) {
            titel.setText(job.getJobName());
            // Das pubDate des Feeds in der Anzeigeform der App
            datum.setText(Utils.modifyDateLayout(job.getJobPubDate()));
            // Die Beschreibung kommt als HTML aus dem Feed.
            beschreibung.setText(Html.fromHtml(job.getJobDescription()));
        }
        return rowView;
    }
}
