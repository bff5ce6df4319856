/*
 * Opens the SQLite file livescore.db at version 1. Cupboard creates and upgrades its tables from
 * the entities registered in the static block.
 */
package it.evec.jarvis.v2.soccer.requests;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.jellyfish.soccerapi.data.LivescoreTeam;

/**
 * The database of the livescore teams, whose tables Cupboard makes from the registered entities.
 */
public class CupboardSQLiteOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "livescore.db";
	private static final int DATABASE_VERSION = 1;

	static {
		// Registration runs once, when the class loads, so the entity is known before onCreate
		// creates the tables.
		cupboard().register(LivescoreTeam.class);
	}

	public CupboardSQLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		cupboard().withDatabase(db).createTables();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// SQLiteOpenHelper calls this only when DATABASE_VERSION is greater than the stored
		// version.
		cupboard().withDatabase(db).upgradeTables();
	}
}
