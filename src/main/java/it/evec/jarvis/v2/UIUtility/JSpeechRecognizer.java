/*
 * Wraps an Android SpeechRecognizer set up for one free-form Italian result, and tracks whether a
 * listening session is open so that redundant start and cancel calls do nothing. The owner passes
 * its RecognitionListener to the constructor. That listener's callbacks must then call
 * onEndOfSpeech, onError or onResults, because this class never sees the recognizer's events and
 * those calls are what clear the flag. If a start throws, the flag stays false and an explanatory
 * dialog is built on Scout's context.
 */
package it.evec.jarvis.v2.UIUtility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import it.evec.jarvis.v2.Scout;

public class JSpeechRecognizer {

	private SpeechRecognizer speechRecognizer;
	private Intent listenIntent;
	/**
	 * Volatile because the onEndOfSpeech, onError and onResults setters write it without taking
	 * the lock that guards cancel, startListening and isListening.
	 */
	private volatile boolean isListening = false;

	public JSpeechRecognizer(Context context, RecognitionListener listener) {		
		speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
		speechRecognizer.setRecognitionListener(listener);		
		listenIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// The calling package reported to the recognizer is this class's own package name.
		listenIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getClass().getPackage().getName());
		listenIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		listenIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
		listenIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "it");
		// The recognizer is asked to listen for at least 2000 ms and to treat 1000 ms of silence
		// as complete or possibly complete input.
		listenIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 2000);
		listenIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 1000);
		listenIntent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 1000);
	}

	/** Stop the recongizer and does not retrive the results
	 */
	public synchronized void cancel(){
		if(isListening){
			// Stopping and then cancelling ends the session without delivering results; when
			// nothing is listening, the call is a no-op.
			speechRecognizer.stopListening();
			speechRecognizer.cancel();
			isListening = false;
		}
	}

	/** Destroy the recognizer
	 */
	public void destroy() {
		// The listening flag is left as it is here.
		speechRecognizer.destroy();
	}

	public synchronized boolean isListening() {
		return isListening;
	}

	/** Start listening; shows an error popup if the recognizer cannot start
	 */
	public synchronized void startListening() {
		if((!isListening)){
			try{
				// The flag is set only after startListening returns, so a throw leaves it false
				// and a later call can try again.
				speechRecognizer.startListening(listenIntent);
				isListening = true;
			} catch (Exception e){
				e.printStackTrace();
                generateErrorPopup();
			}
		}
	}


	public void onEndOfSpeech() {
		// Called by the owner's listener so that the next startListening is not skipped.
		isListening = false;
	}


	public void onError() {
		isListening = false;
	}


	public void onResults() {
		isListening = false;
	}

    /**
     * Generate a popup to warn user that he should set Google Search as its
     * speech recognizer
     */
    private void generateErrorPopup() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(Scout.getContext());
		alt_bld.setTitle("Errore");
		alt_bld.setMessage("Verifica di aver selezionato Ricerca di Google in Impostazioni del telefono -> Lingua e inserimento -> Riconoscimento vocale");
		alt_bld.setCancelable(false);
		alt_bld.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {		
				dialog.cancel();
			}
		});
		alt_bld.show();
	}
}
