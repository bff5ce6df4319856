/*
 * Matches one word against alternatives separated by "|". Any command word that begins with an
 * alternative is accepted, so "accend|spegn" accepts "accendi".
 */
package it.jellyfish.language.natural.tokens;

import it.jellyfish.language.natural.ParsingError;

public class OrToken extends Token {
    private String original;
    private String[] words;

    public OrToken(final String words) {
        original = words;
        this.words = words.split("\\|");
    }

    @Override
    public int check(final String[] cmd, final int start)
            throws ParsingError {
        final String tmp = cmd[start];

        for (int i = 0; i < words.length; i++) {
            if (tmp.startsWith(words[i]) || tmp.compareTo(words[i]) == 0) {
                return start + 1;
            }
        }

        // This error lets an enclosing star or attribute token skip the word.
        throw new ParsingError("Token not found: " + original);
    }

}
