/*
 * Base for plugin actions that run as bound Android services. onBind hands clients the Action.Stub
 * binder, which forwards each remote call to the matching abstract or overridable method here. Any
 * Throwable is caught, so a failing plugin returns a default value instead of an exception.
 * onCreate must run before any call, since it fetches the Data, Geolocalization, UIHelper and
 * Persistence helpers and builds the InterActionCommunication channel that receive and the
 * template methods use. say and compileStringTemplate turn string-array resources into replies
 * chosen by formality level.
 */
package it.jellyfish.jarvis.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import it.jellyfish.jarvis.core.plugin.Action;
import it.jellyfish.jarvis.services.Data;
import it.jellyfish.jarvis.services.Geolocalization;
import it.jellyfish.jarvis.services.InterActionCommunication;
import it.jellyfish.jarvis.services.Persistence;
import it.jellyfish.jarvis.ui.UIHelper;

import java.util.LinkedList;

public abstract class BaseAction extends Service {

	public abstract void onInstall(int version);

	public abstract void onUpgrade(int old_version, int new_version);

	public abstract String getLabel();

	public abstract String getHelpDescription();

	public abstract String getTitle();

	public abstract int getIcon();

	public abstract String getSpeakableName();

	/**
	 * Null defaults, returned by retrieve when asked for the help or settings name.
	 */
	public String getHelpName() {
		return null;
	}

	public String getSettingsName() {
		return null;
	}

	public abstract boolean confirmVerification(String[] cmd);

	public abstract String performAction();

	public abstract boolean hasQuestion();

	/**
	 * Default answer for RETRIEVE_HAS_MORE_ACTION requests in retrieve.
	 */
	public boolean hasMoreAction(String[] cmd) {
		return false;
	}

	public abstract String getNextQuestion();

	public abstract int results(String[] cmd);

	public abstract void abort();

	public abstract String info();

	protected Data data;
	protected Geolocalization geolocalization;
	protected UIHelper ui;
	protected Persistence persistence;
	protected InterActionCommunication iac;
	/**
	 * addBroadcastReceiver only records a receiver here, it does not register it; onDestroy
	 * unregisters everything recorded.
	 */
	private LinkedList<BroadcastReceiver> broadcastReceivers = new LinkedList<BroadcastReceiver>();

	/**
	 * Each override calls the outer method of the same name and prints, then swallows, any
	 * Throwable, so the remote caller gets the declared default.
	 */
	protected final Action.Stub action = new Action.Stub() {

		@Override
		public void onInstall(int version) throws RemoteException {
			try {
				BaseAction.this.onInstall(version);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(int old_version, int new_version)
				throws RemoteException {
			try {
				BaseAction.this.onUpgrade(old_version, new_version);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		@Override
		public boolean confirmVerification(String[] cmd) throws RemoteException {
			boolean result = false;
			try {
				result = BaseAction.this.confirmVerification(cmd);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return result;
		}

		@Override
		public String getSpeakableName() throws RemoteException {
			// String results default to an empty string, not null, when the plugin throws.
			String result = "";
			try {
				result = BaseAction.this.getSpeakableName();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return result;
		}

		@Override
		public String performAction() throws RemoteException {
			String result = "";
			try {
				result = BaseAction.this.performAction();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return result;
		}

		@Override
		public boolean hasQuestion() throws RemoteException {
			boolean result = false;
			try {
				result = BaseAction.this.hasQuestion();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return result;
		}

		@Override
		public String getNextQuestion() throws RemoteException {
			String result = "";
			try {
				result = BaseAction.this.getNextQuestion();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return result;
		}

		@Override
		public int results(String[] cmd) throws RemoteException {
			int result = 0;
			try {
				result = BaseAction.this.results(cmd);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return result;
		}

		@Override
		public void abort() throws RemoteException {
			try {
				BaseAction.this.abort();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		@Override
		public String info() throws RemoteException {
			String result = "";
			try {
				result = BaseAction.this.info();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return result;
		}

		@Override
		public String getTitle() throws RemoteException {
			String result = "";
			try {
				result = BaseAction.this.getTitle();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return result;
		}

		@Override
		public int getIcon() throws RemoteException {
			int result = 0;
			try {
				result = BaseAction.this.getIcon();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return result;
		}

		@Override
		public String getHelpDescription() throws RemoteException {
			String result = "";
			try {
				result = BaseAction.this.getHelpDescription();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return result;
		}

		@Override
		public void receive(Bundle data) throws RemoteException {
			try {
				BaseAction.this.receive(data);
			} catch (Throwable t) {
				t.printStackTrace();
			}

		}

		@Override
		public Bundle retrieve(Bundle data) throws RemoteException {
			// Unlike the string methods, the default here is null, the same value retrieve gives
			// for unknown requests.
			Bundle result = null;
			try {
				result = BaseAction.this.retrieve(data);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return result;
		}
	};

	/**
	 * Handles AMBIGUOUS_VERIFY_REQUEST itself and passes every other message, including one with
	 * no target, to the iac channel.
	 */
	public void receive(Bundle data) {
		String target = data.getString("iac_extra_type_target");
		if (target != null
				&& target.compareTo("it.jellyfish.jarvis.AMBIGUOUS_VERIFY_REQUEST") == 0) {
			String cmd_str = data.getString("it.jellyfish.jarvis.RETRIEVE_CMD");
			// The command arrives as a single string split on whitespace runs, so "play  some
			// music" becomes three words.
			String cmd[] = cmd_str.split("\\s+");
			// The reply does not carry the outcome of confirmVerification: it always reports
			// RESULT_OK. It echoes the caller's callback id and targets the original sender so the
			// reply can be matched.
			confirmVerification(cmd);
			Bundle b = new Bundle();
			b.putString("iac_extra_action_sender",
					this.getLabel());
			b.putString("iac_extra_action_target", data.getString("iac_extra_action_sender"));
			b.putBoolean("iac_is_callback", true);
			b.putLong("iac_extra_callback_id",data.getLong("iac_extra_callback_id"));
			b.putInt(InterActionCommunication.ERROR_CODE, InterActionCommunication.RESULT_OK);
			iac.performMessageSend(b);
		} else {
			iac.receive(data);
		}
	}

	/**
	 * Answers a query named by RETRIEVE_ACTION with a Bundle holding the answer under that same
	 * key. A missing key or an unknown action yields null. The icon is decoded into a Bitmap so it
	 * can be parcelled.
	 */
	public Bundle retrieve(Bundle data) {
		if(data.containsKey("it.jellyfish.jarvis.RETRIEVE_ACTION")){
			String action = data.getString("it.jellyfish.jarvis.RETRIEVE_ACTION");
			if(action.compareTo("it.jellyfish.jarvis.RETRIEVE_ICON")==0){
				Bundle b = new Bundle();
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), getIcon());
				b.putParcelable("it.jellyfish.jarvis.RETRIEVE_ICON", bitmap);
				return b;
			}else
			if(action.compareTo("it.jellyfish.jarvis.RETRIEVE_HELP_NAME")==0){
				Bundle b = new Bundle();
				b.putString("it.jellyfish.jarvis.RETRIEVE_HELP_NAME", getHelpName());
				return b;
			}else
			if(action.compareTo("it.jellyfish.jarvis.RETRIEVE_SETTINGS_NAME")==0){
				Bundle b = new Bundle();
				b.putString("it.jellyfish.jarvis.RETRIEVE_SETTINGS_NAME", getSettingsName());
				return b;
			}if(action.compareTo("it.jellyfish.jarvis.RETRIEVE_HAS_MORE_ACTION")==0){
				// Here the command is read as a string array, unlike receive, which splits one
				// string.
				String[] cmd = data.getStringArray("it.jellyfish.jarvis.RETRIEVE_CMD");
				Bundle b = new Bundle();
				if(hasMoreAction(cmd)){
					b.putBoolean("it.jellyfish.jarvis.RETRIEVE_HAS_MORE_ACTION", true);
				}else{
					b.putBoolean("it.jellyfish.jarvis.RETRIEVE_HAS_MORE_ACTION", false);
				}
				return b;
			}
		}
		return null;
	}

	/**
	 * With params ("Rome", "5"), "{{0}} has {{1}} days" becomes "Rome has 5 days" once title and
	 * name are filled.
	 */
	public String say(int res, String... params) {
	    String base = say(res);
	    return compileStringTemplate(base, params);
	}

	/**
	 * The resource must be a string-array with one entry per formality level. Level 2 reads the
	 * third entry, and a level at or beyond the array length throws IllegalArgumentException.
	 */
	public String say(int res) {
	    int level = data.getFormalLevel();
	    String[] all = getResources().getStringArray(res);
	    if (all == null || level >= all.length)
	        throw new IllegalArgumentException("The specified resource id is not a string-array!");
	    String base = all[level];
	    return compileStringTemplate(base);
	}

	/**
	 * replace swaps every occurrence, so "{{name}}, {{name}}!" gets the name twice.
	 */
	public String compileStringTemplate(String base) {
	    String result = base;
	    if (result.contains("{{title}}"))
	        result = result.replace("{{title}}", data.getUserTitle());
	    if (result.contains("{{name}}"))
	        result = result.replace("{{name}}", data.getUserName());
	    return result;
	}

	/**
	 * Positional placeholders are filled after title and name, so a param containing "{{name}}"
	 * stays literal. Null params leaves only title and name replaced.
	 */
	public String compileStringTemplate(String base, String... params) {
	    String result = compileStringTemplate(base);
	    if (params != null)
	        for (int i=0; i<params.length; i++)
	            result = result.replace("{{"+i+"}}", params[i]);
	    return result;
	}

	public void addBroadcastReceiver(BroadcastReceiver broadcast) {
		broadcastReceivers.add(broadcast);
	}

	public void forceAsyncAction() {
		Intent mIntent = new Intent();
		mIntent.setAction("it.jellyfish.jarvis.ASYNCH_ACTION");
		sendBroadcast(mIntent);
	}

	/**
	 * Must run before any binder call or template method, since those read these fields without
	 * null checks.
	 */
	@Override
	public void onCreate() {
		data = Data.get(this);
		geolocalization = Geolocalization.get(this);
		ui = UIHelper.get(this);
		persistence = Persistence.get(this);
		iac = new InterActionCommunication(this);
	}

	@Override
	public void onDestroy() {
		// Unregister failures are ignored so one stale receiver does not stop the rest or skip
		// super.onDestroy.
		for (BroadcastReceiver r : broadcastReceivers)
			try {
				unregisterReceiver(r);
			} catch (Exception e) {
			}
		super.onDestroy();
	}

	/**
	 * The target intent travels as the "intent" extra of a STARTACTIVITY_ACTION broadcast, so this
	 * service does not start the activity itself.
	 */
	public void startActivityFromJarvis(Intent intent) {
		Intent localServiceIntent = new Intent();
		localServiceIntent
				.setAction("it.jellyfish.jarvis.STARTACTIVITY_ACTION");
		localServiceIntent.putExtra("intent", intent);
		sendBroadcast(localServiceIntent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return action;
	}

	public Data getData() {
		return data;
	}

	public Geolocalization getGeolocalization() {
		return geolocalization;
	}

	public Persistence getPersistence() {
		return persistence;
	}

	public UIHelper getUi() {
		return ui;
	}

	public InterActionCommunication getIac() {
		return iac;
	}
}
