/*
 * Starts navigation from Italian commands. Verify matches twelve phrase rules and stores the
 * destination in the destination field, or leaves it empty when the user only names the navigator
 * or maps. PerformAction then either launches an installed app whose label contains "maps", or
 * starts a google.navigation intent for the destination. Both paths add an entry to the list view
 * and return the spoken reply.
 */
package it.evec.jarvis.actions.internet;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.actions.utility.Insulto;
import it.evec.jarvis.utility.Logger;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.language.natural.Rules;

import java.util.List;
import java.util.Locale;

public class Navigator implements VerifyAction {

	private static final String TAG = "Navigator";
	
	/**
	 * Shared between Verify and PerformAction; an empty value means open the maps app without a
	 * route.
	 */
	private String destination = "";
	private Rules rules;
	private static final String r1 = "* come|Come posso? arriv|andar|vado|raggiung in|a|verso {0}";
	private static final String r2 = "* impost|Impost il? percorso verso|per {0}";
	private static final String r3 = "* come|Come faccio a|ad arriv|andar|raggiung in|a|verso {0}";
	private static final String r4 = "* come|Come faccio a|ad arriv|andar|raggiung {0}";
	private static final String r5 = "* indicazion|Indicazion per arriva|andar|raggiung in|a|verso {0}";
	private static final String r6 = "* indic|Indic per arriva|andar|raggiung  {0}";
	private static final String r7 = "* porta|navig|vai|and a|in|verso {0}";
	private static final String r8 = "* strada per {0}";
	private static final String r9 = "* in che|quale modo * arriv|anda|vado|raggiung in|a|verso {0}";
	private static final String r10 = "* in che|quale modo * arriv|anda|vado|raggiung  {0}";
	private static final String r11 = "* navigatore|maps|mapp ";
	private static final String r12 = "* google maps ";

	public Navigator() {
		//init rules
		rules = new Rules(new String[] {r1, r2, r3, r4, r5, r6, r7, r8, r9, r10, r11, r12});
	}

	@Override
	public boolean Verify(String[] command) {
		if(rules.Verify(command)){
			Logger.i(TAG, "id nav: " + rules.getRuleId());
			// Ids 10 and 11 are r11 and r12, which capture no destination, so the field is
			// cleared.
			if(rules.getRuleId() >= 10){
				destination = "";
				return true;
			}
			
			/* Se dice che vuole andare a qualcosa di volgare, allontanarsi immediatamente */
			if(rules.getRuleId() == 6 && Insulto.containsBadWords(command))
				return false;
			
			// The first captured attribute, the {0} part of the rule, becomes the destination as
			// spoken.
			destination = rules.getAttributes()[0];
			return true;
		}
				
		return false;
	}

	@Override
	public String PerformAction() {
		String retMess = "";
		
		try {
			// Empty destination: search the installed applications instead of routing.
			if (destination == ""){
				Intent LaunchIntent ;
				String app_labe = "maps";
				final Intent intent = new Intent(Intent.ACTION_MAIN, null);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				PackageManager manager = Scout.getContext().getPackageManager();
				List<ApplicationInfo> infos = manager.getInstalledApplications(0);

				LaunchIntent=null;
				for (ApplicationInfo info : infos){
					final String app = manager.getApplicationLabel(info).toString();
					// Labels are compared in lower case with the Italian locale, and the first
					// match wins. For example, "Google Maps" contains "maps" and is launched.
					if (app.toLowerCase(Locale.ITALIAN).contains(app_labe.toLowerCase(Locale.ITALIAN)) || app.toLowerCase(Locale.ITALIAN).contains(app_labe.replace(" ", "").toLowerCase(Locale.ITALIAN))) { 
						LaunchIntent = Scout.getContext().getPackageManager().getLaunchIntentForPackage(info.packageName);
						break;
					}
				}
				
				// Covers both no matching label and a matching package that has no launch intent.
				// This failure reply has no trailing "[".
				if (LaunchIntent == null){
					retMess = "Mi dispiace, "+Data.userTitle+", non riesco ad aprire il navigatore";
					Scout.getListView().addListElement("Impossibile aprire il navigatore,"+Data.userTitle);
				}
				else{
					Scout.getListView().addListElement("Apro il navigatore.");
					Scout.getContext().startActivity(LaunchIntent);
					retMess = "Apro il navigatore, "+Data.userTitle+"[";
				}
				
				return retMess;
			}
			
			// The destination text is appended to the google.navigation:q= URI as it is, with no
			// encoding.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + destination));
			Scout.getListView().addListElement("Imposto il percorso per " + destination + ".");
			Scout.getContext().startActivity(intent);
			return Scout.getContext().getString(R.string.navigator_positive_italian);
		} catch (Exception e) {
			e.printStackTrace();
			Scout.getListView().addListElement("Impossibile impostare il percorso per " + destination + ".");
			return Scout.getContext().getString(R.string.navigator_negative_italian);
		}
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
	public int Results(String[] responses) {
		return 0;
	}

	@Override
	public void Abort() {
	}

	@Override
	public String Info() {
		return Scout.getContext().getString(R.string.navigator_info_italian);
	}

	@Override
	public String GetTitle() {
		return "Navigatore";
	}

	@Override
	public String GetHelpDescription() {
		return "Se sei in macchina e non sai dove andare, chiedi a Jarvis: sarà felice di impostare il percorso e guidarti verso la tua destinazione."+
				" Basta che tu gli dica:"+"<ul>"+
				"<li>Come posso arrivare a *mia destinazione*?</li>"+
				"<li>In che modo arrivo in *mia destinazione*?</li>"+
				"<li>Imposta percorso verso *mia destinazione*.</li>"+
				"<li>In quale modo posso arrivare in *mia destinazione*?</li>"+
				"<li>portami a *mia destinazione*?</li>"+
				"<li>Dimmi la strada per *mia destinazione*?</li>"+
				"</ul>";
	}

	@Override
	public int GetIcon() {
		return R.drawable.map1;
	}

	@Override
	public String GetLabel() {
		return "it.jellyfish.jarvis.plugin.NAVIGATOR";
	}

}
