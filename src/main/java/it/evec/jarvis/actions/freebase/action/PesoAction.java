/*
 * Answers how much a person or thing weighs. With no type filter, the search covers all topics,
 * and PerformAction reports Freebase.getWeight, showing kg on screen and saying "chilogrammi"
 * aloud.
 */
package it.evec.jarvis.actions.freebase.action;

import it.evec.jarvis.Data;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.freebase.Freebase;
import it.jellyfish.freebase.Topic;
import it.jellyfish.language.natural.Rules;

public class PesoAction extends FreebaseBaseAction {

	private static final String srules[] = {
			"* quanto pesa|pesano|grass|magr {0}",
			"* quanto? è|era|sono pes|grass|magr {0}" };

	public PesoAction() {
		rules = new Rules(srules);
		type = null; // ALL
	}

	@Override
	public String PerformAction() {
		Topic topic = getResultTopic();
		String ok;
		if (topic == null) {
			// With no topic to name, both messages echo the raw text the user gave as the first
			// attribute.
			ok = "Nessun risultato trovato per " + rules.getAttributes()[0] + ".";
			Scout.getListView().addListElement(ok);
			ok = "Mi spiace, " + Data.userTitle + ", ma non ho trovato risultati per il termine " + rules.getAttributes()[0] + "[";
		} else {
			Float peso = Freebase.getWeight(topic);
			// A null weight means the value is unknown, so the reply says the fact is not known
			// rather than giving zero.
			if (peso == null) {
				Scout.getListView().addListElement("Dato non disponibile.");
				ok = "Purtroppo, " + Data.userTitle + ", non conosco questo dato.[";
			} else {
				Scout.getListView().addListElement("Peso " + topic.name + ": " + peso + " kg.");
				ok = "Il peso è di " + peso + " chilogrammi.[";
			}
		}
		return ok;
	}
}
