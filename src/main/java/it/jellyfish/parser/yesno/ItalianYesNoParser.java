/*
 * Supplies the Italian word lists that YesNoParser matches against: several spellings of "sì" and
 * other agreeing words for yes, and two words for no.
 */
package it.jellyfish.parser.yesno;

public class ItalianYesNoParser extends YesNoParser {

	@Override
	public String[] getPositiveWords() {
		return new String[] {"ok", "si", "sì", "sí", "certo", "perfetto", "esatto", "vai", "bene"};
	}

	@Override
	public String[] getNegativeWords() {
		return new String[] {"no", "niente"};
	}

}
