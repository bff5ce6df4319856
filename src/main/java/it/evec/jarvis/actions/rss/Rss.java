/*
 * Handles spoken requests for news from user-configured RSS sources. Verify matches a request
 * naming a source, looks up its URL, downloads and sorts the feed, and records whether that
 * worked. PerformAction then reads out and displays up to five items starting at indice. doMore
 * advances indice by five when the user asks for more, so a later PerformAction continues through
 * the same list. Sources, items and the URL are static, so every instance shares the last feed
 * loaded.
 */
package it.evec.jarvis.actions.rss;

import android.text.Html;
import android.text.Spanned;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.MoreAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.actions.utility.rss.RssFeed;
import it.evec.jarvis.actions.utility.rss.RssItem;
import it.evec.jarvis.actions.utility.rss.RssReader;
import it.evec.jarvis.rss.RSSSource;
import it.evec.jarvis.rss.RSSSourceBackend;
import it.evec.jarvis.utility.HtmlEscaper;
import it.evec.jarvis.utility.Logger;
import it.evec.jarvis.v2.JarvisListView;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.jarvis.ui.flat.FlatUI;
import it.jellyfish.jarvis.ui.flat.RssUI;
import it.jellyfish.language.natural.Rules;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.SAXException;

public class Rss implements VerifyAction, MoreAction {
	
	private static final String TAG = "Rss";

	/**
	 * Reloaded on each matching Verify and read by getRssUrl; null until the first match.
	 */
	private static List<RSSSource> rssSources = null;
	/**
	 * Items of the last feed read, newest first; PerformAction and getRssNews index into it.
	 */
	private static ArrayList<RssItem> rssItems= null;
	private static String feedUrl="";
	
	private enum Stato { START, ERROR, END }
	/**
	 * START after a feed loads and ERROR when the URL or the download fails; PerformAction shows
	 * an error message in the second case.
	 */
	private Stato stato;
	
	private static RssItemComparator comparator= new RssItemComparator();
	
	
	private Rules rules = new Rules(newsPatterns);
	private Rules moreRules = new Rules(morePatterns);

	
	public Rss() {
		this.feedUrl="";
	}
	
	/**
	 * The text in the {0} slot is the source name that Verify passes to getRssUrl; singular and
	 * plural forms and each article-preposition variant are listed separately.
	 */
	private static final String newsPatterns[] = { 
		"* notizie su|sul|sulla|sullo|sugli|sulle {0}",
		"* notizie riguardo a|al|alla|allo|agli|alle {0}",
		"* notizie di|del|della|dello|degli|delle {0}",
		
		"* notizia su|sul|sulla|sullo|sugli|sulle {0}",
		"* notizia riguardo a|al|alla|allo|agli|alle {0}",
		"* notizia di|del|della|dello|degli|delle {0}",
		"* notizia|notizie {0}" 
	};
	
	/**
	 * Used only by doMore; the bare words "ancora" and "altro" also count as a request for the
	 * next items.
	 */
	private static final String morePatterns[] = { 
		"* ancora notizi|notizi",
		"* altre notizi|notizi",
		"ancora", "altro"
	};

	/**
	 * Returns false only when the words don't match or no source has the spoken name. A failure
	 * after a source is found still returns true with stato ERROR, so this action is taken and
	 * reports the error.
	 */
	@Override
	public boolean Verify(String[] words) {
		boolean founded = false;		

		if ( rules.Verify(words) )
		{
			this.rssSources = RSSSourceBackend.getAll(Scout.getContext());

			this.feedUrl = getRssUrl( rules.getAttributes()[0] );
			
			if( feedUrl.compareTo("")!=0 ) {
				RssFeed feed = null;
				URL url=null;
				try {
					 url = new URL(feedUrl);
				} catch (MalformedURLException e2) {
					e2.printStackTrace();
					stato=Stato.ERROR;
					return true;
				}
				
				try {
				   feed = RssReader.read(url);
				} catch (SAXException e1) {
					e1.printStackTrace();
					stato=Stato.ERROR;
					return true;
				} catch (IOException e1) {
					e1.printStackTrace();
					stato=Stato.ERROR;
					return true;
				} 

				// Resets the reading window so a newly loaded feed starts from its newest item.
				indice=0;
				
				rssItems = feed.getRssItems();
				
				// Newest first; the comparator places items with a missing date after the dated
				// ones.
				Collections.sort(rssItems, this.comparator);
				
				stato=Stato.START;
				
				founded = true;
			}
		}

		return founded;
	}

	private int indice;
	/**
	 * Reads items indice to indice+4, clamped to the list size: with 12 items and indice 10, end
	 * becomes 12 and only two items are read. Once indice reaches the size, the loop does nothing
	 * and only "[" is returned. Each item read also adds its own view to the list through
	 * getRssNews.
	 */
	@Override
	public String PerformAction() {
		
		String read="";
		
		if(stato == Stato.ERROR) {
			Scout.getListView().addListElement("Impossibile leggere le notizie, " + Data.userTitle + ".");
			return "Impossibile leggere le notizie, " + Data.userTitle;
		}
		else {

			Logger.i(TAG, "index: " + indice);
			
			// Five items per turn, matching the step doMore adds.
			int end =indice+5;
			
			if(rssItems.size() < end)
				end = rssItems.size();
			
			for(int x=indice; x<end; x++) {
				read += rssItems.get(x).getTitle() + ".  \n";
				
				String leggi=getRssNews( x  );
				read += leggi + "     \n";		
			}

			Logger.i(TAG, "leggo: "+read);
		}
		
		return read + "[";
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
	public int Results(String[] words) {
		return 0;
	}

	@Override
	public void Abort() {
	}

	@Override
	public String Info() {
		return "leggere qualsiasi notizia tramite Rss";
	}

	@Override
	public String GetTitle() {
		 return "Lettura Rss";
	}

	@Override
	public String GetHelpDescription() {
		return "Jarvis ora può tenerti aggiornato ogni giorno leggendoti qualsiasi tipo di notizie. Aggiungi quante fonti " +
				"RSS vuoi nelle impostazioni di Jarvis e chiedigli:" +
			    "<ul><li>Notizie su *nome della fonte* </li></ul>" +
				"<br/>Jarvis ha già delle fonti pre-impostate (che puoi eliminare o modificare a piacere). Prova infatti a dirgli:" +
				"<ul><li>Leggimi le notizie sul calcio</li>" +
				"<li>Puoi scaricare qualche notizia sulla Serie A?</li>" +
				"<li>Notizie di basket</li>" +
				"<li>Notizie della Republica</li></ul>" +
				"Puoi però aggiungere quante fonti RSS tu voglia, aggiungendo il link nelle Impostazioni RSS di Jarvis (attenzione: il link deve rimandare ad " +
				"una pagina che segua lo standard RSS).";
	}

	@Override
	public boolean doMore(String[] words) {
		
		Logger.i(TAG, "index: " + indice);
		
		// Moves the window forward five items only when the words ask for more, so PerformAction
		// starts at the new index.
		boolean more = moreRules.Verify(words);
		if(more)
			this.indice+=5;
		
		return more;
	}

	/**
	 * Shows item indice in the list view and returns its tag-stripped, unescaped description for
	 * speech. The map keys are view ids of the rss_view layout, filled with title, description,
	 * date and link; the flat UI instead gets a viewer built from the same title, text, link and
	 * date string.
	 */
	private static String getRssNews(int indice){
		RssItem item=rssItems.get(indice);
		
		Spanned text;
		HashMap<Integer, Spanned> html_mappa = new HashMap<Integer, Spanned>();
		
		text = Html.fromHtml(HtmlEscaper.unescapeHTML(item.getTitle()));
		html_mappa.put(R.id.news_title, text);			
		
		String news=item.getDescription();
		String data = "";
		
		// Falls back to the item content when the feed gives no description.
		if(news==null)
			news=item.getContent();

		// Tags are stripped before unescaping, so escaped markup such as &lt;b&gt; ends up as
		// literal text rather than being removed.
		String strToRead=postProcessCode(news);
		strToRead=HtmlEscaper.unescapeHTML(strToRead);
		
		text = Html.fromHtml(strToRead);
		Logger.i(TAG,"strToRead: "+strToRead);
		html_mappa.put(R.id.news_description, text);
		
		if(item.getPubDate()!=null) {
			// Two-digit day, month and year, then 24-hour time; without a date, data stays empty
			// for the flat viewer and the classic view shows a fixed notice.
			DateFormat df = new SimpleDateFormat("dd/MM/yy - HH:mm");
			data = df.format( item.getPubDate() );
			text = Html.fromHtml( df.format( item.getPubDate() ) );
		} else {
			text = Html.fromHtml("Data non disponibile");
		}
		
		html_mappa.put(R.id.news_date, text);

		String link=item.getLink();
		text = Html.fromHtml("<a href='" + link + "'>Vai alla notizia</a>");
		
		html_mappa.put(R.id.news_link, text);

		if(FlatUI.isFlat()) {
			JarvisListView.Viewer viewer = RssUI.generateViewer(item.getTitle(), strToRead, link, data);
			Scout.getListView().addListElement(viewer);
		} else {
			Scout.getListView().addListElement(R.layout.rss_view, null, html_mappa, null,null);
		}

		return strToRead;
	}
	
	/**
	 * Returns the URL of the first source whose name equals nome ignoring case, or an empty
	 * string, which Verify treats as no match. rssSources must already be loaded.
	 */
	private static String getRssUrl(String nome) {
		
		for(RSSSource s : rssSources) {
			Logger.i(TAG, "source link: " + s.url);
			if(nome.toLowerCase().compareTo(s.name.toLowerCase())==0)
				return s.url;
		}
		return "";
	}
	
	private static String postProcessCode(String codice){
		String toRead = "";
		// The non-greedy pattern removes each tag separately: "a<b>c</b>" becomes "ac". Since .
		// does not match line breaks, a tag split across lines is kept.
		codice=codice.replaceAll("\\<.*?>", "");
		toRead=codice;	
		return toRead;
		
	}

	// Newest items first; items without a date come last and compare as equal to each other
	private static class RssItemComparator implements Comparator<RssItem> {

		@Override
		public int compare(RssItem first, RssItem second) {
			// The reversed comparison puts the later date first: an item published at 12:00 sorts
			// before one at 10:00 of the same day.
			if(second.getPubDate() != null && first.getPubDate() != null)
				return second.getPubDate().compareTo( first.getPubDate() );
			else if(second.getPubDate() == null && first.getPubDate() == null)
				return 0;
			else
				return first.getPubDate() == null ? 1 : -1;
		}
		
	}

	@Override
	public int GetIcon() {
		return R.drawable.news;
	}

	@Override
	public String GetLabel() {
		return "it.jellyfish.jarvis.plugin.RSS_READER";
	}
}
