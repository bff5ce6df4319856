package it.evec.jarvis.phoneUtility.tools;

import it.evec.jarvis.utility.HtmlEscaper;

import org.json.JSONArray;
import org.json.JSONException;

public class Tools {

	/**
	 * The elements of a JSON array as strings; an element that is itself an array comes back as
	 * its JSON text, to be split again.
	 */
	public static String[] fromJSon(String json) throws JSONException {
		JSONArray array = new JSONArray(json);
		String[] ret = new String[array.length()];
		for (int i = 0; i < ret.length; i++)
			ret[i] = array.getString(i);
		return ret;
	}

	/**
	 * A news text from the server with its HTML entities turned back into characters.
	 */
	public static String unescapeHtml(String s) {
		return HtmlEscaper.unescapeHTML(s);
	}
}
