package it.jellyfish.language.natural;

import it.jellyfish.language.natural.tokens.AttributeToken;
import it.jellyfish.language.natural.tokens.OrToken;
import it.jellyfish.language.natural.tokens.QuestionToken;
import it.jellyfish.language.natural.tokens.StarToken;
import it.jellyfish.language.natural.tokens.Token;
import it.jellyfish.language.natural.tokens.WordToken;

import java.util.ArrayList;

/**
 * The rule is composed for a set of tokens which must be checked or ignored.
 * Step by step are navigated and try to check the word with the query.
 * 
 */
public class Rule {
    /**
     * One slot per {n} placeholder. The array is shared with the AttributeTokens and refilled by
     * each Verify.
     */
    private final String[] attributes;
    private ArrayList<Token> tokens;

    /**
     * Parse the already sanitized rule and create
     * the graph
     * 
     * @param rule sentence rule to parse
     */
    public Rule(final String rule) {
        // Highest placeholder index, or -1 when there is none, which gives an empty array. "apri
        // {0} con {1}" gives length 2. Skipped indices leave null slots.
        int par_max = -1;
        final String[] parts = rule.split("\\s");

        for (final String p : parts) {
            if (p.startsWith("{") && p.endsWith("}")) {
                // A non-numeric {...} part throws NumberFormatException out of the constructor.
                final int k = Integer.parseInt(p
                        .substring(1, p.length() - 1));
                if (k > par_max) {
                    par_max = k;
                }
            }
        }

        attributes = new String[par_max + 1];

        tokens = new ArrayList<Token>();

        // Built right to left so star and attribute tokens can take the token that follows them in
        // the rule as their stop condition.
        for (int i = parts.length - 1; i >= 0; i--) {
            final String s = parts[i];

            // Test order matters: "x|y?" becomes the optional word "x|y", not a set of
            // alternatives.
            if (s.compareTo("*") == 0) {
                if (tokens.size() > 0) {
                    tokens.add(new StarToken(tokens.get(tokens.size() - 1)));
                }
                else {
                    tokens.add(new StarToken(null));
                }
            }
            else if (s.endsWith("?")) {
                tokens.add(new QuestionToken(s.substring(0, s.length() - 1)));
            }
            else if (s.contains("|")) {
                tokens.add(new OrToken(s));
            }
            else if (s.startsWith("{") && s.endsWith("}")) {
                final String t = s.substring(1, s.length() - 1);

                final int index = Integer.parseInt(t);

                // When no token follows, tokens.get throws and the attribute takes the rest of the
                // sentence.
                try {
                    tokens.add(new AttributeToken(
                            attributes,
                            index,
                            tokens.get(tokens.size() - 1)
                            ));
                } catch (final Exception e) {
                    tokens.add(new AttributeToken(attributes, index, null));
                }
            }
            else {
                tokens.add(new WordToken(s));
            }
        }

        // Reversed back to sentence order for Verify.
        final ArrayList<Token> ok = new ArrayList<Token>(tokens.size());

        for (int i = tokens.size() - 1; i >= 0; i--) {
            ok.add(tokens.get(i));
        }

        tokens = ok;
    }

    /**
     * Scan the phrase cmd to check if there is a match
     * 
     * @param cmd already sanitized sentence do parse
     * @return true if the rule works, false otherwise
     */
    public boolean Verify(final String[] cmd) {
        // Clean attribute vector
        for (int i = 0; i < attributes.length; i++) {
            attributes[i] = null;
        }

        int index = 0;

        // Tokens run in order, each starting at the cursor returned by the previous one.
        for (final Token t : tokens) {
            try {
                index = t.check(cmd, index);
            } catch (ParsingError | ArrayIndexOutOfBoundsException e) {
                return false;
            }
        }

        // Matches only if every word was consumed. Unmatched trailing words fail the rule.
        if (index >= cmd.length) {
            return true;
        }

        return false;
    }

    /**
     * Return the list of the attributes
     * 
     * @return attribute list
     */
    public String[] getAttributes() {
        return attributes;
    }
}
