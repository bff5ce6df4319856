package it.jellyfish.language.natural;

import java.util.ArrayList;

/**
 * This class is a simple wrapper which will contains
 * a list of rule and will execute the verify phase
 * 
 */
public class Rules {
    ArrayList<Rule> list;
    /**
     * Index of the last matching rule, or -1 when the last Verify failed.
     */
    int rule_id;

    /**
     * Default constructor. Prepare a zero size ArrayList
     */
    public Rules() {
        list = new ArrayList<Rule>();
    }

    /**
     * Parse a list of string which must refers to a specific definition to be
     * created
     * 
     * @param srules vector containing description phrase
     */
    public Rules(final String[] srules) {
        this();

        for (final String s : srules) {
            add(s);
        }
    }

    /**
     * Parse a specify phrase and add a new rule for this operation.
     * 
     * @param srule description phrase
     */
    public void add(final String srule) {
        list.add(new Rule(srule));
    }

    /**
     * Search for a valid match. If a sentence has at least one match this
     * function return true and store the positive rule. The rule identifier is
     * equal to the index of the ArrayList.
     * 
     * @param cmd the sanitized phrase to check
     * @return true if there is a match, false otherwise
     */
    public boolean Verify(final String[] cmd) {
        // Reset first so a failed Verify never leaves a stale id.
        rule_id = -1;
        // Rules are tried in insertion order, and the first match wins even when a later rule also
        // fits.
        for (int i = 0; i < list.size(); i++) {
            final Rule r = list.get(i);
            if (r.Verify(cmd)) {
                rule_id = i;
                return true;
            }
        }
        return false;
    }

    /**
     * Return the integer id of the last rule which passed the verify phase.
     * 
     * @return integer rule identifier, -1 otherwise
     */
    public int getRuleId() {
        return rule_id;
    }

    /**
     * Return the vector with all the attributes valued for the last positive
     * rule check.
     * Remember to call this function only if the last check was successful.
     * 
     * @return vector containing the value for all the attributes on the entry
     *         phrase. The values are not sanitized at this phase.
     */
    public String[] getAttributes() {
        // After a failed Verify rule_id is -1, so list.get throws IndexOutOfBoundsException. The
        // array returned belongs to the rule and is overwritten by its next Verify.
        return list.get(rule_id).getAttributes();
    }
}
