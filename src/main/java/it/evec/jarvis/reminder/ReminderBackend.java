/*
 * Stores reminders as rows of key, message and trigger time in the SQLite table remainder, opened
 * through ReminderHelper, and sets or cancels an AlarmManager alarm for each one. Every database
 * method opens its own helper and closes the database before it returns, so no connection is
 * shared between calls. An alarm fires a broadcast whose extra holds the reminder key under
 * ReminderReceiver.EXTRA_KEY. Scheduling and cancelling find the same alarm because both build the
 * PendingIntent from the key alone.
 */
package it.evec.jarvis.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.evec.jarvis.utility.Logger;

import java.util.ArrayList;
import java.util.List;

public class ReminderBackend {

	/**
	 * Values are bound as parameters in table column order. Any exception, such as a second row
	 * with the same primary key, is caught and gives false.
	 */
	public static boolean insertReminder(Context context, ReminderEntity data) {
		ReminderHelper helper = new ReminderHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		boolean ret = false;
		try {
			db.execSQL("INSERT INTO remainder VALUES (?, ?, ?);", new Object[] {data.key, data.msg, data.time});
			ret = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			db.close();
		}
		return ret;
	}

	public static boolean deleteReminder(Context context, ReminderEntity data) {
		ReminderHelper helper = new ReminderHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		boolean ret = false;
		try {
			// Returns true even when no row has this key, because a DELETE that matches nothing
			// does not throw.
			db.execSQL("DELETE FROM remainder WHERE key=" + data.key +";");
			ret = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			db.close();
		}
		return ret;
	}

	/**
	 * Returns null when no row matches. Since key is the primary key, at most one row can match,
	 * and only the first row is read.
	 */
	public static ReminderEntity get(Context context, long key) {
		ReminderEntity tmp = null;
		ReminderHelper helper = new ReminderHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		String query = "SELECT * FROM remainder WHERE key=" + key + " ORDER BY time;";

		Cursor output = db.rawQuery(query, null);

		if (output.getCount() == 0) {
			output.close();
			db.close();
			return tmp;
		}

		if (output.moveToNext()) {
			tmp = parseCursor(output);
		}

		output.close();
		db.close();
		return tmp;
	}

	/**
	 * Returns null, not an empty list, when the table is empty, so callers must check for null.
	 * The list overload of schedule accepts null.
	 */
	public static List<ReminderEntity> getAll(Context context) {
		List<ReminderEntity> tmp = null;
		ReminderHelper helper = new ReminderHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		String query = "SELECT * FROM remainder;";

		Cursor output = db.rawQuery(query, null);

		if (output.getCount() == 0) {
			output.close();
			db.close();
			return tmp;
		}

		tmp = new ArrayList<ReminderEntity>();
		while (output.moveToNext()) {
			tmp.add(parseCursor(output));
		}

		output.close();
		db.close();
		return tmp;
	}

	/**
	 * Reads columns by index 0, 1 and 2, which relies on SELECT * returning key, msg, time in the
	 * order ReminderHelper created them.
	 */
	private static ReminderEntity parseCursor(Cursor cursor) {
		long key = cursor.getLong(0);
		String msg = cursor.getString(1);
		long time = cursor.getLong(2);

		return new ReminderEntity(key, msg, time);
	}

	// metodi relativi alla schedulazione.

	public static boolean schedule(Context context, ReminderEntity entity) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		return schedule(context, am, entity);
	}

	/**
	 * A null or empty list counts as success.
	 */
	public static boolean schedule(Context context, List<ReminderEntity> entity) {
		boolean ret = true;
		if (entity == null || entity.isEmpty()) {
			return ret;
		}

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		for (ReminderEntity e : entity ) {
			// The private overload always returns true, so the result stays true.
			ret |= schedule(context, am, e);
		}
		return ret;
	}

	private static boolean schedule(Context context, AlarmManager am, ReminderEntity entity) {
		PendingIntent pi = generatePendingIntent(context, entity.key);
		// entity.time is wall-clock epoch milliseconds, and RTC_WAKEUP wakes the device when it is
		// due. Setting an alarm with an equal PendingIntent replaces the earlier one.
		am.set(AlarmManager.RTC_WAKEUP, entity.time, pi);
		Logger.d("SCHEDULATORE", "Ho schedulato!");
		return true;
	}

	public static boolean removeSchedule(Context context, ReminderEntity entity) {
		PendingIntent pi = generatePendingIntent(context, entity.key);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
		return true;
	}

	private static PendingIntent generatePendingIntent(Context context, long key) {
		Intent i = new Intent("it.jellyfish.jarvis.REMINDER_TASK");
		i.putExtra(ReminderReceiver.EXTRA_KEY, key);

		// The request code is the key cast to int, so only its low 32 bits count. Extras take no
		// part in PendingIntent equality, so removeSchedule cancels the alarm by matching action
		// and request code.
		return PendingIntent.getBroadcast(context, (int) key, i, 0);
	}


	/**
	 * compareTo orders by time, earliest first: with this.time 100 and another.time 200, dif is
	 * 100, which is positive, so it returns -1.
	 */
	public static class ReminderEntity implements Comparable<ReminderEntity> {
		private long key;
		private String msg;
		private long time;

		public ReminderEntity(long key, String msg, long time) {
			super();
			this.key = key;
			this.msg = msg;
			this.time = time;
		}

		public String getMsg() {
			return msg;
		}

		public long getTime() {
			return time;
		}

		@Override
		public String toString() {
			return msg + "[" + key + "," + time + "]";
		}

		@Override
		public int compareTo(ReminderEntity another) {
			long dif = another.time - this.time;
			if (dif == 0) {
				return 0;
			}
			else if (dif > 0) {
				return -1;
			}
			else {
				return 1;
			}

		}


	}
}
