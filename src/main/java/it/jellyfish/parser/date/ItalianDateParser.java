/*
 * Reads a day from Italian command tokens into a CalendarDate, relative to the current date.
 * parseDay first tries relative words: oggi, domani, dopodomani, a week-day name, or tra/fra with
 * a number of days. Failing those, it falls back to parseAbsoluteDay, which reads a day number, a
 * month name and an optional year. Numbers may be digits or words, and words are read by the
 * Italian NumberParser.
 */
package it.jellyfish.parser.date;

import it.jellyfish.jarvis.utility.StringUtility;
import it.jellyfish.parser.number.NumberParser;
import it.jellyfish.parser.number.NumberParserFactory;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class ItalianDateParser extends DateParser {

    /**
     * Both parse methods treat a null result from convertStringToNumber as no number.
     */
    private NumberParser numberConverter = NumberParserFactory.getNumberParser(Locale.ITALIAN);

    static {
        // Week days are numbered Monday 1 to Sunday 7, and dayFromNowToWeekDay relies on this
        // order.
        weekDayMap = new HashMap<WeekDay, Integer>();
        weekDayMap.put(WeekDay.UNDEFINED, -1);
        weekDayMap.put(WeekDay.MON, 1);
        weekDayMap.put(WeekDay.TUE, 2);
        weekDayMap.put(WeekDay.WED, 3);
        weekDayMap.put(WeekDay.THU, 4);
        weekDayMap.put(WeekDay.FRI, 5);
        weekDayMap.put(WeekDay.SAT, 6);
        weekDayMap.put(WeekDay.SUN, 7);
    }

    static {
        // The values are zero-based Calendar month constants, and the keys are lowercase only.
        monthMap = new HashMap<String, Integer>();
        monthMap.put("gennaio", Calendar.JANUARY);
        monthMap.put("febbraio", Calendar.FEBRUARY);
        monthMap.put("marzo", Calendar.MARCH);
        monthMap.put("aprile", Calendar.APRIL);
        monthMap.put("maggio", Calendar.MAY);
        monthMap.put("giugno", Calendar.JUNE);
        monthMap.put("luglio", Calendar.JULY);
        monthMap.put("agosto", Calendar.AUGUST);
        monthMap.put("settembre", Calendar.SEPTEMBER);
        monthMap.put("ottobre", Calendar.OCTOBER);
        monthMap.put("novembre", Calendar.NOVEMBER);
        monthMap.put("dicembre", Calendar.DECEMBER);
    }

    @Override
    public CalendarDate parseDay(String[] cmd, CalendarDate date, int index) {
        // A fresh Calendar is created per call. setDay copies only its date part, so any time
        // already in date is kept.
        Calendar today = Calendar.getInstance(Locale.getDefault());
        //controlla se c'è una data esplicita 
        for (int i=index ;i<cmd.length;i++){
            if (cmd[i].equals("oggi")) { //oggi
                date.hasDate=true;
                date.setDay(today);//set oggi
                break;
            } else if (cmd[i].equals("domani")) { // domani
                date.hasDate=true;
                today.add(Calendar.DAY_OF_MONTH, 1);
                date.setDay(today);
                break;
            } else if (cmd[i].equals("dopodomani") || (i<cmd.length-1) && StringUtility.wordsDifference(new String[] {cmd[i], cmd[i + 1]}, new String[] {"dopo","domani"}).length==0) {
                date.hasDate=true;
                today.add(Calendar.DAY_OF_MONTH, 2);
                date.setDay(today);
                break;
            } else if (!(checkWeekDay(cmd[i]).equals(WeekDay.UNDEFINED))) { //se trova un nome di giorno della settimana
                WeekDay  giorno= checkWeekDay(cmd[i]);
                today.add(Calendar.DAY_OF_MONTH, dayFromNowToWeekDay(giorno));
                date.setDay(today);
                date.hasDate = true;
                break;
            }
            else if ( cmd[i].equals("tra")||cmd[i].equals("fra")){
                //tra x giorni (x numero oppure suo alias)
                if ( i+2 < cmd.length ){
                    // Accepts both giorno and giorni. For example, {"fra","3","giorni"} parses 3
                    // and adds 3 days.
                    if ( cmd[i+2].startsWith("giorn")){
                        Integer daysFromToday;
                        try{
                            daysFromToday = Integer.parseInt(cmd[i+1]);
                        } catch (NumberFormatException e) {
                            daysFromToday = numberConverter.convertStringToNumber(cmd[i+1]);
                        }
                        if (daysFromToday != null) {
                            today.add(Calendar.DAY_OF_MONTH, daysFromToday);
                            date.hasDate=true;
                            date.setDay(today);
                        }
                    }
                }
                // Breaks even when the count or the giorn word is missing, so later tokens are
                // never examined.
                break;
            } else { //cerca una data assoluta
                // Restarts from index rather than i, so every token that is not a keyword reruns
                // the absolute parse over the whole command.
                date=parseAbsoluteDay(cmd, date, index);
            }
        }
        return date;
    }

    @Override
    public CalendarDate parseAbsoluteDay(String[] cmd, CalendarDate date, int index) {
        int i;
        int j;
        Calendar today = Calendar.getInstance(Locale.getDefault());
        // Only the first token that reads as a number is used, because every path after it breaks
        // or returns.
        for (i=index ;i<cmd.length;i++){
            Integer dayOfMonth = null;
            try {
                dayOfMonth = Integer.parseInt(cmd[i]);
            } catch (NumberFormatException e) {
                dayOfMonth = numberConverter.convertStringToNumber(cmd[i]);
            }
            if (dayOfMonth != null) {
                // Calendar is lenient by default, so a day past the end of the month rolls over
                // into the next month.
                today.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                date.hasDate=true;
                if(i==cmd.length-1){  //if the day is the last token of the command
                    date.setDay(today);
                    break;
                }
                int nextMonthToken=-1;
                j=i+1; //the month is probably one of the next two token of the command
                // Looks at the next two tokens for a month, so both "5 di marzo" and "5 marzo"
                // work. Running off the end keeps the day in the current month.
                while((j<=i+2)) {
                    if(j>=cmd.length){
                        date.setDay(today);
                        return date;
                    }
                    // containsKey checks the raw token, so only lowercase names match, and the
                    // lowercasing in get leaves them unchanged.
                    if(monthMap.containsKey(cmd[j])) { 
                        today.set(Calendar.MONTH,  monthMap.get(cmd[j].toLowerCase(Locale.getDefault())));
                        date.setDay(today);
                        if(j==cmd.length-1){
                            date.setDay(today);
                            return date;
                        }
                        nextMonthToken=j+1;//next token
                    }
                    j++;
                }
                // When no month appears within two tokens, the day is set in the current month and
                // year.
                if(nextMonthToken==-1) {
                    date.setDay(today);
                    break;
                }
                j=nextMonthToken;
                // Takes the token after the month as the year if it reads as a number of at least
                // 0. If that token is "del", the token after it is tried instead. For example,
                // with 5, marzo, del and then a number, del is skipped and the number becomes the
                // year.
                while(j<=nextMonthToken+1){  //the year is the next or the next next token
                    if (j<cmd.length){
                        Integer year;
                        try {
                            year = Integer.parseInt(cmd[j]);
                        } catch (NumberFormatException e) {
                            year = numberConverter.convertStringToNumber(cmd[j]);
                        }
                        if ((year != null) && (year>=0)) {
                                today.set(Calendar.YEAR, year);
                                date.setDay(today);
                                break;
                            }
                        }
                    if (j>=cmd.length || !cmd[j].equals("del")) break;
                    j++;
                }
                break;
            }
        }

        return date;
    }

    /**
     * Matches by stem, so the accented and unaccented forms, such as lunedì and lunedi, both give
     * MON. Calls within this class use this version instead of the base one.
     */
    protected static WeekDay checkWeekDay(String cmd) {
        return cmd.startsWith("luned")       ? WeekDay.MON : 
               cmd.startsWith("marted")      ? WeekDay.TUE : 
               cmd.startsWith("mercoled")    ? WeekDay.WED : 
               cmd.startsWith("gioved")      ? WeekDay.THU :
               cmd.startsWith("venerd")      ? WeekDay.FRI :
               cmd.startsWith("sabat")       ? WeekDay.SAT :
               cmd.startsWith("domenic")     ? WeekDay.SUN : WeekDay.UNDEFINED;
    }

    /**
     * Returns 0 to 6 days ahead, wrapping past Sunday, and naming today's week day gives 0. For
     * example, with today Friday (5) and a target of Monday (1), 1-5=-4, so the result is 7-5+1=3.
     */
    protected static int dayFromNowToWeekDay(WeekDay day) {
        // WeekDay lists SUN..SAT in Calendar.DAY_OF_WEEK order (1..7) after UNDEFINED.
        WeekDay now = WeekDay.values()[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)];
        int inow = weekDayMap.get(now);
        int iday = weekDayMap.get(day);
        int i = iday-inow;
        if (i<0) {
            i = 7 - inow + iday;
        }
        return i;
    }

}
