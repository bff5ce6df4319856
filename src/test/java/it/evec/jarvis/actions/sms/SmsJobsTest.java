/*
 * Tests SMS sending, reading and arrival. Dialogues spoken through say are checked against
 * SmsManager's last sent message and against the sent box in the SMS provider. Incoming messages
 * arrive as SMS_RECEIVED broadcasts carrying PDUs built by pdu, and are then handed to the main
 * screen as a new intent. The older SendSMS action is driven directly. The reading test depends on
 * which messages its earlier steps have already marked read.
 */
package it.evec.jarvis.actions.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import it.evec.jarvis.Start;
import it.evec.jarvis.actions.BasicAction;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/** SMS sent, read, and announced on arrival (device data: stubs/java/com/android/providers/device.txt). */
@RunWith(RobolectricTestRunner.class)
public class SmsJobsTest {

    /**
     * Each reply is followed by a newline, so endsWith checks the last reply of the sequence.
     */
    private static String say(Activity main, String... lines) throws Exception {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(Start.reply(main, line)).append('\n');
        return out.toString();
    }

    /**
     * Reads the shadow's record of the last single-part send; multipart sends are recorded
     * separately.
     */
    private static ShadowSmsManager.TextSmsParams sent() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    @Test
    public void anSmsToMarioGoesToHisMobileAndIntoTheSentBox() throws Exception {
        Activity main = Start.boot();
        String out = say(main, "manda un sms a mario", "arrivo alle nove", "ok", "si");
        assertTrue(out, out.contains("(voce) Mi detti pure il testo") && out.endsWith("(voce) Messaggio inviato.\n"));
        assertEquals("+39 347 1111111", sent().getDestinationAddress());
        // The dictated text comes back with its first letter capitalised.
        assertEquals("Arrivo alle nove", sent().getText());
        Cursor c = main.getContentResolver().query(Uri.parse("content://sms/sent"), new String[] { "address", "body" }, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("+39 347 1111111 Arrivo alle nove", c.getString(0) + " " + c.getString(1));
        // a text longer than one SMS goes out in parts
        String text = "arrivo alle nove ma prima passo in farmacia e poi dal panettiere sotto casa, quindi se tardo un poco non preoccuparti e intanto metti su l'acqua per la pasta, grazie mille";
        say(main, "manda un sms a mario", text, "ok", "si");
        // This text needs two parts, so it goes through the multipart send instead of the
        // single-part one.
        assertEquals(2, shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts().size());
        assertTrue(say(main, "manda un sms a giuseppe").contains("Spiacente, ma non trovo giuseppe tra i suoi contatti."));
        // giulia is a contact with no mobile number, which is reported differently from an unknown
        // name.
        assertTrue(say(main, "manda un sms a giulia").contains("giulia non ha numeri di cellulare."));
    }

    @Test
    public void unreadSmsAreReadOncePerSenderThenTheLastOfAContactOnRequest() throws Exception {
        Activity main = Start.boot();
        String out = say(main, "leggi gli sms");
        // Unread messages are grouped by sender and offered as a choice, here Laura Bianchi before
        // Mario Rossi.
        assertTrue(out, out.contains("vuole che le legga i messagi di Laura Bianchi o") && out.contains("Mario Rossi?"));
        out = say(main, "il primo");
        assertTrue(out, out.contains("(voce) Laura Bianchi le ha scritto: Domani la riunione è spostata alle dieci."));
        // «rispondi» answers the sender just read
        out = say(main, "rispondi", "va bene", "ok", "si");
        assertTrue(out, out.endsWith("(voce) Messaggio inviato.\n"));
        // The reply goes to the number Laura's message came from, as stored, without a country
        // prefix.
        assertEquals("348 2222222", sent().getDestinationAddress());
        assertTrue(say(main, "leggi gli sms di mario").contains("(voce) Mario Rossi le ha scritto: Arrivo alle otto, prepara la cena."));
        out = say(main, "leggi gli sms");
        // Mario's message was just read on request, so no unread ones remain, and the reply offers
        // to read by contact; the next line answers with a name.
        assertTrue(out, out.contains("non ci sono nuovi SMS. Se specifica un contatto"));
        out = say(main, "mario");
        assertTrue(out, out.contains("(voce) Mario Rossi le ha scritto: Arrivo alle otto"));
        // Answering no to that offer ends the dialogue with the polite closing.
        out = say(main, "leggi gli sms", "no");
        assertTrue(out, out.endsWith("(voce) Come preferisce, Signore.\n"));
        // a wrong answer, given until the number question comes back worded the same, leaves it pending
        String last;
        out = say(main, "leggi gli sms di laura");
        // Keeps saying ok until two consecutive replies are identical, which marks the number
        // question coming back unchanged.
        do { last = out; out = say(main, "ok"); } while (!out.equals(last));
        // With the question still pending, «cellulare» picks Laura's mobile number and her message
        // is read.
        out = say(main, "cellulare");
        assertTrue(out, out.endsWith("(voce) Laura Bianchi le ha scritto: Domani la riunione è spostata alle dieci.\n"));
    }

    @Test
    public void aLoneSmsAsksWhetherToWriteOrRead() throws Exception {
        Activity main = Start.boot();
        // A bare «sms» is ambiguous, so the reply asks which; «leggere» then starts the reading
        // dialogue.
        assertTrue(say(main, "sms").contains("(voce) Signore, intendeva scrivere, o leggere un sms?"));
        String out = say(main, "leggere");
        assertTrue(out, out.contains("vuole che le legga i messagi di"));
    }

    @Test
    public void anIncomingSmsIsAnnouncedReadAndAnswered() throws Exception {
        Activity main = Start.boot();
        Application app = RuntimeEnvironment.getApplication();
        // The three preferences turn on the announcement, the offer to read and the offer to
        // reply; commit writes them before the broadcast is sent.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefNotifySMS", true)
                .putBoolean("prefAskReadSMS", true).putBoolean("prefAskReplySMS", true).commit();
        // The format extra tells the platform how to parse the PDUs; 3gpp matches the GSM layout
        // that pdu writes.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] { pdu("393471111111", "Sono in ritardo") }).putExtra("format", "3gpp"));
        // Idling the looper runs the receiver, which starts the main activity with the NEW_SMS
        // code in JarvisIntent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(it.evec.jarvis.v2.MainActivity.NEW_SMS, started.getIntExtra("JarvisIntent", 0));
        // The started intent goes to the existing screen by reflection, which needs a public
        // onNewIntent on its class.
        main.getClass().getMethod("onNewIntent", Intent.class).invoke(main, started);
        String out = say(main, "si");
        assertTrue(out, out.contains("ha un nuovo messaggio da Mario Rossi. Vuole che glielo legga?")
                && out.contains("(voce) Sono in ritardo. Vuole rispondere al messaggio?"));
        out = say(main, "si", "arrivo", "ok", "si");
        assertTrue(out, out.endsWith("(voce) Messaggio inviato.\n"));
        // The reply goes to the sender address decoded from the PDU, written with + and no spaces,
        // not to the contact's stored number.
        assertEquals("+393471111111", sent().getDestinationAddress());
        // from a number not in the contacts
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] { pdu("393339876543", "Chi sono?") }).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
        main.getClass().getMethod("onNewIntent", Intent.class).invoke(main, shadowOf(app).getNextStartedActivity());
        out = say(main, "si");
        // An unknown sender is announced by its number, spaced digit by digit after the plus.
        assertTrue(out, out.contains("ha un nuovo messaggio da +3 9 3 3 3 9 8 7 6 5 4 3. Vuole che glielo legga?"));
        say(main, "no");
        // a message in two parts is announced once and read whole
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] { pdu("393471111111", "Sono in "), pdu("393471111111", "coda") }).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
        main.getClass().getMethod("onNewIntent", Intent.class).invoke(main, shadowOf(app).getNextStartedActivity());
        // Two PDUs in one broadcast start only one activity, so nothing further is queued after
        // the first.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(say(main, "si").contains("(voce) Sono in coda. Vuole rispondere"));
    }

    @Test
    public void theOlderSendSmsAsksTheTextThenSends() throws Exception {
        // This test does not call Start.boot, so the contacts and SMS providers are registered by
        // hand under their authorities before the older boot.
        Robolectric.setupContentProvider(com.android.providers.contacts.ContactsProvider.class, "com.android.contacts");
        Robolectric.setupContentProvider(com.android.providers.telephony.SmsProvider.class, "sms");
        it.evec.jarvis.OldMainActivityTest.boot();
        SendSMS send = new SendSMS();
        // Words are passed through BasicAction.Normalize before Verify and before the text answer;
        // the plain «si» is passed as is.
        assertTrue(send.Verify(BasicAction.Normalize("scrivi a mario rossi".split(" "))));
        assertEquals("mi detti pure il testo, Signore", send.GetNextQuestion());
        send.Results(BasicAction.Normalize("arrivo subito".split(" ")));
        assertEquals("è sicuro che vuole spedire il messaggio a mario rossi?", send.GetNextQuestion());
        send.Results(new String[] { "si" });
        // As with PhoneCall, PerformAction ends its text with «[».
        assertEquals("Messaggio inviato.[", send.PerformAction());
        assertEquals("+39 347 1111111 Arrivo subito", sent().getDestinationAddress() + " " + sent().getText());
    }

    /** A GSM SMS-DELIVER PDU from an international number, text in the 7-bit alphabet. */
    private static byte[] pdu(String from, String text) {
        // The octets are written in the standard SMS-DELIVER order, and the result is returned as
        // one byte array.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Writes a zero service-centre length, the first octet, the sender's digit count, and
        // 0x91, the type for an international number.
        b.write(0); b.write(4); b.write(from.length()); b.write(0x91);
        // An odd digit count is padded with F so the digits fill whole octets.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2)
            b.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        // Protocol identifier and data coding scheme are both zero, the latter selecting the
        // default 7-bit alphabet.
        b.write(0); b.write(0);
        // Fills the fixed seven-octet field that comes before the user-data length.
        b.write(new byte[] { 0x62, 0x21, 0x71, 0x51, 0, 0, 0 }, 0, 7);
        // The user-data length counts septets, one per character, not octets.
        b.write(text.length());
        int acc = 0, bits = 0;
        for (char c : text.toCharArray()) {
            // The low seven bits of each character go above the pending bits. For «Sono», 'S'
            // (0x53) waits as 7 bits. 'o' (0x6f) shifted by 7 then gives 0x37D3, whose low byte
            // 0xD3 is written, leaving 0x37 with 6 bits.
            acc |= (c & 0x7f) << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8) b.write(acc & 0xff);
        }
        // Writes the leftover bits of the last character as a final octet; nothing is added when
        // the bits ended exactly on a byte boundary.
        if (bits > 0) b.write(acc);
        return b.toByteArray();
    }
}
