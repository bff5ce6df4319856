/*
 * Builds a row that shows a label next to an on or off switch icon. geneateView maps the boolean
 * to one of two drawables and hands it to SwitchViewer, which puts both into a freshly inflated
 * layout.
 */
package it.jellyfish.jarvis.ui.flat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.evec.jarvis.R;
import it.evec.jarvis.v2.JarvisListView.Viewer;

public final class SwitchUI {
	private SwitchUI() {}
	
	public static Viewer geneateView(String text, boolean flag) {
		int icon;
		if (flag)
			icon = R.drawable.flat_switch_on;
		else
			icon = R.drawable.flat_switch_off;
		return new SwitchViewer(text, icon);
	}
	
	/**
	 * Public, with a public constructor, so callers can also build a row with any drawable
	 * resource id, bypassing the on/off choice.
	 */
	public static class SwitchViewer implements Viewer {
		private String text;
		private int icon;
		
		public SwitchViewer(String text, int icon) {
			this.text = text;
			this.icon = icon;
		}
		
		@Override
		public View getView(Viewer caller, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
			View rowView = inflater.inflate(R.layout.flat_view_switch, parent, false);
			
			TextView textView = (TextView) rowView.findViewById(R.id.text);
			textView.setText(text);
			textView.setTypeface(FlatUI.getStdFont());
			
			ImageView imageView = (ImageView) rowView.findViewById(R.id.image);
			imageView.setImageResource(icon);
			return rowView;
		}
	}
}
