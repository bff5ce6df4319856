package it.jellyfish.language.natural.tokens;

import it.jellyfish.language.natural.ParsingError;

/**
 * check returns the cursor after the match. It throws ParsingError on a mismatch so star and
 * attribute tokens can skip a word, and ArrayIndexOutOfBoundsException marks the end of the input.
 */
public abstract class Token {
    public static final boolean DEBUG = false;

    public Token() {
    }

    /**
     * Starting from the specified position try to match the current token
     * 
     * @param cmd
     *            array of strings to match
     * @param start
     *            starting position into the array to start the match
     * @return new cursor position
     * @throws ParsingError
     *             if an error is detected
     * 
     * @throws ArrayIndexOutOfBoundsException
     *             if the parsing phase complete the input
     */
    public abstract int check(String[] cmd, int start)
            throws ParsingError;
}
