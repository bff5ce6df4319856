/*
 * Answers a question about someone's nationality. With no type filter, the search covers all
 * topics, and PerformAction reports Freebase.getNationality for the chosen one.
 */
package it.evec.jarvis.actions.freebase.action;

import it.evec.jarvis.v2.Scout;
import it.jellyfish.freebase.Freebase;
import it.jellyfish.freebase.Topic;
import it.jellyfish.language.natural.Rules;

public class NazionalitaAction extends FreebaseBaseAction {

	private static final String srules[] = { "* di che nazionalità è|sono|er|e {0}" };

	public NazionalitaAction() {
		rules = new Rules(srules);
		type = null; // TUTTI
	}

	@Override
	public String PerformAction() {
		Topic topic = getResultTopic();
		String ok;
		if (topic == null) {
			ok = "Mi spiace, ma non riesco a trovare la persona da lei indicata.";
			Scout.getListView().addListElement(ok);
			ok += "[";
		} else {
			String naz = Freebase.getNationality(topic);
			// A null nationality still names the topic in both the screen line and the spoken
			// reply.
			if (naz == null) {
				Scout.getListView().addListElement(
						topic.name + ": nazionalità sconosciuta.");
				ok = "Mi spiace, ma la nazionalità di " + topic.name
						+ " non è presente nei miei database.[";
			} else {
				Scout.getListView().addListElement(topic.name + ": " + naz);
				ok = "La nazionalità di " + topic.name + " è " + naz + "[";
			}
		}
		return ok;
	}

}
