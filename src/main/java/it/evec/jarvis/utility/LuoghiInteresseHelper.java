/*
 * SQLite helper that creates the single luoghi table when luoghi.db is first opened;
 * LuoghiInteresse depends on its column order.
 */
package it.evec.jarvis.utility;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LuoghiInteresseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "luoghi.db";
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_LUOGHI = "luoghi";
	/**
	 * label is the primary key, so each label names one row and a second insert with the same
	 * label fails.
	 */
	private static final String DATABASE_CREATE = 			
			"CREATE TABLE " + TABLE_LUOGHI + "(label TEXT, " +
					"address TEXT, " +
					"lat REAL, " +
					"lon REAL, " +
					"tipoPercorso TEXT, " +
					"tipoLuogo TEXT, " +
					"PRIMARY KEY(label));";
	

	public LuoghiInteresseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * Empty, so the schema stays as created for version 1.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
