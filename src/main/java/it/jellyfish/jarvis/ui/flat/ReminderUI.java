/*
 * Turns a reminder's raw text into a list-row Viewer and shows it as a row with two info lines, a
 * message and a delete icon. generateViewer splits the first input string in one of two ways,
 * depending on whether the reminder is tied to a place, and passes the parts to the private
 * ReminderViewer. The row forwards taps on its delete icon to the caller's DeleteListener.
 */
package it.jellyfish.jarvis.ui.flat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.evec.jarvis.R;
import it.evec.jarvis.v2.JarvisListView.Viewer;

import java.util.Locale;

public final class ReminderUI {
	private ReminderUI() {}
	
	public static Viewer generateViewer(String info1, String message, boolean isLocation, DeleteListener listener) {
		String info2;
		// For a location, the text before the first comma becomes info2 and the rest is rejoined
		// with commas and closed with a period. For example, "Home,Main St,10" gives info2 "Home"
		// and info1 "Main St,10.". With no comma at all, info1 ends up empty.
		if (isLocation) {
			String[] clat = info1.split(",");
			info2 = clat[0];
			info1 = "";
			for (int i = 1; i<clat.length; i++){
				info1+=clat[i];
				if (i==clat.length-1)
					info1+=".";
				else
					info1+=",";
			}
		} else {			
			// Otherwise the input must contain a ';'. "x;y" gives info1 "x" and info2 "y". Input
			// without ';' throws ArrayIndexOutOfBoundsException on the [1] index.
			info2 = info1.split(";")[1];
			info1 = info1.split(";")[0];
		}
		
		return new ReminderViewer(info1, info2, message, listener);
	}
	
	/**
	 * Callback for the row's delete icon. It gets the clicked view and the Viewer that built the
	 * row, so the listener can tell which reminder to remove.
	 */
	public interface DeleteListener {
		void onClick(View v, Viewer caller);
	}
	
	private static class ReminderViewer implements Viewer {
		String info1, info2, message;
		DeleteListener listener;
		
		public ReminderViewer(String info1, String info2, String message, DeleteListener listener) {
			// Only info1 is upper-cased, using Italian locale rules.
			this.info1 = info1.toUpperCase(Locale.ITALIAN);
			this.info2 = info2;
			this.message = message;
			this.listener = listener;
		}
		@Override
		public View getView(Viewer caller, LayoutInflater inflater, int position,
				View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call and ignores convertView.
			View rowView = inflater.inflate(R.layout.flat_view_reminder, parent, false);
			
			TextView infoTV = (TextView) rowView.findViewById(R.id.reminder_info1);
			infoTV.setText(info1);
			infoTV.setTypeface(FlatUI.getStdFont());
			
			infoTV = (TextView) rowView.findViewById(R.id.reminder_info2);
			infoTV.setText(info2);
			infoTV.setTypeface(FlatUI.getStdFont());
			
			infoTV = (TextView) rowView.findViewById(R.id.reminder_message);
			infoTV.setText(message);
			infoTV.setTypeface(FlatUI.getStdFont());
			
			View v = rowView.findViewById(R.id.delete_icon);
			v.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes this viewer, not the caller argument, so the listener gets the exact
					// entry whose icon was tapped.
					listener.onClick(v, ReminderViewer.this);
				}
			});
			
			return rowView;
		}
		
	}
}
