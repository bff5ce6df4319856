/*
 * Handles spoken commands to close the assistant. On a match it starts SensorService with the
 * START command and then finishes the main activity. It asks no follow-up questions.
 */
package it.evec.jarvis.actions.utility;

import android.content.Intent;

import it.evec.jarvis.R;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.v2.MainActivity;
import it.evec.jarvis.v2.Scout;
import it.evec.jarvis.v2.SensorService;
import it.jellyfish.language.natural.Rules;

public class Esci implements VerifyAction {
	private Rules rules;
	private static final String TAG = Esci.class.getName();
	
	/**
	 * Verify matches the command against these eight patterns through Rules.
	 */
	public Esci() {
		String r1 = "* esci|spegni|dormi *";
		String r2 = "chiud|chiuditi|chius";  
        String r3 = "vai a dormire|nanna|letto";
        String r4 = "disattivati";
        String r5 = "disabilitati";
        String r6 = "spegniti";
        String r7 = "pesci";
        String r8 = "chiudi jarvis"; 
        
		rules = new Rules(new String[]{r1,r2,r3,r4,r5,r6,r7,r8});
	}
	
	@Override
	public boolean Verify(String[] cmd) {
		return rules.Verify(cmd);
	}

	@Override
	public String PerformAction() {
		Intent startSensorService = new Intent(Scout.getContext(), SensorService.class);
		startSensorService.putExtra(SensorService.CMD, SensorService.START);
		Scout.getContext().startService(startSensorService);
		MainActivity.act.finish();
		// The reply holds only the "[" ending used by the replies of these actions, with no words
		// before it.
		return "[";
	}

	/**
	 * Joins source from offset onward with glue between the items, so {"a","b","c"} with " " and
	 * offset 1 gives "b c". An offset at or past the end returns null, and a negative offset
	 * starts at 0.
	 */
	public String join(String source[], String glue, int offset) {
	    if(offset >= source.length)return null;
	    String result = "";
	    for(int i=Math.max(offset, 0);i<source.length;i++) {
	        result += source[i]+glue;
	    }
	    // Removes the glue left after the last item.
	    result = result.substring(0, result.length() - glue.length());
	    return result;
	}

	@Override
	public boolean HasQuestion() {
		return false;
	}

	@Override
	public String GetNextQuestion() {
		return null;
	}

	@Override
	public int Results(String[] cmd) {
		return 0;
	}

	@Override
	public void Abort() {

	}

	@Override
	public String Info() {
		return "chiudermi da solo al suo comando";
	}

	@Override
	public String GetTitle() {
		return "Chiudersi";
	}

	@Override
	public String GetHelpDescription() {
		return "Jarvis sa anche chiudersi da solo, basta un comando:"
				+"<br/><ul>"
				+"<li>esci</li>"
				+"<li>chiuditi</li>"
				+"<li>disabilitati</li>"
				+"<li>disattivati</li>"
				+"<li>spegniti</li>"
				+ "<li>Vai a dormire</li>"
				+ "<li>Vai a letto</li>"
				+ "<li>Vai a nanna</li>";
	}

	@Override
	public int GetIcon() {
		return R.drawable.close_icon;
	}

	@Override
	public String GetLabel() {
		return "it.jellyfish.jarvis.plugin.QUIT";
	}
}
