package it.jellyfish.jarvis.utility;

import it.jellyfish.jarvis.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringUtility {

	/**
	 * The words of a that are not among the words of b, in their order.
	 */
	public static String[] wordsDifference(String[] a, String[] b) {
		List<String> others = Arrays.asList(b);
		List<String> diff = new ArrayList<String>();
		for (String word : a) {
			if (!others.contains(word))
				diff.add(word);
		}
		return diff.toArray(new String[diff.size()]);
	}

	/**
	 * The words of a command joined by single spaces.
	 */
	public static String merge(String[] words) {
		return StringUtils.join(words, " ", 0);
	}

	/**
	 * The text with its first letter in upper case.
	 */
	public static String capitalizeFirstWord(String s) {
		if (s == null || s.isEmpty())
			return s;
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}
}
