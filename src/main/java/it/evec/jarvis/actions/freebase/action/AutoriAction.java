/*
 * Answers who wrote a work. A rule captures the title as attribute 0, getResultTopic supplies the
 * matched Freebase topic, and Freebase.getAuthor gives the author's name. Each of the three
 * outcomes adds a line to the list view and returns a spoken reply ending with "[".
 */
package it.evec.jarvis.actions.freebase.action;

import it.evec.jarvis.Data;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.freebase.Freebase;
import it.jellyfish.freebase.Topic;
import it.jellyfish.language.natural.Rules;

public class AutoriAction extends FreebaseBaseAction
{
	/**
	 * The variants differ only in the article or preposition before the title, so attribute 0
	 * holds the bare title.
	 */
	private static final String[] srules = {
		"* chi ha scritto {0}",
		"* chi|qual è l autore di {0}",
		"* chi|qual è l autore de {0}",
		"* chi|qual è l autore del {0}",
		"* chi|qual è l autore dell {0}",
		"* chi|qual è l autore della {0}"
	};
	
	public AutoriAction()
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
			String str = "Mi spiace, ma non riesco a trovare il lavoro da lei indicato.";
			Scout.getListView().addListElement(str);
			result = str+REG;
		} else {
			String autore = Freebase.getAuthor(res);
			// A missing author is reported apart from a missing topic, so the user learns that the
			// work itself was found.
			if(autore==null) {
				Scout.getListView().addListElement("Impossibile ottenere le informazioni sull'autore del lavoro da lei indicato.");
				result = "Sono spiacente, "+Data.userTitle+", ma non sono riuscito a trovare le informazioni sull'autore."+REG;
			} else {
				Scout.getListView().addListElement("Autore de \""+res.name+"\": "+autore+".");
				result = "Lautore è "+autore+REG;
			}
		}
		
		return result;
	}
}
