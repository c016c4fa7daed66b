/*
 * Shows saved appointments in a RecyclerView, one row per Merkliste_Appointment with the exhibitor
 * name, the subject and the formatted date, and reports row taps to the caller's
 * OnItemClickListener. onCreateViewHolder inflates item_termine, and the ViewHolder looks up its
 * three TextViews once. onBindViewHolder resolves each appointment's exhibitor through the app
 * data and passes the appointment to bind, so a tap delivers that item.
 */
package de.talsavik.messeplaner_basislibrary.meineMesse.meineTermine;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.Unsorted.Aussteller;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.merkliste.Merkliste_Appointment;

import java.util.ArrayList;

public class TermineAdapter extends RecyclerView.Adapter<TermineAdapter.ViewHolder> {

    /**
     * The caller's list is kept itself, not copied, so what it holds at bind time is what appears;
     * a null list is allowed and shows no rows.
     */
    private final ArrayList<Merkliste_Appointment> appointments;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(Merkliste_Appointment item);
    }

    public TermineAdapter(ArrayList<Merkliste_Appointment> appointments, OnItemClickListener listener) {
        this.appointments = appointments;
        this.listener = listener;
    }


    @Override
    public TermineAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        // attachToRoot is false because RecyclerView adds the row view itself; parent is still
        // passed so the layout root's parameters apply.
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_termine, parent, false);


        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Merkliste_Appointment appointment = appointments.get(position);
        final String aid = appointment.getBelongsToId();
        // The appointment's BelongsToId is mapped to a numeric exhibitor id, and a new Aussteller
        // is built from it on every bind only to get the displayed name.
        long ausstellerId = MesseApplication.getAppData().getAusstellerIdFromAID(aid);
        Aussteller aussteller = new Aussteller(ausstellerId, MesseApplication.getContext());
        holder.aussteller.setText(aussteller.getName());
        holder.subject.setText(appointment.getSubject());
        holder.datum.setText(appointment.getAppointmentDate());
        holder.bind(appointment, listener);
    }

    @Override
    public int getItemCount() {
        if (appointments != null) {
            return appointments.size();
        } else {
            return 0;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final View view;

        final TextView aussteller;
        final TextView subject;
        final TextView datum;

        ViewHolder(View view) {
            super(view);
            this.view = view;
            aussteller = (TextView) view.findViewById(R.id.termin_aussteller);
            subject = (TextView) view.findViewById(R.id.termin_subject);
            datum = (TextView) view.findViewById(R.id.termin_datum);
        }


        /**
         * Replaces the click listener on every bind, so a recycled holder always reports the
         * appointment it currently shows rather than one it showed earlier.
         */
        public void bind(final Merkliste_Appointment item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }

    }
}
