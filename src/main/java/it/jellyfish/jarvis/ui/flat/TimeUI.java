/*
 * Builds a row that shows a moment in time three ways: a long Italian date, a 24-hour time string
 * and an analog clock. All values are computed once in the TimeViewer constructor, and getView
 * only binds them.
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

public class TimeUI {
	public static Viewer generateViewer(Date date) {
		return new TimeViewer(date);
	}
	
	private static class TimeViewer implements Viewer {
		/**
		 * hh is on the 12-hour scale (1 to 12) and mm is the minute (0 to 59). Both feed the clock
		 * view, while orario keeps the 24-hour text.
		 */
		String data_lunga, orario;
		int hh, mm;
		
		public TimeViewer(Date d) {
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.ITALY);
			data_lunga = sdf.format(d);
			
			sdf = new SimpleDateFormat("HH:mm", Locale.ITALY);
			orario = sdf.format(d);
			
			// The "hh" pattern gives the 12-hour value, so 15:40 gives hh = 3 and mm = 40, while
			// orario is "15:40". Both noon and midnight give 12.
			sdf = new SimpleDateFormat("hh", Locale.ITALIAN);
			hh = Integer.valueOf(sdf.format(d));
			
			sdf = new SimpleDateFormat("mm", Locale.ITALIAN);
			mm = Integer.valueOf(sdf.format(d));
		}
		
		@Override
		public View getView(Viewer caller, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
			View rowView = inflater.inflate(R.layout.flat_view_time, parent, false);
			
			TextView timeTV = (TextView) rowView.findViewById(R.id.data);
			timeTV.setText(data_lunga);
			timeTV.setTypeface(FlatUI.getStdFont());
			
			timeTV = (TextView) rowView.findViewById(R.id.orario);
			timeTV.setText(orario);
			timeTV.setTypeface(FlatUI.getStdFont());
			
			ClockView clockView = (ClockView) rowView.findViewById(R.id.clock_view);
			// Seconds are always passed as 0, so the clock shows only hours and minutes.
			clockView.setTime(hh, mm, 0);
			return rowView;
		}
		
	}
}
