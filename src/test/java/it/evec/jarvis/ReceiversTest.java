/*
 * Sends system and app broadcasts to the application and checks what the receivers leave behind.
 * The evidence is notifications in the shadow NotificationManager, alarms in the shadow
 * AlarmManager, started activities, and the static Data flags. broadcast idles the main looper
 * after sending, so the receivers have run before any assertion. Preferences are committed before
 * the broadcast, or before a Data.initPref call that rereads them.
 */
package it.evec.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import it.evec.jarvis.reminder.ReminderBackend;
import it.evec.jarvis.reminder.ReminderReceiver;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

/** The receivers and the notifications, through the broadcasts that start them. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	/**
	 * Robolectric gives each test a fresh application, so preferences, notifications and alarms do
	 * not carry over between tests.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private void broadcast(Intent i) {
		app.sendBroadcast(i);
		// sendBroadcast only queues delivery; idling runs the receivers on the main looper before
		// the caller inspects the state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
	}

	/** Boot: the notification, the location polling and every stored reminder armed again; each alarm then notifies once. */
	@Test
	public void bootReschedulesTheRemindersWhichThenNotify() throws Exception {
		// Among the values these tests use, "3" gives an ongoing notification at id 0, "2" a
		// cancellable one and "1" none.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("notification", "3").commit();
		// One hour ahead, so the reminder is still in the future when the boot arms it again.
		long at = System.currentTimeMillis() + 3600000;
		ReminderBackend.insertReminder(app, new ReminderBackend.ReminderEntity(7, "pagare la bolletta", at));
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

		Notification main = notifications().getNotification(0);
		assertEquals("Tap per comandare", shadowOf(main).getContentText());
		assertTrue((main.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getScheduledAlarms();
		// Two alarms are expected: the reminder and the location polling. Their order is not
		// fixed, so the reminder is picked by its trigger time.
		assertEquals(2, alarms.size());
		ScheduledAlarm reminder = alarms.get(0).getTriggerAtMs() == at ? alarms.get(0) : alarms.get(1);
		assertEquals(at, reminder.getTriggerAtMs());
		assertEquals(AlarmManager.RTC_WAKEUP, reminder.getType());

		// Sending the PendingIntent directly stands for the alarm firing; idling lets its receiver
		// post the notification and delete the stored reminder.
		reminder.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, notifications().getAllNotifications().stream()
				.filter(n -> "pagare la bolletta".equals(String.valueOf(shadowOf(n).getContentText()))).count());
		// getAll returns null, not an empty list, once no reminder is stored.
		assertNull(ReminderBackend.getAll(app));
		// a second firing of the same key finds no reminder and shows nothing
		int shown = notifications().size();
		// Key 7 is the id inserted above; the receiver finds no reminder, so the notification
		// count stays as it was.
		broadcast(new Intent("it.jellyfish.jarvis.REMINDER_TASK").putExtra(ReminderReceiver.EXTRA_KEY, 7L));
		assertEquals(shown, notifications().size());
	}

	/** With the bar icon off (the default) and no start on boot, the boot posts no notification. */
	@Test
	public void bootWithoutNotificationPostsNone() {
		// The "notification" preference stays unset, so this test also checks that its default
		// means no bar icon.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefStartOnBoot", false).commit();
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(0, notifications().size());
	}

	/** The earphones' button, on release, brings the main screen up to listen (JarvisIntent 3). */
	@Test
	public void earphonesButtonStartsListening() {
		// A key-down event alone starts nothing; only the release of HEADSETHOOK starts the
		// activity.
		broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
		assertNull(shadowOf(app).getNextStartedActivity());
		broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)));
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(it.evec.jarvis.v2.MainActivity.class.getName(), i.getComponent().getClassName());
		// The default of -1 makes the check fail if the JarvisIntent extra is missing.
		assertEquals(it.evec.jarvis.v2.MainActivity.MEDIA_BUTTON, i.getIntExtra("JarvisIntent", -1));
	}

	/** Plugged headphones select the headset variant of the SMS settings, here of the SMS indicator. */
	@Test
	public void headsetPlugSelectsTheHeadsetSettings() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefNotifySMS", true)
				.putBoolean("notificationBarSMS", false).putBoolean("notificationBarSMS_HS", true).commit();
		// initPref reads the committed values; without a headset, the plain notificationBarSMS
		// value (false) applies.
		Data.initPref(app);
		assertFalse(Data.notificationBarSMS());
		// Plug state 1 sets Data.HeadSet, which switches notificationBarSMS to its _HS value
		// (true).
		broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		assertTrue(Data.HeadSet);
		assertTrue(Data.notificationBarSMS());
		// updateSMSCallNotificationBar posts the SMS indicator at id 666 while the selected
		// setting is true.
		JarvisNotification.updateSMSCallNotificationBar(app);
		assertEquals("Notifica SMS attivata.", shadowOf(notifications().getNotification(666)).getContentText());
		broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		assertFalse(Data.HeadSet);
		JarvisNotification.updateSMSCallNotificationBar(app);
		// After unplugging, the false non-headset value applies again, so the same update removes
		// id 666.
		assertNull(notifications().getNotification(666));
	}

	/** The persistent notification follows the setting: cancellable, then none. */
	@Test
	public void theNotificationFollowsTheSetting() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("notification", "2").commit();
		Data.initPref(app);
		Notification n = notifications().getNotification(0);
		assertEquals("Jarvis", shadowOf(n).getContentTitle());
		// Tapping the notification opens the v2 main screen, as read from the saved intent of its
		// PendingIntent.
		assertEquals(it.evec.jarvis.v2.MainActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("notification", "1").commit();
		// Rereading the preferences with "1" cancels the notification at id 0 instead of leaving
		// the earlier one posted.
		Data.initPref(app);
		assertNull(notifications().getNotification(0));
	}
}
