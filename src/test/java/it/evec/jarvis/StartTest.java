/*
 * Boots the app through Start, as the start command does, and checks the replies to two typed
 * questions, then what the main screen does when the speech engine fails to start.
 */
package it.evec.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startAnswersTheTimeAndASum() throws Exception {
        Activity main = Start.boot();
        // The hour is read before and after the reply, so a reply given just as the hour turns
        // still matches one of the two.
        int before = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String time = Start.reply(main, "che ore sono");
        int after = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The space after the hour keeps a short hour from matching a longer one: "sono le 1 " is
        // not found in "sono le 10 ".
        assertTrue(time, time.contains("sono le " + before + " ") || time.contains("sono le " + after + " "));
        String sum = Start.reply(main, "quanto fa 2 più 2");
        assertTrue(sum, sum.contains("2 + 2") && sum.contains("Il risultato è quattro"));
    }

    /** Without a TTS engine the main screen offers one from the store. */
    @Test
    public void withoutATtsEngineItOffersOneFromTheStore() throws Exception {
        Activity main = Start.boot();
        // No engine answers here, so the failed start is delivered to the listener by hand.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.ivona.tts.voicebeta.ita.ita.giorgio", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
