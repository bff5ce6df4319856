/*
 * Checks that NumberUtility turns Italian number words into ints, returning 0 for a word that is
 * no number, and that FixingWords replaces a registered misheard phrase inside a sentence.
 */
package it.evec.jarvis.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberUtilityTest {

	@Test
	public void decodesNumberWords() {
		assertEquals(342, NumberUtility.decodeNumber("trecentoquarantadue"));
		assertEquals(115, NumberUtility.decodeNumber("centoquindici"));
		assertEquals(28, NumberUtility.decodeNumber("ventotto"));
		assertEquals(0, NumberUtility.decodeNumber("niente"));
	}

	@Test
	public void fixesMisheardWords() {
		FixingWords.addWord("what's up", "whatsapp");
		assertEquals("apri whatsapp", FixingWords.fix("apri what's up"));
	}
}
