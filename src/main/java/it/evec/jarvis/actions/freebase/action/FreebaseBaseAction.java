/*
 * Base for voice actions that match a spoken command against pattern rules, search for candidate
 * topics, and ask the user to choose when more than one comes back. Verify fills topics from the
 * first captured attribute, or reuses the topic remembered by FreebaseAction when the attribute is
 * empty. HasQuestion then decides whether a choice is needed, GetNextQuestion lists the
 * candidates, and Results narrows the list to the one picked. Subclasses must set rules and type
 * in their constructors, because Verify dereferences rules, and read the survivor through
 * getResultTopic in PerformAction.
 */
package it.evec.jarvis.actions.freebase.action;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.actions.webRequests.FreebaseAction;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.freebase.Topic;
import it.jellyfish.language.natural.Rules;

import java.util.ArrayList;
import java.util.List;

public abstract class FreebaseBaseAction implements VerifyAction {

	protected Rules rules;
	protected String type[]; // NULL = tutti
	/**
	 * Candidate list shared by the whole dialogue: null until Verify matches, then replaced on
	 * each match and cut to one element by Results.
	 */
	protected List<Topic> topics;

	@Override
	public boolean Verify(String[] cmd) {
		boolean ris = false;
		if (rules.Verify(cmd)) {
			String key = rules.getAttributes()[0];
			// An empty capture means the user named nothing, so a follow-up question applies to
			// the last topic stored by HasQuestion; with no stored topic the search still runs
			// with the empty key.
			if(key==null||key.isEmpty()) {
				Topic t = FreebaseAction.getPrevious();
				if(t==null)
					topics = Topic.getTopics(key, type);
				else {
					topics = new ArrayList<Topic>();
					topics.add(t);
				}
			} else
				topics = Topic.getTopics(key, type);
			ris = true;
		}
		return ris;
	}

	@Override
	public boolean HasQuestion() {
		boolean ris = true;
		// A question is asked only for two or more candidates. A single hit is stored as the
		// previous topic so that a later command with an empty attribute can refer to it.
		if (hasNoResult()) {
			ris = false;
		} else if (topics.size() == 0) {
			ris = false;
		}  else if(topics.size()==1) {
			FreebaseAction.setPrevious(topics.get(0));
			ris = false;
		}
		return ris;
	}

	@Override
	public String GetNextQuestion() {
		// Builds two texts in one pass. With topics "Po, Fiume" and "Po, Film" the spoken one
		// reads "<title>, intendeva Po, Fiume oppure Po, Film?" and the on-screen one reads
		// "Risultati ricerca:" then "1) Po, Fiume" and "2) Po, Film".
		StringBuffer ris = new StringBuffer(Data.userTitle);
		StringBuffer scritta = new StringBuffer("Risultati ricerca:");
		ris.append(", intendeva ");
		for (int i = 0; i < topics.size(); i++) {
			Topic topic = topics.get(i);
			ris.append(topic.name);
			ris.append(", ");
			ris.append(topic.notable_name);
			if (i < topics.size() - 1)
				ris.append(" oppure ");
			scritta.append("\n"); scritta.append(i+1); scritta.append(") ");
			scritta.append(topic.name);
			scritta.append(", ");
			scritta.append(topic.notable_name);
		}
		ris.append("?");
		
		String ok = ris.toString();
		Scout.getListView().addListElement(scritta.toString());
		return ok;
	}

	@Override
	public int Results(String[] cmd) {
		// vett keeps the same order as topics, so an index returned by GetChoosedFromList maps
		// straight back to a topic. The first try matches "name notable_name"; if that gives -1, a
		// second try matches notable_name alone.
		String vett[] = new String[topics.size()];
		int k = 0;
		for (Topic topic : topics) {
			vett[k] = topic.name + " " + topic.notable_name;
			k++;
		}
		int i = BasicAction.GetChoosedFromList(cmd, vett);
		if (i == -1) {
			k = 0;
			for (Topic topic : topics) {
				vett[k] = topic.notable_name;
				k++;
			}
			i = BasicAction.GetChoosedFromList(cmd, vett);
		}
		// If neither try matches, the list is left as it was; the method returns 0 either way.
		if (i!=-1) {
			Topic topic = topics.get(i);
			topics.clear();
			topics.add(topic);
		}
		return 0;
	}
	
	@Override
	public void Abort() {
	}
	
	@Override
	public String Info() {
		return null;
	}

	@Override
	public String GetTitle() {
		return null;
	}
	
	@Override
	public String GetHelpDescription() {
		return null;
	}

	public boolean hasNoResult() {
		return topics == null || topics.isEmpty();
	}
	
	/**
	 * After a single hit or a Results choice, this is the topic the user meant; null means Verify
	 * found nothing.
	 */
	public Topic getResultTopic() {
		if (topics == null || topics.isEmpty())
			return null;
		else
			return topics.get(0);
	}

	@Override
	public int GetIcon() {
		return R.drawable.ic_launcher;
	}
	
	@Override
	public String GetLabel() {
		return "it.jellyfish.jarvis.plugin.FREEBASE";
	}
	
}
