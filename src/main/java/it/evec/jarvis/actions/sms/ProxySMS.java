/*
 * Sorts out a lone "sms" or "messagg..." word. Verify accepts it, and HasQuestion makes the caller
 * ask whether to write or read. Results then hands control to the send or read action given to the
 * constructor, calling Abort on it first so it starts from a reset state.
 */
package it.evec.jarvis.actions.sms;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.v2.Scout;

public class ProxySMS implements VerifyAction {

	private VerifyAction readSms;

	private VerifyAction sendSms;

	public ProxySMS(VerifyAction sendSms, VerifyAction readSms) {
		this.readSms = readSms;
		this.sendSms = sendSms;
	}
		
	@Override
	public boolean Verify(String[] words) {
		// Matches only a one-word utterance, so longer requests about messages reach other
		// actions.
		return words.length==1 && (words[0].startsWith("messagg") || words[0].compareTo("sms")==0);
	}

	@Override
	public String PerformAction() {
		return null;
	}

	@Override
	public boolean HasQuestion() {
		return true;
	}

	@Override
	public String GetNextQuestion() {
		String string = Data.userTitle + ", intendeva scrivere, o leggere un sms?";
					
		Scout.getListView().addListElement( string );
		return string;
	}

	/**
	 * Keywords are checked first, then a list choice (0 writes, 1 reads). Each hit replaces the
	 * action set before it, so words holding both "scrivere" and "leggere" end on readSms. The
	 * return value is always 0.
	 */
	@Override
	public int Results(String[] words) {
		if (BasicAction.Contains(words, "scrivere") ) { sendSms.Abort(); Scout.get().setAction(sendSms);} 
		if (BasicAction.Contains(words,"mandare") )  { sendSms.Abort();Scout.get().setAction(sendSms);} 
		if (BasicAction.Contains(words,"leggere") ) {readSms.Abort();Scout.get().setAction(readSms); } 
        
       int choosed = BasicAction.GetChoosedFromList(words, 2);
        
        if (choosed == 0) { sendSms.Abort(); Scout.get().setAction(sendSms); } 
        if (choosed == 1) { readSms.Abort(); Scout.get().setAction(readSms); }
        
		return 0;
	}

	@Override
	public void Abort() {
	}

	@Override
	public String Info() {
		return null;
	}

	@Override
	public String GetTitle() {
		return null;
	}

	@Override
	public String GetHelpDescription() {
		return null;
	}

	@Override
	public int GetIcon() {
		return R.drawable.sms;
	}

	@Override
	public String GetLabel() {
		return null;
	}
}
