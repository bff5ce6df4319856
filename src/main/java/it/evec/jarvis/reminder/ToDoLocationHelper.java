/*
 * Opens the database file remainderLocation.db at version 1 and, on first creation, makes the
 * table remainderLocation with key as the primary key. onUpgrade does nothing, so raising the
 * version keeps the old schema.
 */
package it.evec.jarvis.reminder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ToDoLocationHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "remainderLocation.db";
	
    public ToDoLocationHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
       
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE remainderLocation (key LONG, msg TEXT, address TEXT, lat REAL, lon REAL, reach TEXT, PRIMARY KEY(key));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // si userà quando si farà l'upgrade del db (cambiandone la versione)
    }


}
