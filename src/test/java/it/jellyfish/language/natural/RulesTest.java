/*
 * Checks Rules patterns: "|" alternatives, "?" optional words, "*" wildcards and "{0}" slots whose
 * words become the attributes. It also checks that Verify records the index of the rule that
 * matched.
 */
package it.jellyfish.language.natural;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest {

	private static String[] w(String phrase) {
		return phrase.split(" ");
	}

	@Test
	public void firstMatchingRuleAndItsAttributes() {
		// the rules of the soccer news action
		Rules rules = new Rules(new String[] {"* notizi|notiz su|sul|di|del {0}", "* notizi|notiz riguardo a|al {0}", "* notizi|notiz {0}"});
		// Rules are tried in order. Rule 2 could also take this phrase, with {0} as "sul milan",
		// but rule 0 comes first and keeps only "milan".
		assertTrue(rules.Verify(w("dammi le notizie sul milan")));
		assertEquals(0, rules.getRuleId());
		assertArrayEquals(new String[] {"milan"}, rules.getAttributes());
		assertTrue(rules.Verify(w("notizie riguardo al real madrid")));
		assertEquals(1, rules.getRuleId());
		// A slot covering several words returns them joined by one space.
		assertArrayEquals(new String[] {"real madrid"}, rules.getAttributes());
		assertTrue(rules.Verify(w("notizie juventus")));
		assertEquals(2, rules.getRuleId());
	}

	@Test
	public void optionalWordsAndLeftovers() {
		Rules rules = new Rules(new String[] {"* posta|scrivi|fai|digita un? nuovo? tweet", "* buon natale *"});
		assertTrue(rules.Verify(w("scrivi un tweet")));
		// The leading "*" takes "jarvis", and both "?" words are present here, while in the phrase
		// above "nuovo" is absent.
		assertTrue(rules.Verify(w("jarvis posta un nuovo tweet")));
		// Both wildcards take words: "ti auguro" before and "a te" after.
		assertTrue(rules.Verify(w("ti auguro buon natale a te")));
		assertEquals(1, rules.getRuleId());
		// every word must be used, and plain words match exactly
		assertFalse(rules.Verify(w("scrivi un tweet lungo")));
		assertFalse(rules.Verify(w("ti auguro buone feste")));
	}

	@Test(expected = IndexOutOfBoundsException.class)
	public void noAttributesAfterAFailure() {
		Rules rules = new Rules(new String[] {"apri|avvia {0}"});
		assertFalse(rules.Verify(w("chiudi whatsapp")));
		assertEquals(-1, rules.getRuleId());
		// After a failed Verify, getRuleId is -1 and getAttributes throws, so callers must check
		// Verify's result before reading attributes.
		rules.getAttributes();
	}
}
