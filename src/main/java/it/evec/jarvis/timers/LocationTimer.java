/*
 * Both static methods take a Context and have empty bodies.
 */
package it.evec.jarvis.timers;

import android.content.Context;

public class LocationTimer {
	
	public static void start(Context context) {
	}
	
	public static void stop(Context context) {
		
	}
}
