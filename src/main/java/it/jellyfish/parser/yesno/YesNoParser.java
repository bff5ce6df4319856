/*
 * Decides whether a tokenised reply counts as yes or no by checking its tokens against word lists
 * that subclasses supply. The two checks run independently, so one input can count as both.
 */
package it.jellyfish.parser.yesno;

public abstract class YesNoParser {

	public abstract String[] getPositiveWords();
	public abstract String[] getNegativeWords();

	public boolean isPositive(String[] cmd) {
		return matcher(cmd, getPositiveWords());
	}

	public boolean isNegative(String[] cmd) {
		return matcher(cmd, getNegativeWords());
	}

	private boolean matcher(String[] cmd, String[] words) {
		boolean val = false;
		outer:
			for (String vocal : cmd) {
				for (String instru : words) {
					// The match is case-sensitive and counts any token that begins with a listed
					// word, so "okay" matches "ok" and "nota" matches "no".
					if (vocal.startsWith(instru) || vocal.compareTo(instru) == 0) {
						val = true;
						break outer;
					}
				}
			}
		return val;
	}

}
