/*
 * Returns a new ItalianDateParser, also kept in self, for any locale whose language is Italian,
 * and null for every other language.
 */
package it.jellyfish.parser.date;

import java.util.Locale;

public final class DateParserFactory {
    private DateParserFactory() {}

    private static DateParser self;

    public static DateParser getDateParser(Locale locale) {
        if (locale.getLanguage().equals(Locale.ITALIAN.getLanguage())) {
            self = new ItalianDateParser();
            return self;
        }
        return null;
    }

}
