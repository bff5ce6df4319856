/*
 * Converts between epoch milliseconds and calendar fields in the default time zone. convert works
 * with {year, month, day} and convertHM with {hour, minute}.
 */
package it.jellyfish.jarvis.utility.timing;

import java.util.Calendar;
import java.util.Date;

public final class Converter {
	
	//FIXME WARNING!!! IL MESE INIZIA DA ZERO, PER CONVERTIRLO ALLO STANDARD INTERNAZIONALE DOBBIAMO AGGIUNGERE 1!!!!!
	private Converter(){}
	
	public static int[] convert(long milliseconds) {
		int res[] = new int[3];
		
		Date date   = new Date(milliseconds);
		Calendar c = Calendar.getInstance();
		
		c.setTime(date);
		
		res[0] = c.get(Calendar.YEAR);
		res[1] = c.get(Calendar.MONTH);
		res[2] = c.get(Calendar.DAY_OF_MONTH);
		
		return res;
	}
	
	/**
	 * Starts from the current instant, so the hour, minute, second and millisecond of now stay in
	 * the result.
	 */
	public static long convert(int year, int month, int day) {
		
		Calendar c = Calendar.getInstance();
		
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, day);
		
		return c.getTimeInMillis();
	} 
	
	public static int[] convertHM(long milliseconds){
		int res[] = new int[2];
		
		Date date   = new Date(milliseconds);
		Calendar c = Calendar.getInstance();
		
		c.setTime(date);
		
		res[0] = c.get(Calendar.HOUR_OF_DAY);
		res[1] = c.get(Calendar.MINUTE);
		
		return res;
		
	}
	
	/**
	 * The date, seconds and milliseconds all come from now; only the hour and minute are replaced.
	 */
	public static long convertHM(int hh, int mm){
		Calendar c = Calendar.getInstance();
		
		c.set(Calendar.HOUR_OF_DAY, hh); 
		c.set(Calendar.MINUTE, mm); 
		
		return c.getTimeInMillis();
	}
}
