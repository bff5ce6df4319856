/*
 * Base for language-specific parsers that fill a CalendarDate from command tokens. The week-day
 * and month maps are static and shared; they stay null until a subclass's static initializer fills
 * them. The static helpers here return UNDEFINED or -1, and same-named subclass statics hide them.
 */
package it.jellyfish.parser.date;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;

public abstract class DateParser {

    protected enum WeekDay { UNDEFINED, SUN, MON, TUE, WED, THU, FRI, SAT }

    protected static HashMap<WeekDay, Integer> weekDayMap;
    protected static HashMap<String, Integer> monthMap;

    public static class CalendarDate implements Serializable {
        /**
         * The two flags record which parts a parser has set. date starts at the time of creation.
         */
        public boolean hasHours = false;
        public boolean hasDate = false;

        private Calendar date = Calendar.getInstance();

        public Calendar getDate() {
            return date;
        }

        public void setDate(Calendar date) {
            this.date = date;
        }

        /**
         * Copies only the day, month and year, so the hour and minute already in date are kept.
         */
        public void setDay(Calendar day) {
            this.date.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH));
            this.date.set(Calendar.MONTH, day.get(Calendar.MONTH));
            this.date.set(Calendar.YEAR, day.get(Calendar.YEAR));
        }
    }

    public abstract CalendarDate parseDay(String[] cmd, CalendarDate date, int index);
    public abstract CalendarDate parseAbsoluteDay(String[] cmd, CalendarDate date, int index);

    protected static WeekDay getWeekDay() {
        return WeekDay.UNDEFINED;
    }

    protected static int dayFromNowToWeekDay(WeekDay day) {
        return -1;
    }

    protected static WeekDay checkWeekDay(String cmd) {
        return WeekDay.UNDEFINED;
    }

}
