package it.jellyfish.jarvis.services;

import android.content.Context;

/**
 * Persistence service of a plug-in action. Like Data and Geolocalization, one instance is kept
 * per process and BaseAction takes it in onCreate.
 */
public class Persistence {
	private static Persistence self;

	private Context context;

	private Persistence(Context context) {
		this.context = context;
	}

	/**
	 * The first Context passed in is kept and later ones are ignored.
	 */
	public static Persistence get(Context context) {
		if (self == null)
			self = new Persistence(context);
		return self;
	}
}
