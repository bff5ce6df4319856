/*
 * SQLite helper that creates a table pairing a long word or phrase with its short form, and seeds
 * it with fixed pairs when the database file is first created. The table and column names are
 * public constants, so SQL built outside this class can name them.
 */
package it.evec.jarvis.utility;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AbbreviationHelper extends SQLiteOpenHelper {

	public static final String TABLE_ABBREVIATION	= "abbreviation";
	public static final String COLUMN_LONG	= "txt_long";
	public static final String COLUMN_SHORT	= "text_short";
	
	private static final String DATABASE_NAME		= "abbrebiation.db";
	/**
	 * The primary key spans both columns, so one long form may map to several short forms, as with
	 * the two 'perchè' rows, while inserting an identical pair again fails.
	 */
	private static final String DATABASE_CREATE		= "create table "+TABLE_ABBREVIATION+
			"("+COLUMN_LONG+" text, "+COLUMN_SHORT+" text, " +
				 "PRIMARY KEY ("+COLUMN_LONG+","+COLUMN_SHORT+"));"; 
	private static final int DATABASE_VERSION		= 1;
	
	public AbbreviationHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String query = "";
		query =	DATABASE_CREATE; 
		db.execSQL(query);

		
		// Shared statement prefix; each call below appends the quoted pair plus the closing
		// parenthesis and semicolon.
		query = "INSERT INTO "+TABLE_ABBREVIATION+" ("+COLUMN_LONG+", "+COLUMN_SHORT+") VALUES (";
		
		db.execSQL(query+"'comunque','cmq');");
		db.execSQL(query+"'faccina sorridente',':-)');");
		db.execSQL(query+"'come','cm');");
		db.execSQL(query+"'con','cn');");
		db.execSQL(query+"'non','nn');");
		db.execSQL(query+"'sono','sn');");
		// Both values keep their surrounding spaces, which are stored as part of the text.
		db.execSQL(query+"' per ',' x ');");
		db.execSQL(query+"'perchè','xkè');");
		db.execSQL(query+"'perchè','xké');");
		db.execSQL(query+"'xké','xke');");
		db.execSQL(query+"'che','ke');");
		db.execSQL(query+"'bene','bn');");
		db.execSQL(query+"'capito','cpt');");
		db.execSQL(query+"'sinistra','sx');");
		db.execSQL(query+"'destra','dx');");
		db.execSQL(query+"'dove','dv');");
		db.execSQL(query+"'messaggio','msg');");
		
	}

	/**
	 * SQLiteOpenHelper calls onCreate only when the database file does not exist, and this method
	 * does nothing, so edits to the seed rows above apply only to databases created afterwards.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
