/*
 * Turns wifi, mobile data, bluetooth or GPS on or off from Italian commands. Verify picks the
 * direction from the matched rule and stores it in enable. decideAction sorts the captured target
 * into the static connectivity field. PerformAction reads both fields, so it depends on a
 * successful Verify just before it; it toggles the matching radio, adds an entry to the list view
 * and returns the spoken reply.
 */
package it.evec.jarvis.actions.internet;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.utility.FixingWords;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.jarvis.ui.flat.FlatUI;
import it.jellyfish.jarvis.ui.flat.SwitchUI;
import it.jellyfish.language.natural.Rules;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DisableInternet implements VerifyAction {
	/**
	 * NONE means the captured text names no known connection; it is also the starting value.
	 */
	private enum Connectivity {
		NONE,
		WIFI,
		INTERNET,
		GPS,
		BLUETOOTH
	}

	private boolean enable = false;
	/**
	 * Static, so the last decision is shared by every instance, whereas enable belongs to each
	 * instance.
	 */
	private static Connectivity connectivity = Connectivity.NONE;

	private static final String r1 = "* accend|attiv|abilit {0}";
	private static final String r2 = "* spegn|disattiv|disabilit {0}";

	private Rules rules;

	public DisableInternet(){
		// Rule order matters: index 0 (r1) is the turn-on verbs and index 1 (r2) the turn-off
		// verbs, which Verify maps to enable.
		rules = new Rules(new String[] {r1, r2});

		// Registers variant spellings with FixingWords, each paired with "wifi" or "wireless", the
		// words decideAction looks for.
		FixingWords.addWord("whifi", "wifi");
		FixingWords.addWord("wi fai", "wifi");
		FixingWords.addWord("vuoi fai", "wifi");
		FixingWords.addWord("whire les", "wireless");
	}

	@Override
	public boolean Verify(String[] comnd){

		if(rules.Verify(comnd)){
			int rid = rules.getRuleId();
			if(rid == 0)
				enable = true;

			else
				enable = false;

			decideAction(rules.getAttributes()[0]);

			// A matched verb whose target is not recognised still returns false.
			return connectivity != Connectivity.NONE;
		}

		return false;
	}

	@Override
	public String PerformAction() {
		String s = "";

		if(connectivity == Connectivity.WIFI){
			WifiManager w = (WifiManager)Scout.getContext().getSystemService(Context.WIFI_SERVICE);

			if(enable){
				// The current state is checked first, so a request for the state the radio is
				// already in only reports "già" and changes nothing.
				if (w.isWifiEnabled()) {
					Scout.getListView().addListElement("Rete Wifi già attiva.");
					s = "Wifi già attiva[";
				} else{
					w.setWifiEnabled(enable);
					// With the flat UI the entry is a switch view showing the new state; otherwise
					// it is plain text. The same choice repeats in every branch below.
					if(FlatUI.isFlat())
						Scout.getListView().addListElement(SwitchUI.geneateView("Rete Wifi attivata.", true));
					else
						Scout.getListView().addListElement("Rete Wifi attivata.");
					s = "Wifi attivata[";
				}

			}else{

				if(w.isWifiEnabled()) { 
					w.setWifiEnabled(enable);
					if(FlatUI.isFlat())
						Scout.getListView().addListElement(SwitchUI.geneateView("Rete Wifi disattivata.", false));
					else
						Scout.getListView().addListElement("Rete Wifi disattivata.");
					s = "Wifi disattivata[";
				} else{
					Scout.getListView().addListElement("Rete Wifi già disattiva.");
					s = "Wifi già disattiva[";
				}
			}

		} else if (connectivity == Connectivity.INTERNET) {

			try
			{
				ConnectivityManager conman = (ConnectivityManager)Scout.getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

				// Mobile data is switched by reflection: the code reads the ConnectivityManager's
				// private mService field and calls its setMobileDataEnabled(boolean). A missing
				// field or method, or a refused call, throws and lands in the catch.
				Field iConnectivityManagerField = Class.forName(conman.getClass().getName()).getDeclaredField("mService");
				iConnectivityManagerField.setAccessible(true);
				Object iConnectivityManager = iConnectivityManagerField.get(conman);
				Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
				Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
				setMobileDataEnabledMethod.setAccessible(true);
				setMobileDataEnabledMethod.invoke(iConnectivityManager, enable);

				// The success message is shown only after invoke has returned without an
				// exception.
				if(enable) {
					if(FlatUI.isFlat())
						Scout.getListView().addListElement(SwitchUI.geneateView("Connessione dati attivata.", true));
					else
						Scout.getListView().addListElement("Connessione dati attivata.");
					s = "Connessione dati attivata[";
				} else{
					if(FlatUI.isFlat())
						Scout.getListView().addListElement(SwitchUI.geneateView("Connessione dati disattivata.", false));
					else
						Scout.getListView().addListElement("Connessione dati disattivata.");
					s = "Connessione dati disattivata[";
				}
			}catch (Exception e){
				e.printStackTrace();
				Scout.getListView().addListElement("Impossibile completare l'azione.");
				s = "Mi spiace, non riesco a completare l'azione[";
			}
		} else if (connectivity == Connectivity.BLUETOOTH){
			System.out.println("Bluetooth");
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			// The four cases come from the adapter state and the request. Off with enable turns it
			// on; on with enable reports already on; on with disable turns it off; off with
			// disable reports already off.
			if(!mBluetoothAdapter.isEnabled() && enable){
				mBluetoothAdapter.enable();

				if(FlatUI.isFlat())
					Scout.getListView().addListElement(SwitchUI.geneateView("Bluetooth attivato.", true));
				else
					Scout.getListView().addListElement("Bluetooth attivato.");
				s = "Bluetooth attivato, "+ Data.userTitle +"[";
			} else if (enable){
				Scout.getListView().addListElement("Bluetooth già attivo.");
				s =  "Il bluetooth è già attivo, "+ Data.userTitle +"[";
			} else if(mBluetoothAdapter.isEnabled()){
				mBluetoothAdapter.disable();
				if(FlatUI.isFlat())
					Scout.getListView().addListElement(SwitchUI.geneateView("Bluetooth disattivato.", false));
				else
					Scout.getListView().addListElement("Bluetooth disattivato.");
				s = "Bluetooth disattivato, "+ Data.userTitle +"[";
			} else{
				Scout.getListView().addListElement("Bluetooth già disattivo.");
				s = "Il bluetooth è già disattivo, "+ Data.userTitle +"[";
			}
		} else if(connectivity == Connectivity.GPS) {
			// GPS is toggled only when canToggleGPS finds the settings widget receiver. The
			// current state is checked inside turnGPSOn and turnGPSOff, not here.
			if(!canToggleGPS()) {
				Scout.getListView().addListElement("Il dispositivo non lo consente.");
				s = "Il dispositivo non lo consente, "+ Data.userTitle +"[";
			} else if(enable) {
				turnGPSOn();
				if(FlatUI.isFlat())
					Scout.getListView().addListElement(SwitchUI.geneateView("GPS attivato.", true));
				else
					Scout.getListView().addListElement("GPS attivato.");
				s = "GPS attivato, "+ Data.userTitle +"[";
			}else{
				turnGPSOff();
				if(FlatUI.isFlat())
					Scout.getListView().addListElement(SwitchUI.geneateView("GPS disattivato.", false));
				else
					Scout.getListView().addListElement("GPS disattivato.");
				s = "GPS disattivato, "+ Data.userTitle +"[";
			}
		}else{
			Scout.getListView().addListElement("Impossibile completare l'azione.");
			s = "Mi spiace, non riesco a completare l'azione[";
		}

		return s;
	}

	@Override
	public boolean HasQuestion() {
		return false;
	}

	@Override
	public String GetNextQuestion() {
		return "";
	}

	@Override
	public int Results(String[] comnd) {
		return 0;
	}

	@Override
	public void Abort() {

	}

	@Override
	public String Info() {
		return "attivare o disattivare le connessioni wifi, internet e bluetooth del suo dispositivo";
	}

	@Override
	public String GetTitle() {
		return "Connessioni";
	}

	@Override
	public String GetHelpDescription() {
		return "Se vuoi che Jarvis attivi o disattivi le connessioni - wifi ,3G o bluetooth - puoi semplicemente chiederglielo. "+
				"Ti basterà utilizzare i verbi attivare, accendere, abilitare. Per esempio, per attivare o disattivare la connessione "+ 
				"3G puoi dire a Jarvis le seguenti frasi:"+
				"<br/><ul><li>Puoi accendere il 3G, per favore?</li><li>Disabilita la connessione dati</li><li>Spegni la rete cellulare</li></ul>Per attivare o " +
				"disattivare invece il bluetooth  puoi dire:"+
				"<ul><li>Per favore puoi disattivare il bluetooth?</li><li>Abilita la connessione bluetooth.</li><li>Spegni bluetooth.</li></ul>"+
				"Per attivare invece la rete wifi puoi dire:<ul>"+
				"<li>Per favore puoi disattivare la wifi.</li><li>Abilita la rete wireless.</li><li>Spegni la connessione wifi.</li></ul>";
	}

	/**
	 * Checks run in a fixed order, bluetooth, wifi, mobile data, then GPS, and the first match
	 * wins. So "internet e bluetooth" gives BLUETOOTH, and "la connessione dati" gives INTERNET.
	 */
	private static void decideAction(String conn){
		String connn = conn.toLowerCase();

		// Reset first so that a target that matches nothing leaves NONE rather than the previous
		// command's choice.
		connectivity = Connectivity.NONE;
		if(connn.contains("bluetooth"))
			connectivity = Connectivity.BLUETOOTH;
		else if(connn.contains("wifi") || connn.contains("wireless") || connn.contains("wi fi") || connn.contains("wi-fi"))
			connectivity = Connectivity.WIFI;
		else if(connn.contains("connessione dat") || connn.contains("dati cellular") || connn.contains("rete cellular") || connn.contains("internet") || connn.contains("3g"))
			connectivity = Connectivity.INTERNET;
		else if(connn.contains("gps"))
			connectivity = Connectivity.GPS;
	}

	@Override
	public int GetIcon() {
		return R.drawable.antenna;
	}

	@Override
	public String GetLabel() {
		return "it.jellyfish.jarvis.plugin.CONNECTIONS";
	}

	/**
	 * Broadcasts GPS_ENABLED_CHANGE with enabled=true. If the allowed location providers still
	 * lack "gps", it also sends the settings widget broadcast.
	 */
	public void turnGPSOn() {
		Intent intent = new Intent("android.location.GPS_ENABLED_CHANGE");
		intent.putExtra("enabled", true);
		Scout.getContext().sendBroadcast(intent);

		String provider = Settings.Secure.getString(Scout.getContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		// turnGPSOff sends the same widget broadcast, so each method checks the provider list and
		// sends it only when GPS is not yet in the requested state.
		if(!provider.contains("gps")) {
			final Intent poke = new Intent();
			poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider"); 
			poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
			poke.setData(Uri.parse("3"));
			Scout.getContext().sendBroadcast(poke);
		}
	}

	public void turnGPSOff() {
		String provider = Settings.Secure.getString(Scout.getContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if(provider.contains("gps")) {
			final Intent poke = new Intent();
			poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider"); 
			poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
			poke.setData(Uri.parse("3"));
			Scout.getContext().sendBroadcast(poke);
		}
	}

	/**
	 * Returns true only if the settings package is installed and lists the
	 * SettingsAppWidgetProvider receiver as exported. A missing package gives false.
	 */
	private boolean canToggleGPS() {
		PackageManager pacman = Scout.getContext().getPackageManager();
		PackageInfo pacInfo = null;

		try {
			pacInfo = pacman.getPackageInfo("com.android.settings", PackageManager.GET_RECEIVERS);
		} catch (PackageManager.NameNotFoundException e) {
			return false; //package not found
		}

		if(pacInfo != null) {
			for(ActivityInfo actInfo : pacInfo.receivers) {
				//test if receiver is exported. if so, we can toggle GPS.
				if(actInfo.name.equals("com.android.settings.widget.SettingsAppWidgetProvider") && actInfo.exported) {
					return true; 
				}
			}
		}

		return false; //default
	}

}
