/*
 * Turns a tokenized command into a zero-based choice from a list, or -1 if there is no choice.
 * Each token, in order, is tested against ordinal stems from the subclass, the digits 1 to 10,
 * Roman numerals, the next-to-last and last sentinels, and then any other whole number. The first
 * token that matches decides the result. Only if no token matches do the list overloads join the
 * tokens and pick the first candidate string within edit distance 4.
 */
package it.jellyfish.parser.lister;

import it.jellyfish.jarvis.utility.StringUtility;

import java.util.List;

public abstract class ListParser {

	public int getChoosedFromList(final String[] cmd, final int max) {
		int ris = this.getChoosedFromListWrapped(cmd, max);
		// A result past the list becomes -1: for example, "7" with max 5 gives 6, which is not
		// less than 5, so the result is -1.
		if (ris >= max) {
			ris = -1;
		}
		return ris;
	}

	private int getChoosedFromListWrapped(final String[] cmd, final int max) {
		// Starts at 5 because the sixth-position branch returns index unchanged.
		int index = 5;
		for (int pos = 0; pos < cmd.length; pos++) {
			final String tmp = cmd[pos].toLowerCase();
			// Tokens are lowercased, and a stem is matched as a prefix, so "primo" and "prima"
			// both give 0. Digits and Roman numerals must match the whole token.
			if (tmp.startsWith(this.getPositionName(1)) || tmp.compareTo("1") == 0 || tmp.compareTo("i") == 0) {
				index = 0;
				return index;
			}
			if (tmp.startsWith(this.getPositionName(2)) || tmp.compareTo("2") == 0 || tmp.compareTo("ii") == 0) {
				index = 1;
				return index;
			}
			if (tmp.startsWith(this.getPositionName(3)) || tmp.compareTo("3") == 0 || tmp.compareTo("iii") == 0) {
				index = 2;
				return index;
			}
			if (tmp.startsWith(this.getPositionName(4)) || tmp.compareTo("4") == 0 || tmp.compareTo("iv") == 0) {
				index = 3;
				return index;
			}
			if (tmp.startsWith(this.getPositionName(5)) || tmp.compareTo("5") == 0 || tmp.compareTo("v") == 0) {
				index = 4;
				return index;
			}
			if (tmp.startsWith(this.getPositionName(6)) || tmp.compareTo("6") == 0 || tmp.compareTo("vi") == 0) {
				// index is still 5
				return index;
			}
			if (tmp.startsWith(this.getPositionName(7)) || tmp.compareTo("7") == 0 || tmp.compareTo("vii") == 0) {
				index = 6;
				return index;
			}
			if (tmp.startsWith(this.getPositionName(8)) || tmp.compareTo("8") == 0 || tmp.compareTo("viii") == 0) {
				index = 7;
				return index;
			}
			// The stem alone is not the ninth: in Italian "non" is the negation.
			if ((tmp.startsWith(this.getPositionName(9)) && tmp.compareTo(this.getPositionName(9)) != 0) || tmp.compareTo("9") == 0 || tmp.compareTo("ix") == 0) {
				index = 8;
				return index;
			}
			if (tmp.startsWith(this.getPositionName(10)) || tmp.compareTo("10") == 0 || tmp.compareTo("x") == 0) {
				index = 9;
				return index;
			}
			// The sentinels count from the end of the list: with max 5, "penultimo" gives 3 and
			// "ultimo" gives 4.
			if (tmp.startsWith(this.getPositionName(Integer.MAX_VALUE - 1))) {
				index = max - 2;
				return index;
			}

			if (tmp.startsWith(this.getPositionName(Integer.MAX_VALUE))) {
				index = max - 1;
				return index;
			}
			// Only numbers outside 1 to 10 get here. A number n is taken as index n - 1 when n <=
			// max; otherwise the next token is tried.
			try {
				final int number = Integer.parseInt(tmp);
				if (number <= max) {
					return number - 1;
				}
			} catch (NumberFormatException nfe) {
				// No number, i can continue...
			}
		}
		// Every token was tried and none matched.
		index = -1;
		return index;
	}

	protected abstract String getPositionName(final int position);

	public int getChoosedFromList(final String[] cmd, final String[] toMatch) {
		// The ordinal or number lookup comes first, with the list size as max. Fuzzy matching runs
		// only when that lookup yields -1.
		int i = this.getChoosedFromList(cmd, toMatch.length);
		if (i == -1) {
			final String all = StringUtility.merge(cmd);
			for (int k = 0; k < toMatch.length; ++k) {
				// The first candidate within the threshold wins, even if a later candidate is
				// closer. The joined text keeps its original case, so the comparison is
				// case-sensitive.
				if (ListParser.fuzzyStringMatch(all, toMatch[k])) {
					i = k;
					break;
				}
				// Reset on each miss so that the loop ends with -1 when no candidate matches.
				i = -1;
			}
		}
		return i;
	}

	/**
	 * Same logic as the array overload, over a List.
	 */
	public int getChoosedFromList(final String[] cmd, final List<String> toMatch) {
		int i = this.getChoosedFromList(cmd, toMatch.size());
		if (i == -1) {
			final String all = StringUtility.merge(cmd);
			for (int k = 0; k < toMatch.size(); ++k) {
				if (ListParser.fuzzyStringMatch(all, toMatch.get(k))) {
					i = k;
					break;
				}
				i = -1;
			}
		}
		return i;
	}

	/**
	 * This method match two strings.
	 *
	 * @param str1
	 *            The first string to compare.
	 * @param str2
	 *            The second string to compare.
	 * @return Whether the edit distance between the two strings is at most 4.
	 */
	private static boolean fuzzyStringMatch(final String str1, final String str2) {
		// Levenshtein table: distance[i][j] is the number of edits that turn the first i chars of
		// str1 into the first j chars of str2.
		final int[][] distance = new int[str1.length() + 1][str2.length() + 1];

		for (int i = 0; i <= str1.length(); i++) {
			// Turning a prefix into an empty string takes one deletion per char, and the reverse
			// takes one insertion per char.
			distance[i][0] = i;
		}
		for (int j = 1; j <= str2.length(); j++) {
			distance[0][j] = j;
		}

		for (int i = 1; i <= str1.length(); i++) {
			for (int j = 1; j <= str2.length(); j++) {
				// Takes the cheapest of a deletion, an insertion, or a substitution (free on equal
				// chars). For example, "casa" against "cosa" ends at 1.
				distance[i][j] = ListParser.minimum(distance[i - 1][j] + 1, distance[i][j - 1] + 1, distance[i - 1][j - 1] + (str1.charAt(i - 1) == str2.charAt(j - 1) ? 0 : 1));
			}
		}

		// Any two strings of length 4 or less match, for example "" and "cane", which are 4 apart.
		return distance[str1.length()][str2.length()] <= 4;
	}

	/**
	 * Get minimum of three values
	 */
	private static int minimum(final int a, final int b, final int c) {
		return Math.min(Math.min(a, b), c);
	}

}
