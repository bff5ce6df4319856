/*
 * Checks the voice calibration screen and the voice-activation service against a microphone that
 * Robolectric's AudioRecord feeds from a generated tone. Before each test, the audio source writes
 * a 440 Hz sine into every read and sleeps as long as that much real audio would last. Every media
 * file lasts 100 ms, and AsyncTasks run inline. The fields n and level are shared with the thread
 * that reads the microphone: n carries the sine's phase from one read to the next, and level sets
 * its loudness. The dialog helper drives the main looper until a dialog with a given title shows.
 */
package it.evec.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import it.evec.jarvis.v2.SensorService;
import it.evec.jarvis.v2.VoiceService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Voice calibration, reached from the settings, and the voice-activation service. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSamplesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The running sample index, so that each read continues the wave where the last one stopped.
	 * It is volatile because it is written by the thread that reads the microphone and reset by
	 * the test.
	 */
	private volatile long n;
	/**
	 * 16384 is about half of a 16-bit sample's largest value, 32767; 0 makes every sample zero.
	 */
	private volatile int level = 16384;

	/** The microphone hears a steady 440 Hz tone at half scale (silence at level 0), at the pace of a real one. */
	@Before
	public void microphone() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Each 16-bit sample takes two bytes, so a read of 4410 bytes writes 2205 samples,
				// and a lone last byte is left as it is.
				for (int k = offset; k + 1 < offset + size; k += 2, n++) {
					// n / 44100 is the sample's time at 44.1 kHz, so the wave makes 440 cycles per
					// second of audio.
					short v = (short) (level * Math.sin(2 * Math.PI * 440 * n / 44100.0));
					// The low byte comes first, then the high one (little-endian PCM).
					data[k] = (byte) v;
					data[k + 1] = (byte) (v >> 8);
				}
				try {
					// 44100 samples of 2 bytes is 88200 bytes a second, about 88 a millisecond, so
					// a read of 8820 bytes sleeps 100 ms; reads of fewer than 88 bytes still sleep
					// 1 ms.
					Thread.sleep(Math.max(1, size / 88));
				} catch (InterruptedException e) {
				}
				return size;
			}
		});
		// Every player reports a duration of 100 ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Tries up to 100 times, advancing the main looper's clock by 100 ms and sleeping 50 ms of
	 * real time on each try. String.valueOf turns a null title into "null", so it only matches a
	 * real title.
	 */
	private static AlertDialog dialog(String title) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle())))
				return d;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog " + title);
	}

	/** Turning voice activation on in the settings offers the calibration, which opens LearnActivity. */
	@Test
	public void settingsOfferTheCalibration() throws Exception {
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		CheckBoxPreference voice = (CheckBoxPreference) s.findPreference("prefStartVoice");
		// The listener is called directly with true, as checking the box would call it.
		voice.getOnPreferenceChangeListener().onPreferenceChange(voice, true);
		dialog("Attenzione!").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A second confirmation with the same title follows the first.
		dialog("Attenzione!").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LearnActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Two seconds of voice give the thresholds, saved with learnDone; "No" drops the sample. The same voice
	 * then wakes the assistant, and with prefSend on its sample reaches the collector.
	 */
	@Test
	public void learnSavesTheSampleThresholds() throws Exception {
		LearnActivity a = Robolectric.buildActivity(LearnActivity.class).setup().get();
		a.findViewById(R.id.btn_start).performClick();
		// The start button records the sample, and the "Finito" dialog shows once it is done.
		AlertDialog done = dialog("Finito");
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(app);
		assertTrue(p.getBoolean("learnDone", false));
		// |0.5 sin| has mean 0.318 (raised by half: 0.477) and 60th percentile 0.405
		assertEquals(0.477, p.getFloat("soglia_media", 0), 0.02);
		assertEquals(0.405, p.getFloat("soglia_modulo", 0), 0.02);
		File dir = new File(Environment.getExternalStorageDirectory(), "JarvisTempFiles");
		// Exactly one .wav sample stays in JarvisTempFiles until the user answers.
		assertEquals(1, dir.list((d, name) -> name.endsWith(".wav")).length);
		// The negative button ("No") drops the sample and closes the screen.
		done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, dir.list((d, name) -> name.endsWith(".wav")).length);
		assertTrue(a.isFinishing());

		p.edit().putBoolean("prefSend", true).commit();
		// prefSend is committed first, so the write is in place when Data.initPref reads the
		// preferences.
		Data.initPref(app);
		// The tone restarts at phase zero, as during the calibration.
		n = 0;
		// The service is started as the system would start it: created, then given its start
		// command with CMD 1.
		Robolectric.buildService(VoiceService.class, new Intent(app, VoiceService.class).putExtra(SensorService.CMD, 1))
				.create().startCommand(0, 1);
		Intent main = null;
		// Waits up to about 10 s for the service to open the main screen.
		for (int i = 0; i < 100 && main == null; i++) {
			Thread.sleep(100);
			main = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(it.evec.jarvis.v2.MainActivity.VOICE_ACTIVATION, main.getIntExtra("JarvisIntent", 0));
		// Files whose names start with "J_" are the samples that were sent; there must be exactly
		// one.
		String[] sent = dir.list((d, name) -> name.startsWith("J_"));
		assertEquals(1, sent.length);
		String got = "";
		// Polls the collector for up to about 5 s until its page names the sent file. The "\\A"
		// delimiter reads the whole body as one token.
		for (int i = 0; i < 50 && !got.contains(sent[0]); i++) {
			Thread.sleep(100);
			try (InputStream in = new URL("http://collector.example/sample").openStream()) {
				got = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			}
		}
		assertTrue(got, got.contains(sent[0]));
	}

	/** Silence is not the name: the clip is dropped and the service listens again, until it is told to stop. */
	@Test
	public void voiceServiceListensUntilStopped() throws Exception {
		// With silence on the microphone, no clip can match the name.
		level = 0;
		Data.initPref(app);
		ServiceController<VoiceService> c = Robolectric.buildService(VoiceService.class,
				new Intent(app, VoiceService.class).putExtra(SensorService.CMD, 1)).create().startCommand(0, 1);
		Intent again = null;
		// Waits up to about 10 s for the service to start itself again.
		for (int i = 0; i < 100 && again == null; i++) {
			Thread.sleep(100);
			again = shadowOf(app).getNextStartedService();
		}
		assertNotNull(again);
		assertEquals(VoiceService.class.getName(), again.getComponent().getClassName());
		assertEquals(SensorService.START, again.getIntExtra(SensorService.CMD, 0));
		assertEquals("Ascoltando...", String.valueOf(shadowOf(shadowOf(c.get()).getLastForegroundNotification()).getContentText()));
		File dir = new File(Environment.getExternalStorageDirectory(), "JarvisTempFiles");
		// No .wav file is left, because the silent clip was deleted.
		assertEquals(0, dir.list((d, name) -> name.endsWith(".wav")).length);

		// CMD -1, sent with start id 2, tells the running service to stop.
		c.withIntent(new Intent(app, VoiceService.class).putExtra(SensorService.CMD, -1)).startCommand(0, 2);
		// The service stops on its own thread, so the test polls up to about 5 s for stopSelf.
		for (int i = 0; i < 50 && !shadowOf(c.get()).isStoppedBySelf(); i++)
			Thread.sleep(100);
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
	}
}
