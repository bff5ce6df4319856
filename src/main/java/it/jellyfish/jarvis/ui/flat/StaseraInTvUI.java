/*
 * Builds a row for an evening TV listing: a title and a body in which the leading labels are
 * highlighted in one accent colour. The body's format decides the highlighting. With no "): " it
 * colours the first line. Otherwise it colours each line's prefix up to and including ": ".
 */
package it.jellyfish.jarvis.ui.flat;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.evec.jarvis.R;
import it.evec.jarvis.v2.JarvisListView.Viewer;

public final class StaseraInTvUI {
	private StaseraInTvUI() {}
	
	public static Viewer generateViewer(String title, String text) {
		return new TvViewer(title, text);
	}
	
	private static class TvViewer implements Viewer {
		
		private String title, text;
		
		public TvViewer(String title, String text) {
			this.title = title;
			this.text = text;
		}

		@Override
		public View getView(Viewer caller, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
			View rowView = inflater.inflate(R.layout.flat_view_tv, parent, false);
			
			TextView textView = (TextView) rowView.findViewById(R.id.title);
			// A null title leaves whatever text the layout defines.
			if (title!=null)
				textView.setText(title);
			textView.setTypeface(FlatUI.getStdFont());
			
			textView = (TextView) rowView.findViewById(R.id.text);
			
				// This branch needs a newline in text. Without one, indexOf returns -1 and setSpan
				// throws because the span end is before its start.
				if (!text.contains("): ")) {
					
					Spannable wordtoSpan = new SpannableString(text);		
					int index  = text.indexOf("\n");
					wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#2eb398")), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	
					textView.setText(wordtoSpan);
			} else {
				Spannable wordtoSpan = new SpannableString(text);
				// sommatoria is the offset of the current line's start in the full text, and the
				// +1 accounts for the removed '\n'. For "A (x): b\nC: d", the first span covers 0
				// to 7 and the second starts at 9 and covers 9 to 12, which is "C: ". A line
				// without ": " gets a span over its first character only.
				String [] generi = text.split("\\n");
				int sommatoria = 0;
				for (int i = 0; i<generi.length; i++) {
					int index  = sommatoria+generi[i].indexOf(": ")+2;
					wordtoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#2eb398")), sommatoria, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sommatoria+=generi[i].length()+1;
				}
				textView.setText(wordtoSpan);
			}
			
			textView.setTypeface(FlatUI.getStdFont());
			
			return rowView;
		}
		
	}
}
