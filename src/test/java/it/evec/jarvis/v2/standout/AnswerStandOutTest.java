/*
 * Runs the incoming-call overlay as a Robolectric service: ring sets the caller's number, shows
 * the window, sends the number as data, and checks that the caller's digits are spoken one by one.
 * Completing that utterance starts the speech recognizer, whose single result decides the outcome;
 * the tests count headset-hook media-button broadcasts to tell an answered call from one left
 * ringing. Either way the number is cleared and the service stops itself.
 */
package it.evec.jarvis.v2.standout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The incoming-call overlay: it announces the caller, listens, and answers or lets the call ring. */
@RunWith(RobolectricTestRunner.class)
public class AnswerStandOutTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Shows the window for a call as PhoneNotification does, and hears the user's reply. */
	private AnswerStandOut ring(String reply) {
		// AsyncTask work runs inline, so it is finished before the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AnswerStandOut.number = "3331234567";
		// show only queues the service start; the controller then builds the service from that
		// intent, and the second startCommand delivers the data from sendData.
		AnswerStandOut.show(app, AnswerStandOut.class, 0);
		ServiceController<AnswerStandOut> c = Robolectric.buildService(AnswerStandOut.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		Bundle data = new Bundle();
		data.putString("number", AnswerStandOut.number);
		AnswerStandOut.sendData(app, AnswerStandOut.class, 0, 1, data, null, 0);
		c.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		AnswerStandOut s = c.get();
		// The number is spoken digit by digit; whitespace is collapsed before comparing.
		assertEquals("Signore, 3 3 3 1 2 3 4 5 6 7 la sta chiamando. Vuole rispondere o ignorare la telefonata?",
				shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText().replaceAll("\\s+", " "));

		// Completing the question utterance is what starts the listening checked next.
		s.onUtteranceCompleted("stringId");
		shadowOf(Looper.getMainLooper()).idle();
		SpeechRecognizer r = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		assertTrue(shadowOf(r).getLastRecognizerIntent() != null);
		Bundle heard = new Bundle();
		// A single-element results list carries the user's reply.
		heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(List.of(reply)));
		s.onResults(heard);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(AnswerStandOut.number);
		assertTrue(shadowOf(s).isStoppedBySelf());
		return s;
	}

	/**
	 * Counts media-button broadcasts whose key event is the headset hook.
	 */
	private long hookPresses() {
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> Intent.ACTION_MEDIA_BUTTON.equals(i.getAction())
				&& ((KeyEvent) i.getParcelableExtra(Intent.EXTRA_KEY_EVENT)).getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK).count();
	}

	@Test
	public void rispondiAnswersTheCall() {
		ring("rispondi alla chiamata");
		// Answering sends two headset-hook presses.
		assertEquals(2, hookPresses());
	}

	@Test
	public void anyOtherReplyLetsItRing() {
		ring("ignora");
		// Any other reply sends none, so the call keeps ringing.
		assertEquals(0, hookPresses());
	}
}
