/*
 * Requires an exact match of one command word. A mismatch raises ParsingError, and reading past
 * the end raises ArrayIndexOutOfBoundsException.
 */
package it.jellyfish.language.natural.tokens;

import it.jellyfish.language.natural.ParsingError;

public class WordToken extends Token {
    private String word;

    public WordToken(final String word) {
        this.word = word;
    }

    @Override
    public int check(final String[] cmd, final int start)
            throws ParsingError {
        if (cmd[start].compareTo(word) != 0) {
            throw new ParsingError("Word not found: " + word);
        }
        return start + 1;
    }

}
