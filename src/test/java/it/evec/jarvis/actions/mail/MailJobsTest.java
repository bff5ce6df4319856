/*
 * Tests sending and reading mail through the main screen, and the settings screens for mail boxes.
 * MailServer adds an IMAP or POP3 box and records what the SMTP side receives. A test boots the
 * app, adds a box when it needs one, then speaks a sequence of phrases through say. say joins the
 * replies one per line, so a whole dialogue can be checked at once. Without any box, both the send
 * and the read command answer with the same request to add one.
 */
package it.evec.jarvis.actions.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import it.evec.jarvis.MailServer;
import it.evec.jarvis.R;
import it.evec.jarvis.Start;
import it.evec.jarvis.mail.AddMailConfigActivity;
import it.evec.jarvis.mail.ListMailConfigActivity;
import it.evec.jarvis.mail.MailConfigBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Mail sent over SMTP and read over IMAP or POP3 from the box added on its screen (MailServer). */
@RunWith(RobolectricTestRunner.class)
public class MailJobsTest {

    /**
     * Replies are appended in order, each followed by a newline, so endsWith checks the last reply
     * of a sequence; with no lines the result is empty.
     */
    private static String say(Activity main, String... lines) throws Exception {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(Start.reply(main, line)).append('\n');
        return out.toString();
    }

    @Test
    public void withoutAMailBoxBothAskToAddOne() throws Exception {
        Activity main = Start.boot();
        assertTrue(say(main, "manda una mail a mario").contains("(voce) Aggiunga almeno una casella di posta nelle impostazioni, Signore."));
        assertTrue(say(main, "leggi le mail").contains("(voce) Aggiunga almeno una casella di posta nelle impostazioni, Signore"));
    }

    @Test
    public void theMailBoxScreensAddAndListTheBox() throws Exception {
        Start.boot();
        Activity list = Robolectric.buildActivity(ListMailConfigActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_add);
        // The add menu item only starts AddMailConfigActivity here; the box itself is stored
        // afterwards by MailServer.addBox, not through that screen.
        assertEquals(AddMailConfigActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        MailServer.addBox();
        // The box stored by MailServer.addBox carries the label «posta», which the send dialogue
        // later uses to pick it.
        assertEquals("posta", MailConfigBackend.getAll(RuntimeEnvironment.getApplication()).get(0).getLabel());
        // The list screen is built again so its adapter reads the stored box, giving a count of
        // one.
        list = Robolectric.buildActivity(ListMailConfigActivity.class).setup().get();
        assertEquals(1, ((ListView) list.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void aMailToMarioReachesTheServer() throws Exception {
        Activity main = Start.boot();
        MailServer.addBox();
        String out = say(main, "manda una mail a mario");
        assertTrue(out, out.contains("(voce) Da quale casella vuole spedire la mail?"));
        // The answers follow the dialogue's order: box label, subject, body, confirmation of the
        // text, confirmation of sending.
        out = say(main, "posta", "cena", "ci vediamo domani", "ok", "si");
        assertTrue(out, out.contains("A: mario.rossi@example.com") && out.endsWith("(voce) Mail inviata, Signore\n"));
        assertEquals("mario.rossi@example.com|Cena|Ci vediamo domani\n", MailServer.received().replaceAll("(?m)^utente@posta.example\\|.*\n", ""));
        // An unknown name ends the dialogue with the not-found sentence, and no box question is
        // asked.
        assertTrue(say(main, "manda una mail a giuseppe").contains("Spiacente, ma non trovo giuseppe tra i suoi contatti."));
    }

    @Test
    public void theUnreadMailOfANamedBox() throws Exception {
        Activity main = Start.boot();
        MailServer.addBox();
        // Naming the box in the command skips the box question, and «non lette» then chooses the
        // unread messages.
        String out = say(main, "leggi le mail sulla casella posta", "non lette");
        assertTrue(out, out.contains("Mail da: Laura Bianchi laura@example.com. Oggetto: Cena di venerdì"));
    }

    @Test
    public void theUnreadMailOfAPop3BoxComesOverSsl() throws Exception {
        Activity main = Start.boot();
        MailServer.addPop3Box();
        // Here the box is the POP3 one, and the same two phrases must reach the same message.
        String out = say(main, "leggi le mail", "non lette");
        assertTrue(out, out.contains("Mail da: Laura Bianchi laura@example.com. Oggetto: Cena di venerdì"));
    }

    @Test
    public void theUnreadMailIsReadOnce() throws Exception {
        Activity main = Start.boot();
        MailServer.addBox();
        String out = say(main, "leggi le mail", "non lette");
        assertTrue(out, out.contains("Mail da: Laura Bianchi laura@example.com. Oggetto: Cena di venerdì. Testo: Ciao, ci vediamo venerdì alle otto"));
        // Once read, the message is no longer unread, so the same request gives «Nessuna nuova
        // mail».
        assertTrue(say(main, "leggi le mail non lette").contains("(voce) Nessuna nuova mail"));
        // «leggi ancora» is not understood and gets the repeat request; the next phrase is still
        // handled as a fresh command and answers with the time.
        out = say(main, "leggi ancora", "che ore sono");
        assertTrue(out, out.contains("(voce) Scusi Signore, può ripetere?") && out.contains("(voce) Signore, sono le "));
    }
}
