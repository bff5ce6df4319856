/*
 * Checks that Converter's date and hour-minute conversions undo each other, and that the Italian
 * SimpleTime finds weekday and relative-day words in a split phrase and counts the days from today
 * to a weekday.
 */
package it.jellyfish.jarvis.utility.timing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import it.jellyfish.jarvis.utility.timing.SimpleTime.WeekDay;
import it.jellyfish.jarvis.utility.timing.SimpleTime.When;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

public class TimingTest {

	@Test
	public void converterRoundTrips() {
		// months count from 0
		assertArrayEquals(new int[] {2015, 4, 3}, Converter.convert(Converter.convert(2015, 4, 3)));
		assertArrayEquals(new int[] {16, 45}, Converter.convertHM(Converter.convertHM(16, 45)));
	}

	@Test
	public void italianDays() {
		SimpleTime time = SimpleTime.get(Locale.ITALY);
		assertEquals(WeekDay.MON, time.hasWeekDay("ci vediamo lunedì".split(" ")));
		assertEquals(WeekDay.UNDEFINED, time.hasWeekDay("ci vediamo presto".split(" ")));
		assertEquals(When.DAYAFTERTOMORROW, time.hasStdDay("parto dopodomani".split(" ")));
		// Each WeekDay's position in values() is expected to equal its Calendar.DAY_OF_WEEK
		// number, where Sunday is 1 and Saturday 7.
		for (WeekDay day : new WeekDay[] {WeekDay.MON, WeekDay.WED, WeekDay.SUN}) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, time.dayFromNowToWeekDay(day, false));
			assertEquals(day, WeekDay.values()[c.get(Calendar.DAY_OF_WEEK)]);
		}
		// With the flag false, today's own weekday is 0 days away; with it true, the same weekday
		// is expected a week later, 7.
		assertEquals(0, time.dayFromNowToWeekDay(time.getNow(), false));
		assertEquals(7, time.dayFromNowToWeekDay(time.getNow(), true));
		// Locale.ITALIAN has a language but no country, and get is expected to give null for it,
		// unlike Locale.ITALY.
		assertNull(SimpleTime.get(Locale.ITALIAN));
	}
}
