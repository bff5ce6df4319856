package it.jellyfish.jarvis.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.Normalizer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tartarus.snowball.SnowballStemmer;
import org.tartarus.snowball.ext.italianStemmer;

/**
 * This class managed the push on the external dataset
 * 
 */
public class WSSender {
	private Context context;
	private static WSSender obj;
	private final AtomicBoolean sending = new AtomicBoolean(false);

	/**
	 * Helper class for the internal database
	 * 
	 */
	private static class WSHelper extends SQLiteOpenHelper {

		public WSHelper(final Context context) {
			// Schema version 1. onUpgrade does nothing, so raising the version would leave the
			// existing table as it is.
			super(context, "WSData.db", null, 1);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
			// Each row is one pending dataset entry. label and cmd are uploaded as the label and
			// text fields.
			db.execSQL("CREATE TABLE WSData (id INTEGER PRIMARY KEY AUTOINCREMENT, label VARCHAR(128), cmd VARCHAR(512));");
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
				final int newVersion) {
			// Nothing to do here
		}
	}

	/**
	 * Getter
	 * 
	 * @param context
	 *            current application context
	 * @return instance of the class
	 */
	public static WSSender get(final Context context) {
		// Only the context passed on the first call is kept; contexts passed later are ignored.
		if (obj == null) {
			obj = new WSSender(context);
		}
		return obj;
	}

	private WSSender(final Context context) {
		this.context = context;
	}

	/**
	 * Put into the database the new tuple for the dataset. The action of push
	 * on the external server will be done only when a certain number of
	 * element will be reach.
	 * 
	 * @param label
	 *            new label
	 * @param cmd
	 *            associated commands
	 */
	public void push(final String label, final String[] cmd) {
		// A null label, or a null or empty command array, stores nothing.
		if ((label == null) || (cmd == null) || (cmd.length == 0)) {
			return;
		}
		// Stemming
		final SnowballStemmer stemmer = new italianStemmer();
		// Stems in place, so the caller's array holds the stemmed words afterwards. The label is
		// stored unchanged.
		for (int i = 0; i < cmd.length; i++) {
			stemmer.setCurrent(cmd[i]);
			stemmer.stem();
			cmd[i] = stemmer.getCurrent();
		}

		// Insert into a database
		final WSHelper helper = new WSHelper(context);
		final SQLiteDatabase db = helper.getWritableDatabase();

		final ContentValues data = new ContentValues();
		data.put("label", label);
		// Create the command script
		final StringBuilder b = new StringBuilder();
		// Joins with single spaces and no trailing one: {"a","b"} gives "a b".
		for (int i = 0; i < cmd.length; i++) {
			b.append(cmd[i]);
			if (i < (cmd.length - 1)) {
				b.append(" ");
			}
		}
		final String text = b.toString();
		// Normalization
		final String nfdNormalizedString = Normalizer.normalize(text,
				Normalizer.Form.NFD);
		// After NFD, accents become separate combining marks, so removing them turns "perché" into
		// "perche".
		final Pattern pattern = Pattern
				.compile("\\p{InCombiningDiacriticalMarks}+");
		final String cmdWithoutAccent = pattern.matcher(nfdNormalizedString)
				.replaceAll("");
		data.put("cmd", cmdWithoutAccent);
		db.insert("WSData", null, data);

		// Counted before closing. The send opens its own connection on another thread.
		final boolean toDo = verify(db);
		db.close();
		// Rows are deleted only after a successful upload. After a failure the count stays at ten
		// or more, so every later push tries again once no upload is running.
		if (toDo) {
			makeSend();
		}
	}

	/**
	 * Check if we have reach the maximum number of element into the database
	 * 
	 * @param db
	 *            reference to an already open database
	 * @return true if the element has reach the defined limit
	 */
	private boolean verify(final SQLiteDatabase db) {
		final Cursor c = db.rawQuery("SELECT COUNT(*) FROM WSData", null);
		c.moveToFirst();
		final int count = c.getInt(0);
		c.close();
		// Ten or more stored rows trigger an upload.
		return count >= 10;
	}

	/**
	 * Make a thread and perform the send in background
	 */
	private void makeSend() {
		// Runs off the caller's thread because makeRequest blocks on network I/O.
		if (!sending.compareAndSet(false, true)) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					performSend();
				} finally {
					sending.set(false);
				}
			}
		}.start();
	}

	/**
	 * Send all data stored in the internal database to the external one.
	 */
	private void performSend() {
		final WSHelper helper = new WSHelper(context);
		final SQLiteDatabase db = helper.getWritableDatabase();
		// Reads every stored row, so one request carries the whole table.
		final Cursor c = db.query("WSData", new String[] { "label", "cmd", "id" },
				null, null, null, null, null);

		final JSONArray vett = new JSONArray();
		long maxId = 0;

		if (c.moveToFirst()) {
			do {
				final JSONObject obj = generateTupla(c);
				vett.put(obj);
				maxId = Math.max(maxId, c.getLong(2));
			} while (c.moveToNext());
		}
		c.close();

		// Payload shape is {"elements":[{"lang":"it","label":...,"text":...}, ...]}. An empty
		// table yields an empty array.
		final JSONObject main = new JSONObject();

		try {
			main.put("elements", vett);
		} catch (final JSONException e) {
			e.printStackTrace();
		}

		final boolean res = makeRequest(
				"http://collector.example/dataset", main);

		// Clears the rows that were sent, and only when the server answered OK. Otherwise everything is
		// kept for the next attempt.
		if (res) {
			// OK -> Clean the sent data
			db.execSQL("DELETE FROM WSData WHERE id <= " + maxId + ";");
		}
		db.close();
	}

	/**
	 * Convert a cursor pointer in a valid JSON object
	 * 
	 * @param cursor
	 *            pointer to a specific position form a database query
	 * @return JSON object of the current pointed element
	 */
	private JSONObject generateTupla(final Cursor cursor) {
		final JSONObject obj = new JSONObject();
		try {
			// Every entry is tagged Italian, matching the stemmer used in push.
			obj.put("lang", "it");
			obj.put("label", cursor.getString(0));
			obj.put("text", cursor.getString(1));
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Perform the HTTP REST Request to the external server
	 * 
	 * @param path
	 *            url to point out to the script
	 * @param payload
	 *            object to send as POST
	 * @return true if the 'response' field into the return object is equal to
	 *         'OK', false otherwise
	 */
	public static boolean makeRequest(final String path,
			final JSONObject payload) {
		boolean ret = false;
		try {
			final HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			// Sends the body at once instead of waiting for a 100 Continue reply.
			params.setBooleanParameter("http.protocol.expect-continue", false);

			final DefaultHttpClient httpclient = new DefaultHttpClient(params);
			final HttpPost httpost = new HttpPost(path);
			final StringEntity se = new StringEntity(payload.toString());
			httpost.setEntity(se);
			httpost.setHeader("Accept", "application/json");
			httpost.setHeader("Content-type", "application/json");
			final HttpResponse response = httpclient.execute(httpost);
			final StatusLine statusLine = response.getStatusLine();
			// Returns false for any status other than 200, a body that isn't JSON, a missing field
			// or a value other than "OK". Exceptions are printed and also give false.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
				final String ris = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				System.err.println(ris);
				final JSONObject obj = new JSONObject(ris);
				if (obj.has("response")) {
					if (obj.getString("response").compareTo("OK") == 0) {
						ret = true;
					}
				}
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
