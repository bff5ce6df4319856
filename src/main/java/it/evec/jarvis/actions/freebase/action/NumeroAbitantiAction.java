/*
 * Answers how many people live in a place. The rules capture the place, the "/location/" type
 * filters the search, and PerformAction shows the exact count while speaking it as billions and
 * millions.
 */
package it.evec.jarvis.actions.freebase.action;

import it.evec.jarvis.Data;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.freebase.Freebase;
import it.jellyfish.freebase.Topic;
import it.jellyfish.language.natural.Rules;

public class NumeroAbitantiAction extends FreebaseBaseAction {

	private static final String srules[] = {
			"* quant|quant abitanti|persone ci sono in {0}",
			"* quant|quant abitanti|persone ci sono a {0}",
			"* quant|quant abitanti|persone ci sono nel {0}",
			"* quante persone abitano in {0}",
			"* quante persone abitano a {0}",
			"* quante persone abitano nel {0}" };

	/**
	 * Parallel to srules: rule id 1 ("... ci sono a {0}") selects "a ", so the screen line reads
	 * "Abitanti a Roma: ...". It must keep the same length and order as srules.
	 */
	private String[] articoli = { "in ", "a ", "nel ", "in ", "a ", "nel " };

	public NumeroAbitantiAction() {
		rules = new Rules(srules);
		type = new String[] { "/location/" };
	}

	@Override
	public String PerformAction() {
		Topic topic = getResultTopic();
		String ok;
		if (topic == null) {
			ok = "Mi spiace, ma non riesco a trovare il luogo da lei indicato.";
			Scout.getListView().addListElement(ok);
			ok += "[";
		} else {
			Integer people = Freebase.getPopulation(topic);
			if (people == null) {
				Scout.getListView().addListElement(
						"Impossibile ottenere le informazioni sulla popolazione del luogo.");
				ok = "Sono spiacente, "
						+ Data.userTitle
						+ ", ma non sono riuscito a trovare le informazioni sulla popolazione del luogo.[";
			} else {
				// The screen line repeats the place as the user said it (the first attribute), not
				// topic.name, together with the preposition of the matched rule.
				Scout.getListView().addListElement(
						"Abitanti " + articoli[rules.getRuleId()]
								+ rules.getAttributes()[0] + ": " + people
								+ " persone.");
				ok = "Secondo le mie stime, ci sono "
						+ getReadeblePeople(people) + " persone.[";
			}
		}
		return ok;
	}

	/**
	 * Splits an int into billions, millions and the rest, with no grouping inside the rest. For
	 * 1234567890, miliardi is 1, the rest is 234567890, milioni is 234 and the rest is 567890,
	 * giving "1 miliardo", a comma, "234 milioni", " e " and 567890. Below one million, only the
	 * plain number is returned.
	 */
	public String getReadeblePeople(int people) {
		int miliardi = people / 1000000000;
		int i = people - miliardi * 1000000000;
		int milioni = i / 1000000;
		i -= milioni * 1000000;
		String ris = "";
		if (miliardi != 0) {
			ris += miliardi;
			if (miliardi == 1)
				ris += " miliardo";
			else
				ris += (" miliardi");
		}
		if (miliardi != 0 && milioni != 0)
			ris += ",";
		if (milioni != 0) {
			ris += " " + milioni;
			if (milioni == 1)
				ris += " milione";
			else
				ris += " milioni ";
		}
		if (miliardi != 0 || milioni != 0)
			ris += " e ";

		ris += i;

		return ris;

	}
}
