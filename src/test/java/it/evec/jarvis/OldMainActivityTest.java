/*
 * Drives the older main screen end to end under Robolectric. boot starts a real Scout service and
 * registers its binder with the shadow application, so the activity's bindService reaches it, then
 * launches MainActivity. say types a command, clicks send, drains the main looper and joins the
 * new list rows with the last spoken text. The tests cover typed commands, an unknown command, the
 * launch extras for an SMS and for a failed TTS engine, and whether a destroyed Scout still
 * updates the static JPhoneStateListener.activeCall.
 */
package it.evec.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;

import it.evec.jarvis.actions.phone.JPhoneStateListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The older main screen with its bound Scout service. */
@RunWith(RobolectricTestRunner.class)
public class OldMainActivityTest {

	/**
	 * Boots with a launch intent that has no extras; it is public so OldWebJobsTest can reuse the
	 * same setup.
	 */
	public static MainActivity boot() {
		return boot(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	private static MainActivity boot(Intent intent) {
		// Runs AsyncTask work inline on the calling thread, so a command's background step has
		// finished once the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Gives every data source a MediaInfo with a 100 ms duration and no preparation delay, so
		// players the screen creates can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		Application app = RuntimeEnvironment.getApplication();
		Intent i = new Intent(app, Scout.class);
		// The Scout is created and started before the activity so that its onBind binder exists;
		// startCommand passes flags 0 and start id 1.
		Scout scout = Robolectric.buildService(Scout.class, i).create().startCommand(0, 1).get();
		// Registers that binder for the Scout component, so Robolectric hands it to the activity's
		// bindService connection.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Scout.class), scout.onBind(i));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Delivers queued main-thread work, such as the service connection callback, before the
		// screen is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static String say(MainActivity main, String text) {
		ListView list = (ListView) main.findViewById(R.id.listView1);
		// Records the row count before sending, so only the rows this command adds are returned.
		int from = list.getAdapter().getCount();
		((EditText) main.findViewById(R.id.text)).setText(text);
		main.findViewById(R.id.button_send_text).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> out = new ArrayList<String>();
		for (int k = from; k < list.getAdapter().getCount(); k++)
			out.add("> " + ((LazyAdapter.Element) list.getAdapter().getItem(k)).text);
		// The last spoken text is appended as a "(voce)" line, so one string holds both shown and
		// spoken replies, e.g. "> Si?" followed by "(voce) Si, Signore?".
		out.add("(voce) " + shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		return String.join("\n", out);
	}

	/** A typed command goes through the bound Scout to its action; the reply is listed and spoken. */
	@Test
	public void aTypedCommandIsAnsweredByTheBoundScout() {
		MainActivity main = boot();
		String out = say(main, "quanto fa 2 più 2");
		// The rows include the typed command with its first letter upper-cased, and the spoken
		// reply gives the sum in words.
		assertTrue(out, out.contains("> Quanto fa 2 più 2") && out.contains("(voce) Il risultato è quattro, Signore."));
		out = say(main, "jarvis");
		assertTrue(out, out.contains("> Si?") && out.contains("(voce) Si, Signore?"));
	}

	@Test
	public void anUnknownCommandAsksToRepeat() {
		String out = say(boot(), "blu verde giallo");
		assertTrue(out, out.contains("> Scusi, non ho capito.") && out.contains("(voce) Scusi Signore, può ripetere?"));
	}

	/** Launched for a new SMS, it shows and speaks the message; the start broadcast does it again. */
	@Test
	public void aLaunchMessageIsShownAndSpokenAgainOnTheStartBroadcast() {
		// The listed text is expected without the trailing "[" of the JarvisMSG extra.
		MainActivity main = boot(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("JarvisIntent", MainActivity.NEW_SMS).putExtra("JarvisMSG", "Utente, ha un nuovo messaggio da Mario["));
		ListView list = (ListView) main.findViewById(R.id.listView1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Utente, ha un nuovo messaggio da Mario", ((LazyAdapter.Element) list.getAdapter().getItem(0)).text);
		// The START broadcast lists and speaks the same message again, so there are two rows and
		// two spoken entries.
		main.sendBroadcast(new Intent(MainActivity.StartReceive.START));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(List.of("Utente, ha un nuovo messaggio da Mario", "Utente, ha un nuovo messaggio da Mario"),
				shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
	}

	/** Launched after the TTS engine failed, it offers one from the store. */
	@Test
	public void withoutATtsEngineItOffersOneFromTheStore() {
		// POPUP_TTS_FAILD opens a dialog at launch; its positive button starts a market URI, which
		// is read from the activity's queue of started activities.
		MainActivity main = boot(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("JarvisIntent", MainActivity.POPUP_TTS_FAILD));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.ivona.tts.voicebeta.ita.ita.giorgio", shadowOf(main).getNextStartedActivity().getDataString());
	}

	/** The Scout follows the phone calls while it runs, and no longer once it is destroyed. */
	@Test
	public void aDestroyedScoutNoLongerFollowsCalls() {
		// Built without any activity; its create registers the call listener, which is why
		// activeCall becomes true on OFFHOOK.
		ServiceController<Scout> scout = Robolectric.buildService(Scout.class).create().startCommand(0, 1);
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertTrue(JPhoneStateListener.activeCall);
		// activeCall is static, so IDLE must reset it before the destroy; otherwise the final
		// assertFalse could not show that the listener is gone.
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		scout.destroy();
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertFalse(JPhoneStateListener.activeCall);
	}
}
