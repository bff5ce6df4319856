/*
 * Tests the note commands. Each test boots the main screen, and where needed marks the user signed
 * in by delivering a result for request 14390. Phrases are spoken through say, which lowercases
 * every reply, so the checks ignore case. Creation, search, listing, reading and appending are
 * checked in the order the dialogues need, and later steps read notes made earlier in the same
 * test.
 */
package it.evec.jarvis.actions.utility;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.evec.jarvis.Start;

/** Evernote notes through the real MainActivity and Scout, on the local note store. */
@RunWith(RobolectricTestRunner.class)
public class EvernoteTest {
    /**
     * Every expected text in this class is written in lowercase, «signore» included, because the
     * reply is lowercased here.
     */
    private static String say(Activity main, String line) throws Exception {
        return Start.reply(main, line).toLowerCase();
    }

    /**
     * Nothing in the app starts request 14390 (the Evernote sign-in); its result reaches the real
     * MainActivity.onActivityResult, which stores the login flag.
     */
    private static Activity loggedIn() throws Exception {
        Activity main = Start.boot();
        // A RESULT_OK with no data intent is delivered; the first test shows that a canceled
        // result leaves the app still asking to log in.
        shadowOf(main).callOnActivityResult(14390, Activity.RESULT_OK, null);
        return main;
    }

    @Test
    public void withoutLoginAsksToLogIn() throws Exception {
        Activity main = Start.boot();
        String out = say(main, "crea una nota");
        assertTrue(out, out.contains("deve prima eseguire il login su evernote"));
        // A canceled sign-in must not set the flag, so reading notes still asks to log in.
        shadowOf(main).callOnActivityResult(14390, Activity.RESULT_CANCELED, null);
        out = say(main, "leggi le note");
        assertTrue(out, out.contains("deve prima eseguire il login su evernote"));
    }

    @Test
    public void createsANoteByTitleAndDictation() throws Exception {
        Activity main = loggedIn();
        assertTrue(say(main, "scrivi una nota").contains("mi dica il titolo della nota."));
        assertTrue(say(main, "spesa").contains("mi detti pure il testo"));
        // Dictation goes on until «ok», so after each line the reply says how to finish.
        assertTrue(say(main, "comprare il latte").contains("per terminare"));
        String out = say(main, "ok");
        assertTrue(out, out.contains("> spesa") && out.contains("la nota è stata creata, signore."));
    }

    @Test
    public void searchesListsAndReadsNotes() throws Exception {
        Activity main = loggedIn();
        say(main, "crea una nota con titolo spesa e testo comprare il latte");
        // A note made without a title is listed under a generated «nota del» heading, first in the
        // list below.
        say(main, "crea una nota con testo chiamare mario");
        String out = say(main, "cerca la nota spesa");
        assertTrue(out, out.contains("ho trovato la seguente nota") && out.contains("comprare il latte"));
        out = say(main, "cerca tutte le note");
        assertTrue(out, out.contains("1) nota del") && out.contains("2) spesa.") && out.contains("quale vuole leggere?"));
        out = say(main, "la seconda");
        assertTrue(out, out.contains("comprare il latte"));
        say(main, "cerca tutte le note");
        // Words before the ordinal are ignored; «la seconda» still picks the spesa note.
        out = say(main, "non so la seconda");
        assertTrue(out, out.contains("comprare il latte"));
        out = say(main, "cerca la nota pippo");
        assertTrue(out, out.contains("non ho trovato alcuna nota, signore."));
    }

    @Test
    public void appendsDictatedTextToTheChosenNote() throws Exception {
        Activity main = loggedIn();
        say(main, "crea una nota con titolo spesa e testo comprare il latte");
        say(main, "modifica la nota");
        // An unknown title ends the edit with the not-found reply, so the next «modifica la nota»
        // starts over.
        String none = say(main, "pippo");
        assertTrue(none, none.contains("non ho trovato alcuna nota, signore."));
        assertTrue(say(main, "modifica la nota").contains("mi dica il titolo della nota che vuole modificare."));
        assertTrue(say(main, "spesa").contains("mi detti pure il testo da aggiungere"));
        say(main, "anche il pane");
        String out = say(main, "ok");
        assertTrue(out, out.contains("nota modificata correttamente, signore."));
        out = say(main, "cerca la nota spesa");
        // The appended text is added to the earlier text, not put in its place.
        assertTrue(out, out.contains("comprare il latte") && out.contains("anche il pane"));
    }
}
