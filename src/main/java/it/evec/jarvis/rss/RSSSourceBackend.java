package it.evec.jarvis.rss;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Each call builds its own helper and opens and closes its own database connection.
 */
public class RSSSourceBackend {
	
	/**
	 * Insert a row into the database
	 * @param context: the context
	 * @param entity: the RSSSource to insert
	 * @return TRUE if the operation finished correctly. FALSE otherwise
	 */
	public static boolean insertRSSSource(Context context, RSSSource entity){
		boolean flag = false;
		RSSSourceHelper dbHelper = new RSSSourceHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		
		try{
			// Values bind in table column order (name, url). A duplicate name violates the primary
			// key, which is caught and gives false.
			database.execSQL("INSERT INTO source VALUES (?, ?);", new Object[]{entity.name, entity.url});
			flag = true;
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			database.close();
		}
		
		return flag;
	}
	
	/**
	 * Delete a row from the database
	 * @param context: the context
	 * @param entity: the RSSSource to delete
	 * @return TRUE if the operation finished correctly. FALSE otherwise
	 */
	public static boolean deleteRSSSource(Context context, RSSSource entity){
		boolean flag = false;
		RSSSourceHelper dbHelper = new RSSSourceHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		
		try{
			// Matches on name only and ignores url. It returns true even if no row matched,
			// because execSQL reports no affected count.
			database.execSQL("DELETE FROM source WHERE name=?;", new Object[]{entity.name});
			flag = true;
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			database.close();
		}
		
		return flag;
	}
	
	/**
	 * Get the record with specified name
	 * @param context
	 * @param name
	 * @return the selected RSSSource or NULL if nothing found
	 */
	public static RSSSource get(Context context, String name){
		RSSSource source = null;
		
		RSSSourceHelper dbHelper = new RSSSourceHelper(context);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor;
		
		
		cursor = database.rawQuery("SELECT * FROM source WHERE name=?;", new String[]{name});
		
		if(cursor.getCount()==0){
			cursor.close();
			database.close();
			return null;
		}
		
		// name is the primary key, so at most one row can match.
		if(cursor.moveToNext())
			source = parseCursor(cursor);


		// Close the cursor and the database
		cursor.close();
		database.close();
		
		return source;
	}
	
	/**
	 * Return a list containing all the RSSSources in the database
	 * @param context: the context
	 * @return a {@link List} containing all the RSSSources in the database
	 */
	public static List<RSSSource> getAll(Context context){
		List<RSSSource> ret = null;
		
		RSSSourceHelper dbHelper = new RSSSourceHelper(context);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor;
		
		cursor = database.rawQuery("SELECT * FROM source;",null);
		
		if(cursor.getCount()!=0){
			ret = new ArrayList<RSSSource>();
			while(cursor.moveToNext()){
				ret.add(parseCursor(cursor));
			}
			// Close the cursor and the database
			cursor.close();
			database.close();
		}
		
		return ret;
	}
	
	
	/**
	 * Parse a cursor and return a RSSSource
	 * @param cursor
	 * @return RSSSource in the current position of the cursor
	 */
	private static RSSSource parseCursor(Cursor cursor){
		// Indices 0 and 1 rely on SELECT * returning the table's column order: name, then url.
		String name = cursor.getString(0);
		String url = cursor.getString(1);
		return new RSSSource(name, url);
	}
}
