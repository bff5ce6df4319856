/*
 * OpenApplications turns a spoken request into opening an installed app, the browser, the contacts
 * screen or the camera. Verify uses the matched rule id to choose a target. For a named app, it
 * collects the installed apps whose label contains that name and that have a launch intent. If no
 * app was named, or several match, HasQuestion and GetNextQuestion ask the user, and Results
 * narrows the choice using the reply. PerformAction then starts the chosen intent. The steps share
 * state through stato, app, appPackage and apps, so they must run in that order on one instance.
 */
package it.evec.jarvis.actions.utility;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.utility.FixingWords;
import it.evec.jarvis.utility.Logger;
import it.evec.jarvis.v2.MainActivity;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.language.natural.Rules;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class OpenApplications implements VerifyAction
{
	public static final String PREFS_NAME = "AlarmPref";
	private static final String TAG = "OpenApplications";
	/**
	 * Patterns for the first command; the rule id chosen by Verify selects the branch.
	 */
	private Rules rules;
	/**
	 * Patterns for the user's answer to a follow-up question, used only in Results.
	 */
	private Rules rules2;
	/**
	 * stato is the step of the dialogue, app is the requested name or label, appPackage is the
	 * package to launch and apps holds the candidates of the last lookup.
	 */
	private Stato stato;
	private String app = "";
	private String appPackage = "";
	private List<ApplicationInfo> apps;

	public OpenApplications()
	{
		String r1a = "apri|avvia|lancia|esegui un|una applicazione";
		String r1b = "apri|avvia|lancia|esegui applicazione";
		String r1c = "apri|avvia|lancia|esegui";
		String r1 = "* apri|esegui|lancia|avvia la|il|lo|gli|le|i {0}";
		String r2 = "* apri|esegui|lancia|avvia {0}";
		String r3 = "* scatt|fa una? foto|fotograf *";
		String r4 = "* apri|attiva|avvia * fotocamera|camer|videocame *";
		String r5 = "fotocamera";
		String r6 = "foto";
		String r7 = "apri|esegui|lancia|avvia il? {0}";
		String r8 = "apri|esegui|lancia|avvia la? {0}";
		String r8b = "la? {0}";
		String r8c = "il? {0}";
		String r9 = "rubrica";
		String r10 = "apri? internet";
		String r11 = "vai su {0}";
		// Index map: 0-2 are a bare "open" with no app, 3-6 are camera phrases, 7 and 8 capture an
		// app name, 9 is contacts, 10 is internet, and 11 is "vai su" with a name.
		rules = new Rules(new String[] { r1a, r1b, r1c, r3, r4, r5, r6, r1, r2, r9, r10, r11 });
		rules2 = new Rules(new String[] { r1, r2, r7, r8, r8b, r8c });
		FixingWords.addWord("what's up", "whatsapp");
	}

	@Override
	public boolean Verify(String[] cmd)
	{
		boolean z = false;
		boolean val = rules.Verify(cmd);
		if (val)
		{
			// For example, "scatta una foto" matches id 3, which falls in the 3-6 range and sets
			// app to "camera".
			int index = rules.getRuleId();
			if (index < 3) // non ha specificato nessuna applicazione
			{
				stato = Stato.CHOOSE_APP;
				app = "";
				z = true;
			}
			else if (index < 7)
			{
				app = "camera";
				stato = Stato.CONFIRM;
				z = true;
			}
			else if (index == 9)
			{
				app = "rubrica";
				stato = Stato.CONFIRM;
				z = true;
			}
			else if (index == 10)
			{
				app = "internet";
				stato = Stato.CONFIRM;
				z = true;
			}
			else if (rules.getAttributes().length == 0)
			{
				stato = Stato.CHOOSE_APP;
				app = "";
				z = true;
			}
			else
			{ // ha specificato una applicazione?
				// A "vai su google" command goes straight to the browser; any other "vai su" name
				// falls through to the same installed-app lookup as ids 7 and 8.
				if (index == 11) //vai su?
				{
					app = normalizeAppName(rules.getAttributes()[0]);
					if (app.compareTo("google") == 0)
					{
						app = "google";
						stato = Stato.CONFIRM;
						return true;
					}
					else
					{
						stato = Stato.CONFIRM;
					}
				}
				app = normalizeAppName(rules.getAttributes()[0]);
				Logger.i(TAG, "index" + rules.getRuleId());
				Logger.i(TAG, "app: " + app);
				if (app.equals(""))
				{
					stato = Stato.ABORT;
				}
				else
				{
					// estra l'elenco delle applicazioni installate
					apps = new LinkedList<ApplicationInfo>();
					Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
					mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					PackageManager pm = Scout.getContext()
							.getPackageManager();
					List<ApplicationInfo> infos = pm
							.getInstalledApplications(0);
					// An app is a candidate when its lower-cased label contains the name either as
					// spoken or with its spaces removed, so "whats app" also matches a label
					// containing "whatsapp".
					for (ApplicationInfo info: infos)
					{
						String appName = pm.getApplicationLabel(info)
								.toString();
						if (appName.toLowerCase(Locale.ITALIAN).contains(
								app.toLowerCase(Locale.ITALIAN))
								|| appName.toLowerCase(Locale.ITALIAN)
										.contains(
												app.replace(" ", "")
														.toLowerCase(
																Locale.ITALIAN)))
						{
							Intent LaunchIntent = Scout.getContext()
									.getPackageManager()
									.getLaunchIntentForPackage(info.packageName);
							if (LaunchIntent != null)
							{
								apps.add(info);
								appPackage = info.packageName;
							}
						}
						// Set on every pass, so after the loop stato reflects the final count:
						// more than one candidate gives INDECISE. Because apps only grows, once it
						// holds two or more entries stato stays INDECISE.
						if (apps.size() > 1)
						{
							stato = Stato.INDECISE;
						}
						else
						{
							stato = Stato.CONFIRM;
						}
					}
					z = true;
				}
			}
		}
		return z;
	}

	@Override
	public String PerformAction()
	{
		String reply;
		if (stato == Stato.NOTSPECIFIED || stato == Stato.ABORT)
		{
			Scout.getListView().addListElement("Prego specificare meglio l'applicazione.");
			reply = "Per favore, specifichi meglio l'applicazione che vuole aprire.[";
		}
		else
		{
			// L'applicazione è stata specificata
			Intent LaunchIntent = Scout.getContext()
					.getPackageManager()
					.getLaunchIntentForPackage(appPackage);
			// The launch intent is read first and the package is cleared afterwards, so the next
			// command starts without a leftover package.
			appPackage = "";
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://www.google.it"));
			// The browser names are checked before any lookup result, so "internet", "browser" and
			// "google" always open the web page and never an installed app.
			if (app.toLowerCase(Locale.ITALIAN).compareTo("browser") == 0
					|| app.toLowerCase(Locale.ITALIAN).compareTo("internet") == 0
					|| app.toLowerCase(Locale.ITALIAN).compareTo("google") == 0)
			{
				try
				{
					Scout.getContext().startActivity(browserIntent);
					Scout.getListView().addListElement("Apertura browser.");
					reply = "[";
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Scout.getListView().addListElement("Impossibile aprire il browser");
					stato = Stato.ABORT;
					reply = "Impossibile aprire il browser[";
				}
			}
			else if (app.toLowerCase(Locale.ITALIAN).compareTo("rubrica") == 0)
			{
				Intent i = new Intent();
				i.setComponent(new ComponentName("com.android.contacts",
						"com.android.contacts.DialtactsContactsEntryActivity"));
				i.setAction(Intent.ACTION_MAIN);
				try
				{
					Scout.getContext().startActivity(i);
					Scout.getListView().addListElement("Apertura applicazione: "+app+".");
					reply = "[";
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Scout.getListView().addListElement("Impossibile aprire l'applicazione specificata.");
					stato = Stato.ABORT;
					reply = "Mi spiace, non ho trovato l'applicazione desiderata[";
				}
			}
			else if (app.endsWith("camera"))
			{
				Intent intent = new Intent();
				intent.setAction("android.media.action.IMAGE_CAPTURE");
				Date date = new Date();
				// The name is built from day, month, AM/PM marker, hour, minutes and seconds.
				DateFormat df = new SimpleDateFormat("dd-MM-aa-hh-mm-ss"); // Get
																		// the
																		// date
																		// today
																		// using
																		// Date
																		// format
				File folder = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "Jarvis_photos");
				boolean success = true;
				// If the folder is missing and mkdirs fails, no photo is taken and the "Niente da
				// fare" reply follows.
				if (!folder.exists())
				{
					success = folder.mkdirs();
				}
				if (success)
				{
					String newPicFile = Environment.getExternalStorageDirectory()
							+ File.separator + "Jarvis_photos" + File.separator
							+ df.format(date) + ".jpg";
					File outFile = new File(newPicFile);
					// The photo path is stored before the capture starts. The result comes back to
					// MainActivity.act with request code 1337.
					imagePath = outFile.toString();
					Uri outuri = Uri.fromFile(outFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, outuri);
					MainActivity.act.startActivityForResult(intent, 1337);
					Scout.getListView().addListElement("Apertura fotocamera.");
					reply = "[";
				}
				else
				{
					// Unlike the other replies, this one adds nothing to the list view and has no
					// trailing "[".
					reply = "Niente da fare";
				}
			}
			else if (LaunchIntent != null)
			{
				Scout.getListView().addListElement("Apertura applicazione: "+app+".");
				Scout.getContext().startActivity(LaunchIntent);
				reply = "[";
			}
			else
			{
				Scout.getListView().addListElement("Impossibile aprire l'applicazione specificata.");
				reply = "Mi spiace, non ho trovato l'applicazione desiderata[";
			}
		}
		return reply;
	}

	/**
	 * Absolute path of the last photo file requested from the camera, set in PerformAction.
	 */
	public static String imagePath = "";

	@Override
	public boolean HasQuestion()
	{
		// A question is pending when no app was named, or when several candidates matched.
		return (stato == Stato.INDECISE || stato == Stato.CHOOSE_APP);
	}

	@Override
	public String GetNextQuestion()
	{
		String reply;
		if (stato == Stato.CHOOSE_APP)
		{
			Scout.getListView().addListElement("Quale applicazione vuole aprire, "+Data.userTitle+"?");
			reply = "Quale applicazione vuole aprire?";
		}
		else
		{
			PackageManager pm = Scout.getContext()
					.getPackageManager();
			// INDECISE is set only after apps holds two or more entries, so the first next()
			// always succeeds. With labels A and B, it speaks "Vuole aprire A, oppure B?" and
			// lists them one per line.
			Iterator<ApplicationInfo> itr = apps.iterator();
			StringBuffer t = new StringBuffer("Vuole aprire:\n");
			String a1 = (pm.getApplicationLabel(itr.next())).toString();
			String out = "Vuole aprire " + a1;
			t.append(a1);
			t.append("\n");
			while (itr.hasNext())
			{
				String aname = (pm.getApplicationLabel(itr.next())).toString();
				t.append(aname);
				t.append("\n");
				out += ", oppure " + aname;
			}
			reply = out + "?";
			Scout.getListView().addListElement(t.toString());
		}
		return reply;
	}

	@Override
	public int Results(String[] cmd)
	{
		int code;
		if (stato == Stato.CHOOSE_APP)
		{
			//ha risposto alla scelta
			boolean val = rules2.Verify(cmd);
			if (!val)
			{
				// -1 signals an answer that could not be read; stato stays CHOOSE_APP.
				code = -1;
			}
			else if (rules2.getAttributes() == null
					|| rules2.getAttributes().length == 0)
			{
				code = -1;
			}
			else
			{
				app = rules2.getAttributes()[0];
				if (app.compareTo("browser") == 0)
				{
					// "browser" is mapped to "internet" so PerformAction takes the browser branch.
					// The lookup below then refreshes apps, appPackage and stato, the same way
					// Verify does.
					app = "internet";
				}
				// estra l'elenco delle applicazioni installate
				{
					apps = new LinkedList<ApplicationInfo>();
					Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
					mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					PackageManager pm = Scout.getContext()
							.getPackageManager();
					List<ApplicationInfo> infos = pm
							.getInstalledApplications(0);
					for (ApplicationInfo info: infos)
					{
						String appName = pm.getApplicationLabel(info)
								.toString();
						if (appName.toLowerCase(Locale.ITALIAN).contains(
								app.toLowerCase(Locale.ITALIAN))
								|| appName.toLowerCase(Locale.ITALIAN)
										.contains(
												app.replace(" ", "")
														.toLowerCase(
																Locale.ITALIAN)))
						{
							Intent LaunchIntent = Scout.getContext()
									.getPackageManager()
									.getLaunchIntentForPackage(info.packageName);
							if (LaunchIntent != null)
							{
								apps.add(info);
								appPackage = info.packageName;
							}
						}
						if (apps.size() > 1)
						{
							stato = Stato.INDECISE;
						}
						else
						{
							stato = Stato.CONFIRM;
						}
					}
					code = 0;
				}
			}
		}
		else
		{
			if (stato == Stato.INDECISE)
			{
				// Cleared first so a failed choice never launches a candidate from the earlier
				// lookup.
				appPackage = "";
				boolean val = rules2.Verify(cmd);
				if (!val)
				{
					return -1;
				}
				if (rules2.getAttributes() == null
						|| rules2.getAttributes().length == 0)
				{
					return -1;
				}
				app = normalizeAppName(rules2.getAttributes()[0]);
				if (!app.equals(""))
				{
					PackageManager pm = Scout.getContext()
							.getPackageManager();
					List<String> lStrings = new ArrayList<String>();
					for (ApplicationInfo info: apps)
					{
						lStrings.add(pm.getApplicationLabel(info).toString());
					}
					// lStrings is built from apps in the same order, so the returned index selects
					// the matching ApplicationInfo and its label replaces app.
					int index = BasicAction.GetChoosedFromList(cmd, lStrings);
					if (index >= 0)
					{
						pm = Scout.getContext()
								.getPackageManager();
						appPackage = apps.get(index).packageName;
						stato = Stato.CONFIRM;
						app = pm.getApplicationLabel(apps.get(index))
								.toString();
						return 0;
					}
				}
				else
				{
					// An empty name gives ABORT, so PerformAction asks the user to name the app
					// more precisely.
					stato = Stato.ABORT;
				}
			}
			// When the reply names none of the candidates, 0 is returned and stato remains
			// INDECISE with an empty appPackage.
			code = 0;
		}
		return code;
	}

	@Override
	public void Abort()
	{
		//Non c'é nulla interrompere
	}

	@Override
	public String Info()
	{
		return "aprire le applicazioni installate";
	}

	@Override
	public String GetTitle()
	{
		return "Apri applicazioni";
	}

	@Override
	public String GetHelpDescription()
	{
		return "Jarvis è capace di aprire velocemente le applicazioni del tuo telefono. Hai fretta? Non trovi un'applicazione? Chiedi a lui, sarà contento di aiutarti. Chiedigli di aprire (lanciare o eseugire) una qualsiasi app.";
	}

	private String normalizeAppName(String app)
	{
		// A leading article is removed by dropping the first three characters, so "la
		// calcolatrice" becomes "calcolatrice". A bare article of three characters or fewer is
		// returned unchanged.
		String tmp = app.split(" ")[0];
		if (tmp.compareTo("il") == 0 || tmp.compareTo("lo") == 0
				|| tmp.compareTo("la") == 0 || tmp.compareTo("i") == 0
				|| tmp.compareTo("gli") == 0 || tmp.compareTo("le") == 0)
		{
			if (app.length() > 3)
			{
				return app.substring(3);
			}
		}
		return app;
	}

	/**
	 * Dialogue steps: CHOOSE_APP and INDECISE keep a question pending, CONFIRM lets PerformAction
	 * launch, and ABORT and NOTSPECIFIED make it ask the user to specify the app.
	 */
	private enum Stato
	{
		INDECISE, CONFIRM, NOTSPECIFIED, ABORT, CHOOSE_APP;
	}

	@Override
	public int GetIcon()
	{
		return R.drawable.open_app;
	}

	@Override
	public String GetLabel()
	{
		return "it.jellyfish.jarvis.plugin.OPEN_APP";
	}
}
