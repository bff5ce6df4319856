/*
 * Answers spoken requests for a football league table and shows the table. Verify matches the
 * command against two phrase rules and maps the league the user named to a server category.
 * PerformAction then downloads that category's table over HTTP, parses it as JSON rows, shows it
 * in the list view and returns the text to speak. The two instance fields carry the match from
 * Verify to PerformAction, so Verify must run first. createMap turns the rows into a map keyed by
 * view ids for the table display, and newsBuffer builds the spoken line for each row.
 */
package it.evec.jarvis.actions.webRequests;

import android.util.Log;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.phoneUtility.tools.Tools;
import it.evec.jarvis.v2.JarvisListView;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.jarvis.ui.flat.FlatUI;
import it.jellyfish.jarvis.ui.flat.FootballRankUI;
import it.jellyfish.language.natural.Rules;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

public class FootballRankClient implements VerifyAction{

	/**
	 * Server key chosen by checkCategory, such as "SerieA", or the text "null" when no league
	 * matched. Set by Verify and read by PerformAction and newsBuffer.
	 */
	private String category = "";
	/**
	 * The league words as the rule captured them, before mapping. Used in the table title and in
	 * the JSON failure message.
	 */
	private String outCat = "";
	
	private static final java.lang.String ruleClassific = "* classific|Classific {0}"; 
	private static final java.lang.String ruleLaClassific = "* la classific|Classific {0}"; 
	
	/**
	 * Both patterns share one Rules object, and Verify reads only the first attribute of the rule
	 * that matched.
	 */
	private Rules rules = new Rules( new String[] {ruleClassific, ruleLaClassific} );
	
	
	@Override
	public int GetIcon(){		
		return R.drawable.soccer;
	}
	

	@Override
	public String GetLabel() {		
		return "it.jellyfish.jarvis.plugin.FOOTBALL_RANK";
	}
	

	@Override
	public boolean Verify(String[] cmd) {
		boolean ris = false;
		
		// A match returns true even for an unknown league. The "null" category is handled later,
		// in PerformAction, which then apologises instead of downloading.
		boolean r = rules.Verify(cmd);
		if(r){
			category = checkCategory(rules.getAttributes()[0]);
			outCat = rules.getAttributes()[0];
			System.out.println("classifiche "+category);
			ris = true;
		}
		
		
		return ris;
	}

	
	@Override
	public String PerformAction() {
		String out = "";
		// Compares with the text "null" from checkCategory, not with a null reference. Every
		// spoken reply from here down ends with "[", except the one returned in the "nessun"
		// branch.
		if(category.compareTo("null")==0){
			Scout.getListView().addListElement("Categoria non trovata, "+ Data.userTitle);
			out = "Non riesco trovare i dati per la categoria da lei indicata, "+Data.userTitle+"[";
		}
		else{
			
			String responseString = "";
			HttpClient httpclient = new DefaultHttpClient();
			StringBuilder builder = new StringBuilder();
		    // The category goes into the query unescaped. Every value checkCategory returns is a
		    // single word with no spaces.
		    HttpGet request = new HttpGet("http://assistant-server.example/rankserver?action=GetRank&cat="+category);
		    try {
		        // The finally block shuts the connection manager down on every path, including the
		        // early return from the catch.
		        HttpResponse response = httpclient.execute(request);
		        StatusLine statusLine = response.getStatusLine();
		        int statusCode = statusLine.getStatusCode();
		        // On a non-200 status only a log line is written. The builder stays empty, and
		        // that empty text still goes to the parsing step below.
		        if (statusCode == HttpStatus.SC_OK) {
		            HttpEntity entity = response.getEntity();
		            InputStream content = entity.getContent();
		            BufferedReader reader = new BufferedReader(new InputStreamReader(content));
		            String line;
		            // Lines are appended without their line breaks.
		            while((line = reader.readLine()) != null) {
		                builder.append(line);
		                System.out.println("lineee "+line);
		            }
		            reader.close();
		        } else {
		            Log.e(FootballRankClient.class.toString(), "Failed to download file");
		        }
		    } catch (Exception e) {
		    	e.printStackTrace();
		    	Scout.getListView().addListElement("Non riesco a scaricare le informazioni, "+ Data.userTitle);
		    	out = "Mi scusi "+ Data.userTitle+", non riesco a scaricare le informazioni.[";
				return out;
		    } finally {
		    	httpclient.getConnectionManager().shutdown();
		    }
		    
		    // Maps layout view ids to cell texts. createMap fills it, and it is then handed to
		    // either the flat viewer or the classic layout.
		    HashMap<Integer, String> rankMap = new HashMap<Integer, String>();
		    
		    
		    try {

				String rankS[] = null;

				// The body is parsed as an array whose items are parsed again with Tools.fromJSon,
				// once in createMap and once in the loop below, each giving one row's fields.
				rankS = Tools.fromJSon(builder.toString());
				
				// A reply of zero or one item counts as a failed download, so createMap receives
				// at least two rows.
				if(rankS.length <=1){
					Scout.getListView().addListElement("Non riesco a scaricare le informazioni, "+ Data.userTitle);
			    	out = "Non riesco a scaricare le informazioni, "+ Data.userTitle+"[";
					return out;
				}
				
				// createMap reads 18 rows without checking the length. For example, a 10-row reply
				// throws at array[10], and catching that here keeps the title and rows 1 to 10 in
				// the map.
				try {
					createMap(rankMap, rankS);
				} catch (ArrayIndexOutOfBoundsException e) {
					// A shorter table leaves the later rows unset, as with a row that fails to parse.
					e.printStackTrace();
				}
				// Each row is parsed a second time to build the spoken text. If a row fails to
				// parse here, the whole request goes to the JSONException branch and no table is
				// shown.
				for(int i=0; i<rankS.length; i++){
					String val[] = Tools.fromJSon(rankS[i]);
					responseString = responseString + newsBuffer(val);
				}
				
				 // If the spoken text starts with "nessun" in any letter case, the table is still
				 // shown, but the text is returned as it is, without the ".\n" and "[" that the
				 // normal path adds.
				 if (responseString.toLowerCase(Locale.ITALIAN).startsWith("nessun")){
				    	if(FlatUI.isFlat()){
							JarvisListView.Viewer v = FootballRankUI.generateViewer(rankMap);
							Scout.getListView().addListElement(v);
						}
						else {
							Scout.getListView().addListElement(R.layout.soccer_rank_view, rankMap);		
						}
				    	return responseString;
		    	 }				
			} catch (JSONException e) {				
				e.printStackTrace();
				Scout.getListView().addListElement("Non riesco a scaricare le informazioni, "+ Data.userTitle);
		    	out = "Non riesco a scaricare le informazioni su "+outCat+", "+ Data.userTitle+"[";
				return out;
			}
			
			
								
			// Both display paths receive the same map, and FlatUI.isFlat picks which one is used.
			if(FlatUI.isFlat()){
				JarvisListView.Viewer v = FootballRankUI.generateViewer(rankMap);
				Scout.getListView().addListElement(v);
			}
			else {
				Scout.getListView().addListElement(R.layout.soccer_rank_view, rankMap);		
			}
			
			// For example, rows ["Inter","75",...] and ["Milan","70",...] give "Inter 75;\nMilan
			// 70;\n.\n" before the final "[".
			responseString = responseString +".\n";
						
						
			out = responseString+"[";
		}
		
		return out;
	}

	
	/**
	 * The action finishes in one step: it asks no question, GetNextQuestion returns null, Results
	 * returns 0 and Abort has nothing to undo.
	 */
	@Override
	public boolean HasQuestion() {
		return false;
	}

	
	@Override
	public String GetNextQuestion() {
		return null;
	}

	
	@Override
	public int Results(String[] cmd) {
		return 0;
	}

	
	@Override
	public void Abort() {
		return;
	}
	
	
	@Override
	public String Info() {
		return "leggere le classifiche di calcio";
	}
	
	
	@Override
	public String GetTitle() {		
		return "Classifiche di calcio";
	}
	
	
	@Override
	public String GetHelpDescription() {	
		return "Vuoi avere a portata di mano la classifica dei più importanti campionati di calcio europei? " +
				"Jarvis ha tutte queste informazioni e le può leggere per te, se tu chiedi per esempio:" +
				"<ul>" +
				"<li>Scarica la classifica di Serie A .</li>" +
				"<li>Leggimi(o cerca, o trova..) la classifica di Serie B.</li>" +
				"<li>Puoi dirmi la classifica di Bundesliga?</li>" +
				"<li>Trova notizie sulla Juventus</li>" +
				"</ul>" +
				"Se invece non cerchi qualcosa in particolare chiedigli di leggerti le notizie sul calcio.";
	}
	
	
	
	
	/**
	 * The tests run in order and the first hit wins. So "bundesliga" gives "Bundesliga" even
	 * though it also contains "liga", "la serie a" gives "SerieA", and text that matches none
	 * gives "null". Only the first test in each branch lowercases with the Italian locale; the
	 * others use the default locale.
	 */
	public static String checkCategory(String tts){
		String ris = "null";
		
		if(tts.toLowerCase(Locale.ITALIAN).contains("bundes") || tts.toLowerCase().contains("tedesc") ||
				tts.toLowerCase().contains("german")) ris = "Bundesliga";				
		else if (tts.toLowerCase(Locale.ITALIAN).contains("serie a") || tts.toLowerCase().contains("seriea") ||
				tts.toLowerCase().contains("italia")) ris = "SerieA";
		else if (tts.toLowerCase(Locale.ITALIAN).contains("serie b") || tts.toLowerCase().contains("serieb")) ris = "SerieB";
		else if (tts.toLowerCase(Locale.ITALIAN).contains("premier") || tts.toLowerCase().contains("ingles") ||
				tts.toLowerCase().contains("inghilt")) ris = "PremierLeague";
		else if (tts.toLowerCase(Locale.ITALIAN).contains("liga") || tts.toLowerCase().contains("spagn")) ris = "LaLiga";
		else if (tts.toLowerCase(Locale.ITALIAN).contains("ligue") || tts.toLowerCase().contains("franc")) ris = "Ligue1";
		
		else if (tts.toLowerCase(Locale.ITALIAN).contains("champions")) ris = "ChampionsLeague";
		
		return ris;
	}
	
	
	/**
	 * With two or more fields, the first two are spoken: ["Inter","75","30",...] gives "Inter
	 * 75;\n". A one-field row gives that field, then " su " and the category, such as "... su
	 * SerieA", with no line break.
	 */
	public String newsBuffer(String singleNews[]){
		String out;
		if (singleNews.length>1)
			out = singleNews[0]+" "+singleNews[1]+";\n";
		else 
			out = singleNews[0]+" su "+category;

		return out;
	}
	
	
	/**
	 * Row i of the reply fills the view ids suffixed i+1, taking fields 0 to 7 in the order of the
	 * id names: team, points, played, won, draw, lost, gF and gS. A row with fewer than eight
	 * fields throws ArrayIndexOutOfBoundsException to the caller. A row that fails to parse ends
	 * the method and leaves the earlier rows in place.
	 */
	private void createMap(HashMap<Integer, String> rankMap, String array[]){
		// The title is put first, so it is present even if the very first row fails.
		rankMap.put(R.id.title, "Classifica "+outCat );
		
		
		String val[] = null;
		
		try {
			val = Tools.fromJSon(array[0]);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		rankMap.put(R.id.team_name1, val[0]);
		rankMap.put(R.id.points1, val[1]);
		rankMap.put(R.id.played1, val[2]);
		rankMap.put(R.id.won1, val[3]);
		rankMap.put(R.id.draw1, val[4]);
		rankMap.put(R.id.lost1, val[5]);
		rankMap.put(R.id.gF1, val[6]);
		rankMap.put(R.id.gS1, val[7]);
		
		
		try {
			val = Tools.fromJSon(array[1]);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		rankMap.put(R.id.team_name2, val[0]);
		rankMap.put(R.id.points2, val[1]);
		rankMap.put(R.id.played2, val[2]);
		rankMap.put(R.id.won2, val[3]);
		rankMap.put(R.id.draw2, val[4]);
		rankMap.put(R.id.lost2, val[5]);
		rankMap.put(R.id.gF2, val[6]);
		rankMap.put(R.id.gS2, val[7]);
		
		
		try {
			val = Tools.fromJSon(array[2]);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		rankMap.put(R.id.team_name3, val[0]);
		rankMap.put(R.id.points3, val[1]);
		rankMap.put(R.id.played3, val[2]);
		rankMap.put(R.id.won3, val[3]);
		rankMap.put(R.id.draw3, val[4]);
		rankMap.put(R.id.lost3, val[5]);
		rankMap.put(R.id.gF3, val[6]);
		rankMap.put(R.id.gS3, val[7]);

		
		try {
			val = Tools.fromJSon(array[3]);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		rankMap.put(R.id.team_name4, val[0]);
		rankMap.put(R.id.points4, val[1]);
		rankMap.put(R.id.played4, val[2]);
		rankMap.put(R.id.won4, val[3]);
		rankMap.put(R.id.draw4, val[4]);
		rankMap.put(R.id.lost4, val[5]);
		rankMap.put(R.id.gF4, val[6]);
		rankMap.put(R.id.gS4, val[7]);
		
		
		try {
			val = Tools.fromJSon(array[4]);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		rankMap.put(R.id.team_name5, val[0]);
		rankMap.put(R.id.points5, val[1]);
		rankMap.put(R.id.played5, val[2]);
		rankMap.put(R.id.won5, val[3]);
		rankMap.put(R.id.draw5, val[4]);
		rankMap.put(R.id.lost5, val[5]);
		rankMap.put(R.id.gF5, val[6]);
		rankMap.put(R.id.gS5, val[7]);
		
		
		try {
			val = Tools.fromJSon(array[5]);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		rankMap.put(R.id.team_name6, val[0]);
		rankMap.put(R.id.points6, val[1]);
		rankMap.put(R.id.played6, val[2]);
		rankMap.put(R.id.won6, val[3]);
		rankMap.put(R.id.draw6, val[4]);
		rankMap.put(R.id.lost6, val[5]);
		rankMap.put(R.id.gF6, val[6]);
		rankMap.put(R.id.gS6, val[7]);
		
		
		try {
			val = Tools.fromJSon(array[6]);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		rankMap.put(R.id.team_name7, val[0]);
		rankMap.put(R.id.points7, val[1]);
		rankMap.put(R.id.played7, val[2]);
		rankMap.put(R.id.won7, val[3]);
		rankMap.put(R.id.draw7, val[4]);
		rankMap.put(R.id.lost7, val[5]);
		rankMap.put(R.id.gF7, val[6]);
		rankMap.put(R.id.gS7, val[7]);
		
		
		try {
			val = Tools.fromJSon(array[7]);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		rankMap.put(R.id.team_name8, val[0]);
		rankMap.put(R.id.points8, val[1]);
		rankMap.put(R.id.played8, val[2]);
		rankMap.put(R.id.won8, val[3]);
		rankMap.put(R.id.draw8, val[4]);
		rankMap.put(R.id.lost8, val[5]);
		rankMap.put(R.id.gF8, val[6]);
		rankMap.put(R.id.gS8, val[7]);
		
		
		try {
			val = Tools.fromJSon(array[8]);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		rankMap.put(R.id.team_name9, val[0]);
		rankMap.put(R.id.points9, val[1]);
		rankMap.put(R.id.played9, val[2]);
		rankMap.put(R.id.won9, val[3]);
		rankMap.put(R.id.draw9, val[4]);
		rankMap.put(R.id.lost9, val[5]);
		rankMap.put(R.id.gF9, val[6]);
		rankMap.put(R.id.gS9, val[7]);
		
		
		try {
			val = Tools.fromJSon(array[9]);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		rankMap.put(R.id.team_name10, val[0]);
		rankMap.put(R.id.points10, val[1]);
		rankMap.put(R.id.played10, val[2]);
		rankMap.put(R.id.won10, val[3]);
		rankMap.put(R.id.draw10, val[4]);
		rankMap.put(R.id.lost10, val[5]);
		rankMap.put(R.id.gF10, val[6]);
		rankMap.put(R.id.gS10, val[7]);
		
		
		try {
			val = Tools.fromJSon(array[10]);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		rankMap.put(R.id.team_name11, val[0]);
		rankMap.put(R.id.points11, val[1]);
		rankMap.put(R.id.played11, val[2]);
		rankMap.put(R.id.won11, val[3]);
		rankMap.put(R.id.draw11, val[4]);
		rankMap.put(R.id.lost11, val[5]);
		rankMap.put(R.id.gF11, val[6]);
		rankMap.put(R.id.gS11, val[7]);
		
		
		try {
			val = Tools.fromJSon(array[11]);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		rankMap.put(R.id.team_name12, val[0]);
		rankMap.put(R.id.points12, val[1]);
		rankMap.put(R.id.played12, val[2]);
		rankMap.put(R.id.won12, val[3]);
		rankMap.put(R.id.draw12, val[4]);
		rankMap.put(R.id.lost12, val[5]);
		rankMap.put(R.id.gF12, val[6]);
		rankMap.put(R.id.gS12, val[7]);
		
		
		try {
			val = Tools.fromJSon(array[12]);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		rankMap.put(R.id.team_name13, val[0]);
		rankMap.put(R.id.points13, val[1]);
		rankMap.put(R.id.played13, val[2]);
		rankMap.put(R.id.won13, val[3]);
		rankMap.put(R.id.draw13, val[4]);
		rankMap.put(R.id.lost13, val[5]);
		rankMap.put(R.id.gF13, val[6]);
		rankMap.put(R.id.gS13, val[7]);
		
		
		try {
			val = Tools.fromJSon(array[13]);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		rankMap.put(R.id.team_name14, val[0]);
		rankMap.put(R.id.points14, val[1]);
		rankMap.put(R.id.played14, val[2]);
		rankMap.put(R.id.won14, val[3]);
		rankMap.put(R.id.draw14, val[4]);
		rankMap.put(R.id.lost14, val[5]);
		rankMap.put(R.id.gF14, val[6]);
		rankMap.put(R.id.gS14, val[7]);
		
		
		try {
			val = Tools.fromJSon(array[14]);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		rankMap.put(R.id.team_name15, val[0]);
		rankMap.put(R.id.points15, val[1]);
		rankMap.put(R.id.played15, val[2]);
		rankMap.put(R.id.won15, val[3]);
		rankMap.put(R.id.draw15, val[4]);
		rankMap.put(R.id.lost15, val[5]);
		rankMap.put(R.id.gF15, val[6]);
		rankMap.put(R.id.gS15, val[7]);
		
		
		try {
			val = Tools.fromJSon(array[15]);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		rankMap.put(R.id.team_name16, val[0]);
		rankMap.put(R.id.points16, val[1]);
		rankMap.put(R.id.played16, val[2]);
		rankMap.put(R.id.won16, val[3]);
		rankMap.put(R.id.draw16, val[4]);
		rankMap.put(R.id.lost16, val[5]);
		rankMap.put(R.id.gF16, val[6]);
		rankMap.put(R.id.gS16, val[7]);
		
		
		
		try {
			val = Tools.fromJSon(array[16]);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		rankMap.put(R.id.team_name17, val[0]);
		rankMap.put(R.id.points17, val[1]);
		rankMap.put(R.id.played17, val[2]);
		rankMap.put(R.id.won17, val[3]);
		rankMap.put(R.id.draw17, val[4]);
		rankMap.put(R.id.lost17, val[5]);
		rankMap.put(R.id.gF17, val[6]);
		rankMap.put(R.id.gS17, val[7]);
		
		
		try {
			val = Tools.fromJSon(array[17]);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		rankMap.put(R.id.team_name18, val[0]);
		rankMap.put(R.id.points18, val[1]);
		rankMap.put(R.id.played18, val[2]);
		rankMap.put(R.id.won18, val[3]);
		rankMap.put(R.id.draw18, val[4]);
		rankMap.put(R.id.lost18, val[5]);
		rankMap.put(R.id.gF18, val[6]);
		rankMap.put(R.id.gS18, val[7]);
		
		// Rows 19 and 20 are read only for replies with more than 18 rows. With exactly 19 rows,
		// array[19] throws, and the caller's catch keeps row 19.
		if(array.length>18){
			try {
				val = Tools.fromJSon(array[18]);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			rankMap.put(R.id.team_name19, val[0]);
			rankMap.put(R.id.points19, val[1]);
			rankMap.put(R.id.played19, val[2]);
			rankMap.put(R.id.won19, val[3]);
			rankMap.put(R.id.draw19, val[4]);
			rankMap.put(R.id.lost19, val[5]);
			rankMap.put(R.id.gF19, val[6]);
			rankMap.put(R.id.gS19, val[7]);

		
		
		
		
			try {
				val = Tools.fromJSon(array[19]);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			rankMap.put(R.id.team_name20, val[0]);
			rankMap.put(R.id.points20, val[1]);
			rankMap.put(R.id.played20, val[2]);
			rankMap.put(R.id.won20, val[3]);
			rankMap.put(R.id.draw20, val[4]);
			rankMap.put(R.id.lost20, val[5]);
			rankMap.put(R.id.gF20, val[6]);
			rankMap.put(R.id.gS20, val[7]);
		
			// The last two rows are read only for replies with more than 20 rows. Rows beyond the
			// 22nd never reach the map, although PerformAction still speaks them.
			if(array.length>20){
			
				try {
					val = Tools.fromJSon(array[20]);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				rankMap.put(R.id.team_name22, val[0]);
				rankMap.put(R.id.points22, val[1]);
				rankMap.put(R.id.played22, val[2]);
				rankMap.put(R.id.won22, val[3]);
				rankMap.put(R.id.draw22, val[4]);
				rankMap.put(R.id.lost22, val[5]);
				rankMap.put(R.id.gF22, val[6]);
				rankMap.put(R.id.gS22, val[7]);
		
				try {
					val = Tools.fromJSon(array[21]);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				rankMap.put(R.id.team_name23, val[0]);
				rankMap.put(R.id.points23, val[1]);
				rankMap.put(R.id.played23, val[2]);
				rankMap.put(R.id.won23, val[3]);
				rankMap.put(R.id.draw23, val[4]);
				rankMap.put(R.id.lost23, val[5]);
				rankMap.put(R.id.gF23, val[6]);
				rankMap.put(R.id.gS23, val[7]);
		
			}
		}		
	}


}
