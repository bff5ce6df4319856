package it.jellyfish.freebase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Provide a comfortable way to use and elaborate date obained from freebase API
 * @see Topic
 */
public class Date {


	//freebase date always use for year YYYY, for month YYYY-MM and for a whole date YYYY-MM-DD
	private static SimpleDateFormat freebaseDateFormat0=new SimpleDateFormat("yyyy-MM-dd",Locale.ITALIAN);
	private static SimpleDateFormat freebaseDateFormat1=new SimpleDateFormat("yyyy-MM",Locale.ITALIAN);
	private static SimpleDateFormat freebaseDateFormat2=new SimpleDateFormat("yyyy",Locale.ITALIAN);

	
	private static SimpleDateFormat freebaseDateFormatReadable0=new SimpleDateFormat("dd-MM-yyyy",Locale.ITALIAN);
	private static SimpleDateFormat freebaseDateFormatReadable1=new SimpleDateFormat("MM-yyyy",Locale.ITALIAN);
	private static SimpleDateFormat freebaseDateFormatReadable2=new SimpleDateFormat("yyyy",Locale.ITALIAN);
	
	private static SimpleDateFormat freebaseDateFormatReadableLong0=new SimpleDateFormat("dd MMMM yyyy",Locale.ITALIAN);
	private static SimpleDateFormat freebaseDateFormatReadableLong1=new SimpleDateFormat("MMMM yyyy",Locale.ITALIAN);
	private static SimpleDateFormat freebaseDateFormatReadableLong2=new SimpleDateFormat("yyyy",Locale.ITALIAN);
	
	/**
	 * count is the number of dashes in the source string. 0 means year only, 1 means year and
	 * month, 2 means a full date.
	 */
	private java.util.Date data;
	private int count;
	
	/**
	 * Construct a date objet using freebase string date format
	 * @param freebaseDate freebase date string
	 */
	public Date(String freebaseDate){
		this.data=parseFreebaseDate(freebaseDate);
		// For "1990-05", 7 - 5 gives count 1. A null argument throws here or in the parse.
		this.count=freebaseDate.length()-freebaseDate.replace("-", "").length();
	}
	
	/**
	 * Return the date as a java.util.Date object
	 * @return java.util.Date object with the date
	 */
	public java.util.Date getDate(){
		return this.data;
	}
	
	/**
	 * Return the date as a string rappresentation ready to print like 'DD-MM-YYYY'
	 * @return The string which contain the date in readable format
	 */
	public String getReadable(){
		// The format follows the stored precision, so absent fields never show as default January
		// or day 1.
		if(count==0) 
			return freebaseDateFormatReadable2.format(data);
		else if(count==1)
			return freebaseDateFormatReadable1.format(data);
		else
			return freebaseDateFormatReadable0.format(data);
	}
	
	/**
	 * Return the date as a string rappresentation ready to print like 'DD month YYYY'
	 * @return The string which contain the date in readable format
	 */
	public String getLongReadable(){ 
		if(count==0) 
			return freebaseDateFormatReadableLong2.format(data);
		else if(count==1)
			return freebaseDateFormatReadableLong1.format(data);
		else
			return freebaseDateFormatReadableLong0.format(data);
	}
	
	/**
	 * Check if this date contain the year field
	 * @return true if contain year information
	 */
	public boolean hasYear(){ return true; }
	
	/**
	 * Check if this date contain the mounth field
	 * @return true if contain mounth information
	 */
	public boolean hasMounth(){return count>0;}
	
	/**
	 * Check if this date contain the day field
	 * @return true if contain day information
	 */
	public boolean hasDay(){return count>1;}

	/**
	 * Parse a freebase date
	 * @param s freebase date string
	 * @return parsed date
	 */
	private static java.util.Date parseFreebaseDate(String s){
		java.util.Date rv=null;
		
		try {
			// The most specific pattern comes first. Parsing "yyyy" alone would accept
			// "1990-05-12" and silently drop the month and day.
			rv=freebaseDateFormat0.parse(s);
		} catch (Exception e) {
			try {
				rv=freebaseDateFormat1.parse(s);
			} catch (ParseException e1) {
				try {
					rv=freebaseDateFormat2.parse(s);
				} catch (ParseException e2) {
					e2.printStackTrace();
				}
			}
		}
		
		// null when none of the three patterns match.
		return rv;
	}
	
}
