/*
 * Looks up the meaning of an Italian word on a dictionary web page. Verify pulls the word out of
 * the command and stores it in the search field. PerformAction then uses that field, so Verify
 * must run first. getInfo downloads the search page and builds the spoken answer from the content
 * attribute of the page's first meta tag.
 */
package it.evec.jarvis.actions.internet;

import android.util.Log;

import it.evec.jarvis.R;
import it.evec.jarvis.actions.VerifyAction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@Deprecated
public class Dictionary implements VerifyAction {

	/**
	 * Holds the words after the trigger phrase, each followed by one space; Verify rebuilds it on
	 * every call.
	 */
	private String search;

	@Override
	public boolean Verify(String[] command) {
		
		search="";
		for (int i=0;i<command.length; i++) {
			// The "significa" form needs at least one word after it; any token starting with
			// "significa" counts as the trigger.
			if(command[i].startsWith("significa") && i < command.length - 1 ){
				for(int j = i+1; j < command.length; j++)
					search+=command[j] + " ";
				return true;
			}
			// This check only ensures that "vuol" and "dire" are present. With nothing after
			// "dire", search stays empty and Verify still returns true.
			if((command[i].compareTo("cosa") == 0) && (i < command.length - 2)) {
				if((command[i+1].compareTo("vuol") == 0) && (command[i+2].compareTo("dire") == 0)) {
					for(int j = i + 3; j<command.length; j++)
						search+=command[j] + " ";
					return true;
				}
			}
		}
		return false;

	}

	@Override
	public String PerformAction() {

		return getInfo();
	}

	@Override
	public boolean HasQuestion() {
		return false;
	}

	@Override
	public String GetNextQuestion() {
		return null;
	}

	@Override
	public int Results(String[] results) {
		return 0;
	}

	@Override
	public void Abort() {
	}

	@Override
	public String Info() {
		return "cercare il significato di una parola";
	}

	private String getInfo() 
	{
		
		// Drops the single trailing space left by Verify, then turns each run of whitespace into
		// '+'. For example, "casa bianca " becomes "casa+bianca".
		if(search.endsWith(" "))
			search = search.substring(0, search.length()-1);
		String searchOK = search.replaceAll("\\s+", "\\+");
		
		HttpClient httpClient = new DefaultHttpClient();
		StringBuilder builder = new StringBuilder();
		HttpGet httpGet = new HttpGet("http://wwww.sapere.it/sapere/search.html?cerca=dizionari&q=" + searchOK);


		try {
			HttpResponse response = httpClient.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				// Body lines are joined with no newline. On a non-200 status or an I/O error the
				// builder stays empty, and the parsing below falls through to the not-found reply.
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
			// Runs on both success and failure so the client's connections are always shut down.
			httpClient.getConnectionManager().shutdown();
		}

		//parsing
		String response = "";
		try {
			Elements metas = Jsoup.parse(builder.toString()).head().select("meta");
			// If the page has no meta tag in its head, get(0) throws and the catch below returns
			// the not-found reply.
			Element meta = metas.get(0); //this is the parsed element containing search result
			String s = meta.attr("content"); //s is the content we need to parse
			// A content of exactly "Search result" means the word was not found.
			if (s.compareTo("Search result") == 0)
				response = "Mi spiace, non ho trovato questa parola.[";
			else {
				s.substring(s.indexOf("1") + 1);
				// Keeps the text that starts two characters after the first "]", when there is
				// one.
				int indexqnt = s.indexOf("]");
				if(indexqnt != -1)
					s = s.substring(indexqnt + 2);

				// A truncated definition ending in "..." is cut back to its last comma. If there
				// is no comma, substring throws and the not-found reply is used.
				if(s.endsWith("...")){

					indexqnt = s.lastIndexOf(",");
					s = s.substring(0, indexqnt);
				}

				// Each "|" between alternatives is spoken as "oppure".
				s = s.replaceAll("\\|", "oppure");
				response = s + ".[";
				System.out.println(response);
			} 

		}
		catch (Exception e) {
			e.printStackTrace();
			response = "Mi spiace, non ho trovato questa parola.[";
		}
		return response;

	}

	@Override
	public String GetTitle() {
		return "Vocabolario";
	}

	@Override
	public String GetHelpDescription() {
		return "Se non conosci il significato di una parola, o semplicemente vuoi esserne sicuro, puo dirtelo Jarvis." +
				"Puoi chiedegli per esempio.<br/> <ul><li>\"Cosa vuol dire *parola* ?\"</li></li>\"Cosa significa *parola* ?\"</li></ul> ";
	}

	@Override
	public int GetIcon() {
		return R.drawable.ic_launcher;
	}

	@Override
	public String GetLabel() {
		return null;
	}


}
