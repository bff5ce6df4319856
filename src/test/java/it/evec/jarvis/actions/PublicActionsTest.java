/*
 * Calls voice actions directly in the order the assistant does: Verify with the spoken words, then
 * GetNextQuestion and Results while HasQuestion holds, then PerformAction, whose reply ends with
 * "[" in every case checked here. Some tests boot the current app through Start.boot. Others boot
 * the old main screen through oldMain, which resets the static state the actions use. The alarm
 * tests then follow the effects of an action through Robolectric's alarm, broadcast and
 * media-player records.
 */
package it.evec.jarvis.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;

import it.evec.jarvis.GeocoderStandIn;
import it.evec.jarvis.MainActivity;
import it.evec.jarvis.R;
import it.evec.jarvis.Start;
import it.evec.jarvis.actions.utility.Feste;
import it.evec.jarvis.actions.utility.LuoghiInteresse;
import it.evec.jarvis.actions.utility.Volume;
import it.evec.jarvis.actions.utility.alarm.Alarm;
import it.evec.jarvis.actions.utility.alarm.AlarmActivity;
import it.jellyfish.jarvis.utils.PositionManager;

import java.io.IOException;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The actions no Scout registers, called as public actions. */
@RunWith(RobolectricTestRunner.class)
public class PublicActionsTest {

    /**
     * Splits on single spaces, as the actions take words; a double space would give an empty word.
     */
    private static String[] words(String s) {
        return s.split(" ");
    }

    @Test
    public void luoghiInteresseNeedsASavedPlaceAndThePosition() throws Exception {
        // Clears the position manager held in a static field, so no fix from an earlier test is
        // left over.
        ReflectionHelpers.setStaticField(PositionManager.class, "manager", null);
        Start.boot();
        LuoghiInteresse action = new LuoghiInteresse();
        // Until a place named Casa is saved, the question is not recognised.
        assertFalse(action.Verify(words("come arrivo a casa")));
        it.evec.jarvis.utility.LuoghiInteresse.insertLocation(new it.evec.jarvis.utility.LuoghiInteresse.Luogo(
                "Piazza del Duomo, Milano", "Casa", 45.4642, 9.19, it.evec.jarvis.utility.LuoghiInteresse.TipoPercorso.AUTO));
        assertTrue(action.Verify(words("come arrivo a casa")));
        assertFalse(action.HasQuestion());
        // No position fix exists yet, so the route cannot start and the reply is an apology.
        assertEquals("Mi spiace, Signore, ma non riesco a capire dove siamo ora.[", action.PerformAction());
        // Once a GPS fix (in Turin) exists, the route is started.
        GeocoderStandIn.gps(45.07, 7.69);
        assertEquals("Fatto[", action.PerformAction());
        // the route starts from where the phone is
        assertTrue(ShadowLog.getLogsForTag("LuoghiEngine").get(0).msg.startsWith("Posizione attuale -> Casa (AUTO): "));
    }

    @Test
    public void festeAnswersByTheDay() throws Exception {
        Start.boot();
        Feste feste = new Feste();
        assertFalse(feste.Verify(words("che ore sono")));
        assertTrue(feste.Verify(words("buon natale")));
        Calendar now = Calendar.getInstance();
        // The day of the month counts only in December; any other month gives 0.
        int day = now.get(Calendar.MONTH) == Calendar.DECEMBER ? now.get(Calendar.DAY_OF_MONTH) : 0;
        // Worked cases: 25 December gives the greeting, the 24th the vigil, the 1st to 23rd "manca
        // ancora". Other days fall back to the month gap: July gives 11 - 6 = 5, which is more
        // than 3, so "Beh..."; October gives 2, and 26 December gives 0, so "Questi auguri...".
        String expected = day == 25 ? "Buon Natale anche a lei, Signore[" : day == 24 ? "Veramente oggi è la vigilia"
                : day > 0 && day < 24 ? "Manca ancora qualche giorno a Natale, Signore["
                : Calendar.DECEMBER - now.get(Calendar.MONTH) > 3 ? "Beh, certo che ne manca di tempo a Natale..." : "Questi auguri sono un po' fuori luogo";
        String out = feste.PerformAction();
        assertTrue(out, out.startsWith(expected));
        assertTrue(feste.Verify(words("tanti auguri")));
        // A second greeting, "tanti auguri", is answered by the same day rule.
        assertTrue(feste.PerformAction().startsWith(day == 25 ? "Buon Natale" : "Mi spiace, Signore, lei è molto gentile"));
    }

    @Test
    public void learningAsksTheCommandAndItsMeaning() {
        Learning learning = new Learning();
        // "impara" alone is not enough; "impara a cucinare" is not taken as learning a command.
        assertFalse(learning.Verify(words("impara a cucinare")));
        assertTrue(learning.Verify(words("impara un nuovo comando")));
        assertTrue(learning.HasQuestion());
        assertEquals("prego, Signore, mi detti il nuovo comando.", learning.GetNextQuestion());
        // Results answers the current question and moves on to the next one.
        learning.Results(words("luci"));
        assertEquals("ora, Signore, mi detti pure il suo significato.", learning.GetNextQuestion());
        learning.Results(words("accendi la luce"));
        assertFalse(learning.HasQuestion());
        assertEquals("Grazie Signore, ho imparato il nuovo comando.[", learning.PerformAction());
    }

    /** The old main screen with its bound Scout, where nothing was typed yet. */
    private static MainActivity oldMain() {
        MainActivity main = it.evec.jarvis.OldMainActivityTest.boot();
        // The Volume action's audio manager is held in a static field and is cleared, so it is
        // fetched again in this run.
        ReflectionHelpers.setStaticField(Volume.class, "audio", null);
        // The queue of started activities is emptied, so later checks see only the intents this
        // test causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    @Test
    public void alarmRingsInAlarmActivityAndIsRemoved() {
        oldMain();
        Application app = RuntimeEnvironment.getApplication();
        Alarm alarm = new Alarm();
        assertTrue(alarm.Verify(words("imposta la sveglia")));
        assertEquals("Mi indichi pure l'ora.", alarm.GetNextQuestion());
        alarm.Results(words("alle 7 e 30"));
        assertEquals("è sicuro di voler impostare la sveglia alle ore 7 e 30?", alarm.GetNextQuestion());
        // Answering "no" cancels: PerformAction returns only "[" and no alarm is scheduled.
        alarm.Results(words("no"));
        assertFalse(alarm.HasQuestion());
        assertEquals("[", alarm.PerformAction());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(null, alarms.getNextScheduledAlarm());

        // The same request again, this time confirmed with "si".
        alarm.Verify(words("metti la sveglia"));
        alarm.Results(words("alle 7 e 30"));
        alarm.Results(words("si"));
        assertEquals("ho impostato la sveglia.[", alarm.PerformAction());
        ShadowAlarmManager.ScheduledAlarm set = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(set.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The alarm is set for the next 7:30, so it rings within the coming 24 hours.
        assertTrue(set.getTriggerAtMs() - System.currentTimeMillis() <= 24 * 3600 * 1000L);
        assertTrue(alarm.Verify(words("a che ora è la sveglia")));
        assertEquals("La sveglia è impostata alle 7 e 30 minuti.[", alarm.PerformAction());

        // The alarm's broadcast reaches Alarm, which opens AlarmActivity ringing until "spegni".
        app.sendBroadcast(shadowOf(set.operation).getSavedIntent());
        // Running the main looper delivers the alarm's broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), ring.getComponent().getClassName());
        ActivityController<AlarmActivity> ringing = Robolectric.buildActivity(AlarmActivity.class, ring).setup();
        // The first screen's player is kept so its release can be checked after the screen is
        // rebuilt.
        MediaPlayer turned = ReflectionHelpers.getField(ringing.get(), "mp");
        ringing.recreate(); // the phone is turned: the new screen rings alone
        // END means the old player was released, so only one sound rings.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(turned).getState());
        AlarmActivity activity = ringing.get();
        MediaPlayer mp = ReflectionHelpers.getField(activity, "mp");
        // The new screen plays looping until it is switched off.
        assertTrue(mp.isPlaying() && mp.isLooping());
        // With no sound chosen, the bundled smokealarm sound rings.
        assertEquals(R.raw.smokealarm, shadowOf(mp).getSourceResId());
        // "spegni" stops the sound, closes the screen and opens the main screen.
        activity.findViewById(R.id.spegni).performClick();
        assertFalse(mp.isPlaying());
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        assertTrue(alarm.Verify(words("elimina la sveglia")));
        // Removing the alarm asks for a confirmation that names its time.
        assertEquals("è sicuro di voler levare la sveglia delle 7 e 30 minuti?", alarm.GetNextQuestion());
        alarm.Results(words("si"));
        assertEquals("La sveglia è stata tolta, Signore.[", alarm.PerformAction());
        assertEquals(null, alarms.getNextScheduledAlarm());
        // With the alarm removed, asking for its time reports that none is set.
        assertTrue(alarm.Verify(words("quando suona la sveglia")));
        assertEquals("La sveglia non risulta essere impostata.[", alarm.PerformAction());
    }

    @Test
    public void alarmSoundIsPickedAmongTheRingtones() {
        MainActivity main = oldMain();
        Alarm alarm = new Alarm();
        assertTrue(alarm.Verify(words("cambia il suono della sveglia")));
        assertFalse(alarm.HasQuestion());
        assertEquals("[", alarm.PerformAction());
        // The action opens a chooser that wraps the ringtone picker in EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // The picked ringtone's URI is handed back to the main screen as the picker's result.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/internal/audio/media/7")));
        ReflectionHelpers.setStaticField(MainActivity.class, "act", null); // it rings in a new process
        Intent ring = new Intent(main, AlarmActivity.class);
        // The alarm screen is built alone, and its player plays the ringtone saved from the pick.
        MediaPlayer mp = ReflectionHelpers.getField(Robolectric.buildActivity(AlarmActivity.class, ring).setup().get(), "mp");
        assertTrue(mp.isPlaying());
        assertEquals(DataSource.toDataSource(main, Uri.parse("content://media/internal/audio/media/7")), shadowOf(mp).getDataSource());
        // a ringtone deleted since then: the bundled sound rings instead
        ShadowMediaPlayer.addException(DataSource.toDataSource(main, Uri.parse("content://media/internal/audio/media/7")), new IOException("deleted"));
        // addException makes setting that source throw, as a deleted file would.
        mp = ReflectionHelpers.getField(Robolectric.buildActivity(AlarmActivity.class, ring).setup().get(), "mp");
        assertTrue(mp.isPlaying());
        assertEquals(R.raw.smokealarm, shadowOf(mp).getSourceResId());
    }
}
