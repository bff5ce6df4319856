/*
 * Shows status-bar notifications through the NotificationManager. One notification uses id 0 and
 * opens MainActivity when tapped. Another uses a fixed id of its own and reports which of the SMS
 * and call notification settings are on. Each path first tries the platform Notification.Builder
 * on Honeycomb and later. If that throws, or the device is older, it falls back to the
 * support-library NotificationCompat builder. Posting again under the same id replaces the earlier
 * notification, and cancelling by id removes it.
 */
package it.evec.jarvis;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import it.evec.jarvis.v2.MainActivity;

public class JarvisNotification {

	/**
	 * Fixed id for the SMS/call status notification. It is kept apart from id 0, used by the
	 * tap-to-command notification, so each can be replaced or cancelled without touching the
	 * other.
	 */
	private static final int NOTIFY_ID_SMS_CALL = 666;
	
	@SuppressLint("InlinedApi")
	public static void createNotification(Context context) {
		// Nothing is posted when the setting is NO. Any other value posts, but only SI adds the
		// high-priority and ongoing flags.
		if(Data.notificationBar != Data.NotificationBarStatus.NO) {
			boolean notificaLegacy = false;
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				System.out.println("Notifica per Honeycomb e superiori!");
				// Any exception from the platform-builder path is caught and turns into the legacy
				// path below, so a notification is still posted.
				try {
					ICS_notification(context);
				}catch(Exception e) {
					notificaLegacy = true;
				}
			} else {
				notificaLegacy = true;
			}
			if(notificaLegacy) {
				Intent myIntent = new Intent(context, MainActivity.class);
				PendingIntent pIntent = PendingIntent.getActivity(context, 0, myIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
				@SuppressWarnings("deprecation")
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setContentTitle("Jarvis")
				.setContentText("Tap per comandare")
				.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true)
				.setContentIntent(pIntent)
				.setWhen(System.currentTimeMillis())
				.setOngoing(true);
				// On the compat builder, getNotification is the older, deprecated name for build;
				// the deprecation suppression on the builder covers it.
				Notification notif = builder.getNotification();
				// The flags are OR'd onto the built notification, so they add to what setOngoing
				// and setAutoCancel already set instead of replacing it.
				if(Data.notificationBar == Data.NotificationBarStatus.SI)
					notif.flags |= Notification.FLAG_HIGH_PRIORITY | Notification.FLAG_ONGOING_EVENT;
				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Id 0 matches the notify in ICS_notification and the cancel in
				// removeNotification, so both paths replace the same entry.
				mNotificationManager.notify(0, notif);
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressLint("NewApi")
	private static void ICS_notification(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);		
		Intent myIntent = new Intent(context, MainActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, myIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

		Notification noti;
		// build() exists only from Jelly Bean on, so Honeycomb to Ice Cream Sandwich devices use
		// the older getNotification().
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			noti = new Notification.Builder(context)
	        .setContentTitle("Jarvis")
	        .setContentText("Tap per comandare")
	        .setSmallIcon(R.drawable.ic_launcher)
	        .setContentIntent(pIntent)
	        .build();
		}else {
			noti = new Notification.Builder(context)
	        .setContentTitle("Jarvis")
	        .setContentText("Tap per comandare")
	        .setSmallIcon(R.drawable.ic_launcher)
	        .setContentIntent(pIntent)
	        .getNotification();
		}

		if(Data.notificationBar == Data.NotificationBarStatus.SI)
			noti.flags |= Notification.FLAG_HIGH_PRIORITY | Notification.FLAG_ONGOING_EVENT;

		mNotificationManager.notify(0, noti);
	}

	/**
	 * Cancels only id 0; the SMS/call notification under NOTIFY_ID_SMS_CALL stays.
	 */
	public static void removeNotification(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);		
		mNotificationManager.cancel(0);
	}
	
	/**
	 * Cancels first, so when both settings are off the old notification disappears and nothing is
	 * posted again. When either is on, it is rebuilt with the current text.
	 */
	public static void updateSMSCallNotificationBar(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(NOTIFY_ID_SMS_CALL);
		
		if(Data.notificationBarSMS() || Data.notificationBarCall()) {
			String txt;
			// The text is built from pieces. Both on gives "Notifiche " + "SMS " + "e " +
			// "chiamate " + "attivate.". Only SMS gives "Notifica SMS attivata.". Only calls gives
			// "Notifica chiamate attivata.".
			boolean plurale = Data.notificationBarSMS() && Data.notificationBarCall();
			if(plurale)
				txt = "Notifiche ";
			else
				txt = "Notifica ";
			if(Data.notificationBarSMS())
				txt += "SMS ";
			if(Data.notificationBarCall()) {
				if(plurale)
					 txt += "e ";
				txt += "chiamate ";
			}
			if(plurale)
				txt += "attivate.";
			else
				txt += "attivata.";
			
			// The call icon is the default and stays when only calls are on. Both on picks the
			// combined icon, and only SMS picks the SMS icon.
			int icon = R.drawable.icon_call;
			if(plurale)
				icon = R.drawable.icon_call_sms;
			else if(Data.notificationBarSMS())
				icon = R.drawable.icon_sms;
			generate(context, NOTIFY_ID_SMS_CALL, "Jarvis", txt, icon);
		}
	}
	
	/**
	 * Posts a notification under the caller's id. Unlike createNotification, it sets no content
	 * intent, and both paths always add the high-priority and ongoing flags whatever the setting
	 * is.
	 */
	private static void generate(Context context, int id, String title, String text, int drawableResourceIcon) {
		boolean notificaLegacy = false;
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			try {
				ICS_notification(context, id, title, text, drawableResourceIcon);
			}catch(Exception e) {
				notificaLegacy = true;
			}
		} else {
			notificaLegacy = true;
		}
		// Reached when the platform builder threw or the device is below Honeycomb; built the same
		// way as the legacy branch of createNotification.
		if(notificaLegacy) {
			//come originale ma senza setContentIntent
			@SuppressWarnings("deprecation")
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			.setContentTitle(title)
			.setContentText(text)
			.setSmallIcon(drawableResourceIcon)
			.setAutoCancel(true)
			.setWhen(System.currentTimeMillis())
			.setOngoing(true);
			Notification noti = builder.getNotification();
			noti.flags |= Notification.FLAG_HIGH_PRIORITY | Notification.FLAG_ONGOING_EVENT;
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(id, noti);
		}
	}
	
	/**
	 * Overload of the zero-argument ICS_notification. It takes the id, title, text and icon from
	 * the caller and attaches no content intent.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressLint("NewApi")
	private static void ICS_notification(Context context, int id, String title, String text, int drawableResourceIcon) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification noti;
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			noti = new Notification.Builder(context)
	        .setContentTitle(title)
	        .setContentText(text)
	        .setSmallIcon(drawableResourceIcon)
	        .build();
		}else {
			noti = new Notification.Builder(context)
	        .setContentTitle(title)
	        .setContentText(text)
	        .setSmallIcon(drawableResourceIcon)
	        .getNotification();
		}

		noti.flags |= Notification.FLAG_HIGH_PRIORITY | Notification.FLAG_ONGOING_EVENT;

		mNotificationManager.notify(id, noti);
	}
}
