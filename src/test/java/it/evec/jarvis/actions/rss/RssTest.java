/*
 * Tests the RSS news command. A seeded source is read a page at a time, and «ancora» gives the
 * next page. A source added on AddRSSSourceActivity can be read once that screen has finished. A
 * source stored through RSSSourceBackend whose feed gives nothing yields an error reply. Each test
 * speaks through the main screen after Start.boot().
 */
package it.evec.jarvis.actions.rss;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import it.evec.jarvis.R;
import it.evec.jarvis.Start;
import it.evec.jarvis.rss.AddRSSSourceActivity;
import it.evec.jarvis.rss.RSSSource;
import it.evec.jarvis.rss.RSSSourceBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** RSS news through the app, the feeds served by the RSS stand-in (stubs/web/google.py). */
@RunWith(RobolectricTestRunner.class)
public class RssTest {

    /** The five newest items of a seeded source, then the next ones. */
    @Test
    public void seededSource() throws Exception {
        Activity main = Start.boot();
        String news = Start.reply(main, "notizie della repubblica");
        assertTrue(news, news.contains("Maltempo al nord") && news.contains("Borsa: Piazza Affari chiude in rialzo"));
        // «Musei gratis» belongs to the next page, so it must be absent from the first page and
        // present after «ancora».
        assertTrue(news, !news.contains("Musei gratis"));
        String more = Start.reply(main, "ancora");
        assertTrue(more, more.contains("Musei gratis la prima domenica del mese"));
    }

    /** A source added on its screen with a loopback address is read. */
    @Test
    public void addedSource() throws Exception {
        Activity main = Start.boot();
        AddRSSSourceActivity add = Robolectric.buildActivity(AddRSSSourceActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.label)).setText("Racchette");
        ((EditText) add.findViewById(R.id.atv_places)).setText("localhost/rss?feed=tennis");
        // The save ends asynchronously, so the loop below waits for the screen to finish.
        shadowOf(add).clickMenuItem(R.id.action_send);
        // Waits up to 100 rounds of 50 ms, about five seconds, idling the main looper each time so
        // posted work runs; the assertion after it fails if the screen never finished.
        for (int i = 0; i < 100 && !add.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(add.isFinishing());
        // The source was typed as «Racchette» and is found from the lowercase phrase «racchette».
        String news = Start.reply(main, "notizie di racchette");
        assertTrue(news, news.contains("Tennis: l'azzurro vola in semifinale"));
    }

    /** A source whose feed does not answer. */
    @Test
    public void feedDown() throws Exception {
        // The source is stored before boot, with an explicit http scheme, unlike the address typed
        // in addedSource.
        RSSSourceBackend.insertRSSSource(RuntimeEnvironment.getApplication(), new RSSSource("Guasto", "http://localhost/rss?feed=nessuno"));
        Activity main = Start.boot();
        String down = Start.reply(main, "notizie di guasto");
        assertTrue(down, down.contains("Impossibile leggere le notizie"));
    }
}
