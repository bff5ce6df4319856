/*
 * Checks the Italian ListParser, which maps a phrase to a zero-based position in a list of a given
 * size, or to the closest name in a list, with -1 when nothing fits.
 */
package it.jellyfish.parser.lister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

public class ListParserTest {

	private final ListParser parser = ListParserFactory.get(Locale.ITALIAN);

	private int choose(String phrase, int max) {
		return parser.getChoosedFromList(phrase.split(" "), max);
	}

	@Test
	public void positions() {
		assertEquals(0, choose("il primo", 20));
		assertEquals(5, choose("la sesta", 20));
		// Roman numerals count as well: "iv" is 4, which gives position 3.
		assertEquals(3, choose("iv", 20));
		// "penultimo" and "ultimo" are relative to the size: with 20 items they give 18 and 19.
		assertEquals(18, choose("il penultimo", 20));
		assertEquals(19, choose("ultimo", 20));
		assertEquals(11, choose("il 12", 20));
		assertEquals(8, choose("la nona", 20));
		assertEquals(2, choose("non so la terza", 20));
		// past the end of the list
		assertEquals(-1, choose("la sesta", 5));
		// "il 12" gives position 11, which is past 5 items, so -1 is expected.
		assertEquals(-1, choose("il 12", 5));
		assertEquals(-1, choose("boh", 20));
	}

	@Test
	public void fuzzyNames() {
		// "rossi" is expected to match "mario rosi" despite the missing letter, which gives index
		// 1. The array and List overloads are both tried.
		assertEquals(1, parser.getChoosedFromList("mario rossi".split(" "), new String[] {"giuseppe verdi", "mario rosi"}));
		assertEquals(-1, parser.getChoosedFromList("telefona a qualcuno".split(" "), Arrays.asList("giuseppe verdi", "mario rosi")));
	}

	@Test
	public void onlyItalian() {
		assertNull(ListParserFactory.get(Locale.FRENCH));
	}
}
