/*
 * Answers "come arrivo a ..." requests by routing from the current position to a known place.
 * Verify takes the place name, capitalises its first word and looks it up, claiming the command
 * only when a place is found. PerformAction then passes the current position and that place to
 * Engine.calculate, and no follow-up question is asked.
 */
package it.evec.jarvis.actions.utility;

import android.location.Location;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.luoghiinteresse.Engine;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.jarvis.utility.StringUtility;
import it.jellyfish.jarvis.utils.PositionManager;
import it.jellyfish.language.natural.Rules;

public class LuoghiInteresse implements VerifyAction {
	private static final String[] srules = { "* come arrivo a {0}" };
	private String label;
	private Rules rules;
	/**
	 * Place found by the last successful Verify; PerformAction uses it without checking for null.
	 */
	private it.evec.jarvis.utility.LuoghiInteresse.Luogo luogo;
	
	public LuoghiInteresse() {
		rules = new Rules(srules);
	}
	
	public boolean Verify(String[] cmd) {
		boolean msg = false;
		
		if (rules.Verify(cmd)) {
			String[] attr = rules.getAttributes();
			label = StringUtility.capitalizeFirstWord(attr[0]);
			luogo = it.evec.jarvis.utility.LuoghiInteresse.getLocation(label);
			System.out.println(luogo);
			if(luogo != null)
				msg = true;
		}
		
		return msg;
	}

	public String PerformAction() {
		String script;
		// With no current location, only an apology is returned. Otherwise the route starts from a
		// place built from the current location, using the destination's route type.
		Location current = PositionManager.get(Scout.getContext()).getCurrentLocation();
		
		if (current == null) {
			Scout.getListView().addListElement("Impossibile ottenere l'attuale posizione.");
			script = "Mi spiace, " + Data.userTitle + ", ma non riesco a capire dove siamo ora.[";
		} else {
			it.evec.jarvis.utility.LuoghiInteresse.Luogo qui = new it.evec.jarvis.utility.LuoghiInteresse.Luogo(null, "Posizione attuale", current, luogo.getTipoPercorso());
			Engine.calculate(qui, luogo);
			script = "Fatto[";
		}
		
		return script;
	}
	public boolean HasQuestion() {
		return false;
	}
	public String GetNextQuestion() {
		return null;
	}
	public int Results(String[] cmd) {
		return 0;
		
	}

	public void Abort() {
		
	}

	public String Info() {
		return "aggiungere i luoghi di interesse";
	}

	public String GetTitle() {
		return "Luoghi di interesse";
	}

	public String GetHelpDescription() {
		return null;
	}

	public int GetIcon() {
		return R.drawable.ic_launcher;
	}

	public String GetLabel() {
		return null;
	}

	

}
