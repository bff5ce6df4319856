/*
 * Stores named places in the luoghi SQLite table and reads them back as Luogo objects. Each query
 * or update runs on a new LuoghiInteresseHelper built from Scout.getContext(), and the database is
 * closed before the method returns. A place may have one companion train-station row whose label
 * is the place label plus Station; insertAdditional, getAdditional and delete find it by that
 * label, while enumerate lists only DEFAULT places. Unknown coordinates are NaN in memory and NULL
 * in the table.
 */
package it.evec.jarvis.utility;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import it.evec.jarvis.v2.Scout;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public final class LuoghiInteresse {
	
	public static final String LABEL_CASA = "Casa";
	public static final String LABEL_LAVORO = "Lavoro";
	
	private LuoghiInteresse() {}
	
	/**
	 * Both enums are stored by constant name as text and read back with valueOf, so renaming a
	 * constant breaks rows already saved.
	 */
	public enum TipoLuogo {
		DEFAULT,
		STAZIONE_TRENI;
	}
	
	public enum TipoPercorso {
		AUTO,
		PUBBLICI,
		PIEDI;
	}
	
	/**
	 * Coordinates stay NaN until known; compareTo orders places by label alone, using
	 * String.compareTo.
	 */
	public static class Luogo implements Serializable, Comparable<Luogo> {
		private static final long serialVersionUID = -3847377617807747843L;
		private LuoghiInteresse.TipoLuogo tipo_luogo = TipoLuogo.DEFAULT;
		private String address;
		private String label;
		private double lat;
		private double lon;
		private TipoPercorso percorso;
		
		/**
		 * Used only by parseCursor, which fills every field straight from a row.
		 */
		private Luogo() {}
		
		/**
		 * Address is null and both coordinates are NaN, meaning unknown; tipo_luogo keeps its
		 * DEFAULT initializer.
		 */
		public Luogo(String label, TipoPercorso percorso) {
			this.label = label;
			this.address = null;
			this.lon = Double.NaN;
			this.lat = Double.NaN;
			this.percorso = percorso;
		}
		
		public Luogo(String address, String label, TipoPercorso percorso) {
			this.address = address;
			this.label = label;
			this.lon = Double.NaN;
			this.lat = Double.NaN;
			this.percorso = percorso;
		}
		
		public Luogo(String label, TipoPercorso percorso, TipoLuogo tipo_luogo) {
			this(label, percorso);
			this.tipo_luogo = tipo_luogo;
		}
		
		public Luogo(String address, String label, TipoPercorso percorso, TipoLuogo tipo_luogo) {
			this(address, label, percorso);
			this.tipo_luogo = tipo_luogo;
		}
		
		/**
		 * Copies latitude and longitude out of the Location as primitives, so later changes to
		 * that object do not affect this place.
		 */
		public Luogo(String address, String label, Location luogo, TipoPercorso percorso) {
			this(address, label, percorso);
			lat = luogo.getLatitude();
			lon = luogo.getLongitude();
		}
		
		public Luogo(String address, String label, Location luogo, TipoPercorso percorso, LuoghiInteresse.TipoLuogo tipo_luogo) {
			this(address, label, luogo, percorso);
			this.tipo_luogo = tipo_luogo;
		}
		
		public Luogo(String address, String label, double lat, double lon, TipoPercorso percorso) {
			this(address, label, percorso);
			this.lat = lat;
			this.lon = lon;
		}
		
		public Luogo(String address, String label, double lat, double lon, TipoPercorso percorso, LuoghiInteresse.TipoLuogo tipo_luogo) {
			this(address, label, lat, lon, percorso);
			this.tipo_luogo = tipo_luogo;
		}
		
		public String getAddress() {
			return address;
		}
		
		public String getLabel() {
			return label;
		}
		
		public double getLatitude() {
			return lat;
		}
		
		public double getLongitude() {
			return lon;
		}
		
		public TipoPercorso getTipoPercorso() {
			return percorso;
		}
		
		public LuoghiInteresse.TipoLuogo getTipoLuogo() {
			return tipo_luogo;
		}
		
		@Override
		public String toString() {
			return label + "[" + address + " -- " + lat + "," + lon + "-" + percorso + "-" + tipo_luogo + "]";
		}

		@Override
		public int compareTo(Luogo arg0) {
			return this.label.compareTo(arg0.label);
		}
		
	}
	
	/**
	 * Values are written in table column order: label, address, lat, lon, tipoPercorso, tipoLuogo.
	 */
	public static boolean insertLocation(Luogo luogo) {
		LuoghiInteresseHelper helper = new LuoghiInteresseHelper(Scout.getContext());
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Text goes through sqlEscapeString, and NaN coordinates become NULL, which
			// parseCursor turns back into NaN; String.valueOf makes a null address the four-letter
			// text null. A duplicate label breaks the primary key, so execSQL throws and the
			// method prints the trace and returns false.
			db.execSQL("INSERT INTO " + LuoghiInteresseHelper.TABLE_LUOGHI 
					+ " VALUES (" + DatabaseUtils.sqlEscapeString(String.valueOf(luogo.label)) + ","
					+ DatabaseUtils.sqlEscapeString(String.valueOf(luogo.address)) + ","
					+ (Double.isNaN(luogo.lat) ? "NULL" : String.valueOf(luogo.lat)) + "," + (Double.isNaN(luogo.lon) ? "NULL" : String.valueOf(luogo.lon)) + ",'" + String.valueOf(luogo.percorso) + "','" + String.valueOf(luogo.tipo_luogo) + "');");
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			db.close();
		}
		return false;
	}
	
	/**
	 * Only a STAZIONE_TRENI place is checked: its label must equal the master label plus Station,
	 * so for master Casa it must be CasaStation. Any other type is inserted without a check.
	 */
	public static boolean insertAdditional(Luogo master, Luogo additional) {
		//Una stazione viene accettata solo se legata al luogo principale
		if(additional.tipo_luogo == LuoghiInteresse.TipoLuogo.STAZIONE_TRENI &&
				(additional.getLabel().compareTo(master.getLabel() + "Station") != 0))
			return false;
		return insertLocation(additional);
	}
	
	/**
	 * The label is bound as a query argument; label is the primary key, so at most one row
	 * matches, and null is returned when none does.
	 */
	public static Luogo getLocation(String label) {
		LuoghiInteresseHelper helper = new LuoghiInteresseHelper(Scout.getContext());
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT * FROM " + LuoghiInteresseHelper.TABLE_LUOGHI +
									" WHERE " + "label=?;", new String[]{label});
		Luogo luogo_desiderato = null;
		if (cur.moveToFirst() && cur.getCount()!=0) {
			cur.moveToFirst();
			luogo_desiderato = LuoghiInteresse.parseCursor(cur);
		}
		cur.close();
		db.close();
		return luogo_desiderato;
	}
	
	/**
	 * Looks up the companion row by the same label rule as insertAdditional; any exception is
	 * printed and null is returned, as when no row exists.
	 */
	public static Luogo getAdditional(Luogo master) {	      
        Luogo additional = null;
        try {
            additional = LuoghiInteresse.getLocation(master.label + "Station");
        }
        catch (Exception e) {e.printStackTrace();}
        return additional;
	}
	
	public static List<Luogo> enumerate() {
		LuoghiInteresseHelper helper = new LuoghiInteresseHelper(Scout.getContext());
		SQLiteDatabase db = helper.getReadableDatabase();
		//Mostro solo i luoghi categorizzati come DEFAULT
		Cursor cur = db.rawQuery("SELECT * FROM " + LuoghiInteresseHelper.TABLE_LUOGHI +
									" WHERE " + "tipoLuogo=" + "'" + TipoLuogo.DEFAULT + "';", null);
		List<Luogo> lista_luoghi = new LinkedList<Luogo>();
		while(cur.moveToNext()) {
			lista_luoghi.add(LuoghiInteresse.parseCursor(cur));
		}
		cur.close();
		db.close();
		return lista_luoghi;
	}
	
	/**
	 * Deletes the place row and then its Station companion on one connection; it returns true even
	 * when neither label matched, and false only if a statement throws.
	 */
	public static boolean delete(Luogo luogo) {
		LuoghiInteresseHelper lih = new LuoghiInteresseHelper(Scout.getContext());
		SQLiteDatabase db = lih.getWritableDatabase();
		try {
			db.execSQL("DELETE FROM " + LuoghiInteresseHelper.TABLE_LUOGHI + 
					" WHERE " + "label=" + DatabaseUtils.sqlEscapeString(String.valueOf(luogo.label)) + ";" );
			db.execSQL("DELETE FROM " + LuoghiInteresseHelper.TABLE_LUOGHI + 
					" WHERE " + "label=" + DatabaseUtils.sqlEscapeString(luogo.label + "Station") + ";" );
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			db.close();
		}
		return false;
	}
	
	/**
	 * Reads columns by position in CREATE TABLE order and maps NULL coordinates to NaN; valueOf
	 * throws IllegalArgumentException on enum text it does not know.
	 */
	private static Luogo parseCursor(Cursor cur) {
		Luogo l = new Luogo();
		l.label		= cur.getString(0);
		l.address	= cur.getString(1);
		l.lat		= cur.isNull(2) ? Double.NaN : cur.getDouble(2);
		l.lon		= cur.isNull(3) ? Double.NaN : cur.getDouble(3);
		l.percorso	= LuoghiInteresse.TipoPercorso.valueOf(cur.getString(4));
		l.tipo_luogo = LuoghiInteresse.TipoLuogo.valueOf(cur.getString(5));
		return l;
	}

}
