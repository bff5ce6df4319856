/*
 * Shows an SMS as a list row with the recipient and the message text. generateViewer wraps the two
 * strings in the private SmsViewer, which copies them into a freshly inflated layout each time a
 * row is requested.
 */
package it.jellyfish.jarvis.ui.flat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.evec.jarvis.R;
import it.evec.jarvis.v2.JarvisListView.Viewer;

public final class SmsUI {
	private SmsUI() {}
	
	public static Viewer generateViewer(String dest, String msg) {
		return new SmsViewer(dest, msg);
	}
	
	private static class SmsViewer implements Viewer {
		String dest, msg;
		
		public SmsViewer(String dest, String msg) {
			this.dest = dest;
			this.msg = msg;
		}
		@Override
		public View getView(Viewer caller, LayoutInflater inflater, int position,
				View convertView, ViewGroup parent) {
			View rowView = inflater.inflate(R.layout.flat_view_sms, parent, false);
			
			// Unlike the other flat viewers, no typeface is set here, so both views keep the font
			// defined in the layout.
			TextView senderTV = (TextView) rowView.findViewById(R.id.msg_sender);
			senderTV.setText(dest);
			
			TextView msgTV = (TextView) rowView.findViewById(R.id.msg_text);
			msgTV.setText(msg);
			
			return rowView;
		}
		
	}
}
