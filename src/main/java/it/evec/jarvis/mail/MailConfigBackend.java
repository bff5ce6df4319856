/*
 * Stores, removes and loads MailConfig rows in the mail_config table that MailConfigHelper
 * creates. Each static method builds its own helper and database from the given Context and runs
 * one statement. Insert and delete close the database in a finally block. Rows map to fields by
 * column position, so the insert bindings and parseCursor's indexes must match the column order in
 * MailConfigHelper.onCreate.
 */
package it.evec.jarvis.mail;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class MailConfigBackend {

	private MailConfigBackend() {
	}
	
	public static boolean insertMailConfig(Context context, MailConfig entity) {
		MailConfigHelper dbHelper = new MailConfigHelper(context);
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		
		// VALUES has no column list, so the seven bindings must follow the table's column order
		// exactly.
		String sql = "INSERT INTO mail_config VALUES (?, ?, ?, ?, ?, ?, ?);";
		
		try {
		    // Ports are bound as strings to match the TEXT port columns. A label that already
		    // exists violates the primary key, so execSQL throws and the method returns false.
		    database.execSQL(sql, new Object[] {
		    		entity.getLabel(),
		    		entity.getAddress(),
		    		entity.getPassword(),
		    		entity.getOutServer(),
		    		String.valueOf(entity.getOutPort()),
		    		entity.getInServer(),
		    		String.valueOf(entity.getInPort())
		    });
		    return true;
		} catch (Exception e) {
			e.printStackTrace();
		    return false;
		} finally {
		    database.close();
		}
	}
	
	public static boolean deleteMailConfig(Context context, MailConfig entity) {
		MailConfigHelper dbHelper = new MailConfigHelper(context);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        
        // Deletes by label alone, the primary key; a label with no matching row still returns
        // true, since execSQL reports no row count.
        String sql = "DELETE FROM mail_config WHERE label=?;";
        
        try {
            database.execSQL(sql, new Object[] { entity.getLabel() });
            return true;
        } catch (Exception e) {
        	e.printStackTrace();
            return false;
        } finally {
            database.close();
        }
	}
	
	/**
	 * Restituisce tutte le entry del database, o null se non ce ne sono.
	 */
	public static List<MailConfig> getAll(Context context) {
		List<MailConfig> ret = null;
		MailConfigHelper dbHelper = new MailConfigHelper(context);
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        
        String query = "SELECT * FROM mail_config;";
        
        Cursor cursor = database.rawQuery(query, null);
        if(cursor.getCount()!=0) {
        	ret = new ArrayList<MailConfig>();
        	while(cursor.moveToNext()) {
        		ret.add(parseCursor(cursor));
        	}
        	cursor.close();
        	database.close();
        }
		
		return ret;
	}
	
	/**
	 * Reads the current row by column index; getInt converts the TEXT port values, so a stored
	 * "993" comes back as 993.
	 */
	private static MailConfig parseCursor(Cursor cursor) {
		String label = cursor.getString(0);
		String address = cursor.getString(1);
		String password = cursor.getString(2);
		String outServer = cursor.getString(3);
		int outPort = cursor.getInt(4);
		String inServer  = cursor.getString(5);
		int inPort  = cursor.getInt(6);
		
		return new MailConfig(label, address, password, outServer, outPort, inServer, inPort);
	}

}
