package it.evec.jarvis.actions.webRequests;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import it.evec.jarvis.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Freebase questions through the main screen, answered by the Freebase stand-in (stubs/web/google.py). */
@RunWith(RobolectricTestRunner.class)
public class FreebaseActionTest {

    /** One hit shows its description; two hits are offered and the chosen one is described. */
    @Test
    public void generalKnowledge() throws Exception {
        Activity main = Start.boot();
        String obama = Start.reply(main, "chi è barack obama");
        assertTrue(obama, obama.contains("44º presidente degli Stati Uniti"));
        String roma = Start.reply(main, "conosci roma");
        assertTrue(roma, roma.contains("intendeva Roma, Città oppure AS Roma, Squadra di calcio?"));
        String first = Start.reply(main, "il primo");
        assertTrue(first, first.contains("Roma è la capitale d'Italia"));
    }

    /** The sub-actions read each property of the topic. */
    @Test
    public void properties() throws Exception {
        Activity main = Start.boot();
        String[][] cases = {
                {"qual è la capitale della francia", "La capitale della francia è Parigi"},
                {"quanto è lungo il po", "652.0"},
                {"quanti abitanti ci sono in italia", "58989749"},
                {"chi ha scritto i promessi sposi", "Alessandro Manzoni"},
                {"quando è nato dante alighieri", "1265"},
                {"quanto è alto michael jordan", "1.98"},
                {"chi sono i figli di carlo", "Harry, duca di Sussex"},
                {"barack obama è sposato", "Sposato con Michelle Obama dal 1992"},
        };
        for (String[] c : cases) {
            String reply = Start.reply(main, c[0]);
            assertTrue(c[0] + " -> " + reply, reply.contains(c[1]));
        }
    }

    /** Nothing found: the search with Google is offered and can be declined. */
    @Test
    public void nothingFound() throws Exception {
        Activity main = Start.boot();
        String none = Start.reply(main, "chi è xyzzy");
        assertTrue(none, none.contains("non ho trovato nessun risultato per xyzzy. Vuole che esegua una ricerca con Google?"));
        String no = Start.reply(main, "no");
        assertTrue(no, no.contains("Come preferisce, allora."));
    }
}
