/*
 * Looks up trains leaving a spoken departure station and reports, in Italian, those that reach a
 * spoken arrival station, with their time and delay. Verify pulls the two station names out of the
 * command words into the shared fields partenza and arrivo, so it must run before PerformAction.
 * PerformAction calls getTrainsInfo, which posts the departure station to a remote timetable page,
 * parses each result block with Jsoup and, through getDetailTrain, fetches each train's stop list.
 * The trains are then filtered against arrivo and turned into one spoken sentence per train.
 */
package it.evec.jarvis.actions.internet;

import android.util.Log;

import it.evec.jarvis.Data;
import it.evec.jarvis.MainActivity;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.VerifyAction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**Calcolare gli orari dei treni in partenza da una stazione
 * 
 */
@Deprecated
public class TreniItalia implements VerifyAction {

	/**
	 * Arrival station, lower-cased and set by Verify; it is compared against each train's
	 * destination and stop names.
	 */
	private String arrivo;
	
	/**
	 * Departure station, lower-cased and set by Verify; it is sent as the form value for the
	 * station lookup and used to order stops.
	 */
	private String partenza;
	
	

	/**
	 * Accepts any command containing a word beginning with "tren", and returns true even when no
	 * "da" is found, leaving both stations empty. For each "da", the words up to "a" or "ad"
	 * become partenza and every word after that marker becomes arrivo; a later "da" overwrites
	 * earlier ones.
	 */
	@Override
	public boolean Verify(String[] cmd) {
		boolean result=false;
		partenza="";
		arrivo="";
		boolean flagTreno=false;
		for(int i=0;i<cmd.length;i++)
		{
			if(cmd[i].startsWith("tren"))
			{
				flagTreno=true;
				break;
			}
		}
		if(flagTreno)
		{
			for(int i=0;i<cmd.length;i++)
			{
				if(cmd[i].compareTo("da")==0)
				{
					StringBuffer s=new StringBuffer();
					int x;
					// For "treni da milano centrale a roma" this loop collects "milano centrale "
					// (a space follows each word except the last of cmd) and stops at "a"; the
					// next loop then yields "roma".
					for(x=i+1;x<cmd.length&&cmd[x].compareTo("a")!=0&&cmd[x].compareTo("ad")!=0;x++)
					{
						s.append(cmd[x]);
						if(x<cmd.length-1)
							s.append(" ");
					}
					partenza=s.toString().toLowerCase(Locale.ITALIAN);
					s=new StringBuffer();
					// Skips the "a"/"ad" marker; if the first loop ran to the end, x passes
					// cmd.length and arrivo stays empty.
					x++;
					for(;x<cmd.length;x++)
					{
						s.append(cmd[x]);
						if(x<cmd.length-1)
							s.append(" ");
					}
					arrivo=s.toString().toLowerCase(Locale.ITALIAN);
				}
			}
			// Removes the single trailing space left when the first name ended before the marker,
			// so the names compare equal to the page text.
			if(partenza.endsWith(" "))
				partenza=partenza.substring(0, partenza.length()-1);
			if(arrivo.endsWith(" "))
				arrivo=arrivo.substring(0, arrivo.length()-1);
			result=true;
		}
		return result;
	}

	/**
	 * Speaks a wait message, downloads the trains, keeps those bound for arrivo or stopping there
	 * after partenza, and builds one sentence per kept train; the returned text ends with "[" like
	 * the other replies.
	 */
	@Override
	public String PerformAction() {
		String result=null;
		MainActivity.act.getScout().asynchSpeckOut("Solo un secondo...");
		MainActivity.act.addListElement("Caricando le informazioni...");
		List<InfoTreno> lista=getTrainsInfo();
		if(lista==null)
			result="Spiacente, non riesco ad ottenere le informazioni sul traffico ferroviario.[";
		else
		{
			List<InfoTreno> listaVer=new ArrayList<InfoTreno>();
			for(InfoTreno treno:lista)
			{
				// A train is kept outright when its final destination is the arrival station.
				if(treno.destinazione.compareTo(arrivo)==0)
					listaVer.add(treno);
				else
				{
					boolean flagPartenza=false;
					// Stops arrive in list order (already passed first, then the remaining ones),
					// so partenza must be seen before arrivo; reaching arrivo ends the scan either
					// way.
					for(FermataIntermedia fermata:treno.fermateIntermedie)
					{
						if(fermata.stazione.compareTo(partenza)==0)
							flagPartenza=true;
						if(fermata.stazione.compareTo(arrivo)==0)
						{
							if(flagPartenza)
								listaVer.add(treno);
							break;
						}
					}
				}
			}
			lista=listaVer;
			if(lista.isEmpty())
				result="Mi spiace "+Data.userTitle+", non ci sono treni per "+arrivo+".[";
			else
			{
				String stringTreni=null;
				StringBuffer out=new StringBuffer();
				for(InfoTreno treno:lista)
				{
					out.append("il treno per ");
					out.append(treno.destinazione);
					// Hours and minutes are bytes, so 08:05 is spoken as "delle ore 8 e 5".
					out.append(" delle ore ");
					out.append(treno.orePartenza);
					out.append(" e ");
					out.append(treno.minutiPartenza);
					if(!(treno.destinazione.compareTo(arrivo)==0))
					{
						out.append(" (che ferma anche a ");
						out.append(arrivo);
						out.append(")");
					}
					out.append(" è in ");
					// A null delay means the station page had no "ritardo" text for this train.
					if(treno.ritardo==null)
						out.append("orario");
					else
					{
						out.append("ritardo di ");
						out.append(treno.ritardo);
					}
					out.append(". ");
				}
				out.append(".[");
				stringTreni=out.toString();
				result=stringTreni;
			}
		}
		return result;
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
	public int Results(String[] cmd) {
		
		return 0;
	}

	@Override
	public void Abort() {
		
		
	}

	@Override
	public String Info() {
		
		return "verificare degli orari dei treni ed eventuali ritardi";
	}
	
	
	/**
	 * Posts partenza as the form field "stazione" to the station page and returns the body with
	 * its line breaks dropped. A non-200 status or an I/O error yields whatever was read so far,
	 * usually empty. The client is shut down in finally after every call.
	 */
	private String getWebPage()
	{
		HttpClient client = new DefaultHttpClient();
	    StringBuilder builder= new StringBuilder();
	    
	    HttpPost httppost = new HttpPost("http://mobile.viaggiatreno.it/viaggiatreno/mobile/stazione");
	    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
	    nameValuePairs.add(new BasicNameValuePair("stazione", partenza));
	    try {
	    	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        HttpResponse response = client.execute(httppost);
	        StatusLine statusLine = response.getStatusLine();
	        if(statusLine.getStatusCode() == HttpStatus.SC_OK){
	            HttpEntity entity = response.getEntity();
	            InputStream content = entity.getContent();
	            BufferedReader reader = new BufferedReader(new InputStreamReader(content));
	            String line;
	            while((line = reader.readLine()) != null) {
	                builder.append(line);
	            }
	            reader.close();
	        } else{
	            Log.e(Weather.class.toString(), "Failed to download file");
	        }
	    } catch (ClientProtocolException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        client.getConnectionManager().shutdown();
	    }
	    return builder.toString();
	}
	
	
	/**
	 * GET variant used for the detail pages, taking the full URL; it joins lines and handles
	 * errors the same way as the POST version.
	 */
	private String getWebPage(String url)
	{
		HttpClient client = new DefaultHttpClient();
	    StringBuilder builder= new StringBuilder();
	    
	    HttpGet httppost = new HttpGet(url);
	    
	    try {
	        HttpResponse response = client.execute(httppost);
	        StatusLine statusLine = response.getStatusLine();
	        if(statusLine.getStatusCode() == HttpStatus.SC_OK){
	            HttpEntity entity = response.getEntity();
	            InputStream content = entity.getContent();
	            BufferedReader reader = new BufferedReader(new InputStreamReader(content));
	            String line;
	            while((line = reader.readLine()) != null) {
	                builder.append(line);
	            }
	            reader.close();
	        } else{
	            Log.e(Weather.class.toString(), "Failed to download file "+url);
	        }
	    } catch (ClientProtocolException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        client.getConnectionManager().shutdown();
	    }
	    String result=null;
	    try
	    {
	    	result=builder.toString();
	    }
	    catch (Exception e) {
			e.printStackTrace();
		}
	    return  result;
	}
	
	/**
	 * Builds one InfoTreno per div.bloccorisultato of the station page. Any exception, including a
	 * page without the corpocentrale marker, stops parsing and returns the trains collected so
	 * far, possibly an empty list.
	 */
	private List<InfoTreno> getTrainsInfo()
	{
		List<InfoTreno> info=new ArrayList<InfoTreno>();
		String page=getWebPage();
		System.out.println(page);
		Document document=null;
		try
		{
			// Cuts the page at the last corpocentrale div and closes body and html, so Jsoup
			// parses only the result blocks above it.
			page=page.substring(0, page.lastIndexOf("<div class=\"corpocentrale\">"));
			document=Jsoup.parse(page+"</body></html>");
			Elements elements=document.select("div.bloccorisultato");
			String orario;
			for(int i=0;i<elements.size();i++)
			{
				// In each block the first strong holds the destination and the second holds the
				// departure time.
				Elements strongs=elements.get(i).select("div.bloccotreno").get(0).select("strong");
				InfoTreno treno=new InfoTreno();
				treno.fermateIntermedie=new ArrayList<FermataIntermedia>();
				treno.patenza=this.partenza;
				treno.destinazione=strongs.get(0).html().toLowerCase(Locale.ITALIAN);
				orario=strongs.get(1).html();
				try
				{
					// Splits "HH:MM" at the colon, so "17:42" gives 17 and 42; a missing colon or
					// a non-number sets the value to 0.
					treno.orePartenza=Byte.parseByte(orario.substring(0, orario.indexOf(":")));
				}
				catch (Exception e) {
					treno.orePartenza=0;
				}
				try
				{
					treno.minutiPartenza=Byte.parseByte(orario.substring(orario.indexOf(":")+1, orario.length()));
				}
				catch (Exception e) {
					treno.minutiPartenza=0;
				}
				String html=elements.get(i).select("div.bloccotreno").get(0).html();
				int idx=html.indexOf("ritardo");
				if(idx==-1)
					treno.ritardo=null;
				else
				{
					// Skips the 7 letters of "ritardo" plus one following character; the rest of
					// the block's HTML is kept as the spoken delay.
					html=html.substring(idx+8);
					System.out.println("ritardo: "+html);
					treno.ritardo=html;
				}
				// The first link of the block leads to the train's detail pages, from which
				// getDetailTrain fills the stop list.
				String link=elements.get(i).select("a").first().attr("href");
				getDetailTrain(treno, link);
				info.add(treno);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * Follows two pages: first the block link relative to the mobile path, then the first link of
	 * that page relative to the host root. Stops in div.giaeffettuate are added as already passed,
	 * then those in div.corpocentrale as still to come, each with its h2 station name and first
	 * strong time. Exceptions propagate to getTrainsInfo.
	 */
	private void getDetailTrain(InfoTreno treno,String link)
	{
		String str="http://mobile.viaggiatreno.it/viaggiatreno/mobile/"+link;
		str=getWebPage(str);
		Document document=Jsoup.parse(str);
		str=document.select("a").first().attr("href");
		document=Jsoup.parse(getWebPage("http://mobile.viaggiatreno.it"+str));
		Elements elements=document.select("div.giaeffettuate");
		for(int i=0;i<elements.size();i++)
		{
			FermataIntermedia inter=new FermataIntermedia();
			inter.stazione=elements.get(i).select("h2").first().html().toLowerCase(Locale.ITALIAN);
			inter.effettuata=true;
			String orario=elements.get(i).select("strong").first().html();
			try
			{
				inter.ore=Byte.parseByte(orario.substring(0, orario.indexOf(":")));
			}
			catch (Exception e) {
				inter.ore=0;
			}
			try
			{
				inter.minuti=Byte.parseByte(orario.substring(orario.indexOf(":")+1, orario.length()));
			}
			catch (Exception e) {
				inter.minuti=0;
			}
			System.out.println(inter);
			treno.fermateIntermedie.add(inter);
		}
		elements=document.select("div.corpocentrale");
		for(int i=0;i<elements.size();i++)
		{
			FermataIntermedia inter=new FermataIntermedia();
			inter.stazione=elements.get(i).select("h2").first().html().toLowerCase(Locale.ITALIAN);
			inter.effettuata=false;
			String orario=elements.get(i).select("strong").first().html();
			try
			{
				inter.ore=Byte.parseByte(orario.substring(0, orario.indexOf(":")));
			}
			catch (Exception e) {
				inter.ore=0;
			}
			try
			{
				inter.minuti=Byte.parseByte(orario.substring(orario.indexOf(":")+1, orario.length()));
			}
			catch (Exception e) {
				inter.minuti=0;
			}
			System.out.println(inter);
			treno.fermateIntermedie.add(inter);
		}
	}
	
	/**
	 * Data for one listed train; patenza copies the departure station given by the user.
	 */
	private static class InfoTreno
	{
		String destinazione;
		byte orePartenza;
		byte minutiPartenza;
		byte oreArrivo;
		byte minutiArrivo;
		String patenza;
		String ritardo;
		List<FermataIntermedia> fermateIntermedie;
	}
	
	/**
	 * One stop from the detail page, with whether it has already been passed and its time.
	 */
	private static class FermataIntermedia
	{
		boolean effettuata;
		String stazione;
		byte ore;
		byte minuti;
		@Override
		public String toString()
		{
			return stazione+" "+ore+":"+minuti+" ("+effettuata+")";
		}
	}

	@Override
	public String GetTitle() {
		return "Orario treni";
	}

	@Override
	public String GetHelpDescription() {
		return "";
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
