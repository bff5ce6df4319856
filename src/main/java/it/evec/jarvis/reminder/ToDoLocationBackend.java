package it.evec.jarvis.reminder;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import it.evec.jarvis.utility.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * backend per salvare dati relativi a location da ottenere da gps o da rete</br>
 * Vengono memorizzati indirizzi e coordinate  e l'evento al quale si riferisce (msg)</br>
 * un eventuale reach &egrave; corrispondente ad una soglia di prossimit&agrave; 
 * che l'utente vuole settare (e.g raggio 200m)
 */
public class ToDoLocationBackend {

	/**
	 * The stored key is the current time in milliseconds, not data.key. It is written back into
	 * data only when the insert succeeds. Two inserts in the same millisecond clash on the primary
	 * key, and the second one returns false.
	 */
	public static boolean insertLocation(Context context, TDLEntity data) {
		ToDoLocationHelper helper = new ToDoLocationHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		boolean ret = false;
		long key = System.currentTimeMillis();
		try {
			db.execSQL("INSERT INTO remainderLocation VALUES (?, ?, ?, ?, ?, ?);",
					new Object[] {key, data.msg, data.address, data.lat, data.lon, data.reach});
			data.key = key;
			ret = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			db.close();
		}
		// The count is taken after the insert, so polling starts when the first entry arrives. A
		// failed insert into an empty table does not start it.
		if (ToDoLocationBackend.getSize(context) == 1) {
			ToDoBackend.start(context);
		}
		return ret;
	}

	public static boolean deleteLocation(Context context, TDLEntity data) {
		ToDoLocationHelper helper = new ToDoLocationHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		boolean ret = false;
		try {
			db.execSQL("DELETE FROM remainderLocation WHERE key=" + data.key +";");
			// This marks the entity so nearToDo skips it if a list from getAll is still in use.
			data.delete = true; // segno l'entita' come cancellata
			ret = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			db.close();
		}
		// Polling stops once the last entry is gone.
		if (isEmpty(context)) {
			ToDoBackend.stop(context);
		}
		return ret;
	}

	public static boolean isEmpty(Context context) {
		return ToDoLocationBackend.getSize(context) == 0;
	}
	
	public static int getSize(Context context) {
		ToDoLocationHelper helper = new ToDoLocationHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		String query = "SELECT * FROM remainderLocation;";

		Cursor output = db.rawQuery(query, null);
		int count = output.getCount();
		output.close();
		db.close();

		return count;
	}

	/**
	 * Returns null, not an empty list, when the table is empty.
	 */
	public static List<TDLEntity> getAll(Context context) {
		List<TDLEntity> tmp = null;
		ToDoLocationHelper helper = new ToDoLocationHelper(context);
		SQLiteDatabase db = helper.getReadableDatabase();
		String query = "SELECT * FROM remainderLocation;";

		Cursor output = db.rawQuery(query, null);

		if (output.getCount() == 0) {
			output.close();
			db.close();
			return tmp;
		}

		tmp = new ArrayList<TDLEntity>();
		while (output.moveToNext()) {
			tmp.add(parseCursor(output));
		}

		output.close();
		db.close();
		return tmp;
	}

	/**
	 * Columns are read by position in the table order key, msg, address, lat, lon, reach.
	 */
	private static TDLEntity parseCursor(Cursor cursor) {
		long key = cursor.getLong(0);
		String msg = cursor.getString(1);
		String address = cursor.getString(2);
		double lat = cursor.getDouble(3);
		double lon = cursor.getDouble(4);
		long reach = cursor.getLong(5);

		return new TDLEntity(key, msg, address, lat, lon, reach);
	}

	/**
	 * metodo (usato dal LocationReceiver) per verificare quale e quante cose da fare sono in zona
	 * @param context
	 * @param currentLocation
	 * @param soglia distanza massima in metri
	 * @return le cose da fare entro la soglia
	 */
	public static List<TDLEntity> nearToDo(Context context, Location currentLocation, double soglia) {
		List<TDLEntity> list = new ArrayList<TDLEntity>();
		List<TDLEntity> all = getAll(context);
		if (all == null)
			return list;

		// One Location is reused for every entry. Only its latitude and longitude are set before
		// distanceTo.
		Location tmp = new Location("");
		double distanza;
		for (int i = 0; i < all.size(); i++) {
			TDLEntity e = all.get(i);
			// Only entries with reach -1, meaning always active, that are not marked deleted are
			// checked against soglia.
			if (e.reach != -1 || e.delete)
				continue;

			tmp.setLatitude(e.lat); 
			tmp.setLongitude(e.lon);
			distanza = currentLocation.distanceTo(tmp);
			Logger.d("DISTANZA", distanza + "m rispetto a " + e.msg);
			// distanceTo gives meters. The comparison is strict, so an entry exactly at soglia is
			// left out.
			if (distanza < soglia) {
				list.add(e);
			}
		}
		return list;
	}




	/**
	 * The delete flag lives only in this object and is never stored.
	 */
	public static final class TDLEntity {
		private boolean delete = false;
		private long key;
		private double lat;
		private double lon;
		private String msg;
		private String address;
		private long reach;
		/**
		 * per inserire una roba
		 * @param key
		 * @param msg
		 * @param address
		 * @param lat
		 * @param lon
		 */
		public TDLEntity(long key, String msg, String address, double lat, double lon) {

			this.key = key;
			this.lat = lat;
			this.lon = lon;
			this.msg = msg;
			this.address = address;
			this.reach = -1; // significa "da sempre"
		}

		public TDLEntity(long key, String msg, String address, double lat, double lon, long reach) {
			this.key = key;
			this.lat = lat;
			this.lon = lon;
			this.msg = msg;
			this.address = address;
			this.reach = reach; // può anche essere = -1, allora significa "attivo da sempre"
		}

		public double getLat() {
			return lat;
		}

		public double getLon() {
			return lon;
		}

		public String getAddress() {
			return address;
		}

		public String getMsg() {
			return msg;
		}
		
		public long getReach() {
			return reach;
		}
		
		public boolean isDeleted() {
			return delete;
		}
		
		/**
		 * Delete then insert gives the entity a new time-based key. If this was the only row,
		 * polling stops and then starts again. If the insert fails, the row stays deleted.
		 */
		public void updateReach(Context context, long reach) {
			ToDoLocationBackend.deleteLocation(context, this);
			this.reach = reach;
			if (ToDoLocationBackend.insertLocation(context, this)) {
				this.delete = false;
			}
		}

		@Override
		public String toString() {
			return msg + "[" + address + " -- " + lat + "," + lon + "(reach: " + reach +")]";
		}

	}
}
