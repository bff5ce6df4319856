/*
 * Opens the database file remainder.db at version 1 and, on first creation, makes the table
 * remainder with key as the primary key. onUpgrade does nothing, so raising the version leaves
 * existing tables unchanged.
 */
package it.evec.jarvis.reminder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ReminderHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "remainder.db";
	
    public ReminderHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order key, msg, time must match the INSERT values and the indexes that
        // parseCursor reads.
        db.execSQL("CREATE TABLE remainder (key LONG, msg TEXT, time LONG, PRIMARY KEY(key));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // si userà quando si farà l'upgrade del db (cambiandone la versione)
    }


}
