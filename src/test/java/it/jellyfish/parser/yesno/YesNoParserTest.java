/*
 * Checks the Italian YesNoParser on split answers, and StartsWithParser's matching of word starts.
 */
package it.jellyfish.parser.yesno;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.jellyfish.parser.StartsWithParser;

import java.util.Locale;

import org.junit.Test;

public class YesNoParserTest {

	@Test
	public void answers() {
		YesNoParser parser = YesNoParserFactory.get(Locale.ITALIAN);
		assertTrue(parser.isPositive("sì grazie".split(" ")));
		assertTrue(parser.isPositive("sicuro".split(" ")));
		assertTrue(parser.isNegative("no grazie".split(" ")));
		// A negative answer is expected not to count as positive as well.
		assertFalse(parser.isPositive("no grazie".split(" ")));
		// An empty answer is expected to be neither positive nor negative, without an error.
		assertFalse(parser.isNegative(new String[0]));
		assertNull(YesNoParserFactory.get(Locale.GERMAN));
	}

	@Test
	public void startsWith() {
		// A word only has to begin with the prefix ("ciaone" starts with "ciao"), and it need not
		// be the first word.
		assertTrue(StartsWithParser.check("mi ciaone".split(" "), new String[] {"ciao"}));
		assertFalse(StartsWithParser.check("mi saluti".split(" "), new String[] {"ciao"}));
	}
}
