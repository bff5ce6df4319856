/*
 * Keeps one shared Evernote session for the app and converts between plain note content and the
 * ENML document that Evernote stores. createInstance must run before getInstance, which returns
 * null until then.
 */
package it.jellyfish.manager;

import android.app.Activity;

import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.InvalidAuthenticationException;

public class EvernoteAccountManager<T extends Activity> {

    /**
     * Replaced on every createInstance call, so it holds the activity that was passed last.
     */
    private static EvernoteAccountManager instance;

    private T ctx;
    private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY"; //$NON-NLS-1$
    private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET"; //$NON-NLS-1$
    private static final EvernoteSession.EvernoteService EVERNOTE_HOST = EvernoteSession.EvernoteService.PRODUCTION;

    protected static final String NOTE_OPEN_TAG = "<en-note>";
    protected static final String NOTE_CLOSE_TAG = "</en-note>";

    protected EvernoteSession evernoteSession;

    public static EvernoteAccountManager getInstance() {
        return EvernoteAccountManager.instance;
    }

    public static <T extends Activity> EvernoteAccountManager createInstance(T context) {
        EvernoteAccountManager.instance = new EvernoteAccountManager(context);
        return EvernoteAccountManager.instance;
    }

    private EvernoteAccountManager(T context) {
        ctx = context;
        evernoteSession = EvernoteSession.getInstance(ctx, CONSUMER_KEY, CONSUMER_SECRET, EVERNOTE_HOST);
    }

    public EvernoteSession getSession() {
        return evernoteSession;
    }

    public void logout() throws InvalidAuthenticationException {
        evernoteSession.logOut(ctx);
    }


    /**
     * The content is inserted without escaping, so it must already be valid ENML markup.
     */
    public static String getNoteBody(String noteContent) {
        String nBody = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"; //$NON-NLS-1$
        nBody += "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">"; //$NON-NLS-1$
        nBody += NOTE_OPEN_TAG + noteContent + NOTE_CLOSE_TAG;
        return nBody;
    }

    /**
     * Returns the text between the first opening tag and the first closing tag. For
     * "<en-note>ciao</en-note>", start is 0+9=9 and end is 13, which gives "ciao". Input that
     * lacks either tag makes substring throw.
     */
    public static String getNoteText(String noteContent) {
        int start = noteContent.indexOf(NOTE_OPEN_TAG) + NOTE_OPEN_TAG.length();
        int end = noteContent.indexOf(NOTE_CLOSE_TAG);
        return noteContent.substring(start, end);
    }
}
