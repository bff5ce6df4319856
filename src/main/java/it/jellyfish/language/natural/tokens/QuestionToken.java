/*
 * Optional word: consumes one command word when it equals the stored word, otherwise returns start
 * unchanged without a parsing error.
 */
package it.jellyfish.language.natural.tokens;

import it.jellyfish.language.natural.ParsingError;

public class QuestionToken extends Token {
    private String word;

    public QuestionToken(final String word) {
        this.word = word;
    }

    @Override
    public int check(final String[] cmd, final int start)
            throws ParsingError {
        if (cmd[start].compareTo(word) == 0) {
            return start + 1;
        }
        return start;
    }

}
