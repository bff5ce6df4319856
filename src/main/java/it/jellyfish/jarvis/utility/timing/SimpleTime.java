/*
 * Finds weekday and relative-day words in a split command and counts the days from today to a
 * weekday. Subclasses supply the words for a locale. A subclass fills dayOfWeek and dayStd in the
 * same order as dayOfWeekMap and dayStdMap, Sunday first, because a match at index i returns the
 * enum at i. get(Locale) hands out one shared instance and builds it again when the locale
 * changes; only Locale.ITALY gives an instance, and other locales get null.
 */
package it.jellyfish.jarvis.utility.timing;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

public abstract class SimpleTime {

	public enum WeekDay{
		UNDEFINED, SUN, MON, TUE, WED, THU, FRI, SAT
	}
	
	public enum When{
		UNDEFINED, YESTERDAY, TODAY, TOMORROW, DAYAFTERTOMORROW
	}
	
	protected WeekDay dayOfWeekMap[] = new WeekDay[]{WeekDay.SUN, WeekDay.MON, WeekDay.TUE, WeekDay.WED, WeekDay.THU, WeekDay.FRI, WeekDay.SAT};
	protected When dayStdMap[] = new When[]{When.YESTERDAY, When.TODAY, When.TOMORROW, When.DAYAFTERTOMORROW};
	protected String dayOfWeek[];
	protected String dayStd[];
	/**
	 * Numbers the weekdays Monday=1 to Sunday=7, with UNDEFINED as -1; dayFromNowToWeekDay does
	 * its arithmetic on these values.
	 */
	public static HashMap<WeekDay, Integer> GiornoSettimanaMap = new HashMap<WeekDay,Integer>();
	
	
	static {
		GiornoSettimanaMap.put(WeekDay.UNDEFINED, -1);
		GiornoSettimanaMap.put(WeekDay.MON, 1);
		GiornoSettimanaMap.put(WeekDay.TUE, 2);
        GiornoSettimanaMap.put(WeekDay.WED, 3);
		GiornoSettimanaMap.put(WeekDay.THU, 4);
		GiornoSettimanaMap.put(WeekDay.FRI, 5);
		GiornoSettimanaMap.put(WeekDay.SAT, 6);
		GiornoSettimanaMap.put(WeekDay.SUN, 7);
	}
	
	public abstract WeekDay getNow();
	
	/**
	 * Returns the enum for the first token, in command order, that exactly equals a weekday word;
	 * the match is case-sensitive.
	 */
	public WeekDay hasWeekDay(String cmd[]){
		//input: giorni della settimana
		for(String s: cmd){
			for(int i = 0; i < dayOfWeek.length; i++){
				if(s.compareTo(dayOfWeek[i]) == 0)
					return dayOfWeekMap[i];
			}
		}
		return WeekDay.UNDEFINED;
	}
	
	public When hasStdDay(String cmd[]){
		//input: ieri, oggi, domani...
		for(String s: cmd){
			for(int i = 0; i < dayStd.length; i++){
				if(s.compareTo(dayStd[i]) == 0)
					return dayStdMap[i];
			}
		}
		return When.UNDEFINED;
	}
	
	/**
	 * Counts the days from today to the given weekday, wrapping into next week for a weekday
	 * already past. E.g. today THU (4) to MON (1): 1-4 < 0, so 7-4+1 = 4. The same day gives 0, or
	 * 7 when nextWeek is set.
	 */
	public int dayFromNowToWeekDay(WeekDay day, boolean nextWeek) {
		int i;
		WeekDay start = getNow();
		int inow = GiornoSettimanaMap.get(start);
		int iday = GiornoSettimanaMap.get(day);
		
		i = iday - inow;
		if (i < 0) {
			i = GiornoSettimanaMap.get(WeekDay.SUN) - inow + iday;
		} else {
			if (nextWeek) i += 7;
		}
		return i;
	}

	
	//singleton
	private static SimpleTime self;
	private static Locale old = Locale.getDefault();
	
	public static SimpleTime get(Locale locale){
		SimpleTime st = null;
		
		// A change of locale drops the cached instance, so a new one is built with that locale's
		// words.
		if(!old.equals(locale)){
			self = null;
			old = locale;
		}
		
		if(locale.equals(Locale.ITALY)){
			if(self == null)
				self = new ItalianSimpleTime();
			st = self;
		}
		
		return st;
	}
	
	//classe singleton
	private SimpleTime(){}

	public static class ItalianSimpleTime extends SimpleTime{
		
		public ItalianSimpleTime() {
			super();
			dayOfWeek = new  String[]{"domenica","lunedì","martedì","mercoledì","giovedì","venerdì","sabato"};
			dayStd    = new  String[]{"ieri","oggi","domani","dopodomani"};
		}
		
		@Override
		public WeekDay getNow(){
			WeekDay day;
			
			Calendar c = new GregorianCalendar();
			c.setTimeInMillis(System.currentTimeMillis());
			int d = c.get(GregorianCalendar.DAY_OF_WEEK);
			
			// Format is not which one would expect: 1=Sunday
			day = ((d == Calendar.MONDAY) ? WeekDay.MON :
			       (d == Calendar.TUESDAY) ? WeekDay.TUE :
			       (d == Calendar.WEDNESDAY) ? WeekDay.WED :
			       (d == Calendar.THURSDAY) ? WeekDay.THU :
			       (d == Calendar.FRIDAY) ? WeekDay.FRI :
			       (d == Calendar.SATURDAY) ? WeekDay.SAT :
			       (d == Calendar.SUNDAY) ? WeekDay.SUN :
			       WeekDay.UNDEFINED );
			       
			return day;
		}
	}
}
