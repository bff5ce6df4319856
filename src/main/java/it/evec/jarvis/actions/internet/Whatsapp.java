/*
 * Lets the user dictate a text and hands it to WhatsApp through the Android share chooser. Verify
 * matches the command and sets stato to GET_TEXT. While in that state, HasQuestion is true,
 * GetNextQuestion asks for the text, and Results stores it and moves to DO_SEND. PerformAction
 * then starts a chooser for an ACTION_SEND intent limited to the com.whatsapp package.
 */
package it.evec.jarvis.actions.internet;

import android.content.Intent;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.v2.Scout;

import java.util.Locale;

/**Questa classe gestisce l' invio di messaggi WhatsApp
 * 
 */
public class Whatsapp implements VerifyAction {

	/**
	 * Conversation state that drives HasQuestion, GetNextQuestion, Results and PerformAction.
	 */
	private Stato stato;
	
	/**
	 * Dictated message, set by Results through BasicAction.GetStandardMessageText and sent as
	 * EXTRA_TEXT.
	 */
	private String text;

	@Override
	public boolean Verify(String[] cmd) {
		
		boolean ret=true;
		for(int i=0;i<cmd.length;i++)
		{
			// Matches "what's up" as two words; only the first word is lower-cased, so "Up" would
			// not match.
			if(i<cmd.length-1&&cmd[i].toLowerCase(Locale.ITALIAN).compareTo("what's")==0&&cmd[i+1].compareTo("up")==0){
				stato=Stato.GET_TEXT;
				return ret;
			}
			if(cmd[i].toLowerCase(Locale.ITALIAN).compareTo("whatsapp")==0)
			{
				stato=Stato.GET_TEXT;
				return ret;
			}
		}
		System.out.println("Whatsappppp?? NO");
		ret=false;
		return ret;
	}

	@Override
	public String PerformAction() {
		String ret=null;
		// In ABORT state nothing is sent, and a not-sent notice is shown and spoken.
		if(stato==Stato.ABORT)
		{
			Scout.getListView().addListElement("Messaggio non inviato.");
			ret="Messaggio non inviato.[";
		}
		else
		{
			
			try {
			    Intent shareIntent = new Intent(Intent.ACTION_SEND);

			    
			    shareIntent.setType("text/plain");
			    shareIntent.putExtra(Intent.EXTRA_TEXT,text);
			    shareIntent.setPackage("com.whatsapp");
			    if(shareIntent==null)
			    {
			    	ret="Per poter inviare messaggi su What's up, deve prima installare l'applicazione[";
			    }else
			    {
			    	// The chooser lets the user pick a WhatsApp contact; any exception while
			    	// building or starting it is reported as not sent.
			    	Scout.getContext().startActivity(Intent.createChooser(shareIntent, "Share with"));
			    	ret= "Seleziona un contatto sul display[";
			    }
			   
			} catch (Exception e) {
			    e.printStackTrace();
			    Scout.getListView().addListElement("Messaggio non inviato.");
			    ret="Scusi, messaggio non inviato.[";
			}
		}
		return ret;
	}

	@Override
	public boolean HasQuestion() {
		
		return stato==Stato.GET_TEXT;
	}

	@Override
	public String GetNextQuestion() {
		
		String ret="";
		if(stato==Stato.GET_TEXT)
		{
			
			Scout.getListView().addListElement("Prego dettare il testo");
			ret="mi detti pure il testo, "+Data.userTitle;
		}
		return ret;
	}

	@Override
	public int Results(String[] cmd) {
		if(stato==Stato.GET_TEXT){
			text=BasicAction.GetStandardMessageText(cmd, Scout.getContext());
			stato=Stato.DO_SEND;
		}
		return 0;
	}

	@Override
	public void Abort() {
		// Returns to GET_TEXT, so HasQuestion is true again and the text will be asked for anew.
		stato=Stato.GET_TEXT;
	}

	@Override
	public String Info() {
		
		return "mandare messaggi su what's up";
	}
	
	private enum Stato{GET_TEXT,DO_SEND,ABORT};

	@Override
	public String GetTitle() {
		return "Whatsapp";
	}

	@Override
	public String GetHelpDescription() {
		return "Potrai chiedere a Jarvis di mandare un messaggio su Whatsapp a qualcuno."+
				"Per fargli eseguire questa operazione basta dirgli:<br/>"+
				"<ul><li>Puoi mandare un messaggio su Whatsapp?</li>"+
				"<li>Invia messaggio su Whatsapp</li>"+
				"<li>Scrivi su whatsapp</li></ul>"+
				"<br/>Poi potrai dettare il testo a Jarvis, e lui provvederà ad aprire la schermata di scelta"+
				" del contatto di Whatsapp, dal quale potrai selezionare un conttatto"+
				" a cui inviare il messaggo.";
	}
	
	@Override
	public int GetIcon() {
		
		return R.drawable.whatsapp;
	}

	@Override
	public String GetLabel() {
		
		return "Whatsapp";
	}
	
}
