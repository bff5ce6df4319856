/*
 * Builds a weather row whose icon and background colour depend on a condition code, with
 * temperature, place, date, humidity and wind as text. generateViewer picks the icon and colour
 * and then creates WeatherViewer, which upper-cases the place and binds everything in getView. A
 * sunny code for the current time switches to a night icon and colour outside daytime hours.
 */
package it.jellyfish.jarvis.ui.flat;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.evec.jarvis.R;
import it.evec.jarvis.v2.JarvisListView.Viewer;

import java.util.Date;
import java.util.Locale;

public final class WeatherUI {
	/**
	 * Condition codes accepted by generateViewer. Any other value keeps the default sunny icon and
	 * yellow colour.
	 */
	public static final int SOLE = 1;
	public static final int NUVOLE = 2;
	public static final int PIOGGIA = 3;
	public static final int NEVE = 4;
	public static final int TEMPORALE = 5;
	public static final int NEBBIA = 6;
	
	private WeatherUI() {}
	
	public static Viewer generateViewer(String location, String date, String temp, String wind, String umidity, int weather_code, boolean now) {
		//immagine di default: sole (giallo)
		int weather_icon;
		// The sunny icon and yellow colour are defaults that the later checks may override. They
		// also cover SOLE and unknown codes.
		weather_icon = R.drawable.flat_icon_sunny;
		int weather_color = Color.parseColor("#ffc600");
		
		//altre immagini: pioggia, neve, nebbia, nuvole, temporale
		if (weather_code == NUVOLE)
			weather_icon = R.drawable.flat_icon_cloudy;
		if (weather_code == PIOGGIA)
			weather_icon = R.drawable.flat_icon_rain;
		if (weather_code == NEVE)
			weather_icon = R.drawable.flat_icon_snowy;
		if (weather_code == TEMPORALE)
			weather_icon = R.drawable.flat_icon_temporal;
		if (weather_code == NEBBIA)
			weather_icon = R.drawable.flat_icon_fog;
		
		//sfondo per le altre condizioni
		if (weather_code == NUVOLE)
			weather_color = Color.parseColor("#13b0cb");
		if (weather_code == PIOGGIA)
			weather_color = Color.parseColor("#1c84d4");
		if (weather_code == NEVE)
			weather_color = Color.parseColor("#14b9d6");
		if (weather_code == TEMPORALE)
			weather_color = Color.parseColor("#528ba8");
		if (weather_code == NEBBIA)
			weather_color = Color.parseColor("#90899c");

		//sfondo sole/luna
		if (weather_code == SOLE && now) {
			// The hour comes from the device clock at build time, not from the forecast date, and
			// only when now is true. Hour 20 through 23 or 0 through 6 switches to the moon, so 19
			// keeps the sun and 6 shows the moon.
			Date date_ = new java.util.Date(System.currentTimeMillis());
			int hh = date_.getHours();
			if (hh>19 || hh<7) {
				weather_icon = R.drawable.flat_icon_moon;
				weather_color = Color.parseColor("#2c3e50");
			}
		}
		
		return new WeatherViewer(location, date, temp, wind, umidity, weather_icon, weather_color);
	}

	private static class WeatherViewer implements Viewer {
		String location, date, temp, wind, umidity;
		int weather_icon, weather_color;
		
		public WeatherViewer(String location, String date, String temp, String wind, String umidity, int weather_icon, int weather_color) {
			// A null location stays null so getView can hide the view. Non-null values are
			// upper-cased using Italian locale rules.
			if (location != null) {
				this.location = location.toUpperCase(Locale.ITALIAN);
			}
			this.date = date;
			this.temp = temp;
			this.wind = wind;
			this.umidity = umidity;
			this.weather_icon = weather_icon;
			this.weather_color = weather_color;
		}
		
		@Override
		public View getView(Viewer caller, LayoutInflater inflater, int position, View convertView, ViewGroup parent) {
			View rowView = inflater.inflate(R.layout.flat_view_weather, parent, false);
			
			rowView.findViewById(R.id.main).setBackgroundColor(weather_color);
			
			ImageView imageView = (ImageView) rowView.findViewById(R.id.weather_condition);
			imageView.setImageResource(weather_icon);
			
			TextView textView = (TextView) rowView.findViewById(R.id.weather_temp);
			textView.setText(temp);
			textView.setTypeface(FlatUI.getStdFont());
			
			textView = (TextView) rowView.findViewById(R.id.location);
			if (location == null)
				textView.setVisibility(View.GONE);
			else {
				textView.setText(location);
				textView.setTypeface(FlatUI.getStdFont());
			}
			
			textView = (TextView) rowView.findViewById(R.id.date);
			textView.setText(date);
			textView.setTypeface(FlatUI.getStdFont());
			
			textView = (TextView) rowView.findViewById(R.id.umidity);
			// A missing humidity value is shown as "ND" instead of an empty view.
			if (umidity == null)
				textView.setText("ND");
			else
				textView.setText(umidity);
			textView.setTypeface(FlatUI.getStdFont());
			
			textView = (TextView) rowView.findViewById(R.id.wind);
			textView.setText(wind);
			textView.setTypeface(FlatUI.getStdFont());
			
			return rowView;
		}
		
	}
}
