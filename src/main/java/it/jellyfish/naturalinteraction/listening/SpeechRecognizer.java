/*
 * Base for speech recognizers. It stores the context, the listener that receives recognition
 * events and an ErrorHandler, and leaves starting, stopping and the listening state to subclasses.
 */
package it.jellyfish.naturalinteraction.listening;

import android.content.Context;

public abstract class SpeechRecognizer {

    public interface ErrorHandler {
        void noSpeechRecognizer();
    }

    protected RecognitionListener listener;
    protected Context context;
    protected ErrorHandler handler;

    public SpeechRecognizer(Context context, RecognitionListener listener, ErrorHandler handler) {
        this.context = context;
        this.listener = listener;
        this.handler = handler;
    }

    public abstract void startListening();
    public abstract void stopListening();
    public abstract boolean isListening();
}
