package it.jellyfish.jarvis.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {
	/**
	 * Joins s[offset..] with delimiter, stopping at the first null entry; returns null when offset
	 * is not below s.length.
	 */
	public static String join(String[] s, String delimiter, int offset) {
		if (offset < s.length) {
			String ret = "";
			for (int i = offset; i < s.length; i++) {
				if(s[i] == null) {
					return ret.isEmpty() ? ret : ret.substring(0,ret.length()-delimiter.length());
				}
				ret += s[i] + delimiter;
			}
			return ret.substring(0,ret.length()-delimiter.length());
		}
		else return null;
	}

	/**
	 * The text for a query string: whitespace runs collapse to one space first, so "Rai   1" is sent
	 * as "Rai+1", and other special or non-ASCII characters are percent-encoded.
	 */
	public static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s.replaceAll("\\s+", " "), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// The fallback leaves other special characters unencoded.
			return s.replaceAll("\\s+", "\\+");
		}
	}
}
