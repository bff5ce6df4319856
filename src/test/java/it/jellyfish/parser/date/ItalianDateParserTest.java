/*
 * Checks the Italian DateParser from DateParserFactory. Relative words, counts of days in digits
 * or words, and weekday names are expected to resolve to dates from today. Day-month phrases keep
 * the current year, and text without a date leaves hasDate false.
 */
package it.jellyfish.parser.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.jellyfish.parser.date.DateParser.CalendarDate;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

public class ItalianDateParserTest {

	private static CalendarDate parse(String phrase) {
		// Each call starts from a new CalendarDate and scans the words from index 0.
		return DateParserFactory.getDateParser(Locale.ITALIAN).parseDay(phrase.split(" "), new CalendarDate(), 0);
	}

	/**
	 * Year plus day of year pins the date even when adding days crosses a month or year end, and
	 * it leaves the time of day out of the comparison.
	 */
	private static void assertDaysFromToday(int days, String phrase) {
		Calendar expected = Calendar.getInstance();
		expected.add(Calendar.DAY_OF_MONTH, days);
		CalendarDate date = parse(phrase);
		assertTrue(phrase, date.hasDate);
		assertEquals(phrase, expected.get(Calendar.YEAR), date.getDate().get(Calendar.YEAR));
		assertEquals(phrase, expected.get(Calendar.DAY_OF_YEAR), date.getDate().get(Calendar.DAY_OF_YEAR));
	}

	@Test
	public void relativeDays() {
		assertDaysFromToday(0, "che tempo fa oggi");
		assertDaysFromToday(1, "domani");
		assertDaysFromToday(2, "dopo domani");
		assertDaysFromToday(2, "parto dopodomani");
		// The count can be digits, as here, or a word, as in "tre" on the next line.
		assertDaysFromToday(5, "tra 5 giorni");
		assertDaysFromToday(3, "fra tre giorni");
		String[] days = {"domenica", "lunedì", "martedì", "mercoledì", "giovedì", "venerdì", "sabato"};
		// DAY_OF_WEEK gives Sunday as 1, so subtracting 1 indexes the array from "domenica". For
		// example, Wednesday is 4, which gives index 3, "mercoledì".
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		// Today's own weekday name is expected to mean today, not a week from now.
		assertDaysFromToday(0, "arrivo " + days[today]);
		assertDaysFromToday(1, "ci vediamo " + days[(today + 1) % 7]);
		assertDaysFromToday(6, "ci vediamo " + days[(today + 6) % 7]);
	}

	@Test
	public void absoluteDays() {
		// The text from testDay is expected to begin with day, zero-based month and year: "3
		// maggio 2015" gives "3 4 2015 ".
		assertEquals("3 4 2015 ", DateParserTest.testDay("il 3 maggio 2015".split(" "), Locale.ITALIAN).substring(0, 9));
		CalendarDate date = parse("ventuno giugno");
		assertEquals(21, date.getDate().get(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.JUNE, date.getDate().get(Calendar.MONTH));
		// When the phrase has no year, the current year is expected.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), date.getDate().get(Calendar.YEAR));
		assertFalse(parse("che tempo fa").hasDate);
	}

	@Test
	public void onlyItalian() {
		// The factory here answers Locale.ITALIAN, while SimpleTime in the timing test answers
		// only Locale.ITALY.
		assertNull(DateParserFactory.getDateParser(Locale.ENGLISH));
	}
}
