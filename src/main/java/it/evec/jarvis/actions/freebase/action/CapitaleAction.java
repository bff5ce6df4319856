/*
 * Answers what a country's capital is. A rule captures the country as attribute 0, getResultTopic
 * supplies the Freebase topic, and Freebase.getCapital gives the capital's name. The reply repeats
 * the user's own preposition and wording for the country, and ends with "[".
 */
package it.evec.jarvis.actions.freebase.action;

import it.evec.jarvis.Data;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.freebase.Freebase;
import it.jellyfish.freebase.Topic;
import it.jellyfish.language.natural.Rules;

public class CapitaleAction extends FreebaseBaseAction
{
	private static final String[] srules = {
		"* qual è la capitale d {0}",
		"* qual è la capitale di {0}",
		"* qual è la capitale del {0}",
		"* qual è la capitale dell {0}",
		"* qual è la capitale degli {0}",
		"* qual è la capitale della {0}",
		"* qual è la capitale dello {0}",
		"* qual è la capitale dei {0}",
		"* come si chiama la capitale d {0}",
		"* come si chiama la capitale di {0}",
		"* come si chiama la capitale del {0}",
		"* come si chiama la capitale dell {0}",
		"* come si chiama la capitale degli {0}",
		"* come si chiama la capitale della {0}",
		"* come si chiama la capitale dello {0}",
		"* come si chiama la capitale dei {0}"
	};
	
	/**
	 * Parallel to srules: entry i is the preposition for rule i, with its trailing apostrophe or
	 * space. The eight forms repeat because rules 8-15 reuse the order of rules 0-7, so both
	 * arrays must keep the same length and order.
	 */
	private final String[] articoli = {"d'","di ","del ","dell'","degli ","della ","dello ","dei ","d'","di ","del ","dell'","degli ","della ","dello ","dei "};
	
	public CapitaleAction()
	{
		super();
		rules = new Rules(srules);
		// Unlike the other single-topic actions here, type is set, to the Freebase country type.
		type = new String[]{"/location/country"};
	}
	
	@Override
	public String PerformAction()
	{
		String REG = "[";
		String result = null;
		
		Topic res = getResultTopic();
		if(res==null) {
			String str = "Mi spiace, ma non riesco a trovare lo stato da lei indicato.";
			Scout.getListView().addListElement(str);
			result = str+REG;
		} else {
			String capital = Freebase.getCapital(res);
			if(capital==null) {
				Scout.getListView().addListElement("Impossibile ottenere le informazioni sulla capitale.");
				result = "Sono spiacente, "+Data.userTitle+", ma non sono riuscito a trovare le informazioni sulla capitale."+REG;
			} else {
				// For "qual è la capitale della francia", rule 5 matches and articoli[5] is "della
				// ", so the line reads "La capitale della francia è " followed by the capital.
				capital = "La capitale "+articoli[rules.getRuleId()]+rules.getAttributes()[0]+" è "+capital;
				Scout.getListView().addListElement(capital);
				result = capital+REG;
			}
		}
		
		return result;
	}
}
