/*
 * Static helpers for the soccer feature. They parse match date strings, either the ISO-like form
 * or a "day--month--hours:minutes" form, compare dates by calendar day and shift a date by the
 * default zone's offset. They also fetch HTML pages with Jsoup for a team or league, and
 * capitalize words. The four fetch methods differ only in which two string resources precede the
 * team or category. They block on the network, so Android forbids calling them on the main thread,
 * and each returns null when the request throws.
 */
package it.evec.jarvis.v2.soccer.requests;

import android.content.Context;
import android.widget.RemoteViews;

import it.evec.jarvis.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class SoccerUtil {
    private final static String TAG = "SoccerUtil";

    /**
     * The pattern sets no time zone, so the text is read in the default zone and the literal Z is
     * ignored. If that parse fails, the fallback builds the date from "day--month--time" on top of
     * the current date and time. Seconds and milliseconds keep their current values. A non-numeric
     * day or month throws NumberFormatException out of this method.
     */
    public static Date parseDateString(String datestring) {
        final Date date;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            date = sdf.parse(datestring);
        } catch (ParseException e) {
            e.printStackTrace();
            // An empty string yields null before any split is attempted.
            if (datestring.equals("")) {
                return null;
            }
            Calendar c = Calendar.getInstance();
            String[] strD = datestring.split("--");
            int day = Integer.parseInt(strD[0]);
            int month = Integer.parseInt(strD[1]);
            // month goes straight into Calendar.MONTH, so 0 means January. When it is December
            // now, "15--0--20:45" becomes January 15 of next year at 20:45.
            if (month == 0 && c.get(Calendar.MONTH) == Calendar.DECEMBER)
                c.add(Calendar.YEAR, 1);
            try {
                String[] time = strD[2].split(":");
                // Dashes are stripped from both parts before parsing. If the time cannot be read,
                // as with "63'", the catch leaves the current time of day in place.
                int hours = Integer.parseInt(time[0].replaceAll("-", ""));
                int minutes = Integer.parseInt(time[1].replaceAll("-", ""));
                c.set(Calendar.HOUR_OF_DAY, hours);
                c.set(Calendar.MINUTE, minutes);
            } catch (Exception ex) {
            }
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);
            return c.getTime();

        }
        return date;
    }

    /**
     * Compares year and day-of-year in the default time zone, so two instants close together can
     * still differ when midnight falls between them.
     */
    public static boolean dateAreSameDay(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Copies in list order; an empty list gives an empty array.
     */
    public static RemoteViews[] fromRemoteViewListToArray(List<RemoteViews> list) {
        RemoteViews[] array = new RemoteViews[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    /**
     * Adds the default zone's offset at that instant. Text "18:00Z" parsed by parseDateString as
     * 18:00 local becomes an instant that a default-zone formatter shows as local time. With a +2h
     * offset that is 20:00.
     */
    public static Date fromGMTDateToLocalDate(Date GMTDate) {
        long offset = TimeZone.getDefault().getOffset(GMTDate.getTime());
        return new Date(GMTDate.getTime() + offset);
        }

    /**
     * The URL is big_g_url, then google_league_results, then team appended as is; the request is
     * the same as getLeagueMatches.
     */
    public static Document getSingleMatch(Context context, String team)
    {
        Document doc;
        String all = context.getString(R.string.big_g_url) + context.getString(R.string.google_league_results) + team;
        System.out.println(all);
        try {
            doc = Jsoup.connect(all).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return doc;
    }

    /**
     * Same as getSingleMatch, but with the google_fixture resource in the middle.
     */
    public static Document getSingleFixture(Context context, String team)
    {
        Document doc;
        String all = context.getString(R.string.big_g_url) + context.getString(R.string.google_fixture) + team;
        System.out.println(all);
        try {
            doc = Jsoup.connect(all).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return doc;
    }

    /**
     * Declares Exception but catches every failure itself and returns null instead.
     */
    public static Document getLeagueMatches(Context context, String category) throws Exception
    {
        Document doc;
        String all = context.getString(R.string.big_g_url) + context.getString(R.string.google_league_results) + category;
        System.out.println(all);
        try {
            doc = Jsoup.connect(all).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return doc;
    }

    public static Document getLeagueFixtures(Context context, String category) throws Exception
    {
        Document doc;
        String all = context.getString(R.string.big_g_url) + context.getString(R.string.google_fixture) + category;
        System.out.println(all);
        try {
            doc = Jsoup.connect(all).get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return doc;
    }

    /**
     * Capitalizes the first character of each whitespace-separated word and appends a space after
     * every word, so "serie a" gives "Serie A " with a trailing space. An empty string, or one
     * with leading whitespace, yields an empty token, and substring(0, 1) on it throws
     * StringIndexOutOfBoundsException.
     */
    public static String capitalizeEachWordOfString(String str) {
        final String[] strings = str.split("\\s+");
        String capitalizedStr = "";
        for (String string : strings) {
            capitalizedStr += string.substring(0, 1).toUpperCase() + string.substring(1) + " ";
        }

        return capitalizedStr;
    }
}
