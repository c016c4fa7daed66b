/*
 * Shows the user's events in a RecyclerView, or an empty-list message when MerklistenManager
 * reports no events. Whether the list appears depends on MerklistenManager, but the rows come from
 * the app data's getUserEvents. Tapping an event with an empty id opens UpdateActivity; any other
 * event opens EventDetailActivity with its id.
 */
package de.talsavik.messeplaner_basislibrary.meineMesse.meineEvents;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.talsavik.messeplaner_basislibrary.BaseActivity;
import de.talsavik.messeplaner_basislibrary.DB.Event;
import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.merkliste.MerklistenManager;
import de.talsavik.messeplaner_basislibrary.update.UpdateActivity;

import java.util.ArrayList;
import java.util.List;

public class EventsActivity extends BaseActivity {

	private static final String TAG = "de.talsavik.messeplaner_basislibrary.meineMesse.meineEvents.EventsActivity";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleListView();
	}

	private void handleListView() {

		List<?> events = new MerklistenManager().getEvents();
		// Only whether this list is empty is used; its elements are never shown.
		if (events.isEmpty()) {
			checkForEmptyAdapter();
		} else {
			getEventsAndSetListStyle();
		}

	}

	private void getEventsAndSetListStyle() {
		RecyclerView rv_events = (RecyclerView) findViewById(R.id.events_listview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		rv_events.setLayoutManager(layoutManager);
		// These rows may include events with an empty id, which EventsAdapter draws with a
		// separate layout.
		ArrayList<Event> eventsToShow = MesseApplication.getAppData().getUserEvents();
		EventsAdapter.OnItemClickListener listener = new EventsAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(Event event) {
				Intent intent;
				if (event.getId().isEmpty()) {
					intent = new Intent(EventsActivity.this, UpdateActivity.class);
				} else {
					intent = new Intent(EventsActivity.this, EventDetailActivity.class);
					// This key must match the one EventDetailActivity reads in onCreate.
					intent.putExtra("EVENTID", event.getId());
				}
				startActivity(intent);
			}
		};

		EventsAdapter eventsAdapter = new EventsAdapter(eventsToShow, listener);
		rv_events.setAdapter(eventsAdapter);
	}

	@Override
	protected int getLayoutForViewStub() {
		return R.layout.content_events;
	}


	private void checkForEmptyAdapter() {
		TextView mytv = (TextView) findViewById(R.id.txtleereEventsliste);
		mytv.setVisibility(View.VISIBLE);
		LinearLayout lin = (LinearLayout) findViewById(R.id.eventsliste_linearlayout);
		// The list is hidden and the container centred so the message sits in the middle of the
		// screen.
		lin.setGravity(Gravity.CENTER);
		RecyclerView rv_events = (RecyclerView) findViewById(R.id.events_listview);
		rv_events.setVisibility(View.GONE);
	}
}
