/*
 * Captures the command words that fill one numbered attribute, writing their space-joined text
 * into an array shared with the caller so the value can be read after the check.
 */
package it.jellyfish.language.natural.tokens;

import it.jellyfish.language.natural.ParsingError;

public class AttributeToken extends Token {
    private final String[] attr_value;
    private final int attr_index;
    private Token next;

    public AttributeToken(final String[] attr_value, final int attr_index,
            final Token next) {
        this.attr_value = attr_value;
        this.attr_index = attr_index;
        this.next = next;
    }

    @Override
    public int check(final String[] cmd, final int start)
            throws ParsingError {
        final StringBuffer attr = new StringBuffer();
        boolean empty = true;
        int index = start;

        // Each word the following token rejects is added to the value and skipped. For example,
        // with cmd [accendi, luce, cucina, ora], start 1 and a following word "ora", the value
        // becomes "luce cucina" and index reaches 4. The method then returns 3, so that token
        // matches "ora" again.
        if (next != null) {
            while (true) {
                try {
                    index = next.check(cmd, index);
                }
                catch (final ParsingError e) {
                    if (empty) {
                        attr.append(cmd[index]);
                        empty = false;
                    }
                    else {
                        attr.append(" ");
                        attr.append(cmd[index]);
                    }

                    index++;
                    continue;
                }
                catch (final ArrayIndexOutOfBoundsException e) {
                    // Nothing to do here, stop the cycle
                }

                break;
            }
        }
        else {
            // Without a following token, the attribute takes every remaining word and consumes the
            // whole input.
            for (int i = start; i < cmd.length; i++) {
                attr.append(cmd[i]);

                if (i < (cmd.length - 1)) {
                    attr.append(" ");
                }
            }
            attr_value[attr_index] = attr.toString();
            return cmd.length;
        }

        attr_value[attr_index] = attr.toString();
        // If the input ran out first, index is cmd.length and this returns cmd.length - 1.
        return index - 1;
    }

}
