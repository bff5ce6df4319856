package it.evec.jarvis.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.commonsware.cwac.locpoll.LocationPoller;

import it.evec.jarvis.utility.Logger;

import java.util.List;

/**
 * Completion receiver of the periodic LocationPoller set up by ToDoBackend: every location to-do
 * within SOGLIA meters of the polled position is notified, then deleted, as ReminderReceiver does
 * with a timed reminder (the last deletion stops the polling).
 */
public class ToDoLocationReceiver extends BroadcastReceiver {
	private static final String TAG = "ToDoLocationReceiver";
	/**
	 * Proximity radius in meters.
	 */
	private static final double SOGLIA = 200;

	@Override
	public void onReceive(Context context, Intent intent) {
		Location loc = (Location) intent.getParcelableExtra(LocationPoller.EXTRA_LOCATION);
		Logger.d(TAG, "posizione: " + loc);
		// No fix in this poll: nothing to check until the next one.
		if (loc == null)
			return;

		List<ToDoLocationBackend.TDLEntity> near = ToDoLocationBackend.nearToDo(context, loc, SOGLIA);
		for (ToDoLocationBackend.TDLEntity e : near) {
			ToDoBackend.generateNotification(context, e.getMsg());
			ToDoLocationBackend.deleteLocation(context, e);
		}
	}
}
