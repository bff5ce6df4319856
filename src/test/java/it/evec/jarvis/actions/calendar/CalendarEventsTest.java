/*
 * Drives the calendar voice commands end to end. Each test boots the main screen with
 * Start.boot(), speaks Italian phrases one at a time through Start.reply and checks substrings of
 * the returned transcript. In the add test every answer moves the same pending dialogue on, so the
 * order of replies matters. The last test removes the account token before asking, so no listing
 * can take place.
 */
package it.evec.jarvis.actions.calendar;

import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.app.Activity;

import it.evec.jarvis.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The calendar through the main screen, with the phone's Google account (Start.boot()) and the Google Calendar API v3 stand-in (stubs/web/google.py). */
@RunWith(RobolectricTestRunner.class)
public class CalendarEventsTest {

    /** Tomorrow's events of the primary calendar. */
    @Test
    public void listTomorrow() throws Exception {
        Activity main = Start.boot();
        String list = Start.reply(main, "dimmi gli eventi di domani");
        // The event time is spoken as hours and minutes apart, so ten o'clock is checked as «alle
        // ore 10 e 0».
        assertTrue(list, list.contains("alle ore 10 e 0. Dentista."));
    }

    /** An event added through the questions is listed afterwards. */
    @Test
    public void addThenList() throws Exception {
        Activity main = Start.boot();
        assertTrue(Start.reply(main, "crea un evento sul calendario lavoro").contains("Indichi pure il nome dell'evento"));
        assertTrue(Start.reply(main, "consegna del progetto").contains("Indichi una data d'inizio"));
        // A date phrase is accepted as the start date; the answers below take the reminder and
        // detail questions in turn.
        assertTrue(Start.reply(main, "dopodomani alle 16").contains("Vuole impostare un promemoria"));
        assertTrue(Start.reply(main, "no").contains("Vuole aggiungere un dettaglio dell'evento"));
        String added = Start.reply(main, "no");
        assertTrue(added, added.contains("Evento aggiunto al calendario"));
        String list = Start.reply(main, "impegni sul calendario lavoro");
        assertTrue(list, list.contains("alle ore 16 e 0. consegna del progetto."));
        // This second event answers yes to the reminder question, so «2 giorni prima» is spent on
        // the reminder before the final no to the detail question.
        for (String line : new String[] { "crea un evento sul calendario lavoro", "cena", "dopodomani alle 20", "si", "2 giorni prima" }) Start.reply(main, line);
        added = Start.reply(main, "no");
        // The summary shows a half-hour span, 20:00 to 20:30, from a start given without an end,
        // followed by the reminder text.
        assertTrue(added, added.contains("20:00 - 20:30 2 giorni prima."));
    }

    /** Not yet granted: the app asks for the permission. */
    @Test
    public void notAuthorized() throws Exception {
        Activity main = Start.boot();
        // With the token invalidated, the expected reply is the first-use notice and a grant-token
        // intent rather than a list of events.
        AccountManager.get(RuntimeEnvironment.getApplication()).invalidateAuthToken("com.google", "token-utente");
        String first = Start.reply(main, "dimmi gli eventi di domani");
        assertTrue(first, first.contains("Sembra che sia la prima volta che utilizza il calendario"));
        assertTrue(first, first.contains("[intent] com.google.android.gms.auth.GRANT_TOKEN"));
    }
}
