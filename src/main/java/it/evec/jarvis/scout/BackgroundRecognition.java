/*
 * Keeps the platform speech recognizer listening in a loop for the word "jarvis". The constructor
 * builds a recognizer and a free-form, single-result request, and start begins listening. The
 * inner listener decides after each error or result whether to listen again. A result containing
 * the word launches Jarvis and leaves listening stopped. stop destroys the recognizer and start
 * rebuilds one, so the two may alternate freely.
 */
package it.evec.jarvis.scout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import it.evec.jarvis.StartJarvis;

import java.util.ArrayList;
import java.util.Locale;

public class BackgroundRecognition {
	private static final String TAG = "MyStt3Activity";
	private SpeechRecognizer sr;
	private Intent intent;
	private Context context;

	public BackgroundRecognition(Context context) {
		this.context = context;
		sr = SpeechRecognizer.createSpeechRecognizer(context);
		sr.setRecognitionListener(new listener());
		intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// Only the best hypothesis is requested, so a result list holds at most one string.
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,"it.evec.jarvis.scout");
	}

	public void start(){
		// stop nulls the recognizer after destroying it, so a fresh one with a new listener is
		// made here.
		if(sr == null){
			sr = SpeechRecognizer.createSpeechRecognizer(context);
			sr.setRecognitionListener(new listener());
		}
		sr.startListening(intent);
	}

	public void stop(){
		if(sr != null){
			sr.stopListening();
			sr.destroy();
			sr = null;
		}
	}
	
	class listener implements RecognitionListener {
		/**
		 * Counts busy and client errors; it is never reset by a successful result and only returns
		 * to zero when it reaches 100.
		 */
		private int counter = 0;

		public void onReadyForSpeech(Bundle params) {
			Log.d(TAG, "onReadyForSpeech");
		}

		public void onBeginningOfSpeech() {
			Log.d(TAG, "onBeginningOfSpeech");
		}

		public void onRmsChanged(float rmsdB) {
		}

		public void onBufferReceived(byte[] buffer) {
			Log.d(TAG, "onBufferReceived");
		}

		public void onEndOfSpeech() {
			Log.d(TAG, "onEndofSpeech");
		}

		public void onError(int error) {
			Log.d(TAG, "error " + error);
			// Busy and client errors are counted, and each one cancels and retries listening. Speech
			// timeout and no-match errors restart listening; any other error stops listening.
			if( error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY || error == SpeechRecognizer.ERROR_CLIENT){
				counter++;
				// On the hundredth counted error the counter resets and listening restarts without
				// first calling cancel.
				if(counter == 100){
					counter = 0;
					sr.startListening(intent);
				}else{
					sr.cancel();
					sr.startListening(intent);
				}
			}else if(error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT || error == SpeechRecognizer.ERROR_NO_MATCH){
				sr.startListening(intent);
			}else{
				sr.stopListening();
			}
		}

		public void onResults(Bundle results) {
			
			Log.d(TAG, "onResults " + results);
			ArrayList<String> data  = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
			// Lowercased with the Italian locale, so "Ciao JARVIS" becomes "ciao jarvis" and
			// passes the substring test below.
			String voice = data.get(0).toLowerCase(Locale.ITALIAN);
			System.out.println(data.get(0));
			if(voice.contains("jarvis")){
				StartJarvis.start(context);
			}else{ //riattivo la chiamata
				// Without the wake word listening is restarted; after a match it is not.
				sr.startListening(intent);
			}
			
		}

		public void onPartialResults(Bundle partialResults) {
			Log.d(TAG, "onPartialResults");
		}

		public void onEvent(int eventType, Bundle params) {
			Log.d(TAG, "onEvent " + eventType);
		}
	}
	
}
