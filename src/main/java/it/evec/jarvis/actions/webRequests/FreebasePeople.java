package it.evec.jarvis.actions.webRequests;

import it.evec.jarvis.R;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.actions.freebase.action.AltezzaAction;
import it.evec.jarvis.actions.freebase.action.BornDeathAction;
import it.evec.jarvis.actions.freebase.action.FreebaseBaseAction;
import it.evec.jarvis.actions.freebase.action.MarriageAction;
import it.evec.jarvis.actions.freebase.action.NazionalitaAction;
import it.evec.jarvis.actions.freebase.action.ParentsAction;
import it.evec.jarvis.actions.freebase.action.PesoAction;
import it.evec.jarvis.actions.freebase.action.SonsAction;

/**
 * Questions about people (birth and death, nationality, parents, children, spouse, height,
 * weight), answered from Freebase by the first of the people sub-actions that accepts the command.
 */
public class FreebasePeople implements VerifyAction {

	private final FreebaseBaseAction[] subActions = { new BornDeathAction(), new NazionalitaAction(),
			new ParentsAction(), new SonsAction(), new MarriageAction(), new AltezzaAction(), new PesoAction() };
	private FreebaseBaseAction selected;

	@Override
	public boolean Verify(String[] params) {
		selected = null;
		for (FreebaseBaseAction action : subActions) {
			if (action.Verify(params)) {
				selected = action;
				return true;
			}
		}
		return false;
	}

	@Override
	public String PerformAction() {
		return selected.PerformAction();
	}

	@Override
	public boolean HasQuestion() {
		return selected.HasQuestion();
	}

	@Override
	public String GetNextQuestion() {
		return selected.GetNextQuestion();
	}

	@Override
	public int Results(String[] p) {
		return selected.Results(p);
	}

	@Override
	public String Info() {
		return "rispondere a domande sulle persone famose";
	}

	@Override
	public void Abort() {
		if (selected != null)
			selected.Abort();
	}

	@Override
	public String GetLabel() {
		return "it.jellyfish.jarvis.plugin.FREEBASE";
	}

	@Override
	public String GetTitle() {
		return "Informazioni sulle persone";
	}

	@Override
	public String GetHelpDescription() {
		return "Jarvis sa dirti diverse informazioni sulle persone presenti su Wikipedia:"
				+ "<ul><li>Come si chiama la moglie di Totti?</li>" + "<li>Dove &egrave; nato Alonso?</li>"
				+ "<li>Quando &egrave; morto Aristotele?</li>" + "<li>Come si chiamano i figli di Del Piero?</li>"
				+ "<li>Quanto &egrave; alto Barrichello?</li>" + "<li>Quanto pesa Del Piero?</li></ul>";
	}

	@Override
	public int GetIcon() {
		return R.drawable.wikipedia;
	}
}
