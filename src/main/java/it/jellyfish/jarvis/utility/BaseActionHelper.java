/*
 * Asks a plugin Action for its help or settings name: a Bundle's RETRIEVE_ACTION entry names the
 * wanted key, and the same key is read back from the Bundle that retrieve returns.
 */
package it.jellyfish.jarvis.utility;

import android.os.Bundle;

import it.jellyfish.jarvis.core.plugin.Action;

public final class BaseActionHelper {
	
	private BaseActionHelper(){}
	
	public static String getHelpName(Action action){
		Bundle b = new Bundle();
		b.putString("it.jellyfish.jarvis.RETRIEVE_ACTION", "it.jellyfish.jarvis.RETRIEVE_HELP_NAME");
		
		String name = null;
		
		// Any exception is swallowed, including one from a null returned Bundle, so the caller
		// gets null when the action gives no answer.
		try{
			name = action.retrieve(b).getString("it.jellyfish.jarvis.RETRIEVE_HELP_NAME");
		}catch (Exception e) {}
		
		return name;
	}
	
	public static String getSettingsName(Action action){
		Bundle b = new Bundle();
		b.putString("it.jellyfish.jarvis.RETRIEVE_ACTION", "it.jellyfish.jarvis.RETRIEVE_SETTINGS_NAME");
		
		String name = null;
		
		try{ 
			name = action.retrieve(b).getString("it.jellyfish.jarvis.RETRIEVE_SETTINGS_NAME");
		}catch (Exception e) {}
		
		return name;
	}

}
