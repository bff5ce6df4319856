/*
 * When the reminder broadcast arrives, loads the reminder named by the key extra, posts a
 * notification with its message and deletes its row, so each stored reminder is shown once.
 */
package it.evec.jarvis.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import it.evec.jarvis.utility.Logger;

/**
 * da allertare quando si crea un reminder utente per fargli ricordare quello che deve fare 
 */
public class ReminderReceiver extends BroadcastReceiver {
	private static final String TAG = "ReminderReceiver";
	public static final String EXTRA_KEY = "key";

	@Override
	public void onReceive(Context context, Intent intent) {

		Logger.d(TAG, "chiamato");

		// If the extra is missing, -1 is used, so get finds no row unless one has key -1, and
		// nothing is shown.
		long key = intent.getLongExtra(EXTRA_KEY, -1);
		ReminderBackend.ReminderEntity e = ReminderBackend.get(context, key);
		Logger.d(TAG, "entity: " + (e == null ? "null" : e.toString()));
		if (e != null) {
			ToDoBackend.generateNotification(context, e.getMsg());
			ReminderBackend.deleteReminder(context, e);
		}
	}

}
