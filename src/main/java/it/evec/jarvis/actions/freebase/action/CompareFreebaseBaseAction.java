package it.evec.jarvis.actions.freebase.action;

import it.evec.jarvis.Data;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.freebase.Topic;

import java.util.List;

/**
 * Questa e' una classe astratta per gestire un azione che presenta due nomi con cui interroga freebase, tipo:
 * - quale è più lungo il fiume …. o il fiume ……?
 * Cerca entrambi i nomi; se uno dei due è ambiguo chiede all'utente quale intendeva, prima per il primo
 * e poi per il secondo. Solo in seguito processerà l'azione.
 * Dovra' essere gia' impostato il tipo di dato da trovare, come nella FreebaseBaseAction.
 */
public abstract class CompareFreebaseBaseAction extends FreebaseBaseAction
{
	private List<Topic> secondTopics;
	
	public CompareFreebaseBaseAction() {
		super();
	}
	
	/**
	 * Each rule captures two names, {0} and {1}, and each is searched separately with the same
	 * type filter.
	 */
	public boolean Verify(String[] params)
	{
		boolean found = true;
		if(rules.Verify(params)) {
			// rules look like:
			// "* quale ... o ... "
			String str = rules.getAttributes()[0];
			topics = Topic.getTopics(str, type);
			
			str = rules.getAttributes()[1];
			secondTopics = Topic.getTopics(str, type);
		} else
			found = false;
		
		return found;
	}
	
	public boolean HasQuestion()
	{
		boolean qst = true;
		
		// Asks only when both searches found something and at least one of them is ambiguous. An
		// empty result goes straight to PerformAction, which reports it.
		if(topics==null||secondTopics==null||topics.isEmpty()||secondTopics.isEmpty()||(topics.size()==1&&secondTopics.size()==1)) {
			qst = false;
		}
		
		return qst;
	}
	
	public String GetNextQuestion()
	{
		String str = null;
		
		// The first name is disambiguated first. Once it is down to one candidate, the second name
		// is handled.
		if (topics.size() != 1)
			str = generateQuestion(topics);
		else
			str = generateQuestion(secondTopics);
		
		return str;
	}
	
	public int Results(String[] params)
	{
		int ret = 0;
		
		// Must pick the same list as GetNextQuestion so the answer applies to the question just
		// asked.
		if (topics.size() != 1)
			ret = updateResult(topics, params);
		else
			ret = updateResult(secondTopics, params);
		
		return ret;
	}
	
	// ************************************************************* //
	
	private String generateQuestion(List<Topic> topics)
	{
		StringBuffer ris = new StringBuffer(Data.userTitle);
		StringBuffer scritta = new StringBuffer("Risultati ricerca:");
		
		ris.append(", intendeva ");
		for(int k=0; k<topics.size(); k++) {
			Topic res = topics.get(k);
			ris.append(res.name);
			ris.append(", ");
			ris.append(res.notable_name);
			if(k<topics.size()-1)
				ris.append(" oppure ");
			
			scritta.append("\n");
			scritta.append(""+(k+1));
			scritta.append(") ");
			scritta.append(res.name);
			scritta.append(", ");
			scritta.append(res.notable_name);
		}
		ris.append("?");
		
		String ok = ris.toString();
		Scout.getListView().addListElement(scritta.toString());
		
		return ok;
	}
	
	/**
	 * First tries to match the answer against "name notable_name", then against notable_name
	 * alone. With no match the list is left unchanged, so the same question is asked again. Always
	 * returns 0.
	 */
	private int updateResult(List<Topic> topics, String[] params)
	{
		String[] vett = new String[topics.size()];
		int k = 0;
		for(Topic res : topics) {
			vett[k] = res.name + " " + res.notable_name;
			k++;
		}
		int i = BasicAction.GetChoosedFromList(params, vett);
		if(i==-1) {
			k = 0;
			for(Topic res : topics) {
				vett[k] = res.notable_name;
				k++;
			}
			i = BasicAction.GetChoosedFromList(params, vett);
		}
		if(i!=-1) {
			Topic res = topics.get(i);
			// Narrows the list in place to the chosen topic, so the list from Topic.getTopics must
			// be modifiable.
			topics.clear();
			topics.add(res);
		}
		
		return 0;
	}

	public Topic getResultSecondTopic()
	{
		// Returns the first candidate; after the questions end, this is the only one left.
		if(secondTopics!=null&&!secondTopics.isEmpty())
			return secondTopics.get(0);
		return null;
	}
}
