/*
 * SQLite helper for the feed sources database, at version 1. When the database is first created,
 * onCreate makes the source table keyed on name and fills it with ten default feeds. onUpgrade
 * does nothing, so raising the version leaves the existing table as it is. RSSSourceBackend
 * creates a new helper on every call.
 */
package it.evec.jarvis.rss;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RSSSourceHelper extends SQLiteOpenHelper{
	
	private static final String DATABASE_NAME = "rsssource.db";
	private static final int DATABASE_VERSION = 1;
	
	public RSSSourceHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Create the source table and fill it with the default feeds
		db.execSQL("CREATE TABLE source (name TEXT, url TEXT, PRIMARY KEY(name));");
		// Each insert below is start, a quoted name and url pair, and end, all built from constant
		// literals.
		String start = "INSERT INTO source (name,url) VALUES (";
		String end = ");";
		// The default names take up primary key values, so a user source with one of these names
		// cannot be inserted alongside them.
		db.execSQL(start+"'Repubblica','http://www.repubblica.it/rss/homepage/rss2.0.xml'"+end);
		db.execSQL(start+"'Serie A','http://feeds.tuttomercatoweb.com/rss/?c=1'"+end);
		db.execSQL(start+"'Serie B','http://feeds.tuttomercatoweb.com/rss/?c=2'"+end);
		db.execSQL(start+"'Calcio','http://www.calciomercato.it/rss/tutte.xml'"+end);
		db.execSQL(start+"'Formula 1','http://f1grandprix.motorionline.com/feed/'"+end);
		db.execSQL(start+"'Motomondiale','http://motograndprix.motorionline.com/feed/'"+end);
		db.execSQL(start+"'Ciclismo','http://feeds.spaziociclismo.it/rss/'"+end);
		db.execSQL(start+"'Basket','http://feeds.pianetabasket.com/rss/'"+end);
		db.execSQL(start+"'Pallavolo','http://www.sportrentino.it/portale/novitast/rss.asp?s=118'"+end);
		db.execSQL(start+"'Tennis','http://www.ubitennis.com/extra_/feed.xml'"+end);
	}
	
	/**
	 * Empty body: a version bump changes neither the schema nor the rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
}
