/*
 * Answers questions about a person's parents, father or mother. The id of the matched rule selects
 * which part of the Freebase.getParents result is spoken, and the two-parent replies go through
 * the EasyList helpers.
 */
package it.evec.jarvis.actions.freebase.action;

import it.evec.jarvis.v2.JarvisListView;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.freebase.Freebase;
import it.jellyfish.freebase.Topic;
import it.jellyfish.language.natural.Rules;

public class ParentsAction extends FreebaseBaseAction {
	private static final String srules[] = {
			"* come si chiamano|chiamavano i genitori di {0}",
			"* chi sono|erano i genitori di {0}",
			"* chi è|era il? padre|pap di {0}",
			"* come si chiama|chiamava  il? padre|pap di {0}",
			"* chi è|era la? madre|mamma di {0}",
			"* come si chiama|chiamava  la? madre|mamma di {0}" };

	public ParentsAction() {
		rules = new Rules(srules);
		type = null; // ALL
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
			// Rule ids follow srules order: 0 and 1 ask for both parents, 2 and 3 for the father,
			// and 4 and 5 for the mother.
			int ruleId = rules.getRuleId();
			String parents[] = Freebase.getParents(topic);
			if (parents == null) {
				ok = "Ops, non ho informazioni sui genitori di " + topic.name;
				Scout.getListView().addListElement(
						"Informazioni sui genitori di " + topic.name
								+ " non disponibile.");
				ok += "[";
			} else if (parents.length == 1) {
				ok = "Ho infomazioni solo su un genitore di " + topic.name
						+ ", che si chiama " + parents[0];
				Scout.getListView().addListElement(
						"Genitore di " + topic.name + ": " + parents[0]);
				ok += "[";
			} else {
				// The code reads index 0 as the father and index 1 as the mother.
				if (ruleId == 0 || ruleId == 1) {
					ok = "I genitori di " + topic.name + " sono " + parents[0]
							+ " e " + parents[1];
					// Only the both-parents reply uses fastListPrintEnd; the single-parent replies
					// use fastListPrint. None of them gets "[" appended here.
					ok = JarvisListView.EasyList.fastListPrintEnd(ok);
				} else if (ruleId == 2 || ruleId == 3) {
					ok = "Il padre di " + topic.name + " è " + parents[0];
					ok = JarvisListView.EasyList.fastListPrint(ok);
				} else {
					ok = "La madre di " + topic.name + " è " + parents[1];
					ok = JarvisListView.EasyList.fastListPrint(ok);
				}
			}
		}
		return ok;
	}
}
