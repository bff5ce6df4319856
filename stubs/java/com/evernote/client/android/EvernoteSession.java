// Working replacement for the Evernote Android SDK's EvernoteSession (not served by any registry).
// No Evernote server is reachable, so the session is signed in to a local account from the start,
// with a fresh token, and its note-store client keeps the notes on this device (LocalNoteStore).
// logOut drops the token; the store then refuses the old one.
package com.evernote.client.android;

import android.content.Context;

import com.evernote.edam.notestore.NoteStore;

import java.io.File;
import java.util.UUID;

public class EvernoteSession {

    public enum EvernoteService {
        PRODUCTION
    }

    private static EvernoteSession instance;

    private final File notesFile;
    private volatile String authToken = "local:" + UUID.randomUUID();

    private EvernoteSession(Context context) {
        notesFile = new File(context.getApplicationContext().getFilesDir(), "evernote-notes.ser");
    }

    /** The first call makes the session; later calls get the same one, whatever they pass. */
    public static synchronized EvernoteSession getInstance(Context context, String consumerKey,
            String consumerSecret, EvernoteService service) {
        if (instance == null)
            instance = new EvernoteSession(context);
        return instance;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void logOut(Context context) throws InvalidAuthenticationException {
        if (authToken == null)
            throw new InvalidAuthenticationException("not logged in");
        authToken = null;
    }

    public ClientFactory getClientFactory() {
        return new ClientFactory();
    }

    public class ClientFactory {
        public NoteStoreClient createNoteStoreClient() {
            return new NoteStoreClient(new LocalNoteStore(EvernoteSession.this, notesFile));
        }
    }

    public static class NoteStoreClient {
        private final NoteStore.Client client;

        NoteStoreClient(NoteStore.Client client) {
            this.client = client;
        }

        public NoteStore.Client getClient() {
            return client;
        }
    }
}
