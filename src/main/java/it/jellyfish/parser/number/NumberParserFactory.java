/*
 * Builds a new ItalianNumberParser on each call for Italian-language locales and keeps it in a
 * static field; other languages get null.
 */
package it.jellyfish.parser.number;

import java.util.Locale;

public final class NumberParserFactory {

	private static NumberParser self;

	private NumberParserFactory() {

	}

	public static NumberParser getNumberParser(final Locale locale) {
		NumberParser self = null;
		if (locale.getLanguage().equals(Locale.ITALIAN.getLanguage())) {
			self = NumberParserFactory.self = new ItalianNumberParser();
		}
		return self;
	}
}
