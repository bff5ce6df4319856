/*
 * Checks the YouTube search dialogue through the main screen. A search proposes one video at a
 * time and «avanti» moves to the next result. Music mode first asks what to look for, and an empty
 * search is reported with the query echoed back. Each test boots its own screen and relies on the
 * order of its replies.
 */
package it.evec.jarvis.actions.internet;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import it.evec.jarvis.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** YouTube searches through the main screen, answered by the YouTube search stand-in (stubs/web/google.py). */
@RunWith(RobolectricTestRunner.class)
public class YoutubeActionTest {

    @Test
    public void searchAndGoOn() throws Exception {
        Activity main = Start.boot();
        String first = Start.reply(main, "cerca su youtube coldplay");
        assertTrue(first, first.contains("vuole che le riproduca Coldplay - Yellow (Official Video) o vado avanti?"));
        // «avanti» must give the second result of the same search, not start a new one.
        String next = Start.reply(main, "avanti");
        assertTrue(next, next.contains("vuole che le riproduca Coldplay - Viva La Vida (Official Video) o vado avanti?"));
    }

    @Test
    public void musicModeAsksWhatToLookFor() throws Exception {
        Activity main = Start.boot();
        String ask = Start.reply(main, "riproduci musica");
        assertTrue(ask, ask.contains("posso cercare la canzone che preferisce su Youtube"));
        // In music mode the plain song title is taken as the search itself.
        String song = Start.reply(main, "bohemian rhapsody");
        assertTrue(song, song.contains("Bohemian Rhapsody"));
    }

    @Test
    public void nothingFound() throws Exception {
        Activity main = Start.boot();
        String none = Start.reply(main, "cerca su youtube zzqqx");
        assertTrue(none, none.contains("non ho trovato nessun video per zzqqx"));
        // Music mode is entered again after the empty search, and a reply that itself begins with
        // «riproduci» is still taken as the song to look for.
        Start.reply(main, "riproduci musica");
        String song = Start.reply(main, "riproduci bohemian rhapsody");
        assertTrue(song, song.contains("vuole che le riproduca Bohemian Rhapsody"));
    }
}
