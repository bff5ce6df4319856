// Stand-in for pocketsphinx-android's SpeechRecognizer (not served by any registry). With no
// native decoder it hears nothing: listening starts and stops, and no listener is ever called.
package edu.cmu.pocketsphinx;

import java.io.File;

public class SpeechRecognizer {

    SpeechRecognizer() {
    }

    public void addListener(RecognitionListener listener) {
    }

    public void addKeyphraseSearch(String name, String keyphrase) {
    }

    public void addAllphoneSearch(String name, File phoneticModel) {
    }

    public void startListening(String searchName) {
    }

    public void stop() {
    }

    public void cancel() {
    }

    public void shutdown() {
    }
}
