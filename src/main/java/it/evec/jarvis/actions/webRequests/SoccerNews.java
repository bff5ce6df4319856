/*
 * Answers spoken requests for football news in Italian. Verify takes a category from the phrase,
 * HasQuestion downloads a page of items for it and shows them, and Results reads the user's
 * follow-up to either fetch the next page or open one item. The Stato field carries the dialogue
 * across these calls, and HasQuestion leaves the prompt in output for GetNextQuestion to speak.
 * The failure states NONEWS and ABORT are turned into messages by PerformAction and
 * GetNextQuestion. Only the last fetched page is kept, so opening an item always refers to that
 * page.
 */
package it.evec.jarvis.actions.webRequests;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.phoneUtility.tools.Tools;
import it.evec.jarvis.utility.Logger;
import it.evec.jarvis.v2.JarvisListView;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.jarvis.ui.flat.FlatUI;
import it.jellyfish.jarvis.ui.flat.SoccerNewsUI;
import it.jellyfish.language.natural.Rules;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

@Deprecated
public class SoccerNews implements VerifyAction {
	private static final String TAG = "SoccerNews";
	private static final String otherNewsPattern = "* altre *";
	private static final String numberedNewsPattern = "* notizia numero {0}";
	private static final String ordinalNewsPattern = "* la {0} notizia";
	private static final String indexedNewsPattern = "* notizia {0}";
	private static final String articleLaPattern = " la {0}";
	private static final String categoryNewsPattern = "* notizi|notiz su|sul|di|del {0}";
	private static final String aboutNewsPattern = "* notizi|notiz riguardo a|al|alla|allo {0}";
	private static final String genericNewsPattern = "* notizi|notiz {0}";
	private static final String moreNewsPattern = "* altre|ancora|ulteriori altre? notizie";
	private static final String searchNewsPattern = "* cerca le? notizie";
	private static final String optionalNewsNumberPattern = "* la? notizia numero {0}";
	private static final String simpleNewsPattern = "* notizi|notiz {0}";
	/**
	 * Static, so every instance shares the last page. Slot k holds the body of item k, and
	 * newsTitles at the same k holds its unescaped title.
	 */
	private static String[] newsArray = new String[5];
	private static String[] newsTitles = new String[5];

	private String category = "";
	private String output = "";
	/**
	 * Offset sent as cont in the request. It grows by 5 for each understood page, so the second
	 * fetch starts from 5.
	 */
	private int newsIndex = 0;
	/**
	 * Slot of newsArray shown in DEEPEN. It stays -1 until Results picks an item.
	 */
	private int deepIndex = -1;
	/**
	 * False after a reply Results could not map. HasQuestion then shows a retry message instead of
	 * advancing, and GetNextQuestion asks the user to repeat.
	 */
	boolean understood = true;
	private Rules rules;
	private Rules rules2;
	private Stato stato;

	private enum Stato {
		FIRST, NEXT, DEEPEN, NONEWS, ABORT, ENDED
	}

	public SoccerNews() {
		rules = new Rules(new String[] { categoryNewsPattern,
				aboutNewsPattern, genericNewsPattern, simpleNewsPattern });
		rules2 = new Rules(new String[] { moreNewsPattern,
				searchNewsPattern, otherNewsPattern, optionalNewsNumberPattern,
				numberedNewsPattern, ordinalNewsPattern, indexedNewsPattern,
				articleLaPattern });
	}

	@Override
	public void Abort() {

	}

	@Override
	public int GetIcon() {
		return R.drawable.soccer;
	}

	@Override
	public String GetTitle() {
		return "Notizie di calcio";
	}

	@Override
	public String GetLabel() {
		return null;
	}

	@Override
	public String GetHelpDescription() {
		return "Vuoi essere sempre informato sulle ultime notizie riguardanti la tua squadra del cuore (di serie A), sulla serie A, la B, la Lega Pro? Chiedilo a Jarvis:"
				+ "<ul>"
				+ "<li>Scarica notizie sul Milan, per favore.</li>"
				+ "<li>Trova notizie sulla Lega Pro, per favore.</li>"
				+ "<li>Leggi notizie sull'europa.</li>"
				+ "<li>Cerca notizie sulla serie A.</li>"
				+ "<li>Trova notizie sulla Juventus</li>" + "</ul>";
	}

	@Override
	public String Info() {
		return "ricercare e leggere notizie di calcio";
	}

	@Override
	public boolean Verify(String[] cmd) {
		// Reset for each new command so a fresh request starts from the first page.
		newsIndex = 0;
		deepIndex = -1;
		understood = true;
		boolean val = rules.Verify(cmd);
		if (val) {
			int index = rules.getRuleId();
			category = rules.getAttributes()[0];
			if (category.compareTo("") != 0) {
				// Keeps only what follows an elided article, so "l'europa" becomes "europa".
				int apostrofo = category.indexOf("'");
				if (apostrofo != -1)
					category = category.substring(apostrofo + 1, category
							.length());
				System.out.println(category);
				if (category.toLowerCase(Locale.ITALIAN).equals("genova"))
					category = "genoa";
				if (index < 0)
					stato = Stato.ENDED;
				stato = Stato.FIRST;
				System.out.println("Indexnews: " + newsIndex);
				return true;
			}
		}
		return false;
	}

	@Override
	public String PerformAction() {
		String s = "";
		// Only NONEWS and ABORT get their own messages; any other state is reported as not
		// understood.
		if (stato == Stato.NONEWS) {
			Scout.getListView().addListElement(
					"Non riesco a scaricare le informazioni, "
							+ Data.userTitle);
			s = "Non ci sono altre notizie, "
					+ Data.userTitle
					+ "[";
		} else if (stato == Stato.ABORT) {
			Scout.getListView().addListElement(
					"Non riesco a scaricare le informazioni, "
							+ Data.userTitle);
			s = "Non riesco a scaricare le informazioni su " + category + ", "
					+ Data.userTitle + "[";
		} else {
			Scout.getListView().addListElement("Mi scusi non ho capito.");
			s = "Mi dispiace " + Data.userTitle
					+ ", non riesco a comprenderla."
					+ "[";
		}

		return s;
	}

	@Override
	public boolean HasQuestion() {
		if (stato == Stato.NEXT || stato == Stato.FIRST) {
			HttpClient httpclient = new DefaultHttpClient();
			StringBuilder builder = new StringBuilder();
			HttpGet get = null;
			// The category is lowercased and its spaces become hyphens, so "serie A" is sent as
			// cat=serie-a.
			get = new HttpGet(
					"http://soccer-news.example/news?action=SoccerNews&cont="
							+ newsIndex
							+ "&cat="
							+ category.toLowerCase(Locale.getDefault())
									.replace(" ", "-"));
			try {
				HttpResponse response = httpclient.execute(get);
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					InputStream content = entity.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(content));
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
						System.out.println("lineee " + line);
					}
					reader.close();
				} else {
					Logger.e(TAG, "Failed to download file");
				}
			} catch (Exception e) {
				e.printStackTrace();
				stato = Stato.ABORT;
				return false;
			} finally {
				// Runs after both the success path and the exception path, so the connection
				// manager is released before any return.
				httpclient.getConnectionManager().shutdown();
			}
			try {
				String[] news = Tools.fromJSon(builder.toString());
				// The response holds titles in its first half and bodies in its second; newsBuffer
				// reads only the titles.
				String n = newsBuffer(news, 0);
				// A reply starting with "nessun" is treated as having no more items and becomes
				// NONEWS, which also replaces an ABORT set by newsBuffer.
				if (n.toLowerCase(Locale.ITALIAN).startsWith("nessun") ) {
					stato = Stato.NONEWS;
					return false;
				}
				// With ten elements limit is 5, so titles come from news[0..4] and bodies from
				// news[5..9].
				int limit = news.length / 2;
				for (int k = 0; k < limit; k++) {
					newsArray[k] = news[k + limit];
					newsTitles[k] = Tools.unescapeHtml(news[k]);
				}
				// Clears slots left over from a longer earlier page so that Results cannot open a
				// stale item.
				for (int k = limit; k < newsArray.length; k++) {
					newsArray[k] = null;
					newsTitles[k] = null;
				}
				// With a one-element response limit is 0, so the arrays above are emptied
				// before this check aborts.
				if (n.startsWith("Categoria non trovata")) {
					stato = Stato.ABORT;
					return false;
				}
				if (understood) {
					// Only an understood reply moves to the next page. A misunderstood one fetches
					// the same offset again.
					newsIndex += 5;
					if (FlatUI.isFlat()) {
						String[] nFlat = new String[5];
						for (int i = 0; i < 5; i++)
							nFlat[i] = null;
						for (int i = 0; i < news.length / 2; i++)
							nFlat[i] = Tools.unescapeHtml(news[i]);
						JarvisListView.Viewer v = SoccerNewsUI.generateViewer(category,
								nFlat[0], nFlat[1], nFlat[2], nFlat[3],
								nFlat[4]);
						Scout.getListView().addListElement(v);
					} else {
						Scout.getListView().addListElement(
								n
										+ "\n Vuole che cerchi ulteriori notizie o vuole approfondire una di quelle che le ho letto?");
					}
					n += ".\n";
					// Stored for GetNextQuestion, which speaks it after this method returns true.
					output = n
							+ "Vuole che cerchi ulteriori notizie o vuole approfondire una di quelle che le ho letto, "
							+ Data.userTitle + "?";
				} else {
					Scout.getListView().addListElement(
							"Non ho capito cosa vuole fare, "
									+ Data.userTitle + ".");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				stato = Stato.ABORT;
				return false;
			}
			return true;
		} else if (stato == Stato.DEEPEN) {
			// deepIndex was checked by Results against the bounds and null slots of the current
			// page before DEEPEN was set.
			String n = newsArray[deepIndex];
			n += ".\n";
			if (understood) {
				if (FlatUI.isFlat()) {
					JarvisListView.Viewer v = SoccerNewsUI.generateSingleViewer(
							newsTitles[deepIndex], newsArray[deepIndex],
							new Date());
					Scout.getListView().addListElement(v);
				} else {
					Scout.getListView()
							.addListElement(
									n
											+ "Vuole che cerchi ulteriori notizie o vuole approfondire una di quelle che le ho letto?");
				}
				output = n
						+ "Vuole che cerchi ulteriori notizie o vuole approfondire una di quelle che le ho letto, "
						+ Data.userTitle + "?";
			} else
				Scout.getListView().addListElement(
						"Non ho capito cosa vuole fare, " + Data.userTitle
								+ ".");
			return true;
		}
		return false;
	}

	@Override
	public String GetNextQuestion() {
		// Any other state, such as NONEWS or ABORT after a failed fetch, ends the dialogue.
		if (stato == Stato.FIRST || stato == Stato.NEXT || stato == Stato.DEEPEN)
			if (understood)
				return output;
			else
				return Data.userTitle + ", può ripetere cosa vuole fare?";
		else {
			stato = Stato.ENDED;
			Scout.getListView().addListElement(
					"Non riesco a scaricare le informazioni richieste.");
			return "Non riesco a scaricare le informazioni";
		}
	}

	@Override
	public int Results(String[] cmd) {
		if (stato == Stato.FIRST || stato == Stato.NEXT
				|| stato == Stato.DEEPEN) {
			// The first three rules ask for more news, and the later ones carry an item number or
			// ordinal in their first attribute.
			boolean val = rules2.Verify(cmd);
			Logger.i(TAG, "index: " + rules2.getRuleId());
			if (!val)
				stato = Stato.NEXT;
			int index = rules2.getRuleId();
			if (index < 3) { // le prime tre regole di rules2 chiedono altre notizie
				stato = Stato.NEXT;
				understood = true;
			} else if (index > 2) {
				try {
					// The spoken one-based number points into the stored page, which holds only the
					// page just read: "notizia 2" gives 2 - 1 = 1 on any page.
					int chosen = Integer.parseInt(rules2.getAttributes()[0]) - 1;
					if (chosen < 0 || chosen >= newsArray.length
							|| newsArray[chosen] == null) {
						understood = false;
						return 0;
					}
					deepIndex = chosen;
					understood = true;
					stato = Stato.DEEPEN;
				} catch (NumberFormatException e) {
					// controlla se hai detto "la prima ecc"
					understood = true;
					// Ordinal words such as "la prima" are resolved by BasicAction among five
					// choices; -1 means none was found.
					int num = BasicAction.GetChoosedFromList(cmd, 5);
					if (num == -1 || newsArray[num] == null) {
						understood = false;
						return 0;
					}
					System.out.println("num: " + num);
					deepIndex = num;
					stato = Stato.DEEPEN;

				}
			}

			// With no rule matched, the branch above has already set NEXT and understood to true.
			// Clearing understood here makes the next HasQuestion refetch the same page and show
			// the retry message.
			if (index == -1)
				understood = false;
		}
		return 0;
	}

	/**
	 * The parameter newsIndex numbers only the first line; the later lines use i + 1, and only
	 * those titles are unescaped. With a single-element response, the text is that element
	 * followed by " su " and the category, and the state becomes ABORT.
	 */
	public String newsBuffer(String[] n, int newsIndex) {
		String buffer;
		if (n.length > 1) {
			buffer = "Notizia " + (newsIndex + 1) + ": ";
			buffer += n[0] + ";\n";
			for (int i = 1; i < n.length / 2; i++) {
				buffer += "Notizia " + (i + 1) + ": "
						+ Tools.unescapeHtml(n[i]) + ";\n";
			}
		} else {
			buffer = n[0] + " su " + category;
			stato = Stato.ABORT;
		}
		return buffer;
	}

}
