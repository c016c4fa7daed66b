/*
 * Lists the saved appointments from MerklistenManager or, when there are none, shows an empty-list
 * message instead. Tapping an appointment maps its exhibitor id to a live id and opens the premium
 * or the normal exhibitor detail screen, depending on that entry.
 */
package de.talsavik.messeplaner_basislibrary.meineMesse;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.talsavik.messeplaner_basislibrary.AusstellerdetailActivity;
import de.talsavik.messeplaner_basislibrary.BaseActivity;
import de.talsavik.messeplaner_basislibrary.PremiumdetailActivity;
import de.talsavik.messeplaner_basislibrary.R;
import de.talsavik.messeplaner_basislibrary.config.MesseApplication;
import de.talsavik.messeplaner_basislibrary.meineMesse.meineTermine.TermineAdapter;
import de.talsavik.messeplaner_basislibrary.merkliste.Merkliste_Appointment;
import de.talsavik.messeplaner_basislibrary.merkliste.MerklistenManager;

import java.util.ArrayList;
import java.util.List;

public class TermineActivity extends BaseActivity {

	private static final String TAG = "de.talsavik.messeplaner_basislibrary.meineMesse.TermineActivity";
	/**
	 * This field is assigned in either branch of handleListView and stays null before onCreate
	 * runs.
	 */
	private RecyclerView rv_appointments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleListView();
	}


	private void handleListView() {
		List<Merkliste_Appointment> merklisteTermine = new MerklistenManager().getAppointments();
		// The empty check decides the layout once, at creation; nothing in this class refreshes
		// the list later.
		if (merklisteTermine.isEmpty()) {
			checkForEmptyAdapter();
		} else {
			setListStyle();
		}
	}

	private void checkForEmptyAdapter() {
		TextView mytv = (TextView) findViewById(R.id.txtleereTerminliste);
		mytv.setVisibility(View.VISIBLE);
		LinearLayout lin = (LinearLayout) findViewById(R.id.terminliste_linearlayout);
		// Centring the container puts the message in the middle once the list is hidden.
		lin.setGravity(Gravity.CENTER);
		rv_appointments = (RecyclerView) findViewById(R.id.appointments_listview);
		rv_appointments.setVisibility(View.GONE);
	}

	private void setListStyle() {
		// The appointments are fetched a second time here. The cast requires getAppointments to
		// return an ArrayList, otherwise it throws a ClassCastException.
		ArrayList<Merkliste_Appointment> merklisteTermine = (ArrayList<Merkliste_Appointment>) new MerklistenManager().getAppointments();
		rv_appointments = (RecyclerView) findViewById(R.id.appointments_listview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		rv_appointments.setLayoutManager(layoutManager);
		TermineAdapter.OnItemClickListener listener = new TermineAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(Merkliste_Appointment termin) {
				Intent myIntent;
				String aussteller_id = termin.getBelongsToId();
				// The appointment stores only the exhibitor's id string. It is mapped to the live
				// id that both detail screens and the premium check expect.
				long live_id = MesseApplication.getAppData().getAusstellerIdFromAID(aussteller_id);
				boolean istPremium = MesseApplication.getAppData().istPremiumeintrag(live_id);
				if (istPremium) {
					myIntent = new Intent(TermineActivity.this, PremiumdetailActivity.class);
				} else {
					myIntent = new Intent(TermineActivity.this, AusstellerdetailActivity.class);
				}
				// The long id is narrowed to int for the extra, so 42 stays 42, while a value
				// outside the int range would wrap around.
				myIntent.putExtra("AUSSTELLERID", (int) live_id);
				startActivity(myIntent);
			}
		};

		TermineAdapter termineAdapter = new TermineAdapter(merklisteTermine, listener);
		rv_appointments.setAdapter(termineAdapter);
	}

	@Override
	protected int getLayoutForViewStub() {
		return R.layout.content_termine;
	}
}
