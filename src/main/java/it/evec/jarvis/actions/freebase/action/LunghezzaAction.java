/*
 * Answers how long a river is: the rules capture the name, the type filter keeps river topics, and
 * PerformAction reports Freebase.getRiverLength, showing km on screen and saying "chilometri"
 * aloud.
 */
package it.evec.jarvis.actions.freebase.action;

import it.evec.jarvis.Data;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.freebase.Freebase;
import it.jellyfish.freebase.Topic;
import it.jellyfish.language.natural.Rules;

public class LunghezzaAction extends FreebaseBaseAction {

	private static final String srules[] = { "* quant|quant è lungo il {0}",
			"* quant|quant è lungo lo {0}",
			"* quant|quant è lunga la {0}",
			"* qual è la lunghezza del {0}",
			"* qual è la lunghezza dell {0}",
			"* qual è la lunghezza dello {0}",
			"* qual è la lunghezza della {0}",
			"* qual è la lunghezza degli {0}"};
	
	public LunghezzaAction() {
		rules = new Rules(srules);
		type = new String[]{"/geography/river"};
	}
	
	@Override
	public String PerformAction() {
		Topic topic = getResultTopic();
		String ok;
		if (topic == null) {
			ok = "Mi spiace, ma non riesco a trovare il fiume da lei indicato.";
			Scout.getListView().addListElement(ok);
			ok += "[";
		} else {
			Float length = Freebase.getRiverLength(topic);
			// A null length means the value is unavailable, not zero.
			if (length == null) {
				Scout.getListView().addListElement("Impossibile ottenere le informazioni sulla lunghezza del fiume.");
				ok = "Sono spiacente, " + Data.userTitle +
					", ma non sono riuscito a trovare le informazioni sulla lunghezza del fiume.["; 
			} else {
				Scout.getListView().addListElement("Lunghezza " + topic.name + ": " + length + " km.");
				ok = "La sua lunghezza è di " + length + " chilometri.[";
			}
		}
		return ok;
	}	
}
