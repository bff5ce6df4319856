package it.evec.jarvis.actions.calendar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import it.evec.jarvis.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 52-53 through the main screen, with the Google Calendar API v3 stand-in (stubs/web/google.py). */
@RunWith(RobolectricTestRunner.class)
public class CalendarEventsTest {

    /** The phone's Google account; with a token the user has granted the calendar scope. */
    private static Activity bootWithAccount(boolean granted) throws Exception {
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account("utente@gmail.com", "com.google");
        shadowOf(am).addAccount(account);
        if (granted)
            am.setAuthToken(account, "oauth2: https://www.googleapis.com/auth/calendar", "token-utente");
        return Start.boot();
    }


    /** Job 52: tomorrow's events of the primary calendar. */
    @Test
    public void listTomorrow() throws Exception {
        Activity main = bootWithAccount(true);
        String list = Start.reply(main, "dimmi gli eventi di domani");
        assertTrue(list, list.contains("alle ore 10 e 0. Dentista."));
    }

    /** Job 53: an event added through the questions is listed afterwards. */
    @Test
    public void addThenList() throws Exception {
        Activity main = bootWithAccount(true);
        assertTrue(Start.reply(main, "crea un evento sul calendario lavoro").contains("Indichi pure il nome dell'evento"));
        assertTrue(Start.reply(main, "consegna del progetto").contains("Indichi una data d'inizio"));
        assertTrue(Start.reply(main, "dopodomani alle 16").contains("Vuole impostare un promemoria"));
        assertTrue(Start.reply(main, "no").contains("Vuole aggiungere un dettaglio dell'evento"));
        String added = Start.reply(main, "no");
        assertTrue(added, added.contains("Evento aggiunto al calendario"));
        String list = Start.reply(main, "impegni sul calendario lavoro");
        assertTrue(list, list.contains("alle ore 16 e 0. consegna del progetto."));
    }

    /** Not yet granted: the app asks for the permission. */
    @Test
    public void notAuthorized() throws Exception {
        Activity main = bootWithAccount(false);
        String first = Start.reply(main, "dimmi gli eventi di domani");
        assertTrue(first, first.contains("Sembra che sia la prima volta che utilizza il calendario"));
        assertTrue(first, first.contains("[intent] com.google.android.gms.auth.GRANT_TOKEN"));
    }
}
