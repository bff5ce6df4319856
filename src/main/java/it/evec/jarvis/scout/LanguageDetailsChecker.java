/*
 * Collects the language details a speech recognizer returns and passes them on. onReceive reads
 * the result extras of the broadcast, stores the two values in its fields and then calls the
 * listener with itself, so the listener reads them through the getters.
 */
package it.evec.jarvis.scout;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import java.util.List;

/**
 * Result receiver of the ordered broadcast sent with RecognizerIntent.getVoiceDetailsIntent: it
 * keeps the recognizer's preferred and supported languages and hands itself to the listener.
 */
public class LanguageDetailsChecker extends BroadcastReceiver {
	private final OnLanguageDetailsListener listener;
	private String languagePreference;
	private List<String> supportedLanguages;

	public LanguageDetailsChecker(OnLanguageDetailsListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Passing true makes the call return an empty Bundle instead of null when the broadcast
		// carries no extras.
		Bundle results = getResultExtras(true);
		if (getResultCode() == Activity.RESULT_OK) {
			languagePreference = results.getString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE);
			supportedLanguages = results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
		}
		// The listener is called even when the result code is not OK, so the getters may return
		// null.
		if (listener != null)
			listener.onLanguageDetailsReceived(this);
	}

	public String getLanguagePreference() {
		return languagePreference;
	}

	public List<String> getSupportedLanguages() {
		return supportedLanguages;
	}
}
