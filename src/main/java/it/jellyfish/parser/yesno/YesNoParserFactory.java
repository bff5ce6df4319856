/*
 * Returns an ItalianYesNoParser for any locale whose language is Italian and null for every other
 * locale. It reuses one instance held in static fields until a call passes a different locale,
 * which empties that cache.
 */
package it.jellyfish.parser.yesno;

import java.util.Locale;

public final class YesNoParserFactory {

	private YesNoParserFactory() {}

	private static YesNoParser self = null;
	private static Locale old = Locale.getDefault();

	public static YesNoParser get(Locale locale) {
		YesNoParser ret = null;

		// Whole locales are compared, not languages, so moving from it_IT to it_CH builds a new
		// Italian parser.
		if (!old.equals(locale)) {
			self = null;
			old = locale;
		}

		if (locale.getLanguage().equals(Locale.ITALIAN.getLanguage())) {
			if (self == null)
				self = new ItalianYesNoParser();
			ret = self;
		}

		return ret;
	}


}
