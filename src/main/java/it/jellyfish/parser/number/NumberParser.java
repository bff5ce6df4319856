/*
 * Base for locale-specific number parsers, which implement text-to-number conversion and
 * digit-string building. It also gives them character-stripping helpers and an int max. The strip
 * helpers remove leading or trailing runs of one char, and an optional cap limits how many are
 * removed.
 */
package it.jellyfish.parser.number;

public abstract class NumberParser {
	protected static String lstrip(final String string, final char toStrip) {
		int count = 0;
		// If every char equals toStrip, the result is an empty string.
		for (int i = 0; i < string.length() && string.charAt(i) == toStrip; i++) {
			count += 1;
		}
		return string.substring(count);
	}

	protected static String lstrip(final String string, final char toStrip, final int max) {
		int count = 0;
		// The cap stops early: lstrip("0005", '0', 2) gives "05".
		for (int i = 0; i < string.length() && string.charAt(i) == toStrip && i < max; i++) {
			count += 1;
		}
		return string.substring(count);
	}

	protected static String rstrip(final String string, final char toStrip) {
		int count = string.length();
		for (int i = string.length() - 1; i >= 0 && string.charAt(i) == toStrip; i--) {
			count -= 1;
		}
		return string.substring(0, count);
	}

	protected static String rstrip(final String string, final char toStrip, int max) {
		int count = string.length();
		// rstrip("1000", '0', 2) removes two zeros and gives "10".
		for (int i = string.length() - 1; i >= 0 && string.charAt(i) == toStrip && max > 0; i--) {
			max -= 1;
			count -= 1;
		}
		return string.substring(0, count);
	}

	protected static int max(final int a, final int b) {
		return (a >= b) ? a : b;
	}

	public abstract Integer convertStringToNumber(String text);

	protected abstract String getNumberString(String text);
}
