package it.jellyfish.jarvis.utils;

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
}
