/*
 * Binds a list of events to RecyclerView rows and picks one of two layouts, depending on whether
 * an event's id is empty. Full rows show date, location, title and exhibitor. They turn grey once
 * the event's end time has passed and go back to the layout's own colours otherwise. Each bind
 * attaches a click listener that passes the row's event to the listener the activity supplied.
 */
package de.talsavik.messeplaner_basislibrary.meineMesse.meineEvents;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.talsavik.messeplaner_basislibrary.DB.Event;
import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.util.Utils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Adapter class to show list of Events in a Recyclerview
 */
public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.ViewHolder> {

	/**
	 * These view types are returned by getItemViewType and matched in onCreateViewHolder.
	 */
	private static final int VIEW_HOLDER_EVENT = 0;
	private static final int VIEW_HOLDER_EVENT_EMPTY = 1;

	/**
	 * The list is kept as passed in, not copied. Only getItemCount handles null; every other
	 * method indexes it directly.
	 */
	private final ArrayList<Event> events;
	private final OnItemClickListener listener;

	EventsAdapter(ArrayList<Event> events, OnItemClickListener listener) {
		this.events = events;
		this.listener = listener;
	}

	@Override
	public EventsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case VIEW_HOLDER_EVENT:
				return	new ViewHolder(LayoutInflater
						.from(parent.getContext())
						.inflate(R.layout.item_event, parent, false));
			case VIEW_HOLDER_EVENT_EMPTY:
				return	new ViewHolder(LayoutInflater
						.from(parent.getContext())
						.inflate(R.layout.item_event_empty, parent, false));
		}
		// This is reached only for a view type other than the two constants, which getItemViewType
		// never returns.
		return null;
	}


	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Event event = events.get(position);
		// Rows with an empty id skip the text and colours and get only the click listener.
		if (!event.getId().isEmpty()) {
			holder.event_date.setText(event.getEvenDate());
			holder.event_halle_stand.setText(event.getEventLocation());
			holder.event_title.setText(event.getTitle());
			holder.event_aussteller.setText(event.getCustomer_name());
			if (isEventExpired(event.getEvent_end())){
				int color = MesseApplication.getContext().getResources().getColor(R.color.text_inactive);
				holder.event_date.setTextColor(color);
				holder.event_title.setTextColor(color);
				holder.event_aussteller.setTextColor(color);
				holder.event_halle_stand.setTextColor(color);
			} else {
				// A recycled holder may still show the grey of an expired event.
				holder.event_date.setTextColor(holder.farben[0]);
				holder.event_title.setTextColor(holder.farben[1]);
				holder.event_aussteller.setTextColor(holder.farben[2]);
				holder.event_halle_stand.setTextColor(holder.farben[3]);
			}
		}
		// The listener is set again on every bind, so a recycled holder reports its current event,
		// not the one it showed before.
		holder.bind(events.get(position), listener);
	}

	@Override
	public int getItemCount() {
		return (events != null) ? events.size() : 0;
	}

	private boolean isEventExpired(String event_end) {
		boolean isexpired = false;
		// An end string for which Utils returns null counts as not expired. With end 10:00 and now
		// 10:05 the result is true; an end equal to now is not before now, so it gives false.
		Date end = Utils.getStringDateAsDate(event_end);
		if (end != null){
			Date now = new Date();
			isexpired = end.before(now);
		}
		return isexpired;
	}

	@Override
	public int getItemViewType(int position) {
		Event event = events.get(position);
		// The id alone decides the layout, the same test used in onBindViewHolder and in
		// EventsActivity's click handling.
		if (event.getId().isEmpty()){
			return VIEW_HOLDER_EVENT_EMPTY;
		}else{
			return VIEW_HOLDER_EVENT;
		}
	}

	public interface OnItemClickListener {
		void onItemClick(Event item);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public final View view;

		final TextView event_date;
		final TextView event_title;
		final TextView event_aussteller;
		final TextView event_halle_stand;
		/** The layout's text colours of the four views, in the order above. */
		final ColorStateList[] farben;

		ViewHolder(View view) {
			super(view);
			this.view = view;
			event_date = (TextView) view.findViewById(R.id.event_date);
			event_title = (TextView) view.findViewById(R.id.event_title);
			event_aussteller = (TextView) view.findViewById(R.id.event_aussteller);
			event_halle_stand = (TextView) view.findViewById(R.id.event_halle_stand);
			// The colours are captured once, from the freshly inflated views. farben is null when
			// event_date is not found, and it is read only for rows whose id is not empty.
			farben = event_date == null ? null : new ColorStateList[]{event_date.getTextColors(),
					event_title.getTextColors(), event_aussteller.getTextColors(), event_halle_stand.getTextColors()};
		}

		void bind(final Event event, final OnItemClickListener listener) {
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(event);
				}
			});
		}
	}

}
