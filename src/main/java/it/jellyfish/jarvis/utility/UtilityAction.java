/*
 * Holds no members; its private constructor only stops instances.
 */
package it.jellyfish.jarvis.utility;

public final class UtilityAction {
	
	private UtilityAction(){}

}
