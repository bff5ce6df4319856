/*
 * Answers Italian questions about tonight's TV listings. Verify matches the command against two
 * rule sets and stores a search type, a key and a pending-question flag in fields. HasQuestion,
 * GetNextQuestion and Results, or doMore, may then change those fields. PerformAction sends them
 * to a web service, parses the JSON array it returns, adds a list entry and returns the spoken
 * reply. Verify must run first, since every later method reads the state it sets.
 */
package it.evec.jarvis.actions.webRequests;

import android.util.Log;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.MoreAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.actions.internet.Weather;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.jarvis.ui.flat.FlatUI;
import it.jellyfish.jarvis.ui.flat.StaseraInTvUI;
import it.jellyfish.language.natural.Rules;
import it.jellyfish.jarvis.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

public class StaSeraInTv implements VerifyAction, MoreAction {

	/**
	 * ORA1, ORA2, CATEGORIA1, CANALE_MAX, GET_ORA_min/max and GET_CANALE are positions in srules,
	 * compared against rules.getRuleId(), so reordering srules means updating them.
	 */
	private static final int ORA1 = 3;
	private static final int ORA2 = 4;

	private static final int GET_ORA_min = 10;
	private static final int GET_ORA_max = 13;
	
	private static final int CATEGORIA1 = 9;

	private static final int CANALE_MAX = 3;

	private static final int GET_CANALE = 14;

	/**
	 * The search type and the encoded key are appended to this base URL as query parameters.
	 */
	private static final String LINK = "https://tv-service.example/tv?action=StaSeraInTv";

	private Rules rules;
	private Rules simple_rules;
	private SearchType searchType;
	/**
	 * Holds the attribute captured by a rule's {0}, a category name or a channel name, and is sent
	 * as the key parameter.
	 */
	private String key;
	/**
	 * Set only together with INFO_TUTTO; while true, HasQuestion reports a pending follow-up
	 * question.
	 */
	private boolean question;

	private boolean film;

	/**
	 * The position of each pattern picks the search type in Verify: 0–2 channel, 3–4 channel with
	 * time words stripped, 5–8 everything, 9 category, 10–13 time, 14 channel lookup.
	 */
	private static final String[] srules = {
			"* che|cosa|programm c? è|da|trasme|fann sta? questa? sera|oggi in tv|televisione|Tv su|a {0}",
			"* che|cosa|programm c? è|da|trasme|fann Stasera|stasera|oggi in tv|Tv|televisione su|a {0}",
			"* che|cosa|programm c? è|da|trasme|fann sta? questa? sera|Stasera|stasera|oggi su|a {0}",
			"* che|cosa|programm c? è|da|trasme|fann su {0} questa? sera|stasera|oggi",
			"* che|cosa|programm c? è|da|trasme|fann su {0}",
			"* che|cosa|programm c? è|da|trasme|fann in TV|tv||Tv|televisione",
			"* che|cosa|programm c? è|da|trasme|fann sta? questa? sera|oggi in TV|Tv|tv|televisione *",
			"* che|cosa|programm c? è|da|trasme|fann Stasera|stasera|oggi in tv|Tv||TV|televisione *",
			"* che|cosa|programm c? è|da|trasme|fann in tv|Tv|TV|televisione questa? sta? sera|Stasera|stasera|oggi *",
			"* che {0} ci sono sta? questa? sera|Stasera|stasera|oggi *",
			"* a che ora è|da|trasme|fann {0} sta sera",
			"* a che ora è|da|trasme|fann {0} stasera|Stasera|questasera|oggi",
			"* a che ora è|da|trasme|fann {0} questa sera",
			"* a che ora è|da|trasme|fann {0}",
			"* su che canale è|da|trasme|fann {0}" };

	/**
	 * Tried only when srules fail; index 4 is the only pattern with {0} and is read as a category,
	 * all others list everything.
	 */
	private static final String[] srules_simple = {
			"questa? stasera|sera|oggi in tv|televisione",
			"programmi tv|tele",
			"* che programmi ci sono in tv|televisione",
			"tv",
			"{0} questa? stasera|sera in tv|televisione",
			"* programmazione televisiva  *" };

	public StaSeraInTv() {
		rules = new Rules(srules);
		simple_rules = new Rules(srules_simple);
	}

	@Override
	public boolean Verify(String[] cmd) {
		boolean val = rules.Verify(cmd);
		if (val) {
			// search type and search key
			key = "";
			question = false;	
			// Ids 5–8 match none of the tests below and fall through to INFO_TUTTO with a
			// question.
			int i = rules.getRuleId();
			if (i < CANALE_MAX) {
				searchType = SearchType.INFO_CANALE;
				key = rules.getAttributes()[0];

			} else {
				// Rules 3 and 4 can capture trailing time words, so the key is cut before them;
				// for example, "Rai 1 stasera" becomes "rai 1 " and then "rai 1". Only this branch
				// lowercases the key.
				if (i == ORA1 || i == ORA2) {
					searchType = SearchType.INFO_CANALE;
					key = rules.getAttributes()[0];
					key = key.toLowerCase(Locale.ITALIAN);
					if(key.contains("questa sera")){
						key = key.substring(0, key.indexOf("questa sera"));
					}
					if(key.contains("stasera")){
						key = key.substring(0, key.indexOf("stasera"));
					}
					if(key.contains("sta sera")){
						key = key.substring(0, key.indexOf("sta sera"));
					}
					key = key.trim();
				}else if(i==CATEGORIA1){
					searchType = SearchType.INFO_CAT;
					key = rules.getAttributes()[0];
				}else{
					// Ids 10–13 are the "a che ora" rules and produce INFO_ORA; outside that range
					// only id 14 asks for a channel.
					if (i<GET_ORA_min||i>GET_ORA_max){
						if(i == GET_CANALE){
							searchType = SearchType.INFO_GET_CANALE;
							key = rules.getAttributes()[0];
						}
						else{
							searchType = SearchType.INFO_TUTTO;
							question = true;
						}
					}else{
						searchType = SearchType.INFO_ORA;
						key = rules.getAttributes()[0];
					}
				}
			}
		} else {
			if (simple_rules.Verify(cmd)) {
				int id = simple_rules.getRuleId();
				// Every simple rule except index 4 lists everything and asks a follow-up question.
				if (id == 0|| id==1||id==2 ||id==3||id==5) {
					searchType = SearchType.INFO_TUTTO;
					question = true;
				}else{
					searchType = SearchType.INFO_CAT;
					key = simple_rules.getAttributes()[0];
				}
				val=true;
			}else if(cmd.length == 1 && cmd[0].compareTo("film")==0){
				searchType = SearchType.INFO_CAT;
				key = "film";
				question = false;	
				val=true;
			}
		}
		return val;
	}

	@Override
	public String PerformAction() {
		// A body of exactly "NO" means no information; an empty body from a failed request reaches
		// the JSON parser and ends in the catch below.
		String json_ans = performSearch(searchType, key);
		String vocal_ans="";
		if(json_ans.compareTo("NO")==0){
			Scout.getListView().addListElement("Impossibile ottenere le informazioni.");
			vocal_ans = "Mi spiace, "+Data.userTitle+", ma non riesco a trovare l'informazione richiesta.[";
		}else{
			/**
			 * Parse del responso JSON.
			 */
			try {
				JSONArray data = new JSONArray(json_ans);
				// INFO_CANALE expects a flat array of start time, title and description.
				if(searchType == SearchType.INFO_CANALE){
					String ora = data.getString(0);
					// Whole hours drop the minutes: "21:00" gives "21", while "21:15" becomes "21
					// e 15" after the replace. A non-numeric minute part throws and is caught
					// below.
					int i = ora.indexOf(":");
					String minuti= ora.substring(i+1);					
					if(Integer.parseInt(minuti)==0){
						ora=ora.substring(0, i);
					}
					ora= ora.replaceAll(":", " e ");
					vocal_ans="Alle "+ora+"ce "+data.getString(1)+". Le scrivo la descrizione.[";			
					// The printed text keeps the original time string, not the spoken form.
					String stampo = data.getString(0) + ": "+data.getString(1)+"\n"+data.getString(2);
					if(FlatUI.isFlat()){
						Scout.getListView().addListElement(StaseraInTvUI.generateViewer(null, stampo));
					}else{
						Scout.getListView().addListElement(stampo);
					}
				}else{
					// Each entry of the array is read as text and parsed again as a three-string
					// JSON array, formatted as "a (b): c".
					if(searchType == SearchType.INFO_TUTTO || searchType == SearchType.INFO_CAT){
						StringBuffer buf = new StringBuffer();
						// The flat viewer gets the entries without the heading line.
						if(!FlatUI.isFlat()){
							buf.append("Stasera in tv:\n");
						}
						for(int i=0; i<data.length(); i++){
							String s = data.getString(i);						
							JSONArray element = new JSONArray(s);
							buf.append(element.getString(0)+" (");
							buf.append(element.getString(1)+"): ");						
							buf.append(element.getString(2)+"\n");				
						}
						if(FlatUI.isFlat()){
							Scout.getListView().addListElement(StaseraInTvUI.generateViewer(null, buf.toString()));
						}else{
							Scout.getListView().addListElement(buf.toString());
						}
						vocal_ans=Data.userTitle+", ho eseguito la ricerca. Ecco i risultati.[";

					}else{
						// Both types expect channel, start time and title, in that order.
						if(searchType ==SearchType.INFO_ORA || searchType == SearchType.INFO_GET_CANALE){
							String ora = data.getString(1);
							int i = ora.indexOf(":");
							String minuti= ora.substring(i+1);					
							if(Integer.parseInt(minuti)==0){
								ora=ora.substring(0, i);
							}
							ora=ora.replaceAll(":", " e ");
							vocal_ans="Alle "+ora+"ce "+data.getString(2)+" su "+data.getString(0)+".[";			
							String stampo = data.getString(0) + " (" + data.getString(1)+"): "+data.getString(2);
							if(FlatUI.isFlat()){
								Scout.getListView().addListElement(StaseraInTvUI.generateViewer(null, stampo));
							}else{
								Scout.getListView().addListElement(stampo);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Scout.getListView().addListElement("Impossibile ottenere le informazioni.");
				vocal_ans="è imbarazzante, "+Data.userTitle+", ma ho avuto dei problemi.[";
			}
		}

		return vocal_ans;
	}

	@Override
	public boolean HasQuestion() {
		// The question is pending only while the type is still INFO_TUTTO, so Results ends it
		// simply by switching the type.
		if (searchType == SearchType.INFO_TUTTO && question) {
			return true;
		}
		return false;
	}

	@Override
	public String GetNextQuestion() {
		if (searchType == SearchType.INFO_TUTTO && question) {
			// The same prompt is both shown in the list and returned for speaking.
			Scout.getListView().addListElement(Data.userTitle+", se vuole specificare un canale o una tipologia, come ad esempio film, mi dica pure. Altrimenti le elenco i principali canali.");
			return Data.userTitle+", se vuole specificare un canale o una tipologia, come ad esempio film, mi dica pure. Altrimenti le elenco i principali canali.";
		}
		return null;
	}

	@Override
	public int Results(String[] cmd) {

		// Reads the user's reply to the prompt from GetNextQuestion; every path returns 0.
		if (searchType == SearchType.INFO_TUTTO && question) {
			if (!BasicAction.VerifyOK(cmd)) {
				// Any word starting with "elenc" keeps INFO_TUTTO and clears the flag, so
				// PerformAction lists the main channels.
				for (int i=0; i<cmd.length; i++){				
					if(cmd[i].startsWith("elenc")){
						question=false;						
						return 0;
					}				
				}
				// Stops one word early so cmd[i+1] stays in range; "principali canali" is accepted
				// in either order.
				for (int i=0; i< cmd.length-1; i++){
					if((cmd[i].compareTo("principali")==0 && cmd[i+1].compareTo("canali")==0)||
							(cmd[i+1].compareTo("principali")==0 && cmd[i].compareTo("canali")==0)){
						question=false;						
						return 0;
					}
				}
				// Otherwise a recognised category wins; failing that, the whole reply is taken as
				// a channel name.
				Tipologia t = cercaTipologia(cmd);
				if(t!=Tipologia.ND){
					searchType = SearchType.INFO_CAT; 
					key=t.name();
				}
				else{
					searchType = SearchType.INFO_CANALE; 
					key = BasicAction.Merge(cmd);
				}				
				return 0;
			} else {
				// When BasicAction.VerifyOK accepts the reply, the full listing is kept and the
				// question closed.
				question = false;			
			}
		}
		return 0;
	}

	@Override
	public void Abort() {
	}

	@Override
	public String Info() {
		return "ottenere la programmazione televisiva della serata";
	}

	@Override
	public String GetTitle() {
		return "Stasera in TV";
	}

	@Override
	public String GetHelpDescription() {
		return "Non sai cosa danno questa sera in televisione? Jarvis può recuperare queste informazioni per te!</br>Puoi chiedere a Jarvis qual è la programmazione di uno specifico canale, o chiedergli di elencarti i film della serata.</br>Inoltre, se sei già a conoscenza di un certo film ma non ti ricordi il canale o l'orario di inizio, Jarvis sarà in grado di dirtelo.</br>I canali su cui Jarvis riesce ad ottenere informazioni sono:</br><ul><li>Rai 1, Rai 2, Rai 3, Rai 4, Rai Movie</li><li>Rete 4, Canale 5, Italia 1</li><li>Top Crime, Iris, Italia 2, La 5</li>, Mediaset Extra<li>Cielo, Real Time, DMAX</li><li>Rai Premiun, Rai 5, Rai Storia</li><li>La 7, La 7 D</li><li>MTV, DeeJay TV </li><li>Giallo TV, Italia 7 Gold, TV2000 </li><li>Rai Sport 1, Rai Sport 2, Sportitalia, Sportitalia 2</li><li>Rai Gulp, Rai YoYo</li><li>Boing, Cartoonito, K2</li><li>Disney Channel </li><li>Sky Cinema 1, SKY Cinema Family, Sky Cinema Passion, Sky Cinema MAX </li><li>CULT, Fox, Discovery Channel</li></ul></br>Per utilizzare questa funzione, puoi fare domande come:<br><ul><li>Cosa c'è questa sera in tv?</li><li>Che film ci sono questa sera?</li><li>Cosa danno su Italia 1 stasera?</li></ul>";
	}
	
	/**
	 * ND means no category was found; the other names are sent to the service as the key through
	 * name().
	 */
	private enum Tipologia {
		ND, Informazione, Telefilm, Film, Serie, Intrattenimento, Documentario, Sport, Attualita, Ragazzi, Altro
	}
	
	/**
	 * The first word that names a category wins; for example, ["i", "film", "sport"] gives Film.
	 */
	private Tipologia cercaTipologia(String[] cmd){
		for(int i=0; i<cmd.length; i++){
			Tipologia t = getTipologia(cmd[i]);
			if(t!=Tipologia.ND){
				return t;
			}			
		}
		return Tipologia.ND;
	}

	/**
	 * Exact match after Italian lowercasing; the plural "documentari" and the accented "attualità"
	 * are accepted.
	 */
	private static Tipologia getTipologia(String tipo) {
		String s = tipo.toLowerCase(Locale.ITALIAN);
		if (s.compareTo("informazione") == 0) {
			return Tipologia.Informazione;
		} else if (s.compareTo("altro") == 0) {
			return Tipologia.Altro;
		} else if (s.compareTo("attualità") == 0) {
			return Tipologia.Attualita;
		} else if (s.compareTo("documentario") == 0
				|| s.compareTo("documentari") == 0) {
			return Tipologia.Documentario;
		} else if (s.compareTo("intrattenimento") == 0) {
			return Tipologia.Intrattenimento;
		} else if (s.compareTo("ragazzi") == 0) {
			return Tipologia.Ragazzi;
		} else if (s.compareTo("serie") == 0) {
			return Tipologia.Serie;
		} else if (s.compareTo("sport") == 0) {
			return Tipologia.Sport;
		} else if (s.compareTo("telefilm") == 0) {
			return Tipologia.Telefilm;
		} else if (s.compareTo("film") == 0) {
			return Tipologia.Film;
		} 			
		return Tipologia.ND;
	}

	private enum SearchType {
		INFO_CANALE, INFO_TUTTO, INFO_CAT, INFO_ORA, INFO_GET_CANALE
	}

	/**
	 * Makes one blocking GET and joins the body lines without newlines. A non-200 status yields
	 * "", and an I/O error returns whatever was read before it.
	 */
	private String performSearch(SearchType type, String key) {

		key = sanitize_key(key);
		String search = sanitize_type(type);

		StringBuilder builder = new StringBuilder();

		HttpClient client = new DefaultHttpClient();
		// For example, a category search sends "&search=INFO_CAT&key=Film".
		String url = LINK + "&search=" + search + "&key=" + key;
		System.out.println(url);
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse response = client.execute(httpGet);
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
				}
				reader.close();
			} else {
				Log.e(Weather.class.toString(), "Failed to download file");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The client is created per call, so its connection manager is shut down whatever the
			// outcome.
			client.getConnectionManager().shutdown();
		}

		return builder.toString();

	}

	/**
	 * A null key is sent as an empty parameter rather than failing.
	 */
	private String sanitize_key(String key) {
		if (key == null) {
			return "";
		}
		// spaces become "+", other special characters are percent-encoded
		return StringUtils.urlEncode(key);
	}

	/**
	 * The enum constant's name is the value the service receives, so renaming a SearchType
	 * constant changes the request.
	 */
	private String sanitize_type(SearchType type) {
		return type.name();
	}

	@Override
	public int GetIcon() {
		return R.drawable.tv;
	}

	/**
	 * Handles a follow-up command after an answer: "su" or "sul" plus at least one word sets a
	 * channel search. Otherwise it tries a category, and returns false with the state untouched
	 * when neither matches.
	 */
	@Override
	public boolean doMore(String[] cmd) {
		if(cmd.length>=2 && (cmd[0].compareTo("su")== 0 || cmd[0].compareTo("sul")== 0)){
			String ris = "";
			// Rejoins the words after the preposition with single spaces; for example, ["su",
			// "Rai", "1"] gives "Rai 1".
			for(int i=1; i< cmd.length; i++){
				ris+=cmd[i];
				ris+=" ";
			}
			ris = ris.trim();
			searchType = SearchType.INFO_CANALE;
			key = ris;			
			return true;
		}else{
			Tipologia nuova = cercaTipologia(cmd);
			if(nuova == Tipologia.ND){
				return false;
			}else{
				searchType = SearchType.INFO_CAT;
				key = nuova.name();			
				return true;
			}	
		}	
	}
	@Override
	public String GetLabel() {
		return "it.jellyfish.jarvis.plugin.TV";
	}
}
