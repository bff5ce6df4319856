/*
 * Answers which languages are spoken in a country. The rules capture the country name, the type
 * filter keeps only country topics, and PerformAction turns the language list from Freebase into a
 * reply. The reply is both added to the on-screen list and returned with a trailing "[", as in the
 * sibling actions.
 */
package it.evec.jarvis.actions.freebase.action;

import it.evec.jarvis.Data;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.freebase.Freebase;
import it.jellyfish.freebase.Topic;
import it.jellyfish.language.natural.Rules;

public class LinguaParlataAction extends FreebaseBaseAction {

	/**
	 * In every pattern the text matched by {0} becomes the search key that Verify passes to
	 * Topic.getTopics.
	 */
	private static final String srules[] = { "* che lingu|lingu si parla|parla in {0}",
		"* che lingu|lingu si parla|parla negli {0}",
		"* qual|qual è|son la|le lingua|lingue * del {0}",
		"* qual|qual è|son la|le lingua|lingue * dell {0}",
		"* qual|qual è|son la|le lingua|lingue * dei {0}",
		"* qual|qual è|son la|le lingua|lingue * degli {0}",
		"* qual|qual è|son la|le lingua|lingue * della {0}",
		"* qual|qual è|son la|le lingua|lingue * dello {0}",
		"* qual|qual è|son la|le lingua|lingue * in {0}",
		"* come si chiama la lingua che si parla in {0}",
		"* come si chiama la lingua che si parla negli {0}",
		"* come si chiama la lingua parlata|utili in {0}",
		"* come si chiama la lingua parlata|utili negli {0}",
		"* in che lingua parlano in {0}",
		"* in che lingua parlano negli {0}"};
	
	public LinguaParlataAction() {
		rules = new Rules(srules);
		// Limits the search so that a name like "Georgia" yields only country topics.
		type = new String[]{"/location/country"};
	}
	
	@Override
	public String PerformAction() {
		Topic topic = getResultTopic();
		String ok;
		if (topic == null) {
			ok = "Mi spiace, ma non riesco a trovare lo stato da lei indicato.";
			Scout.getListView().addListElement(ok);
			ok += "[";
		} else {
			String languages[] = Freebase.getSpokenLanguages(topic);
			// A null array and an empty array get the same apology.
			if (languages == null || languages.length == 0) {
				Scout.getListView().addListElement("Impossibile ottenere le informazioni sulla lingua.");
				ok = "Sono spiacente, " + Data.userTitle +
					", ma non sono riuscito a trovare le informazioni sulla lingua.["; 
			} else if(languages.length==1) {
				ok = "La lingua ufficiale in "+ topic.name + " è la " + languages[0];
				Scout.getListView().addListElement(ok);
				ok += "[";
			} else {
				StringBuffer b = new StringBuffer("Le lingue parlate in ");
				b.append(topic.name); b.append(" sono ");
				// Joins the names Italian style: with ["italiano","tedesco","francese"], index 0
				// gets ", ", index 1 (length-2) gets " e ", and the last gets nothing, giving
				// "italiano, tedesco e francese".
				for(int i=0; i<languages.length; i++) {
					b.append(languages[i]);
					if(i < languages.length-2)
						b.append(", ");
					else if(i == languages.length-2)
						b.append(" e ");
				}
				ok = b.toString();
				Scout.getListView().addListElement(ok);
				ok += "[";
			}
		}
		return ok;
	}	
}
