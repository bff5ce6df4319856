/*
 * Builds list rows for sports news in two layouts. One is a category header with five headlines.
 * The other is a single expanded story with title, body and timestamp. Every entry point funnels
 * into SoccerNewsViewer, and its isDeepenNews flag decides which layout getView inflates and which
 * array slots it reads.
 */
package it.jellyfish.jarvis.ui.flat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.evec.jarvis.R;
import it.evec.jarvis.v2.JarvisListView.Viewer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class SoccerNewsUI {
	private SoccerNewsUI() {}
	
	public static Viewer generateViewer(String cat, String[] news) {
		// The array must hold at least five elements unless its first element is null, because the
		// constructor reads indices 0 to 4.
		return new SoccerNewsViewer(cat, news, false);
	}
	
	public static Viewer generateViewer(String cat, String news1, String news2, String news3, String news4, String news5) {
		String[] news = {news1, news2, news3, news4, news5};
		return new SoccerNewsViewer(cat, news, false);	
	}
	
	/**
	 * Packs title, body and formatted date into slots 0 to 2 of a five-slot array, leaves slots 3
	 * and 4 empty, and sets the expanded-layout flag. The category is null because that layout
	 * never shows it.
	 */
	public static Viewer generateSingleViewer(String title, String news, Date date) {
		String[] allNews = new String[5];
		allNews[0] = title;
		allNews[1] = news;
		// The pattern uses "hh", the 12-hour clock, with no AM/PM marker, so 14:05 is shown as
		// 02:05. It formats with the default locale.
		allNews[2] = new SimpleDateFormat("dd/MM - hh:mm").format(date);
		allNews[3] = "";
		allNews[4] = "";
		return new SoccerNewsViewer(null, allNews, true);
	}
	
	private static class SoccerNewsViewer implements Viewer {
		String news[];
		String cat;
		boolean isDeepenNews = false;
		
		public SoccerNewsViewer(String cat, String[] news, boolean isDeepenNews) {
			this.news = new String[news.length];
			this.isDeepenNews = isDeepenNews;
			// Only the category layout upper-cases cat, so cat may be null just for the expanded
			// form. Otherwise toUpperCase throws NullPointerException.
			if (!isDeepenNews)
				this.cat = cat.toUpperCase(Locale.ITALIAN);
			// A null first headline marks "no news": only slot 0 gets the placeholder text and
			// slots 1 to 4 stay null.
			if (news[0] == null) {
				this.news[0] = "Nessuna notizia";
			} else {
				this.news[0] = news[0];
				this.news[1] = news[1];
				this.news[2] = news[2];
				this.news[3] = news[3];
				this.news[4] = news[4];
			}
		}
		
		@Override
		public View getView(Viewer caller, LayoutInflater inflater, int position,
				View convertView, ViewGroup parent) {
			View rowView;
			TextView newsTV;
			// The expanded layout shows slots 0 to 2 (title, body, date). The other branch shows
			// the category plus all five slots.
			if (isDeepenNews) {
				rowView = inflater.inflate(R.layout.flat_view_soccernewsdeep, parent, false);
				
				newsTV = (TextView) rowView.findViewById(R.id.soccer_title);
				newsTV.setText(news[0]);
				newsTV.setTypeface(FlatUI.getStdFont());
				
				newsTV = (TextView) rowView.findViewById(R.id.news);
				newsTV.setText(news[1]);
				newsTV.setTypeface(FlatUI.getStdFont());
				
				newsTV = (TextView) rowView.findViewById(R.id.soccer_date);
				newsTV.setText(news[2]);
				newsTV.setTypeface(FlatUI.getStdFont());
				
			} else {
				rowView = inflater.inflate(R.layout.flat_view_soccernews, parent, false);
				
				newsTV = (TextView) rowView.findViewById(R.id.soccer_category);
				newsTV.setText(cat);
				newsTV.setTypeface(FlatUI.getStdFont());
				
				newsTV = (TextView) rowView.findViewById(R.id.news1);
				newsTV.setText(news[0]);
				newsTV.setTypeface(FlatUI.getStdFont());
				
				newsTV = (TextView) rowView.findViewById(R.id.news2);
				newsTV.setText(news[1]);
				newsTV.setTypeface(FlatUI.getStdFont());
				
				newsTV = (TextView) rowView.findViewById(R.id.news3);
				newsTV.setText(news[2]);
				newsTV.setTypeface(FlatUI.getStdFont());
				
				newsTV = (TextView) rowView.findViewById(R.id.news4);
				newsTV.setText(news[3]);
				newsTV.setTypeface(FlatUI.getStdFont());
				
				newsTV = (TextView) rowView.findViewById(R.id.news5);
				newsTV.setText(news[4]);
				newsTV.setTypeface(FlatUI.getStdFont());
			}
			
			return rowView;
		}
		
	}
}
