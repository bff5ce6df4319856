/*
 * Answers Italian questions about a person's children. The inherited getResultTopic resolves the
 * person to a Topic, and Freebase.getSons then fetches the children's names. PerformAction adds a
 * printed entry to the list view and returns the text to be spoken.
 */
package it.evec.jarvis.actions.freebase.action;

import it.evec.jarvis.Data;
import it.evec.jarvis.v2.JarvisListView;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.freebase.Freebase;
import it.jellyfish.freebase.Topic;
import it.jellyfish.language.natural.Rules;

public class SonsAction extends FreebaseBaseAction {
	private static final String[] srules = {
		"* chi sono|erano i figli di {0}",
		"* chi è|era il|la|le figl|figl di {0}",
		"* quant|quant figl|figl ha|ha {0}",
		"* come si chiama|chiama i|il|l figl|figl di {0}"
	};

	public SonsAction() {
		rules=new Rules(srules);

		type=null;
	}

	@Override
	public String PerformAction() {
		String spokenText;
		Topic result=getResultTopic();

		if (result==null) { //Unable to find topic ID
			spokenText="Mi spiace, ma non riesco a trovare la persona da lei indicata.";
			Scout.getListView().addListElement(spokenText);
			spokenText+="[";
		} else {
			String[] sons=Freebase.getSons(result);
			// A null array means the lookup failed, while an empty array means the person has no
			// children; these two cases give different messages.
			if (sons == null) { //Request failed
				Scout.getListView().addListElement("Informazione non disponibile.");
				spokenText = "Mi spiace, "+Data.userTitle+", ma non dispongo di questa informazione.[";
			} else if (sons.length==0) { //No children
				spokenText = JarvisListView.EasyList.fastListPrintEnd(result.name + " non ha figli.");
			} else { //Got some data
				// Two texts are built in step: printedText puts each name on its own line, and
				// sayedText joins the names for speech.
				StringBuffer printedText=new StringBuffer(result.name);
				StringBuffer sayedText=new StringBuffer(result.name);
				printedText.append(" ha "); sayedText.append(" ha ");
				printedText.append(sons.length); sayedText.append(sons.length);
				if(sons.length == 1){
					printedText.append(" figlio: \n"); sayedText.append(" figlio: ");
				}else{
					printedText.append(" figli: \n"); sayedText.append(" figli: ");
				}

				// Every name except the last is followed by a separator, and the last is appended
				// without one. For example, sons {"A","B"} for X gives the spoken text "X ha 2
				// figli: A e B".
				for(int i=0; i< sons.length-1; i++){
					printedText.append(sons[i]); printedText.append("\n");
					sayedText.append(sons[i]); sayedText.append(" e ");
				}
				printedText.append(sons[sons.length-1]); sayedText.append(sons[sons.length-1]);

				Scout.getListView().addListElement(printedText.toString());
				spokenText = sayedText.toString()+"[";
			}
		}
		return spokenText;
	}
}
