/*
 * Runs the Android platform recognizer for Italian free-form speech and passes its events to the
 * listener. startListening creates a fresh platform recognizer and stopListening destroys it, and
 * isListening turns repeat calls into no-ops. A non-empty partial result that no newer partial
 * follows within 800 ms is delivered through onResults as the final result, which ends the session
 * before the platform's own results arrive.
 */
package it.jellyfish.naturalinteraction.listening;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

public class GoogleSpeechRecognizer extends SpeechRecognizer implements android.speech.RecognitionListener {

    private android.speech.SpeechRecognizer speechRecognizer;
    private Intent listenIntent;

    protected volatile boolean isListening = false;
    /**
     * Set to true when listening starts and at end of speech, and onError forwards errors only
     * while it is true.
     */
    private volatile boolean isEndOfSpeech = false;
    /**
     * Set by stopListening and cleared by startListening. While it is set, onError ignores errors.
     */
    private volatile boolean manualStop = false;

    private volatile int counter = 0;

    /**
     * Holds the latest non-empty partial result and is reset to null on each start. checker
     * delivers it as the final result.
     */
    private Bundle lastWords;

    public GoogleSpeechRecognizer(Context context, RecognitionListener listener, ErrorHandler handler) {
        super(context, listener, handler);
    }

    @Override
    public void startListening() {
        if (isListening)
            return;
        speechRecognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(context);
        speechRecognizer.setRecognitionListener(this);
        listenIntent = new Intent(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        listenIntent.putExtra("calling_package", this.getClass().getPackage().getName());
        listenIntent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        listenIntent.putExtra("android.speech.extra.PARTIAL_RESULTS", true);
        listenIntent.putExtra("android.speech.extra.MAX_RESULTS", 1);
        listenIntent.putExtra("android.speech.extra.LANGUAGE", "it-it");

        try {
            speechRecognizer.startListening(listenIntent);
        } catch (Exception r) {
            handler.noSpeechRecognizer();
        } finally {
            // Runs whether or not the start call threw, so the session counts as listening and
            // stopListening can still tear down the recognizer.
            isListening = true;
            manualStop = false;
        }

        isEndOfSpeech = true;
        lastWords = null;
        osHandler.removeCallbacks(checker);
    }

    @Override
    public boolean isListening() {
        return isListening;
    }

    @Override
    public void stopListening() {
        if (!isListening)
            return;
        manualStop = true;
        // Drops any pending delayed delivery, so a stopped session never delivers a late partial
        // as a final result.
        osHandler.removeCallbacksAndMessages(null);
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
            speechRecognizer.cancel();
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
        isListening = false;
    }

    @Override
    public void onReadyForSpeech(Bundle params) {

    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
        Log.d("RMS", ""+rmsdB);
        listener.onRmsChanged(rmsdB);
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        isEndOfSpeech = true;
        listener.onEndOfSpeech();
    }

    @Override
    public void onError(int error) {

        if (isEndOfSpeech && !manualStop) {
            stopListening();
            listener.onError(error);
        }
    }

    @Override
    public void onResults(Bundle results) {
        // Stopping first cancels the pending partial delivery, so the listener does not receive
        // the results twice.
        stopListening();
        listener.onResults(results);
    }

    @Override
    public void onPartialResults(final Bundle partialResults) {
        ArrayList<String> suggestedWords;
        suggestedWords = partialResults
                .getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);

        String data = "";
        if ((suggestedWords != null) && (!suggestedWords.isEmpty())) {
            data = suggestedWords.get(0);
        }
        Log.d("Parziali", data);
        counter++;
        // Every new partial, even an empty one, cancels the previous pending delivery. An empty
        // one posts no new delivery and leaves lastWords unchanged.
        osHandler.removeCallbacksAndMessages(null);
        if (!data.isEmpty()) {
            lastWords = partialResults;
            listener.onPartialResults(partialResults);
            // For example, partial 3 posts with c=3. If partial 4 arrives 500 ms later, it cancels
            // that post, and only the post for 4 can fire after 800 ms of silence.
            final int c = counter;
            // deliver the last partial result if no newer one arrives within the delay
            osHandler.postDelayed(new Runnable() {
                public void run() {
                    Log.d("Parziali", "confronto: " + c + " " + counter);
                    if (c == counter) {
                        checker.run();                        
                    }
                };
            }, 800);

        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    private Runnable checker = new Runnable() {
        public void run() {
            Log.d("CHECKER", "ok, potrei mandare?");
            if (lastWords != null) {
                // Stopping before delivering cancels pending posts and sets manualStop, so later
                // errors are ignored.
                stopListening();
                listener.onResults(lastWords);
            }
        }
    };

    /**
     * Bound to the Looper of the thread that constructs this object, which must therefore have
     * one. All delayed deliveries run on that thread.
     */
    private Handler osHandler = new Handler();

}
