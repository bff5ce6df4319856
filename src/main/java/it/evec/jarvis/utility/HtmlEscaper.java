package it.evec.jarvis.utility;

import org.jsoup.parser.Parser;

public class HtmlEscaper {

	/**
	 * Turns the HTML entities of the text (named, &#NNN; and &#xHH;) back into characters.
	 */
	public static String unescapeHTML(String html) {
		return Parser.unescapeEntities(html, false);
	}
}
