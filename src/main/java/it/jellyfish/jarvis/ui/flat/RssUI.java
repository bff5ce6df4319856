/*
 * Builds a list row for one news feed item, showing title, HTML-formatted description, date and a
 * clickable link. generateViewer only wraps its arguments in the private RssViewer. The HTML
 * parsing happens once in the constructor, so each getView call just binds the prepared text to a
 * newly inflated layout.
 */
package it.jellyfish.jarvis.ui.flat;

import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.evec.jarvis.R;
import it.evec.jarvis.v2.JarvisListView.Viewer;

public final class RssUI {
	private RssUI() {}
	
	public static Viewer generateViewer(String title, String news, String link, String date) {
		return new RssViewer(title, news, link, date);
	}
	
	private static class RssViewer implements Viewer {
		String title;
		Spanned news, link;
		String date;
		
		public RssViewer(String title, String news, String link, String date) {
			this.title = title;
			// The description is parsed as HTML once here, so markup in the feed text is shown as
			// styled text rather than raw tags.
			this.news = Html.fromHtml(news);
			// The URL is wrapped in an anchor with a fixed label, so the row shows that label
			// instead of the raw address.
			this.link = Html.fromHtml("<a  href='"+link+"'>Vai alla notizia</a>");
			this.date = date;
		}

		@Override
		public View getView(Viewer caller, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
			View rowView = inflater.inflate(R.layout.flat_view_rss, parent, false);
			
			TextView newsTV = (TextView) rowView.findViewById(R.id.news_description);
			newsTV.setText(news);
			newsTV.setTypeface(FlatUI.getStdFont());
			
			newsTV = (TextView) rowView.findViewById(R.id.news_title);
			newsTV.setText(title);
			newsTV.setTypeface(FlatUI.getStdFont());
			
			newsTV = (TextView) rowView.findViewById(R.id.news_link);
			newsTV.setText(link);
			newsTV.setTypeface(FlatUI.getStdFont());
			// Without LinkMovementMethod the anchor span would be drawn but would not react to
			// taps.
			newsTV.setMovementMethod(LinkMovementMethod.getInstance());
			
			newsTV = (TextView) rowView.findViewById(R.id.news_date);
			newsTV.setText(date);
			newsTV.setTypeface(FlatUI.getStdFont());
			
			return rowView;
		}
		
	}
}
