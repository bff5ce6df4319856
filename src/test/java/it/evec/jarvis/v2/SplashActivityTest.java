/*
 * Follows the first run: MainActivity finishes at once and starts SplashActivity, the splash
 * clears the isFirstTime preference and starts MainActivity again, and the second MainActivity
 * stays open. AsyncTasks run inline and the main looper is idled, so the splash's work is done
 * before its results are checked.
 */
package it.evec.jarvis.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/** First run: the main screen hands over to the splash, which clears isFirstTime and hands back. */
	@Test
	public void theFirstRunGoesThroughTheSplashOnce() {
		// Runs AsyncTask work inline, so the splash's background step completes inside setup.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.isFinishing());
		Intent splash = shadowOf(main).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

		Activity s = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
		// Idling the main looper runs what the splash has posted, including the hand-back to the
		// main screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getBoolean("isFirstTime", true));
		assertTrue(s.isFinishing());
		Intent back = shadowOf(s).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());

		main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
		// With isFirstTime now false, the main screen no longer hands over to the splash.
		assertFalse(main.isFinishing());
	}
}
