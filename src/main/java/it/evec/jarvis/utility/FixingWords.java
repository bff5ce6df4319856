/*
 * Keeps a process-wide list of pattern and replacement pairs and applies them all, in insertion
 * order, to a command string.
 */
package it.evec.jarvis.utility;

import java.util.ArrayList;

/**
 * Classe utilizzata per riconoscere errori nel riconoscitore vocale
 */
public class FixingWords {
	
	private static final ArrayList<String> original = new ArrayList<String>();
	private static ArrayList<String> correct = new ArrayList<String>();
	
	private FixingWords() {}
	
	/**
	 * The two lists stay parallel, so index k of original pairs with index k of correct; duplicate
	 * pairs are kept.
	 */
	public static void addWord(String orig, String fix) {
		original.add(orig);
		correct.add(fix);
	}
	
	
	public static String fix(String cmd) {
		for(int k=0; k<original.size(); k++) {
			// replaceAll treats each stored pattern as a regular expression, and each pass sees
			// the previous pass's output, so with pairs a to b then b to c the input a becomes c.
			cmd = cmd.replaceAll(original.get(k), correct.get(k));
		}
		return cmd;
	}
}
