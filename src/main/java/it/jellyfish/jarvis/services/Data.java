package it.jellyfish.jarvis.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Random;

public class Data {
	private static final String AUTHORITY="it.jellyfish.jarvis";
	private static final String BASE_PATH = "data";
	public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/"+BASE_PATH);

	private static final String _ID="_ID";
	private static final String NAME="name";
	private static final String VALUE="value";
	private static final String TABLE="Data";

	private static final String ATTR_USERTITLE="userTitle";
	private static final String ATTR_FORMALLEVEL="formalLevel";

    private static final String ATTR_RAGELEVEL = "rageLevel";
    private static final String ATTR_RAGELEVEL_TIMER = "rageLevelTimer";
    
    private static final String ATTR_moodLEVEL = "moodLevel";
    private static final String ATTR_moodLEVEL_TIMER = "moodLevelTimer";

	
	/**
	 * Created lazily by get, so it keeps the Context of its first caller.
	 */
	private static Data self;
	
	private static final String ATTR_USERNAME="userName";

	private Context context;

	/**
	 * Only the value column is requested, so getElement reads column 0.
	 */
	private static String[] projection=new String[]{VALUE};
	
	/**
	 * Milliseconds per day: 24*60*60*1000 = 86,400,000, which getDay divides by to count whole
	 * days since the epoch.
	 */
	private static long Coef = 24*60*60*1000;

    public enum RageLevel {
        LOW, MEDIUM, HIGH;
    }

    public enum MoodLevel{
        BAD, NORMAL, GOOD;
    }

	/**
	 * Create a new Data object
	 * @param context the Context of the application
	 */
	private Data(Context context) {
		this.context=context;
		
		
	}
	
	/**
	 * Get an element
	 * @param element the name of the element
	 * @return the element, or null if the element doesn't exist
	 */
	public String getElement(String element){
		String val=null;
		// Matches rows whose name column equals the element; if several match, only the first
		// row's value is returned.
		Cursor c=context.getContentResolver().query(CONTENT_URI, 
				projection,
				NAME+"=?",
				new String[]{element}, null);
		// A null Cursor is treated the same as a missing element and yields null.
		if(c==null)
			return val;
		if(c.getCount()==0){
			c.close();
		}else{
			c.moveToNext();
			val=c.getString(0);
			c.close();
		}
		return val;
	}
	
	/**
	 * Set an element
	 * @param element the name of the element
	 * @param value the value of the element
	 */
	public void putElement(String element,String value){
		ContentValues v=new ContentValues();
		// The element name itself is used as the column key, with the value as its content, one
		// pair per insert.
		v.put(element, value);
		context.getContentResolver().insert(CONTENT_URI, v);
	}



	/**
	 * Get the User Name
	 * @return the username
	 */
	public String getUserName(){
		return getElement(ATTR_USERNAME);
	}
	
	/**
	 * Get the user title
	 * @return The title
	 */
	public String getUserTitle(){
		return getElement(ATTR_USERTITLE);
	}
	
	/**
	 * Get the formal level
	 * @return the formal level
	 */
	public int getFormalLevel(){
		String r=getElement(ATTR_FORMALLEVEL);
		int i=0;
		try {
		// A missing element gives parseInt(null), which throws just like non-numeric text, so both
		// cases yield 0.
		i=Integer.parseInt(r);
		} catch (Exception e) {}
		return i;
	}
	
	
	
	
	public RageLevel getRageLevel(){
	    int value = getIntElement(ATTR_RAGELEVEL);
	    long day = getlongElement(ATTR_RAGELEVEL_TIMER);
	    long now = getDay();
        // A stale or absent stamp (absent reads as day 0) resets the count to 0 for today and
        // writes it back, so this read can also write.
        if (day != now) {
            value = 0;
            putElement(ATTR_RAGELEVEL, value + "");
            putElement(ATTR_RAGELEVEL_TIMER, now + "");
        }
	    return fromIntToRage(value);
	}
	
	public RageLevel incRageLevel() {
	    int value = getIntElement(ATTR_RAGELEVEL);
	    long day = getlongElement(ATTR_RAGELEVEL_TIMER);
        long now = getDay();
        // On the same day the count goes up by one; on a new day it restarts at 1. For example, 8
        // becomes 9, which maps to HIGH.
        if (now == day) {
            value++;
        } else {
            value = 1;
        }
        
        putElement(ATTR_RAGELEVEL, value + "");
        putElement(ATTR_RAGELEVEL_TIMER, now + "");
        return fromIntToRage(value);
    }
	
        public RageLevel decRageLevel() {
            int value = getIntElement(ATTR_RAGELEVEL);
            long day = getlongElement(ATTR_RAGELEVEL_TIMER);
            long now = getDay();
            if (now == day) {
                // nextInt(4) removes 0 to 3 at random; a new day sets 1 instead, and the result is
                // clamped at 0 below.
                value -= (new Random()).nextInt(4);
            } else {
                value = 1;
            }
                        
            if (value < 0) {
                value = 0;
            }
            
            putElement(ATTR_RAGELEVEL, value + "");
            putElement(ATTR_RAGELEVEL_TIMER, now + "");
            return fromIntToRage(value);
        }
        
        public MoodLevel getMoodLevel(){
            int value = getIntElement(ATTR_moodLEVEL);
            long day = getlongElement(ATTR_moodLEVEL_TIMER);
            long now = getDay();
            if (day != now) {
                // Mood restarts each day at 8, which maps to NORMAL; two inc calls reach 10, which
                // is GOOD.
                value = 8;
                putElement(ATTR_moodLEVEL, value + "");
                putElement(ATTR_moodLEVEL_TIMER, now + "");
            }
            return fromIntToMood(value);
        }
        
        public MoodLevel incMoodLevel() {
            int value = getIntElement(ATTR_moodLEVEL);
            long day = getlongElement(ATTR_moodLEVEL_TIMER);
            long now = getDay();
            if (now == day) {
                value++;
            } else {
                value = 8;
            }
            
            putElement(ATTR_moodLEVEL, value + "");
            putElement(ATTR_moodLEVEL_TIMER, now + "");
            return fromIntToMood(value);
        }
    
        public MoodLevel decMoodLevel() {
                int value = getIntElement(ATTR_moodLEVEL);
                long day = getlongElement(ATTR_moodLEVEL_TIMER);
                long now = getDay();
                if (now == day) {
                    // Removes 0 to 2 at random; a negative result is stored as 1 rather than 0.
                    value -= (new Random()).nextInt(3);
                } else {
                    value = 8;
                }
                            
                if (value < 0) {
                    value = 1;
                }
                
                putElement(ATTR_moodLEVEL, value + "");
                putElement(ATTR_moodLEVEL_TIMER, now + "");
                return fromIntToMood(value);
            }
	
	/**
	 * Get an instance of Data
	 */
	public static Data get(Context context){
		// Later calls return the first instance and ignore the Context passed in.
		if(self==null)
			self=new Data(context);
		return self;
	}
	
	private int getIntElement(String element) {
	    String r=getElement(element);
        int i=0;
        try {
        i=Integer.parseInt(r);
        } catch (Exception e) {}
        return i;
    }
	
	private long getlongElement(String element) {
        String r=getElement(element);
        long l = 0;
        try {
            l = Long.parseLong(r);
        } catch (Exception e) {}
        return l;
    }
	
	/**
	 * Convert an integer into a RageLevel
	 */
	private static RageLevel fromIntToRage(int level) {
		// Values under 4 map to LOW, 4 to 8 to MEDIUM, and 9 and above to HIGH.
		return ((level < 4) ? RageLevel.LOW : ((level < 9) ? RageLevel.MEDIUM : RageLevel.HIGH));
	}

    /**
     * Convert an integer into a MoodLevel
     */
    private static MoodLevel fromIntToMood(int level) {
            // Values under 4 map to BAD, 4 to 9 to NORMAL, and 10 and above to GOOD.
            return ((level < 4) ? MoodLevel.BAD : ((level < 10) ? MoodLevel.NORMAL : MoodLevel.GOOD));
    }
	
	
	private static long getDay() {
	    long time = System.currentTimeMillis();
	    // Integer division of epoch milliseconds gives the UTC day number, so counters roll over
	    // at UTC midnight rather than local midnight.
	    return time / Coef;
	}
	
	
}
