/*
 * Starts MainActivity with a JarvisIntent code, and sometimes a JarvisMSG text, then checks what
 * the screen shows, says, listens for or starts. launch boots the app through its normal entry,
 * builds the activity with the extras and lets the main looper run 200 ms of posted work. rows
 * reads the texts of the conversation list, spoken returns the last text given to text-to-speech,
 * and listening reports whether the latest recognizer was started. The cases cover a new SMS, the
 * media button, restart listening, a voice-activation greeting, a restart of voice activation that
 * ignores its text, and stopping the sensor service.
 */
package it.evec.jarvis.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.widget.ListView;

import it.evec.jarvis.LazyAdapter;
import it.evec.jarvis.R;
import it.evec.jarvis.Start;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The launch intents of the main screen: extra JarvisIntent 1-8 and JarvisMSG. */
@RunWith(RobolectricTestRunner.class)
public class LaunchIntentsTest {

	private static MainActivity launch(int why, String msg) throws Exception {
		Start.boot(); // the first run goes through the splash
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("JarvisIntent", why);
		if (msg != null) i.putExtra("JarvisMSG", msg);
		MainActivity m = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		// Running 200 ms of the looper lets work posted with short delays finish before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return m;
	}

	private static List<String> rows(MainActivity m) {
		ListView list = (ListView) m.findViewById(R.id.listView1);
		List<String> out = new ArrayList<String>();
		for (int k = 0; k < list.getAdapter().getCount(); k++)
			out.add(((LazyAdapter.Element) list.getAdapter().getItem(k)).text);
		return out;
	}

	private static String spoken() {
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
	}

	private static boolean listening() {
		SpeechRecognizer r = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		// A recognizer can exist without having been started, so only a recorded recognizer intent
		// counts as listening.
		return r != null && shadowOf(r).getLastRecognizerIntent() != null;
	}

	@Test
	public void aNewSmsIsShownAndSpoken() throws Exception {
		// The trailing '[' in the message is neither shown nor spoken, since both assertions
		// expect the text without it.
		MainActivity m = launch(MainActivity.NEW_SMS, "Utente, ha un nuovo messaggio da Mario[");
		assertTrue(rows(m).toString(), rows(m).contains("Utente, ha un nuovo messaggio da Mario"));
		assertEquals("Utente, ha un nuovo messaggio da Mario", spoken());
	}

	@Test
	public void mediaButtonAndRestartListen() throws Exception {
		launch(MainActivity.MEDIA_BUTTON, null);
		assertTrue(listening());
		// Clearing the recorded recognizers makes the second check depend only on the second
		// launch.
		ShadowSpeechRecognizer.reset();
		launch(MainActivity.START_LISTEN_TO_SPEECH, null);
		assertTrue(listening());
	}

	@Test
	public void aCommandHeardOnceIsAnsweredOnce() throws Exception {
		MainActivity m = launch(MainActivity.MEDIA_BUTTON, null);
		SpeechRecognizer r = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		Bundle heard = new Bundle();
		heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("che ore sono")));
		// Partial and final results carry the same phrase, so a command run twice would show up as
		// two rows.
		shadowOf(r).triggerOnPartialResults(heard);
		shadowOf(r).triggerOnResults(heard);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		// The row is the capitalised echo ending in a space. A count of exactly 1 shows the
		// partial result did not also run the command.
		assertEquals(rows(m).toString(), 1, Collections.frequency(rows(m), "Che ore sono "));
	}

	@Test
	public void voiceActivationGreets() throws Exception {
		MainActivity m = launch(MainActivity.VOICE_ACTIVATION, null);
		String row = rows(m).get(rows(m).size() - 1);
		// The greeting is picked from a fixed set, so any of them is accepted, but the spoken text
		// must be the same one.
		assertTrue(row, List.of("Si?", "Mi ha chiamato?", "Eccomi!", "Ci sono, Signore.", "Si, Signore?", "Mi dica pure, Signore.").contains(row));
		assertEquals(row, spoken());
	}

	@Test
	public void restartVoiceActivationDoesNothing() throws Exception {
		MainActivity m = launch(MainActivity.RESTART_VOICE_ACTIVATION, "ignorato");
		assertFalse(rows(m).contains("ignorato"));
		assertFalse(listening());
		assertFalse(m.isFinishing());
	}

	@Test
	public void stopSensorServiceStopsAndFinishes() throws Exception {
		MainActivity m = launch(MainActivity.STOP_SENSOR_SERVICE, null);
		assertTrue(m.isFinishing());
		Intent last = null;
		// Started services are drained in order and only the last is kept, since booting may start
		// others first.
		for (Intent s; (s = shadowOf(m).getNextStartedService()) != null; ) last = s;
		assertNotNull(last);
		assertEquals(SensorService.class.getName(), last.getComponent().getClassName());
		assertEquals(SensorService.STOP, last.getIntExtra("command", 0));
		// Stopping starts no activity.
		assertNull(shadowOf(m).getNextStartedActivity());
	}
}
