/*
 * Parses the day from a command and prints the day, month, year, hour, minute and both flags,
 * separated by spaces. A non-Italian locale gives a null parser and therefore a
 * NullPointerException.
 */
package it.jellyfish.parser.date;

import it.jellyfish.parser.date.DateParser.CalendarDate;

import java.util.Calendar;
import java.util.Locale;

public class DateParserTest {

    public static String testDay(String[] cmd, Locale locale) {
        CalendarDate date = new CalendarDate();

        DateParser parser = DateParserFactory.getDateParser(locale);

        date = parser.parseDay(cmd, date, 0);
        return printableCalendarDate(date);
    }

    private static String printableCalendarDate(CalendarDate date) {
        String ret = "";
        ret += date.getDate().get(Calendar.DAY_OF_MONTH) + " ";
        // Calendar months are zero-based, so March prints as 2.
        ret += date.getDate().get(Calendar.MONTH) + " ";
        ret += date.getDate().get(Calendar.YEAR) + " ";

        ret += date.getDate().get(Calendar.HOUR_OF_DAY) + " ";
        ret += date.getDate().get(Calendar.MINUTE) + " ";

        ret += date.hasDate + " ";
        ret += date.hasHours + " ";

        return ret;
    }

}
