/*
 * Runs SensorService with shadow accelerometer and proximity sensors: shared preferences choose
 * the detectors, start, reload and stop arrive as CMD extras on startCommand, and the test checks
 * the registered sensor listeners, the foreground notification text and the commands forwarded to
 * VoiceService. Gestures are made by pushing sensor values with both real sleeps and main-looper
 * idling between them, so the gaps between events are seen whichever clock the detectors read. A
 * second test feeds phone-string hypotheses straight into PocketSphinxSensor. Helpers poll with
 * short sleeps because registration, forwarding and notification updates are not done by the time
 * startCommand returns.
 */
package it.evec.jarvis.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import edu.cmu.pocketsphinx.Hypothesis;

import it.evec.jarvis.Data;
import it.evec.jarvis.scout.PocketSphinxSensor;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** SensorService: start, reload, stop, and the gestures that bring the assistant up. */
@RunWith(RobolectricTestRunner.class)
public class SensorServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * commit writes the three toggles synchronously, so they are stored before Data.initPref reads
	 * the preferences.
	 */
	private void prefs(boolean shake, boolean proximity, boolean sphinx) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefShake", shake)
				.putBoolean("prefProximity", proximity).putBoolean("prefSphinx", sphinx).commit();
		Data.initPref(app);
	}

	/**
	 * Polls up to 100 times at 20 ms, about two seconds, then asserts, so a condition that never
	 * holds fails the test instead of hanging.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			Thread.sleep(20);
		assertTrue(done.getAsBoolean());
	}

	/** Sends the values to the sensor's listeners, each after the given pause. */
	private static void events(ShadowSensorManager sm, Sensor sensor, long pause, float... values) throws InterruptedException {
		for (float v : values) {
			// The sleep moves the wall clock and idleFor moves the paused main-looper clock by the
			// same pause.
			Thread.sleep(pause);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pause));
			sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
					.setValues(new float[] {v, 0, 0}).build(), sensor);
		}
	}

	/**
	 * Polls the started services for the next one, checks that it is VoiceService and returns its
	 * CMD extra, 0 if the extra is absent.
	 */
	private int voiceCommand() throws InterruptedException {
		Intent i = null;
		for (int k = 0; k < 100 && i == null; k++, Thread.sleep(20))
			i = shadowOf(app).getNextStartedService();
		assertEquals(VoiceService.class.getName(), i.getComponent().getClassName());
		return i.getIntExtra(SensorService.CMD, 0);
	}

	private Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void startReloadStopAndTheGestures() throws Exception {
		// prefStartVoice is what makes the start forward START to VoiceService, checked below.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefStartVoice", true).commit();
		prefs(true, true, true);
		ShadowSensorManager sm = shadowOf((SensorManager) app.getSystemService(SensorManager.class));
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor near = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		sm.addSensor(accel);
		sm.addSensor(near);

		ServiceController<SensorService> c = Robolectric.buildService(SensorService.class,
				new Intent().putExtra(SensorService.CMD, SensorService.START)).create().startCommand(0, 1);
		SensorService s = c.get();
		// Two listeners, one for each shadow sensor, show that both shake and proximity were
		// switched on.
		waitFor(() -> sm.getListeners().size() == 2);
		assertTrue(SensorService.running);
		assertEquals("Sensori:  prossimità, shake, fischio, voce. Tap per disattivare",
				shadowOf(shadowOf(s).getLastForegroundNotification()).getContentText());
		assertEquals(SensorService.START, voiceCommand());

		// five jolts 150 ms apart bring the main screen up, without a launch reason
		events(sm, accel, 150, 0, 30, 0, 30, 0);
		// The first five values launch nothing; only the sixth completes the gesture.
		assertNull(started());
		events(sm, accel, 150, 30);
		Intent i = started();
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		assertFalse(i.hasExtra("JarvisIntent"));

		// four waves within a second each do the same; slow waves do not
		events(sm, near, 1100, 0, 5, 0, 5);
		// Four proximity values 1100 ms apart launch nothing; the three values 300 ms apart that
		// follow do.
		assertNull(started());
		events(sm, near, 300, 0, 5, 0);
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());

		// reload with only the shake and the voice left on
		prefs(true, false, false);
		// The same controller gets a RELOAD intent with startId 2, so the reload runs on the
		// service already started.
		c.withIntent(new Intent().putExtra(SensorService.CMD, SensorService.RELOAD)).startCommand(0, 2);
		// The text changes only after the reload finishes, and String.valueOf keeps a null content
		// text from throwing.
		waitFor(() -> "Sensori:  shake, fischio. Tap per disattivare".equals(
				String.valueOf(shadowOf(shadowOf(s).getLastForegroundNotification()).getContentText())));

		c.withIntent(new Intent().putExtra(SensorService.CMD, SensorService.STOP)).startCommand(0, 3);
		waitFor(() -> !SensorService.running && sm.getListeners().isEmpty());
		assertTrue(shadowOf(s).isStoppedBySelf());
		assertEquals(SensorService.STOP, voiceCommand());
		// the proximity listener, switched off in the settings, is let go by the stop too
		events(sm, near, 0, 5);
		assertTrue(sm.getListeners().isEmpty());
		assertNull(started());
	}

	/** The wake word: the same "jarvis"-like phones heard steadily start the assistant listening. */
	@Test
	public void okJarvisStartsListening() {
		prefs(false, false, true);
		PocketSphinxSensor sphinx = new PocketSphinxSensor(app);
		sphinx.register();
		// Six hypotheses with other phones launch nothing.
		for (int k = 0; k < 6; k++)
			sphinx.onPartialResult(new Hypothesis("SIL M AH N EH SIL"));
		assertNull(started());
		for (int k = 0; k < 6; k++)
			sphinx.onPartialResult(new Hypothesis("SIL JH AA R V IH S"));
		// Six hypotheses with these phones start MainActivity with JarvisIntent set to
		// VOICE_ACTIVATION.
		assertEquals(MainActivity.VOICE_ACTIVATION, started().getIntExtra("JarvisIntent", -1));
	}
}
