/*
 * Answers open "what do you know about X" voice commands by searching Freebase and showing the
 * chosen topic's description, after first offering the command to thirteen specialised
 * sub-actions. Verify either picks a sub-action or captures the search key. HasQuestion runs the
 * search and sets stato. GetNextQuestion and Results then ask the user to pick one of several
 * hits, or whether to run a web search when nothing is found. PerformAction fetches the
 * description and image and posts them to the list view. The instance fields carry state between
 * these calls, so they must run in that order; the static helpers parse dates and image addresses.
 */
package it.evec.jarvis.actions.webRequests;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.WindowManager;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.actions.freebase.action.AltezzaAction;
import it.evec.jarvis.actions.freebase.action.AutoriAction;
import it.evec.jarvis.actions.freebase.action.BornDeathAction;
import it.evec.jarvis.actions.freebase.action.CapitaleAction;
import it.evec.jarvis.actions.freebase.action.CompareLunghezzaAction;
import it.evec.jarvis.actions.freebase.action.FreebaseBaseAction;
import it.evec.jarvis.actions.freebase.action.LinguaParlataAction;
import it.evec.jarvis.actions.freebase.action.LunghezzaAction;
import it.evec.jarvis.actions.freebase.action.MarriageAction;
import it.evec.jarvis.actions.freebase.action.NazionalitaAction;
import it.evec.jarvis.actions.freebase.action.NumeroAbitantiAction;
import it.evec.jarvis.actions.freebase.action.ParentsAction;
import it.evec.jarvis.actions.freebase.action.PesoAction;
import it.evec.jarvis.actions.freebase.action.SonsAction;
import it.evec.jarvis.v2.JarvisListView;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.freebase.Topic;
import it.jellyfish.jarvis.ui.flat.FlatUI;
import it.jellyfish.jarvis.ui.flat.FreebaseUI;
import it.jellyfish.language.natural.Rules;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class get datas from Freebase API, using the given key to identify the application
 *
 */
@SuppressLint("UseSparseArrays")
public class FreebaseAction implements VerifyAction {
	/**
	 * Conversation steps: ASK before any search, ASK_MULTIPLE while waiting for a pick among hits,
	 * ASK_BROWSER after an empty search, PERFORM once a topic id is fixed, and OPEN_BROWSER or
	 * NO_OPEN_BROWSER recording the answer about a web search.
	 */
	private static enum Stato {
		ASK, ASK_MULTIPLE, ASK_BROWSER, PERFORM, OPEN_BROWSER, NO_OPEN_BROWSER
	}

	/**
	 * MessageFormat template where {0} is the application key and {1} is the search text with
	 * whitespace already turned into '+'.
	 */
	public final static String QUERY = "https://www.googleapis.com/freebase/v1/search?key={0}&lang=it&query={1}";
	/**
	 * Topic ids are appended to this base directly, with no separator added here.
	 */
	public final static String TOPIC = "https://www.googleapis.com/freebase/v1/topic";
	public final static String IMG = "https://usercontent.googleapis.com/freebase/v1/image";
	
	/**
	 * Upper bound on the hits kept by getInfos, counting the first one.
	 */
	private final static int MAX_RESULTS = 5;

	/**
	 * Generic lookup patterns; the text matched by {0} becomes the search key, read back through
	 * getAttributes()[0].
	 */
	private final static String[] srules = {
			"* cosa mi? sai dire? su|sul|de {0}",
			"* cosa sai dirmi su|su|de {0}", "* chi * è|er|son {0}",
			"* conosci * un|l|i|g certo? {0}", "* conosci {0}",
			"* cosa * è|er|son un|l|i|g {0}", "* cos|cos è|er|son {0}",
			"* cerca|cerca|trov su|con wikipedia {0}",
			"* cerca|cerca|trov {0} su|con wikipedia" };

	private Rules rules = new Rules(srules);
	/**
	 * Filled in the constructor; the array order is the priority in which Verify tries them.
	 */
	private FreebaseBaseAction[] subActions = new FreebaseBaseAction[13];
	/**
	 * When non-null, every interface method delegates to this sub-action instead of doing the
	 * generic lookup.
	 */
	private FreebaseBaseAction selected;

	private String id_topic;
	private Stato stato;
	/**
	 * Search text before spaces are replaced, used in messages and in the web search.
	 */
	private String original;
	private String key;
	private List<Info> infos;

	/**
	 * One search hit: the topic id to fetch, a spoken label, and the relevance score used to cut
	 * the list.
	 */
	public static class Info {
		public String topic_id;
		public String msg;
		public float score;
	}

	/**
	 * The first sub-action whose Verify accepts a command wins, so more specific actions must stay
	 * ahead of broader ones.
	 */
	public FreebaseAction() {

		subActions[ 0] = new CapitaleAction();
		subActions[ 1] = new LinguaParlataAction();
		subActions[ 2] = new LunghezzaAction();
		subActions[ 3] = new NumeroAbitantiAction();
		subActions[ 4] = new AutoriAction();
		subActions[ 5] = new CompareLunghezzaAction();
		subActions[ 6] = new AltezzaAction();
		subActions[ 7] = new PesoAction();	
		subActions[ 8] = new BornDeathAction();
		subActions[ 9] = new NazionalitaAction();
		subActions[10] = new ParentsAction();
		subActions[11] = new SonsAction();
		subActions[12] = new MarriageAction();

	}

	/**
	 * Every call resets the per-command state, so a new command never reuses a previous topic,
	 * choice or sub-action.
	 */
	@Override
	public boolean Verify(String[] command) {

		selected = null;
		original = null;

		stato = Stato.ASK;
		this.id_topic = null;

		for (int i = 0; i < subActions.length; i++) {
			if (subActions[i].Verify(command)) {
				selected = subActions[i];

				return true;
			}
		}

		if (!rules.Verify(command))
			return false;

		key = rules.getAttributes()[0];

		// These keys ask about the assistant's own parents; they are rejected so this action does
		// not match them.
		if (key.compareTo("tua madre") == 0
				|| key.compareTo("tuo padre") == 0
				|| key.compareTo("tuoi genitori") == 0) {
			key = null;
			return false;
		}

		return true;
	}

	/**
	 * Outside PERFORM and the two browser states, this method performs the network search itself,
	 * so it blocks on the request.
	 */
	@Override
	public boolean HasQuestion() {
		if (selected != null)
			return selected.HasQuestion();
		else if (stato == Stato.PERFORM)
			return false;
		else if (stato == Stato.OPEN_BROWSER || stato == Stato.NO_OPEN_BROWSER)
			return false;
		else {
			
			original = key;
			// Whitespace runs become '+' for the URL, e.g. "Barak  Obama" becomes "Barak+Obama";
			// "\\+" is the escaped replacement for a literal plus.
			key = key.replaceAll("\\s+", "\\+");
			String q = MessageFormat.format(QUERY, WebRequest.getAppKey(Scout.getContext(), WebRequest.RequestType.FreeBase), key);

			// Null covers a failed request, an empty result and an unparsable first hit; all three
			// lead to the web-search question.
			infos = getInfos(q);
			if (infos == null) {
				id_topic = null;
				stato = Stato.ASK_BROWSER;
			} else if (infos.size() == 1) {
				stato = Stato.PERFORM;
				id_topic = infos.get(0).topic_id;
				return false;
			} else
				stato = Stato.ASK_MULTIPLE;
		}

		return true;
	}

	@Override
	public String GetNextQuestion() {
		if (selected != null)
			return selected.GetNextQuestion();
		else if (stato == Stato.ASK_BROWSER) {
			Scout.getListView().addListElement(
					"Nessun risultato per " + original
							+ ". Eseguire una ricerca su Google?");
			return Data.userTitle
					+ ", non ho trovato nessun risultato per " + original
					+ ". Vuole che esegua una ricerca con Google?";
		} else {
			// Builds a spoken sentence and a numbered written list; with hits A and B they read ",
			// intendeva A oppure B?" and "Risultati ricerca:\n1) A\n2) B".
			StringBuffer ris = new StringBuffer(Data.userTitle);
			StringBuffer scritta = new StringBuffer("Risultati ricerca:");

			ris.append(", intendeva ");

			for (int i = 0; i < infos.size(); i++) {
				Info info = infos.get(i);
				ris.append(info.msg);
				if (i < infos.size() - 1)
					ris.append(" oppure ");

				scritta.append("\n");
				// Evaluation runs left to right, so i + 1 is added before the string join: i = 0
				// yields "1", not "01".
				scritta.append(i + 1 + "");
				scritta.append(") ");
				scritta.append(info.msg);
			}

			ris.append("?");
			Scout.getListView().addListElement(scritta.toString());

			return ris.toString();
		}
	}

	/**
	 * Always returns 0; the outcome is kept in stato and id_topic for HasQuestion and
	 * PerformAction.
	 */
	@Override
	public int Results(String[] command) {
		if (selected != null)
			return selected.Results(command);
		else if (stato == Stato.ASK_BROWSER) {
			// chiedo se fare una ricerca su google
			if (BasicAction.VerifyOK(command)) {
				stato = Stato.OPEN_BROWSER;
			} else
				stato = Stato.NO_OPEN_BROWSER;
			return 0;
		} else {
			// devo scegliere fra i risultati
			String[] titles = new String[infos.size()];

			int i = 0;
			for (Info info : infos)
				titles[i++] = info.msg;

			// -1 means no listed title matched, which leaves stato at ASK_MULTIPLE.
			int j = BasicAction.GetChoosedFromList(command, titles);
			if (j == -1)
				return 0;
			else {
				id_topic = infos.get(j).topic_id;
				stato = Stato.PERFORM;
			}
		}
		return 0;
	}

	/**
	 * Every string returned here ends with "[", including those from the failure path.
	 */
	@Override
	public String PerformAction() {
	
		if (selected != null)
			return selected.PerformAction();
		else if (stato == Stato.OPEN_BROWSER) {
			// Utilizzo l'intent di ricerca predefinito di android per eseguire
			// una ricerca su google
			Scout.getListView().addListElement("Apertura del browser.");
			// Android's default web-search intent receives the original text, not the '+'-joined
			// key.
			Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
			intent.putExtra(SearchManager.QUERY, original); // query contains
															// search string
			Scout.getContext().startActivity(intent);
			return " [";
		}
		else if (stato == Stato.NO_OPEN_BROWSER){
			Scout.getListView().addListElement("Come preferisce, allora.");
			return "Come preferisce, allora.[";
		}
		else if (id_topic != null) {
			try {
				// ricevo le informazioni
				String query = WebRequest.performGetRequest ( TOPIC + id_topic
						+ "?lang=it&filter=/common/topic/image&limit=1&filter=/common/topic/description&limit=1");

				// parso la risposta
				JSONObject tutto = new JSONObject(query);
				// Takes the first description value; any missing step throws JSONException and
				// falls through to the failure message.
				String info = tutto.getJSONObject("property")
						.getJSONObject("/common/topic/description")
						.getJSONArray("values").getJSONObject(0)
						.getString("value");

				HashMap<Integer, String> mappa = new HashMap<Integer, String>();
				mappa.put(R.id.description, info);
				
				// The flat UI gets a viewer with title, text and image; otherwise the
				// freebase_view layout is filled from mappa, which binds the description to
				// R.id.description.
				if(FlatUI.isFlat()) {
					String title;
					// The title restores spaces in the key, e.g. "Barak+Obama" becomes "Barak
					// Obama".
					if(key == null || key.compareTo("") == 0)
						title = "DESCRIZIONE";
					else
						title = key.replace("+", " ");
					
					String imgURL;
					// The image is optional: any failure leaves imgURL null and the description is
					// still shown.
					try{
						imgURL = IMG+tutto.getJSONObject("property")
							.getJSONObject("/common/topic/image")
							.getJSONArray("values").getJSONObject(0)
							.getString("id");
						WindowManager wm = (WindowManager)Scout.getContext().getSystemService(Context.WINDOW_SERVICE);
						Display display = wm.getDefaultDisplay();
						// Requests an image half the screen width in pixels, e.g. 1080 gives
						// maxwidth=540.
						imgURL += "?maxwidth="+display.getWidth()/2;
					}catch(Exception e) {
						e.printStackTrace();
						imgURL = null;
					}
					JarvisListView.Viewer v = FreebaseUI.generateViewer(title, info, imgURL);
					Scout.getListView().addListElement(v);
				}				
				else Scout.getListView().addListElement(
						R.layout.freebase_view, mappa, null, null);
				return info + "[";
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Reached when no topic id was fixed or the topic JSON could not be read.
		String faild = "Mi spiace, ma non ho trovato risultati con la ricerca di "+ (key == null ? key : key.replace("+", " ")) + ".";
		Scout.getListView().addListElement(faild);
		return faild+"[";
	}

	@Override
	public void Abort() {
		// Only a delegated sub-action has anything to cancel; this class's own state is reset by
		// Verify or set.
		if (selected != null)
			selected.Abort();		
	}

	@Override
	public String Info() {
		return "recuperare informazioni su praticamente ogni cosa";
	}

	/**
	 * Ottiene una lista di informazioni (identità e occorrenze) dal servizio
	 * di Freebase a seguito di una richiesta
	 * 
	 * @param url
	 *            L'indirizzo al servizio
	 * @return la lista di oggetti Info
	 */
	public static List<Info> getInfos(String url) {
		// Returns null instead of an empty list, so callers treat null as "no results".
		String query = WebRequest.performGetRequest(url);
		if (query == null)
			return null;
		ArrayList<Info> ret = new ArrayList<Info>();

		try {
			// ricevo le informazioni
			JSONObject json = new JSONObject(query);
			JSONArray lista = json.getJSONArray("result");
			if (lista.length() == 0)
				return null;

			Info primo = parseObject(lista.getJSONObject(0));
			if (primo == null)
				return null;
			ret.add(primo);

			// Further hits are kept while their score is above half of the first one's: with a
			// first score of 80, 45 is kept and 40 stops the loop. Unparsable hits are skipped
			// without stopping it.
			for (int i = 1; i < lista.length() && i < MAX_RESULTS; i++) {
				Info tmp = parseObject(lista.getJSONObject(i));
				if (tmp == null)
					continue;
				if (tmp.score > (primo.score / 2))
					ret.add(tmp);
				else
					break;
			}

			return ret;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Prefers "id" over "mid"; the score is read as a string and parsed; the label is the name
	 * plus ", " and the notable type's name when present. Any exception yields null.
	 */
	private static Info parseObject(JSONObject obj){
		try {
			Info info = new Info();
			if(obj.has("id"))
				info.topic_id = obj.getString("id");
			else 
				info.topic_id = obj.getString("mid");
			info.score = Float.parseFloat(obj.getString("score"));
			info.msg = obj.getString("name");
			if (obj.has("notable")) {
				JSONObject notable = obj.getJSONObject("notable");
				info.msg += ", " + notable.getString("name");
			}
			
			return info;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Returns the "text" of the first entry in the property's "values" array.
	 */
	public static String parseDatetime(JSONObject body) throws JSONException {
		return body.getJSONArray("values").getJSONObject(0).getString("text");
	}

	/**
	 * Parses a "yyyy-MM-dd" date and returns null when the text does not parse.
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date parseDatetime(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(text);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reverses dash-separated parts and joins them with "/": "1975-03-14" becomes "14/03/1975" and
	 * "1975-03" becomes "03/1975"; text without a dash is returned unchanged.
	 */
	public static String printStringData(String text) {
		if (text.contains("-")) {
			String[] tmp = text.split("-");
			String out = "";
			for (int i = tmp.length - 1; i >= 0; i--) {
				out += tmp[i];
				if (i >= 1)
					out += "/";
			}
			text = out;
		}
		return text;
	}

	/**
	 * Makes two requests: the topic's /type/content/source text names a second topic, whose
	 * /type/content_import/uri text is returned. Any failure yields null.
	 */
	public static String getImageURL(String topic) {
		String info = null;
		try {
			String data = WebRequest.performGetRequest(TOPIC + topic);
			JSONObject mid = new JSONObject(data);

			String topic_id = mid.getJSONObject("property")
					.getJSONObject("/type/content/source").getJSONArray("values")
					.getJSONObject(0).getString("text");

			data = WebRequest.performGetRequest(TOPIC + topic_id);

			JSONObject url = new JSONObject(data);

			info = url.getJSONObject("property")
					.getJSONObject("/type/content_import/uri").getJSONArray(
							"values").getJSONObject(0).getString("text");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return info;
	}

	/**
	 * Starts a lookup for a given value without Verify; the next HasQuestion call searches it.
	 */
	public void set(String value) {
		selected = null;
		stato = Stato.ASK;
		id_topic = null;
		original = value;
		key = value;
	}

	@Override
	public int GetIcon() {
		return R.drawable.wikipedia;
	}
	
	
	/*********************************************************************/
	//									 //
	//		Useful to share information between calls	 //
	//									 //
	/*********************************************************************/
	
	private static Topic previousTopic = null;
	
	/**
	 * Static, so the stored topic is shared by every instance.
	 */
	public static Topic getPrevious() {
		return previousTopic;
	}
	
	public static void setPrevious(Topic topic) {
		previousTopic = topic;
	}

	@Override
  public String GetTitle() {
    return "Ricerca su Wikipedia";
  }

	/**
	 * HTML help text listing example questions for the generic lookup and the sub-actions.
	 */
	@Override
  public String GetHelpDescription() {
		return "Jarvis è ora in grado di ricercare parole, oggetti, cose, invenzioni, città " +
    		"e qualsiasi altra cosa!<br/>" +
    		"Per poter utilizzare questa funzione, ti basterà chiedere:<br/>" +
    		"<ul><li>Conosci Barak Obama?</li>" +
    		"<li>Cosa sono i dinosauri?</li>" +
    		"<li>Cosa mi sai dire sulla matrice inversa?</li>" +
    		"<li>Chi erano i Guns'n'Roses?</li></ul>" +
    		"E lui ti risponderà prontamente, molto più velocemente di quanto impiegheresti per fare una" +
    		"ricerca su Wikipedia o simili!<br/><br/>" +
    		"Inoltre, Jarvis &egrave; in grado di dirti diverse informazioni riguardanti le persone.<br/>" +
    		"Per fare questa operazione, Jarvis utilizza Wikipedia e, quindi, &egrave; possibile ottenere informazioni solo sulle persone" +
    		"che sono presenti sull'enciclopedia libera. A volte, pu&ograve; succedere che alcune informazioni siano errate o mancanti." +
    		"Ma non prendertela con Jarvis! E' piuttosto un errore o una mancanza di Wikipedia." +
    		"<br/>Le domande a cui Jarvis riesce a rispondere sono le seguenti:" +
    		"<br><ul><li>Chi &egrave; Barak Obama?</li>"+
    		"<li>Come si chiama la moglie di Totti?</li>"+
    		"<li>Quanti anni ha Ronaldo?</li>"+
    		"<li>Dove &egrave; nato Alonso?</li>"+
    		"<li>Quando &egrave; morto Aristotele?</li>"+
    		"<li>Come si chiamano i figli di Del Piero?</li>"+
    		"<li>Quanto &egrave; alto Barrichello?</li>"+
    		"<li>Quanto pesa Del Piero?</li></ul>" +
    		"</br>" +
    		"Infine, Jarvis &egrave; in grado di dirti le capitali delle nazioni, gli abitanti di citt&agrave;, regioni o nazioni," +
    		" le lingue parlate nei diversi stati, la lunghezza dei fiumi e gli autori dei libri." +
    		"<br />Nei successivi aggiornamenti la capacit&agrave; di comprensione di Jarvis verr&agrave; ancora aumentata!";
    
  }

	@Override
	public String GetLabel() {
		return "it.jellyfish.jarvis.plugin.FREEBASE";
	}
	
}
