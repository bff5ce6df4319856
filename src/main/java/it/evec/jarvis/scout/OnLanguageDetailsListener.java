/*
 * Callback contract for receiving a LanguageDetailsChecker once its details are available.
 */
package it.evec.jarvis.scout;

public interface OnLanguageDetailsListener {

	void onLanguageDetailsReceived(LanguageDetailsChecker details);

}
