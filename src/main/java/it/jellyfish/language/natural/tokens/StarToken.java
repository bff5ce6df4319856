/*
 * Skips any number of command words until the given next token matches. With no next token, it
 * consumes the whole input by returning cmd.length.
 */
package it.jellyfish.language.natural.tokens;

import it.jellyfish.language.natural.ParsingError;

public class StarToken extends Token {
    private Token next;

    public StarToken(final Token next) {
        this.next = next;
    }

    @Override
    public int check(final String[] cmd, final int start)
            throws ParsingError {
        if (next != null) {
            int index = start;

            while (true) {
                try {
                    index = next.check(cmd, index);
                }
                catch (final ParsingError e) {
                    index++;
                    continue;
                }
                catch (final ArrayIndexOutOfBoundsException e) {
                    // Nothing to do here, stop the cycle
                }

                break;
            }

            // Stepping back one leaves a one-word next token on its own word, so it is checked
            // again in sequence. If the input ran out, this is cmd.length - 1.
            return index - 1;
        }

        return cmd.length;
    }
}
