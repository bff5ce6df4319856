/*
 * On each broadcast it loads the preferences and shows the notification only when startOnBoot is
 * set. It then starts the to-do backend and schedules every stored reminder.
 */
package it.evec.jarvis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import it.evec.jarvis.reminder.ReminderBackend;
import it.evec.jarvis.reminder.ToDoBackend;

public class BootReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(final Context context, final Intent intent) {
		System.out.println("Boot completato");
		// Must run first, because startOnBoot is only read from preferences here; before that it
		// holds its default of true.
		Data.initPref(context);
		if (Data.startOnBoot) {
			System.out.println("avvio notifiche");
			JarvisNotification.createNotification(context);
		}
        ToDoBackend.start(context);
		    ReminderBackend.schedule(context, ReminderBackend.getAll(context));
    }
}
