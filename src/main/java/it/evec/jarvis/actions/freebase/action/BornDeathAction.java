/*
 * Answers questions about a person's birth, death and age. The index of the rule that matched
 * selects which fact is read from the Freebase topic given by getResultTopic: birth date or place,
 * death date or place, or age. Each branch adds a line to the list view and returns a spoken reply
 * ending with "[".
 */
package it.evec.jarvis.actions.freebase.action;

import it.evec.jarvis.Data;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.freebase.Date;
import it.jellyfish.freebase.Freebase;
import it.jellyfish.freebase.Topic;
import it.jellyfish.language.natural.Rules;

import java.util.Calendar;

public class BornDeathAction extends FreebaseBaseAction
{
	/**
	 * Order matters: getRuleId returns the index of the matching entry and the switch keys on it,
	 * so inserting or reordering entries changes which fact is answered.
	 */
	private static final String[] srules = {
		"* quando è|sono|era nato|nat {0}",
		"* qual|qual è? la data di nascita di|dei {0}",
		"* dov|dov è|sono|era nat|nat {0}",
		"* quando è|sono|era mort|mort {0}",
		"* qual|qual è? la data di morte di|dei {0}",
		"* dov|dov è|sono|era mort|mort {0}",
		"* morto|morta|morti {0}",
		"* quanti anni ha|ha {0}",
		"* che età ha|ha {0}"
	};
	
	public BornDeathAction()
	{
		super();
		rules = new Rules(srules);
		type = null;
	}
	
	@Override
	public String PerformAction()
	{
		String REG = "[";
		String result = null;
		
		Topic res = getResultTopic();
		if(res==null) {
			String str = "Mi spiace, ma non riesco a trovare la persona da lei indicata.";
			Scout.getListView().addListElement(str);
			result = str+REG;
		} else {
			// Ids 0-1 ask for the birth date, 2 for the birth place, 3-4 for the death date, 5-6
			// for the death place, and 7-8 fall to the default, which gives the age.
			int id = rules.getRuleId();
			switch(id) {
			case 0:
			case 1:
				Date tmp = Freebase.getBornDate(res);
				if(tmp==null) {
					Scout.getListView().addListElement("Impossibile ottenere la data di nascita di "+res.name+".");
					result = "Mi spiace, "+Data.userTitle+", ma non conosco la data di nascita di "+res.name+REG;
				} else {
					String formattata = tmp.getLongReadable();
					Scout.getListView().addListElement("Data di nascita "+res.name+": "+formattata);
					// Italian uses "il" before a date that includes a day and "nel" before one
					// that does not, so the article follows hasDay.
					String art = "nel";
					if(tmp.hasDay()) {
						art = "il";
					}
					result = "Se non erro, la data di nascita di "+res.name+" è "+art+" "+formattata+REG;
				}
				break;
			case 2:
				String luogo = Freebase.getBornLocation(res);
				if(luogo==null) {
					Scout.getListView().addListElement("Impossibile ottenere il luogo di nascita di "+res.name+".");
					result = "Mi spiace, "+Data.userTitle+", ma non ho la più pallida idea di quale sia il luogo di nascita di "+res.name+REG;
				} else {
					Scout.getListView().addListElement("Luogo di nascita di "+res.name+": "+luogo+".");
					result = "La città natale di "+res.name+" è "+luogo+REG;
				}
				break;
			case 3:
			case 4:
				Date date = Freebase.getDeathDate(res);
				// A missing death date is taken to mean the person is still alive.
				if(date==null) {
					Scout.getListView().addListElement(res.name+" risulta essere ancora vivo.");
					result = "Da quanto mi risulta, "+res.name+" è ancora vivo!"+REG;
				} else {
					String formattata = date.getLongReadable();
					Scout.getListView().addListElement("Data del decesso di "+res.name+": "+formattata);
					String art = "nel";
					if(date.hasDay()) {
						art = "il";
					}
					result = "Se non erro, la data del decesso di "+res.name+" è "+art+" "+formattata+REG;
				}
				break;
			case 5:
			case 6:
				String location = Freebase.getDeathLocation(res);
				// Without a death place, the death date tells a living person apart from one whose
				// place of death is simply unknown.
				if(location==null) {
					Date date2 = Freebase.getDeathDate(res);
					if(date2==null) {
						Scout.getListView().addListElement(res.name+" non risulta ancora essere deceduto.");
						result = "Secondo i miei archivi, "+res.name+" non risulta essere ancora deceduto."+REG;
					} else {
						Scout.getListView().addListElement("Luogo del decesso di "+res.name+": sconosciuto.");
						result = "Mi spiace, "+Data.userTitle+", ma non mi è noto il luogo del decesso di "+res.name+REG;
					}
				} else {
					Scout.getListView().addListElement("Luogo del decesso di "+res.name+": "+location+".");
					result = "Il luogo del decesso di "+res.name+" è "+location+REG;
				}
				break;
			default:
				// Age needs a birth date; without one the reply says the information is not
				// available.
				Date tmp2 = Freebase.getBornDate(res);
				if(tmp2==null) {
					Scout.getListView().addListElement("Informazione non disponibile.");
					result = "Mi spiace, "+Data.userTitle+", ma non dispongo di questa informazione"+REG;
				} else {
					Date date2 = Freebase.getDeathDate(res);
					if(date2==null) {
						Calendar dob = Calendar.getInstance();  
						dob.setTime(tmp2.getDate());  
						Calendar today = Calendar.getInstance();
						// Years are subtracted, then one is taken off if the birthday has not yet
						// come this year. Birthday month 6 day 20 and today month 6 day 10, with
						// years 70 apart, give 69. Calendar months start at 0, but both sides use
						// the same scale.
						int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
						if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH))
						{
						  age--;  
						} else if (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
						    && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
						  age--;  
						}
						Scout.getListView().addListElement("Età di "+res.name+": "+age);
						result = "Mi risulta che "+res.name+" abbia "+age+" anni."+REG;
					}
					else {
						Calendar dob = Calendar.getInstance();  
						dob.setTime(tmp2.getDate());  
						Calendar today = Calendar.getInstance();
						// For a dead person the end point is the death date instead of today, with
						// the same birthday correction.
						today.setTime(date2.getDate());
						int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
						if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH))
						{
						  age--;  
						} else if (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
						    && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
							  age--;  
						}
						Scout.getListView().addListElement(res.name+" è deceduto all'età di "+age+" anni.");
						result = "Se non sbaglio, "+res.name+" è deceduto all'età di "+age+" anni."+REG;
					}
				}
				break;
			}
		}
		
		return result;
	}
}
