/*
 * Runs the plug-in SDK end to end: a BaseAction subclass is built as a service, its binder from
 * onBind is installed in PluginHost under its label, and host.say passes typed lines to it. The
 * plug-in keeps who and asked between calls, so one command can take a question and its answer
 * over two lines. A second test sends inter-plug-in messages through the plug-in's
 * InterActionCommunication and collects the listener callbacks for a handled action, an unhandled
 * one and an unknown plug-in.
 */
package it.jellyfish.jarvis.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import it.jellyfish.jarvis.host.PluginHost;
import it.jellyfish.jarvis.services.InterActionCommunication;
import it.jellyfish.jarvis.services.iac.CommunicationListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The plug-in SDK: the README's example plug-in, bound by the host stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PluginSdkTest {

	/** The README's example plug-in. */
	public static class SalutoAction extends BaseAction {
		private String who;
		private boolean asked;

		@Override public void onInstall(int version) {}
		@Override public void onUpgrade(int oldVersion, int newVersion) {}
		@Override public String getLabel() { return "it.esempio.saluto"; }
		@Override public String getHelpDescription() { return "Dica «saluta» e saluto chi vuole."; }
		@Override public String getTitle() { return "Saluto"; }
		@Override public int getIcon() { return android.R.drawable.star_on; }
		@Override public String getSpeakableName() { return "saluto"; }
		@Override public String info() { return "salutare"; }

		/**
		 * Each match clears the saved state, so a new "salut…" command starts without the previous
		 * name.
		 */
		@Override public boolean confirmVerification(String[] cmd) {
			who = null;
			asked = false;
			return cmd[0].startsWith("salut");
		}
		/**
		 * The question is asked only once, while no name is known.
		 */
		@Override public boolean hasQuestion() { return who == null && !asked; }
		@Override public String getNextQuestion() {
			asked = true;
			// The host fills {{title}}; the test expects "Signore".
			return compileStringTemplate("Chi devo salutare, {{title}}?");
		}
		/**
		 * The last word of the reply is taken as the name to greet.
		 */
		@Override public int results(String[] cmd) {
			who = cmd[cmd.length - 1];
			return 0;
		}
		@Override public String performAction() {
			// {{0}} takes the first extra argument and {{name}} the user's name, which the test
			// expects as "Utente".
			String text = compileStringTemplate("Ciao {{0}}, da parte di {{name}}!", who);
			ui.generateStdJarvisCard(text);
			return text;
		}
		@Override public void abort() { who = null; }

		/** Another plug-in may ask for a greeting through the host. */
		@OnMessage(action = "saluto")
		public Bundle greeting(Bundle message) {
			// The reply carries the text under the key "testo", which the listener in the second
			// test reads back.
			Bundle reply = new Bundle();
			reply.putString("testo", compileStringTemplate("Buongiorno, {{title}}."));
			return reply;
		}
	}

	/**
	 * Shared between install and the tests, and set up afresh by each call to install.
	 */
	private static PluginHost host;
	private static SalutoAction plugin;

	private static void install() throws Exception {
		host = Robolectric.setupContentProvider(PluginHost.class, PluginHost.AUTHORITY);
		plugin = Robolectric.buildService(SalutoAction.class).create().get();
		// The binder returned by onBind is what the host talks to, installed under the plug-in's
		// label with version 1.
		host.install(plugin.getLabel(), plugin.onBind(new Intent()), 1);
	}

	@Test
	public void aCommandReachesThePluginThroughItsBinderAndTheHost() throws Exception {
		install();
		assertEquals("Chi devo salutare, Signore?", host.say("saluta"));
		assertEquals("Ciao mario, da parte di Utente!", host.say("mario"));
		// The card is posted to the main looper, so it must be idled before host.cards is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("Ciao mario, da parte di Utente!"), host.cards);
		// A command no installed plug-in takes gives null.
		assertEquals(null, host.say("che ore sono"));
	}

	@Test
	public void messagesBetweenPluginsComeBackToTheSender() throws Exception {
		install();
		final List<String> got = new ArrayList<String>();
		CommunicationListener listener = new CommunicationListener() {
			@Override public void onMessage(Bundle info) { got.add(info.getString("testo")); }
			@Override public void onError(int code) { got.add("errore " + code); }
		};
		InterActionCommunication iac = plugin.getIac();
		iac.sendMessage(iac.generateMessageBundle("it.esempio.saluto", "saluto"), listener);
		iac.sendMessage(iac.generateMessageBundle("it.esempio.saluto", "congedo"), listener);
		iac.sendMessage(iac.generateMessageBundle("it.esempio.assente", "saluto"), listener);
		// The listener runs before sendMessage returns, so the three outcomes are already in
		// order: the greeting, ERROR_NO_METHOD for an action with no handler, and
		// ERROR_ACTION_NOT_FOUND for a label that is not installed.
		assertEquals(List.of("Buongiorno, Signore.", "errore " + InterActionCommunication.ERROR_NO_METHOD,
				"errore " + InterActionCommunication.ERROR_ACTION_NOT_FOUND), got);
	}
}
