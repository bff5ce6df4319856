/*
 * Compares the lengths of two rivers named in one sentence. The rules capture the names as
 * attributes 0 and 1. The base class looks up both among /geography/river topics and asks the user
 * to choose whenever a name is ambiguous. PerformAction then reads both lengths, shows them in the
 * list view and says which river is longer and by how many kilometres.
 */
package it.evec.jarvis.actions.freebase.action;

import it.evec.jarvis.Data;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.freebase.Freebase;
import it.jellyfish.freebase.Topic;
import it.jellyfish.language.natural.Rules;

/**
 * Identifica l'azione: dire fiume piu' lungo fra due.
 * Esempio:
 * - quale è più lungo il fiume …. o il fiume ……?
 *
 */
public class CompareLunghezzaAction extends CompareFreebaseBaseAction
{
	/**
	 * The "corto" patterns fill the same two slots as the "lungo" ones, and the reply still names
	 * the longer river.
	 */
	private static final String[] srules = {
		"* è più lungo|lunga il {0} o|ho|oppure il {1}",
		"* è più lungo|lunga la {0} o|ho|oppure il {1}",
		"* è più lungo|lunga il {0} o|ho|oppure la {1}",
		"* è più lungo|lunga la {0} o|ho|oppure la {1}",
		"* è più corto|corta il {0} o|ho|oppure il {1}",
		"* è più corto|corta la {0} o|ho|oppure il {1}",
		"* è più corto|corta il {0} o|ho|oppure la {1}",
		"* è più corto|corta la {0} o|ho|oppure la {1}",
	};
	
	public CompareLunghezzaAction()
	{
		super();
		rules = new Rules(srules);
		type = new String[]{"/geography/river"};
	}
	
	@Override
	public String PerformAction()
	{
		String REG = "[";
		String result = null;
		String lungo = null;
		String corto = null;
		float qtaDiff = 0;
		
		Topic fiume = getResultTopic();
		Topic fiume2 = getResultSecondTopic();
		// A failure to resolve either name gives the same not-found reply, without saying which
		// river was missing.
		if(fiume==null||fiume2==null) {
			String str = "Mi spiace, ma non riesco a trovare il fiume da lei indicato.";
			Scout.getListView().addListElement(str);
			result = str+REG;
		} else {
			Float lunghezza = Freebase.getRiverLength(fiume);
			Float lunghezza2 = Freebase.getRiverLength(fiume2);
			if(lunghezza==null||lunghezza2==null) {
				Scout.getListView().addListElement("Impossibile ottenere le informazioni sulla lunghezza del fiume.");
				result = "Sono spiacente, "+Data.userTitle+", ma non sono riuscito a trovare le informazioni sulla lunghezza del fiume."+REG;
			} else {
				// Lengths 3 and 5 take the else branch, making attribute 1 the longer with qtaDiff
				// 2. Equal lengths also go there, naming attribute 1 with a difference of 0.
				if(lunghezza>lunghezza2) {
					lungo = rules.getAttributes()[0];
					corto = rules.getAttributes()[1];
					qtaDiff = lunghezza-lunghezza2;
				} else {
					lungo = rules.getAttributes()[1];
					corto = rules.getAttributes()[0];
					qtaDiff = lunghezza2-lunghezza;
				}
				
				// The captured words are shown instead of the topic names, so the lines match what
				// the user said.
				String str = "Lunghezza "+rules.getAttributes()[0]+": "+lunghezza+" km."
						+"\n"+"Lunghezza "+rules.getAttributes()[1]+": "+lunghezza2+" km."
						+"\n"+"Fiume pi\u00F9 lungo: "+lungo+" di "+qtaDiff+" km rispetto a "+corto+".";
				Scout.getListView().addListElement(str);
				
				result = Data.userTitle+", mi risulta che il fiume "+lungo+" è pi\u00F9 lungo di "+qtaDiff+" chilometri rispetto a "+corto+"."+REG;
			}
		}
		
		return result;
	}
}
