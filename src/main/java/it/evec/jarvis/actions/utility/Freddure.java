/*
 * Tells a riddle-style joke and scores the user's guess against the stored punchline. Verify
 * matches a request for something funny and clears answer, so HasQuestion reports a pending
 * question. GetNextQuestion fetches a random pair from FreddureHelper, keeps the punchline in
 * reply and sets answer, so only one question is asked. Results turns the user's answer into
 * my_text and correction, and PerformAction builds the final line from them; doMore lets a
 * follow-up "non fa ridere" switch to a dedicated reply.
 */
package it.evec.jarvis.actions.utility;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.MoreAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.utility.FreddureHelper;
import it.evec.jarvis.v2.JarvisListView;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.language.natural.Rules;

public class Freddure implements VerifyAction,MoreAction {
	
	private static final String[] srules = { 
		"* conta|raccont|dir|dim qualcosa di divertente *",
		"* conta|raccont|dir|dim * barzelletta *",
		"* conta|raccont|dir|dim un? colmo *",
		"* conta|raccont|dir|dim un altr|altr barzelletta|colm",
		"* barzelletta|barzellette * ",
		"* qualcosa di divertente * ",
		"* fam|fam ridere *"
	};
	
	private boolean answer;
	/**
	 * Fraction of punchline words the user matched, or NEGATIVE_INFINITY after a no; PerformAction
	 * treats anything above 0.5 as a correct guess.
	 */
	private float correction;
	private String reply;
	private Rules rules;
	private String my_text;
	
	private Rules no_ridere;
	private boolean isNoRidere;
	
	public Freddure() {
		rules = new Rules(srules);
		no_ridere = new Rules(new String[]{"non fa ridere"});
	}

	@Override
	public boolean Verify(String[] cmd) {
		
		// Cleared on each new request so an earlier "non fa ridere" does not carry over.
		isNoRidere = false;
		
		answer = false;
		return rules.Verify(cmd);
	}

	@Override
	public String PerformAction() {
		
		String scrivi, parla;
		
		if ( isNoRidere ) {
			parla = "Beh, " + Data.userTitle + ", fare il comico non è la mia funzione principale!";
			parla = JarvisListView.EasyList.fastListPrintEnd(parla);
		}
		else if ( correction > 0.5f ) {
			scrivi = "Esattamente, " + Data.userTitle + "!";
			Scout.getListView().addListElement(scrivi);
			parla = scrivi + "[";
		}
		else {
			// NEGATIVE_INFINITY means the user said no, and a plain yes sets its own prefix in Results;
			// in both cases that prefix is kept. Otherwise a wrong guess is answered with "No".
			if ( correction != Float.NEGATIVE_INFINITY && my_text.length() == 0 ) my_text = "No, " + Data.userTitle + ". ";
			if ( reply.endsWith(".") == false ) reply = reply + ".";
			reply = my_text + reply;
			Scout.getListView().addListElement(reply);
			parla = reply + "[";
		}
		
		return parla;
	}

	@Override
	public boolean HasQuestion() {
		return !answer;
	}

	@Override
	public String GetNextQuestion() {
		
		String[] data = new String[2];
		FreddureHelper.GetRandomColmo( Scout.getContext(), data );
		
		// data[0] is the subject of the question and data[1] the punchline later used by diff and
		// PerformAction.
		reply = data[1];
		answer = true;
		String out = Data.userTitle + ", sa qual è il colmo per " + data[0];
		Scout.getListView().addListElement(out);
		return out;
	}

	@Override
	public int Results(String[] cmd) {
		
		if ( BasicAction.VerifyOK(cmd) ) {
			my_text =  "Io glielo dico lo stesso. ";
		} else my_text = "";
		
		if ( !BasicAction.VerifyNO(cmd) ) {
			// A yes still goes through diff, so a yes that repeats enough punchline words counts
			// as correct.
			correction = diff(reply, cmd);
		}
		else correction = Float.NEGATIVE_INFINITY;
		
		return 0;
	}

	@Override
	public void Abort() { }

	@Override
	public String Info() {
		return "raccontare barzellette";
	}
	
	/**
	 * Each punchline word counts once if it equals any user word exactly, case included. For
	 * example, punchline "avere il pane duro" (4 words) and answer "pane duro" give 2 / 4 = 0.5,
	 * which is not above 0.5 and so counts as wrong.
	 */
	private float diff(String original, String[] v_user) {
		
		String[] v_original = original.split("\\s+");
		int uguali = 0;
		for (int i=0; i<v_original.length; i++) {
			for (int k=0; k<v_user.length; k++) {
				if (v_original[i].compareTo(v_user[k]) == 0) {
					uguali++;
					break;
				}
			}
		}
		
		// fattore correzione
		return (float)uguali / v_original.length;		
	}

	
	@Override
	public String GetTitle() {
		return "Barzellette";
	}

	@Override
	public String GetHelpDescription() {
		
		return "Sei annoiato? Chiedi a Jarvis di raccontarti una barzelletta e prova a indovinare il colmo che ti racconta! Basterà chiedergli di raccontarti qualcosa di divertente.";
	}

	@Override
	public boolean doMore(String[] cmd) {
		boolean works = false;
		
		if ( no_ridere.Verify(cmd) ) {
			works = true;
			isNoRidere = true;
		}
		
		return works;
	}

	@Override
	public int GetIcon() {
		return R.drawable.barzellette;
	}

	@Override
	public String GetLabel() {
		return "it.jellyfish.jarvis.plugin.PUNS";
	}
	
}
