/*
 * Declares one hook that takes a command's words and returns a boolean.
 */
package it.evec.jarvis.actions;

public interface MoreAction {
    boolean doMore(String cmd[]);
}
