package it.jellyfish.language.natural;

/**
 * It is used to signal an error parsing phase
 * 
 */
public class ParsingError extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Helper constructor
	 * 
	 * @param msg
	 *            error description message
	 */
	public ParsingError(final String msg) {
		// Tokens throw this on a mismatch. Star and attribute tokens catch it to skip a word.
		super(msg);
	}
}
