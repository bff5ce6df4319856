/*
 * Checks NumberConverter in both directions between Italian number words and values, and that
 * StringUtils.join stops at the first null element.
 */
package it.jellyfish.jarvis.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class NumberConverterTest {

	@Test
	public void wordsToNumbers() {
		assertEquals(Integer.valueOf(322), NumberConverter.converter("trecentoventidue"));
		assertEquals(Integer.valueOf(48), NumberConverter.converter("quarantotto"));
		assertEquals(Integer.valueOf(1200000), NumberConverter.converter("un milione duecentomila"));
		assertEquals(Integer.valueOf(11), NumberConverter.converter("undici"));
		assertEquals(Integer.valueOf(13), NumberConverter.converter("tredici"));
		assertEquals(Integer.valueOf(17), NumberConverter.converter("diciassette"));
	}

	@Test(expected = NumberFormatException.class)
	public void notANumber() {
		// Unlike the NumberParser of the number package, which gives null for "ciao", this
		// converter is expected to throw.
		NumberConverter.converter("ciao");
	}

	@Test
	public void numbersToWords() {
		assertEquals("quattro", NumberConverter.NumberToText(4.0));
		assertEquals("meno diciotto", NumberConverter.NumberToText(-18.0));
		// Output words are expected to run together without spaces, although input like "un
		// milione duecentomila" may contain them.
		assertEquals("unmilioneduecentotrentaquattromilacinquecentosessantasette", NumberConverter.NumberToText(1234567.0));
	}

	@Test
	public void joinStopsAtTheFirstNull() {
		// Joining from index 1 gives "b c": "a" is before the start, and "d" comes after the null.
		assertEquals("b c", StringUtils.join(new String[] {"a", "b", "c", null, "d"}, " ", 1));
		// A start index past the last element is expected to give null rather than an empty
		// string.
		assertNull(StringUtils.join(new String[] {"a"}, " ", 1));
	}
}
