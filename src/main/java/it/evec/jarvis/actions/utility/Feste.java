/*
 * Answers a user's holiday greeting by comparing the occasion it names with today's date. Verify
 * matches the input against three greeting patterns and records the occasion in ricorrenza.
 * PerformAction reads that field, so it needs a successful Verify first; it checks the current day
 * and month through verifyRicorrenza, adds the reply to the Scout list view and returns the same
 * text. A generic greeting is accepted only on Christmas Day, while the two named occasions also
 * get replies for nearby or distant dates.
 */
package it.evec.jarvis.actions.utility;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.language.natural.Rules;

import java.util.Calendar;
import java.util.Date;

/**
 * Classe che si occupa di salutare le feste comandate.
 */
public class Feste implements VerifyAction{

	private enum Ricorrenza {
		NATALE,
		SANTO_STEFANO,
		GENERALE;
	}
	
	/**
	 * Patterns are indexed in order, and Verify maps rule ids 0, 1 and 2 to NATALE, SANTO_STEFANO
	 * and GENERALE, so reordering this array changes which occasion is recognised.
	 */
	private static final String[] s_auguri = {
		"* buon * natale *",
		"* buon santo stefano *",
		"* auguri *"
	};
	
	/**
	 * Set only by a successful Verify and read by PerformAction, which may promote GENERALE to
	 * NATALE.
	 */
	private Ricorrenza ricorrenza;
	private Rules auguri;
	
	
	public Feste () {
		auguri = new Rules(s_auguri);
	}
	
	@Override
	public boolean Verify(String[] uinput) {
		boolean ok=false;
		
		if ( auguri.Verify(uinput) ) {
			ok = true;
			switch (auguri.getRuleId()) {
			case 0:
				ricorrenza = Ricorrenza.NATALE;
				break;
			case 1:
				ricorrenza = Ricorrenza.SANTO_STEFANO;
				break;
			
			case 2:
			default:
				ricorrenza = Ricorrenza.GENERALE;
				break;
			
			}
		}
		return ok;
	}

	@Override
	public String PerformAction() {
		
		// il caso generale riceve introspezioni non troppo chiare in quanto mancano sostantivi specifici
		if (ricorrenza == Ricorrenza.GENERALE) {
			// The date keeps the current year and time; only day and month matter, because
			// verifyRicorrenza compares nothing else.
			Date natale = new Date();
			natale.setDate(25);
			natale.setMonth(Calendar.DECEMBER);
			// On Christmas Day a generic greeting becomes NATALE and is answered by the block
			// below; on any other day it gets the puzzled reply.
			if ( verifyRicorrenza(natale) ) {
				ricorrenza = Ricorrenza.NATALE;
			}
			else {
				Scout.getListView().addListElement("Mi spiace, " + Data.userTitle + ", lei è molto gentile ma non capisco bene per cosa siano questi auguri...");
				return "Mi spiace, " + Data.userTitle + ", lei è molto gentile ma non capisco bene per cosa siano questi auguri...[";
			}
		}
		
		if ( ricorrenza == Ricorrenza.NATALE ) {
			Date natale = new Date();
			natale.setDate(25);
			natale.setMonth(Calendar.DECEMBER);
			if ( verifyRicorrenza(natale) ) {
				Scout.getListView().addListElement("Buon Natale anche a lei, " + Data.userTitle);
				return "Buon Natale anche a lei, " + Data.userTitle + "[";
			}
			// caso aggiornamento su vicinanze natale
			else {
				natale.setDate(24);
				if (verifyRicorrenza(natale) ) {
					Scout.getListView().addListElement("Veramente oggi è la vigilia, però Buon Natale anche a lei.");
					return "Veramente oggi è la vigilia, però Buon Natale anche a lei, " + Data.userTitle + "[";
				}
				else {
					Date ora = new Date ( System.currentTimeMillis() );
					// getMonth is zero-based like Calendar.DECEMBER (11), so this catches 1 to 23
					// December, since the 24th and 25th are handled above.
					if ( ora.getMonth() == Calendar.DECEMBER && ora.getDate() < 25) {
						Scout.getListView().addListElement("Manca ancora qualche giorno a Natale, " + Data.userTitle + ".");
						return "Manca ancora qualche giorno a Natale, " + Data.userTitle + "[";
					}
					else if ( Calendar.DECEMBER - ora.getMonth() > 3 ) {
						Scout.getListView().addListElement("Beh, certo che ne manca di tempo a Natale...");
						return "Beh, certo che ne manca di tempo a Natale...";
					}
				}
			}
		}
		
		if ( ricorrenza == Ricorrenza.SANTO_STEFANO ) {
			Date natale = new Date();
			natale.setDate(26);
			natale.setMonth(Calendar.DECEMBER);
			if ( verifyRicorrenza(natale) ) {
				Scout.getListView().addListElement("Buon Santo Stefano anche a lei, " + Data.userTitle);
				return "Buon Santo Stefano anche a lei, " + Data.userTitle + "[";
			}
			// caso aggiornamento su vicinanze natale
			else {
				// A Santo Stefano greeting on the 25th is answered with Christmas wishes instead.
				natale.setDate(25);
				if (verifyRicorrenza(natale) ) {
					Scout.getListView().addListElement("Veramente oggi è ancora Natale, quindi buon Natale!");
					return "Veramente oggi è ancora Natale, quindi Buon Natale![";
				}
				else {
					Date ora = new Date ( System.currentTimeMillis() );
					if ( ora.getMonth() == Calendar.DECEMBER && ora.getDate() < 26) {
						Scout.getListView().addListElement("Manca ancora qualche giorno a Natale, " + Data.userTitle + ".");
						return "Manca ancora qualche giorno a Natale, " + Data.userTitle + "[";
					}
					else if ( Calendar.DECEMBER - ora.getMonth() > 3 ) {
						Scout.getListView().addListElement("Beh, certo che ne manca di tempo a Natale...");
						return "Beh, certo che ne manca di tempo a Natale...";
					}
				}
			}
		}
		
		// Reached when no occasion branch returned, for example a Christmas greeting in October.
		Scout.getListView().addListElement("Questi auguri sono un po' fuori luogo, non crede, " + Data.userTitle + "?");
		return "Questi auguri sono un po' fuori luogo, non crede, " + Data.userTitle + "?[";
		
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
	public int Results(String[] user_input) {
		return 0;
	}
	
	@Override
	public String Info() {
		return null;
	}
	
	
	/**
	 * Controlla se oggi cade nel giorno e nel mese della data indicata
	 */
	private boolean verifyRicorrenza(Date date_of_ric) {
		
		Date now = new Date(System.currentTimeMillis());
		if  ( now.getDate() == date_of_ric.getDate() && now.getMonth() == date_of_ric.getMonth() ) {
			return true;
		}
		return false;
	}
	@Override
	public void Abort() { }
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
		return R.drawable.ic_launcher;
	}

	@Override
	public String GetLabel() {
		return null;
	}
	
	
	
}
