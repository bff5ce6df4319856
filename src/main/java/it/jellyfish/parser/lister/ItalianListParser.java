/*
 * Supplies the Italian ordinal stems that ListParser matches by prefix: positions 1 to 10, plus
 * the two top int values as next-to-last and last; other positions give null.
 */
package it.jellyfish.parser.lister;

public class ItalianListParser extends ListParser {

	@Override
	protected String getPositionName(final int position) {
		return position == 1 ? "prim" : position == 2 ? "second" : position == 3 ? "terz" : position == 4 ? "quart" : position == 5 ? "quint" : position == 6 ? "sest" : position == 7 ? "sett" : position == 8 ? "ottav" : position == 9 ? "non" : position == 10 ? "decim" : position == Integer.MAX_VALUE - 1 ? "penultim" : position == Integer.MAX_VALUE ? "ultim" : null;
	}

}
