/*
 * Checks that the Italian NumberParser reads numbers written as words or digits. For other text it
 * is expected to give null rather than throw.
 */
package it.jellyfish.parser.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.junit.Test;

public class ItalianNumberParserTest {

	@Test
	public void convertsWordsAndDigits() {
		// This factory answers Locale.ITALY, and Locale.ENGLISH gives null.
		NumberParser parser = NumberParserFactory.getNumberParser(Locale.ITALY);
		assertEquals(Integer.valueOf(23), parser.convertStringToNumber("ventitre"));
		assertEquals(Integer.valueOf(322), parser.convertStringToNumber("trecentoventidue"));
		assertEquals(Integer.valueOf(138), parser.convertStringToNumber("centotrentotto"));
		assertEquals(Integer.valueOf(2015), parser.convertStringToNumber("duemilaquindici"));
		assertEquals(Integer.valueOf(12), parser.convertStringToNumber("12"));
		assertEquals(Integer.valueOf(11), parser.convertStringToNumber("undici"));
		assertEquals(Integer.valueOf(13), parser.convertStringToNumber("tredici"));
		// Unlike NumberConverter.converter, which throws for "ciao", a null result is expected
		// here.
		assertNull(parser.convertStringToNumber("ciao"));
	}

	@Test
	public void onlyItalian() {
		assertNull(NumberParserFactory.getNumberParser(Locale.ENGLISH));
	}
}
