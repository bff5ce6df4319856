package it.evec.jarvis.actions.utility;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.utility.Logger;
import it.evec.jarvis.utility.Time;
import it.evec.jarvis.v2.Scout;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The dialogue is driven through ResultsFromSentence, hasFinished and getDate. Verify never
 * matches and PerformAction returns null.
 */
public class GetTimeAction implements VerifyAction {

/**
 * START moves to TIME when a date lacks an hour, or straight to END. TIME moves to END once a
 * valid hour is read.
 */
private enum Stato {
	START,
	TIME,
	END
}

private static final String TAG = "GetTimeAction";

private Stato stato;
private Time.CalendarDate startCDate;
private boolean understood = true;  // serve per verificare se ha capito
private String initialSentence;

public GetTimeAction(String s) {
	initialSentence = s;

	
	startCDate = null;
	
	startCDate = new Time.CalendarDate();
	startCDate.hasDate = false;  // per sicurezza
	startCDate.hasHour = false;
	
	stato = Stato.START;
}

@Override
public boolean Verify(String[] cmd) {
	return false;
}

@Override
public String PerformAction() {
	return null;
}

@Override
public boolean HasQuestion() {
	
	return stato == Stato.TIME || stato==Stato.START;
}

@Override
public String GetNextQuestion() {
	
	String parla = null;

	if ( stato == Stato.START ) {
		if ( !understood ) {
			understood = true;
			
			Scout.getListView().addListElement("La data non è valida," + Data.userTitle + ". Può ripetere?");
			parla = "La data non è valida, " + Data.userTitle + ". Può ripetere?";
		}
		else {
			Scout.getListView().addListElement(initialSentence);
			parla = initialSentence;
		}
	}
	else if (stato == Stato.TIME) {
		
		if ( !understood ) {
			understood = true;  // per il ciclo successivo
			
			Scout.getListView().addListElement("L'ora non è valida, " + Data.userTitle + ". Può ripetere?");
			parla = "L'ora non è valida, " + Data.userTitle + ". Può ripetere?";
		}
		else {
			Scout.getListView().addListElement("Indichi l'ora, " + Data.userTitle + ". ");
			parla = "Indichi l'ora";
		}
	}
	
	return parla;}

@Override
public int Results(String[] cmd) {

	if ( stato == Stato.START ) {
		// "tra"/"fra": data relativa ad adesso
		if  ( cmd[0].compareTo("tra") == 0    ||   cmd[0].compareTo("fra") == 0 ) 	 {
			startCDate.date = Time.addTimeToNow(cmd);
			stato = Stato.END;
		}
		else {
			// Replaces the object built in the constructor, so from here on its flags come from
			// the parser.
			startCDate = Time.getEntireDate(cmd);
	
			Logger.i(TAG, "data in: " + startCDate.date );
			
			if ( !startCDate.hasDate ) {       // data non presente
				if ( !startCDate.hasHour ) {   // nessuna data di sorta
					// The state stays START, so the next GetNextQuestion asks the user to repeat.
					understood = false;
				}
				else {  							// ha l'ora ma non la data
					Logger.i(TAG, "ho l'ora ma non la data");
					stato = Stato.END;
			
				}
			}
			else {							       // data presente
				if ( !startCDate.hasHour ) {   // non ha l'ora
					stato = Stato.TIME;
					Logger.i(TAG, "non ha l'ora");
				}
				else {                         // ha l'ora tutto ok
					stato = Stato.END;
				}
			}
		}

	}
	else if ( stato == Stato.TIME ) {
		setStartTime(cmd);
		if (understood) { stato = Stato.END; }
	}
  

	return 0; 
}


public int ResultsFromSentence(String sentence) {
	
	// Cleared before each sentence, so any failure reported afterwards comes from this input.
	understood = true;
	String[] cmd = sentence.split("\\s+");
	return Results(cmd);
}

public boolean hasFinished() {

	return (stato == Stato.END);
}

public Date getDate() {
	return startCDate.date;
}

@Override
public void Abort() {
	
}

@Override
public String Info() {
	return "";
}

@Override
public String GetTitle() {
	return "";
}

@Override
public String GetHelpDescription() {
	return "";
}


/**
 * Read the start time of the event and set it. If it is not valid, understood is set to false.
 */
private void setStartTime(String[] cmd) {
	
	
	int[] ora = BasicAction.GetTime(cmd); // see if this is a time
	
	// A negative hour or minute means the input is not a time. The state stays TIME and the
	// question is repeated.
	if ( ora[0] < 0 || ora[1] < 0 ) { understood = false; return; }        // this has not been understood
	
	if ( ora != null ) {


		Calendar cal = Calendar.getInstance(Locale.getDefault());
		// Starts from the date found in START, and only the hour and minute change.
		cal.setTime(startCDate.date);
		cal.set(Calendar.HOUR_OF_DAY, ora[0]);			
		cal.set(Calendar.MINUTE,	  ora[1]);

		
		// check if this falls in the past
		Calendar tmp = Calendar.getInstance();  // now

		if ( tmp.get(Calendar.YEAR)   ==  cal.get(Calendar.YEAR   ) &&  // same date
		     tmp.get(Calendar.MONTH)  ==  cal.get(Calendar.MONTH  ) &&
		     tmp.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH)
		){
			    // A time already past today is read as a 12-hour afternoon time. At 15:00, hour 3
			    // with minute 10 becomes 15:10. An hour of 12 or more that is already past cannot
			    // be shifted and is rejected.
			    if   ( cal.get(Calendar.HOUR_OF_DAY) < tmp.get(Calendar.HOUR_OF_DAY) ||
			       (ora[0] == tmp.get(Calendar.HOUR_OF_DAY) && ora[1] < tmp.get(Calendar.MINUTE) )) // earlier than now
			    {
				   if (ora[0] >= 12) {   // se è passato e l'ora è maggiore di 12 è un problema (certamente si trattava di 12h) -> NO!
					   understood = false;
					   return;
				   }
				   else {
					   cal.add(Calendar.HOUR_OF_DAY, 12);
				   }
			    }
		}

		
		startCDate.date = cal.getTime();	
		startCDate.hasHour = true;

	}
	
}

@Override
public int GetIcon() {
	return R.drawable.ic_launcher;
}

@Override
public String GetLabel() {
	return null;
}

}
