/*
 * Creates and opens the SQLite file mailconfig.db, which holds one mail_config table with one row
 * per account, keyed by label.
 */
package it.evec.jarvis.mail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MailConfigHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "mailconfig.db";
	private static final int DATABASE_VERSION = 1;
	
	
	public MailConfigHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql;
		// Ports are declared TEXT. The column order here fixes the positional order that
		// MailConfigBackend relies on for inserts and reads.
		sql = "CREATE TABLE mail_config (" +
				"label TEXT, " +
				"address TEXT, " +
				"password TEXT, " +
				"out_server TEXT, " +
				"out_port TEXT, " +
				"in_server TEXT, " +
				"in_port TEXT, " +
				"PRIMARY KEY(label)" +
				");";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
