/*
 * Types commands into the main screen and checks the transcript that Start.reply returns. In that
 * transcript, lines starting with "> " are shown text, "(voce)" lines are spoken text, and
 * bracketed tags such as [intent], [alarm], [torch] or [volume] record effects on the device. Each
 * test boots a fresh main screen into the main field so that say can reach it. has asserts that
 * every given fragment occurs in one reply. The conversations run in order, so later steps depend
 * on state an earlier answer left, such as a pending question or a lit torch.
 */
package it.evec.jarvis.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import it.evec.jarvis.R;
import it.evec.jarvis.SettingsScreen;
import it.evec.jarvis.Start;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** Scout's own answers and the actions on the device, typed into the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ScoutDeviceTest {
    private Activity main;

    private String say(String line) throws Exception {
        return Start.reply(main, line);
    }

    private void has(String out, String... parts) {
        for (String p : parts) assertTrue(out, out.contains(p));
    }

    @Test
    public void scoutsOwnAnswers() throws Exception {
        main = Start.boot();
        has(say("jarvis"), "> Si?", "(voce) Si, Signore?");
        has(say("annulla"), "(voce) Azione annullata.");
        // With nothing pending, "no" is only echoed as the user's line, so the whole reply is
        // compared.
        assertEquals("> Utente: No", say("no"));
        has(say("che anno"), "Scusi, non ho capito.", "(voce) Scusi Signore, può ripetere?");
        // This "no" comes right after the request to repeat and is taken as declining it, unlike
        // the earlier bare "no".
        has(say("no"), "(voce) Come preferisce, Signore. Mi spiace non esserle di aiuto.");
        // ripeti replays the previous answer, both shown and spoken.
        has(say("ripeti"), "> Come preferisce, Signore", "(voce) Come preferisce, Signore. Mi spiace");
        has(say("aiuto"), "i comandi che posso eseguire sono: accendere o spegnere il flash", " e mandare SMS");
        // Settings open through an intent with no action, hence the "null" before the class name.
        has(say("impostazioni"), "> Apro le impostazioni.", "[intent] null it.evec.jarvis.v2.settings.SettingsCategoriesActivity");
        has(say("esci"), "[finish] it.evec.jarvis.v2.MainActivity");
    }

    @Test
    public void torchFollowsTheCameraFlash() throws Exception {
        main = Start.boot();
        // The flash state carries over between commands, so a second turn-on reports the light is
        // already on.
        has(say("accendi la torcia"), "(voce) flash attivato, Signore", "[torch] torch");
        has(say("attiva il led"), "(voce) Il Flash è già acceso, Signore");
        has(say("spegni il flash"), "(voce) flash disattivato, Signore", "[torch] off");
        // A bare "flash" toggles the state, while the bare "torcia" that follows only reports it
        // is already off.
        has(say("flash"), "[torch] torch");
        has(say("flash"), "[torch] off");
        has(say("torcia"), "(voce) Il Flash è già spento, Signore");
        // Without the flash feature, the next turn-on answers that no flash is available.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        has(say("accendi il flash"), "(voce) Mi spiace Signore, flash non disponibile.");
    }

    @Test
    public void timedRemindersAskWhatIsMissingAndNotifyWhenDue() throws Exception {
        main = Start.boot();
        String r = say("tra 10 minuti ricordami di chiamare mario");
        // A relative time is enough: the reminder is listed with its delete control, and an alarm
        // is set for the REMINDER_TASK broadcast.
        has(r, "chiamare mario Elimina", "(voce) Sarà fatto, Signore", "[alarm] ", " it.jellyfish.jarvis.REMINDER_TASK key=");
        // Without any text, ricordami asks which kind of reminder, and the "no" that follows ends
        // that question.
        has(say("ricordami"), "vuole aggiungere un promemoria con orario o con posizione?");
        has(say("no"), "(voce) Ma certo, Signore");
        say("aggiungi un promemoria");
        // "il primo" picks the first kind offered, timed, which then asks for the text.
        has(say("il primo"), "mi detti pure il testo del promemoria.");
        has(say("annulla"), "(voce) Azione annullata.");
        has(say("ricordami di comprare il pane"), "Mi indichi pure la data o l'ora");
        has(say("blabla"), "(voce) La data non è valida, Signore. Può ripetere?");
        has(say("boh"), "(voce) La data non è valida, Signore. Può ripetere?"); // the same question twice keeps the text
        // Once a date is accepted, the reminder is stored with its hour shown before the text.
        has(say("domani alle 10"), "10:00 comprare il pane Elimina", "(voce) Sarà fatto, Signore");
        has(say("mostra i promemoria"), "chiamare mario. ", "10:00: \ncomprare il pane. ");

        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm due = alarms.getScheduledAlarms().get(0);
        // An alarm replaces the pick when it triggers earlier or when the current pick repeats,
        // which steers away from repeating alarms. The notification checked below is for the
        // ten-minute reminder.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
            if (a.getTriggerAtMs() < due.getTriggerAtMs() || due.getIntervalMs() > 0) due = a;
        alarms.fireAlarm(due);
        shadowOf(Looper.getMainLooper()).idle();
        // The fired broadcast and its notification appear in the transcript of the next reply.
        has(say("elenca i promemoria"), "[broadcast] it.jellyfish.jarvis.REMINDER_TASK key=", "[notification] Jarvis - Promemoria: chiamare mario");

        ListView list = (ListView) main.findViewById(R.id.listView1);
        // The delete icon of the last list row opens a confirmation dialog, which is accepted with
        // its positive button.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.delete_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No reminder is left, and every alarm still scheduled repeats, so the one-shot reminder
        // alarms are gone too.
        has(say("mostra i promemoria"), "(voce) Nessun promemoria presente in memoria.");
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) assertTrue(a.getIntervalMs() > 0);
    }

    @Test
    public void placeRemindersUseTheSavedPlacesOrTheGeocode() throws Exception {
        main = Start.boot();
        // A city name is looked up directly and listed with its province code.
        has(say("ricordami quando arrivo a milano di comprare il pane"), "Milano MI comprare il pane", "(voce) Sarà fatto, Signore");
        // "lavoro" is not a saved place yet, so the assistant asks for a clearer location.
        has(say("quando arrivo al lavoro ricordami di chiamare mario"), "può indicare meglio la località da lei scelta?");
        has(say("annulla"), "Azione annullata.");
        // Saving "Lavoro" as Torino in the places settings lets the same command resolve.
        SettingsScreen.send(SettingsScreen.open("Luoghi di interesse"), "Lavoro", "Torino");
        has(say("quando arrivo al lavoro ricordami di chiamare mario"), "ITALIA. Torino TO chiamare mario", "(voce) Sarà fatto");
        has(say("elenca i promemoria"), "quando sarai a Milano MI: \ncomprare il pane.", "quando sarai a Torino TO: \nchiamare mario.");
        // An unknown place word opens a question, and the answer "al lavoro" then resolves through
        // the saved place.
        has(say("quando arrivo in ufficio ricordami di chiamare luigi"), "può indicare meglio la località da lei scelta?");
        has(say("al lavoro"), "Torino TO chiamare luigi", "(voce) Sarà fatto");
    }

    @Test
    public void whatsappBrightnessVolumeHandsFreeAndConnections() throws Exception {
        main = Start.boot();
        has(say("scrivi su whatsapp"), "(voce) mi detti pure il testo, Signore");
        // The dictated text is capitalised and "punto esclamativo" becomes "!" before it is shared
        // through a chooser wrapping a text/plain SEND intent.
        has(say("ciao ci vediamo alle otto punto esclamativo"), "(voce) Seleziona un contatto sul display",
                "[intent] android.intent.action.CHOOSER android.intent.extra.INTENT={android.intent.action.SEND com.whatsapp text/plain"
                        + " android.intent.extra.TEXT=Ciao ci vediamo alle otto!}");
        // Brightness tags give a level out of 255 and a mode, 0 for manual and 1 for automatic.
        // Here 127 is half of 255 rounded down.
        has(say("aumenta la luminosità"), "(voce) Luminosità aumentata, Signore", "[brightness] 127 mode 0");
        // The minimum level is 1, not 0.
        has(say("luminosità al minimo"), "[brightness] 1 mode 0");
        has(say("luminosità al 50 per cento"), "[brightness] 127 mode 0");
        has(say("imposta la luminosità automatica"), "[brightness] 127 mode 1");
        // While the mode is automatic, manual changes are refused.
        has(say("abbassa la luminosità"), "(voce) Impossibile completare l'azione poichè la luminosità è automatica");
        // Volume tags are level/max: 50% of 15 is 7.5, which becomes 8.
        has(say("volume al 50%"), "(voce) Volume al 50%, Signore", "[volume] 8/15");
        // Raising the volume goes three steps, from 8 to 11.
        has(say("alza il volume"), "(voce) Meglio così?", "[volume] 11/15");
        has(say("zitto"), "> Volume azzerato.", "[volume] 0/15");
        has(say("volume al 50 per cento"), "[volume] 8/15");
        has(say("volume al massimo"), "[volume] 15/15");
        has(say("attiva la modalità senza mani"), "(voce) Modalità senza mani attivata, Signore");
        // Hands-free mode is stored in prefHandsFree, and repeating the bare phrase turns it off
        // again.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("prefHandsFree", false));
        has(say("modalità senza mani"), "(voce) Ho disattivato la modalità senza mani, Signore");
        has(say("disattiva il wifi"), "(voce) Wifi disattivata", "[wifi] false");
        has(say("accendi il bluetooth"), "(voce) Bluetooth attivato, Signore", "[bluetooth] true");
        // Mobile data and GPS cannot be switched, and each gives its own refusal.
        has(say("attiva la connessione dati"), "(voce) Mi spiace, non riesco a completare l'azione");
        has(say("disattiva il gps"), "(voce) Il dispositivo non lo consente, Signore");
    }

    @Test
    public void appsCameraNavigatorAndDate() throws Exception {
        main = Start.boot();
        // An app found by name is launched with a MAIN intent on its activity.
        has(say("apri facebook"), "> Apertura applicazione: facebook.", "[intent] android.intent.action.MAIN com.facebook.katana.LoginActivity");
        // A name matching two apps asks which one is meant, and "il primo" launches the first one
        // offered.
        has(say("apri foto"), "(voce) Vuole aprire Foto, oppure Fotocamera?");
        has(say("il primo"), "[intent] android.intent.action.MAIN com.google.android.apps.photos.home.HomeActivity");
        // An app that is not installed gets the not-found answer.
        has(say("apri telegram"), "(voce) Mi spiace, non ho trovato l'applicazione desiderata");
        has(say("apri il browser"), "[intent] android.intent.action.VIEW http://www.google.it");
        has(say("rubrica"), "[intent] android.intent.action.MAIN com.android.contacts.DialtactsContactsEntryActivity");
        String photo = say("scatta una foto");
        // The capture intent writes to a file in the Jarvis_photos folder. After the result
        // arrives, the next reply includes a media-scanner broadcast for that file.
        has(photo, "> Apertura fotocamera.", "[intent] android.media.action.IMAGE_CAPTURE output=file:", "/Jarvis_photos/");
        shadowOf(main).receiveResult(new Intent("android.media.action.IMAGE_CAPTURE"), Activity.RESULT_OK, null);
        has(say("portami a milano"), "(voce) Ho impostato il percorso, Signore.", "[broadcast] android.intent.action.MEDIA_SCANNER_SCAN_FILE file:",
                "[intent] android.intent.action.VIEW google.navigation:q=milano");
        has(say("navigatore"), "(voce) Apro il navigatore, Signore", "[intent] android.intent.action.MAIN com.google.android.maps.MapsActivity");
        Date now = new Date();
        // The expected month and weekday drop their first letter, so the check holds whether or
        // not the reply capitalises it.
        has(say("che giorno è oggi"), "(voce) Signore, è il " + new SimpleDateFormat("d", Locale.ITALIAN).format(now) + " ",
                new SimpleDateFormat("MMMM yyyy", Locale.ITALIAN).format(now).substring(1));
        has(say("che giorno della settimana è"), "Oggi è ", new SimpleDateFormat("EEEE", Locale.ITALIAN).format(now).substring(1));
        // The expected year comes from the same device clock the reply reads.
        has(say("in che anno siamo"), "l'anno attuale è il " + Calendar.getInstance().get(Calendar.YEAR));
    }
}
