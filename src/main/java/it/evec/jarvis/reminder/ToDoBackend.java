package it.evec.jarvis.reminder;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.commonsware.cwac.locpoll.LocationPoller;
import com.commonsware.cwac.locpoll.LocationPollerParameter;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.utility.Logger;

public class ToDoBackend{
	private static final String TAG = "ToDoBackend";
	private static final int ID_LOCATIONRECEIVER = 666;

	/** metodo per "startare" il controllo periodico della posizione
	 @param context il contesto grafico dell'applicazione
	 **/
	public static void start(Context context) {
		Logger.v(TAG, "Starto!");
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long first = System.currentTimeMillis();

		PendingIntent pi = generatePendingIntent(context);
		// Cancels any running alarm first, so when the timeout is -1, calling start turns polling
		// off.
		stop(am, pi);
		if (Data.LocationTimer_timeout != -1) {	
			// The first poll is due at once, and later polls follow every
			// Data.LocationTimer_timeout milliseconds.
			am.setRepeating(AlarmManager.RTC_WAKEUP, first, Data.LocationTimer_timeout, pi);
		}
	}

	/** metodo per "stoppare" il controllo periodico della posizione
	 @param context il contesto grafico dell'applicazione
	 **/
	public static void stop(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = generatePendingIntent(context);
		stop(am, pi);
	}

	private static void stop(AlarmManager am, PendingIntent pi) {
		am.cancel(pi);
		return;
	}

	private static PendingIntent generatePendingIntent(Context context) {
		Intent i = new Intent(context, LocationPoller.class);

		Bundle bundle = new Bundle();
		// The parameter object writes its settings into bundle, which is then attached to the
		// intent as extras.
		LocationPollerParameter parameter = new LocationPollerParameter(
				bundle);
		parameter.setIntentToBroadcastOnCompletion(new Intent(context, ToDoLocationReceiver.class));
		parameter.setProviders(new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER});
		// Each poll gives up after 60000 ms, that is one minute.
		parameter.setTimeout(60000);
		i.putExtras(bundle);

		// FLAG_UPDATE_CURRENT replaces the extras of an existing equal PendingIntent with the ones
		// just built.
		return PendingIntent.getBroadcast(context, ID_LOCATIONRECEIVER, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}


	public static void generateNotification(Context context, String msg) {
		generateNotification(context, "Jarvis - Promemoria", msg, R.drawable.ic_launcher);
	}

	@SuppressLint("NewApi")
	public static void generateNotification(Context context, String title, String msg, int icon) {
		// untill 2.3.3
		NotificationCompat.Builder notice = null;

		// from 3.0
		Notification notice2 = null;

		// From JELLY_BEAN the notification is made with build(); from HONEYCOMB up to that level
		// with getNotification(); below HONEYCOMB with the compat builder, which also sets an
		// empty content intent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// from 3.0	
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) // from 4.1
				notice2 = new Notification.Builder(context)
				.setContentTitle(title)
				.setContentText(msg)
				.setSmallIcon(icon)
				.build();
			else 
				notice2 = new Notification.Builder(context)
				.setContentTitle(title)
				.setContentText(msg)
				.setSmallIcon(icon)
				.getNotification();
		} else{
			notice = new NotificationCompat.Builder(context)
			.setContentTitle(title)
			.setContentText(msg)
			.setSmallIcon(icon)
			.setAutoCancel(true)
			.setWhen(System.currentTimeMillis())
			.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), 0))
			.setOngoing(true);
			notice2 = notice.getNotification();
		}
		notice2.flags |= Notification.FLAG_AUTO_CANCEL;
		// Assigning defaults turns on the default sound, vibration and lights on every branch,
		// replacing any earlier defaults.
		notice2.defaults = Notification.DEFAULT_ALL;

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id comes from the current time cast to int, so each call posts a new notification,
		// unless two calls fall in the same millisecond and the second replaces the first.
		nm.notify((int) System.currentTimeMillis(), notice2);

	}


}
