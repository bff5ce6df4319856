/*
 * Hands out one shared ItalianListParser for Italian-language locales and null for others. The
 * cache is dropped whenever the locale differs from the one used in the previous call.
 */
package it.jellyfish.parser.lister;

import java.util.Locale;

public final class ListParserFactory {
	private static ListParser self;
	private static Locale old = Locale.getDefault();

	private ListParserFactory() {

	}

	public static ListParser get(final Locale locale) {
		ListParser parser = null;
		// Starts from the default locale, so only a change of locale clears the cached parser.
		if (!ListParserFactory.old.equals(locale)) {
			ListParserFactory.self = null;
			old = locale;
		}
		if (locale.getLanguage().equals(Locale.ITALIAN.getLanguage())) {
			if (ListParserFactory.self == null) {
				ListParserFactory.self = new ItalianListParser();
			}
			parser = ListParserFactory.self;
		}
		return parser;
	}

}
