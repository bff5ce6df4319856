package it.jellyfish.jarvis.core.plugin;

import android.os.Bundle;

/**
 * Binder of a plug-in action: the BaseAction service returns it from onBind.
 */
interface Action {
	void onInstall(int version);
	void onUpgrade(int old_version, int new_version);
	boolean confirmVerification(in String[] cmd);
	String getSpeakableName();
	String performAction();
	boolean hasQuestion();
	String getNextQuestion();
	int results(in String[] cmd);
	void abort();
	String info();
	String getTitle();
	int getIcon();
	String getHelpDescription();
	void receive(in Bundle data);
	Bundle retrieve(in Bundle data);
}
