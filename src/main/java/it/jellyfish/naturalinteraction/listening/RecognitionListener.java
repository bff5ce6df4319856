/*
 * Callbacks through which a recognizer passes results, partial results, errors, input level and
 * end of speech.
 */
package it.jellyfish.naturalinteraction.listening;

import android.os.Bundle;

public interface RecognitionListener {
    void onResults(Bundle results);
    void onPartialResults(Bundle partialResults);
    void onError(int error);
    void onRmsChanged(float rmsdB);
    void onEndOfSpeech();
}
