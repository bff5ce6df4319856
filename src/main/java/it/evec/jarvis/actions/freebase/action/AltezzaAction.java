/*
 * Answers how tall someone or something is. A rule captures the subject as attribute 0,
 * getResultTopic gives the chosen Freebase topic, and Freebase.getHeight supplies the value in
 * metres. Each outcome adds a line to the list view and returns a spoken reply ending with "[".
 */
package it.evec.jarvis.actions.freebase.action;

import it.evec.jarvis.Data;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.freebase.Freebase;
import it.jellyfish.freebase.Topic;
import it.jellyfish.language.natural.Rules;

public class AltezzaAction extends FreebaseBaseAction
{
	/**
	 * The two patterns differ only in the gendered adjective, alto or alta.
	 */
	private static final String[] srules = {
		"* quanto è|sono|er alto {0}",
		"* quanto è|sono|er alta {0}"
	};
	
	public AltezzaAction()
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
			// No topic exists here, so the reply quotes the raw captured term.
			Scout.getListView().addListElement("Nessun risultato trovato per "+rules.getAttributes()[0]+".");
			result = "Mi spiace, "+Data.userTitle+", ma non ho trovato risultati per il termine "+rules.getAttributes()[0]+REG;
		} else {
			Float altezza = Freebase.getHeight(res);
			if(altezza==null) {
				Scout.getListView().addListElement("Dato non disponibile.");
				result = "Purtroppo, "+Data.userTitle+", non conosco questo dato."+REG;
			} else {
				Scout.getListView().addListElement("Altezza "+res.name+": "+altezza+" metri.");
				result = "Laltezza è di "+altezza+" metri."+REG;
			}
		}
		
		return result;
	}
}
