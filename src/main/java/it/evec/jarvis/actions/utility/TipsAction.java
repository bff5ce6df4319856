/*
 * TipsAction takes part in the action list only as a help page. Verify returns false for every
 * command, so it never handles speech itself. GetTitle and GetHelpDescription supply a "Generale"
 * page that explains how to repeat the last answer and how to pick an option from a list.
 */
package it.evec.jarvis.actions.utility;

import it.evec.jarvis.R;
import it.evec.jarvis.actions.VerifyAction;

public class TipsAction implements VerifyAction {

	/**
	 * Since this rejects every input, the other command methods only return fixed values: null,
	 * false or 0.
	 */
	@Override
	public boolean Verify(String[] cmd)
	{
		return false;
	}

	@Override
	public String PerformAction()
	{
		return null;
	}

	@Override
	public boolean HasQuestion()
	{
		return false;
	}

	@Override
	public String GetNextQuestion()
	{
		return null;
	}

	@Override
	public int Results(String[] cmd)
	{
		return 0;
	}

	@Override
	public void Abort()
	{
		//Non c'é nulla interrompere
	}

	@Override
	public String Info()
	{
		return "";
	}

	@Override
	public String GetTitle()
	{
		return "Generale";
	}

	@Override
	public String GetHelpDescription()
	{
		return "<h3>Ripeti</h3><br/>Se non hai capito l'ultima cosa detta da Jarvis, ti basta semplicemente dire 'ripeti' oppure 'puoi ripetere' che lui sar&agrave; ben lieto di ridirtela. Dopo potrai continuare ad impartire oridini a Jarvis normalmente.<br/><h3>Scelta opzione da lista</h3><br/>A volte, Jarvis ti chiede di scegliere tra un elenco di opzioni. Ad esempio, quando invii un SMS e specifichi come destinatario Luca, ti pu&ograve; far scegliere tra diversi contatti presenti in rubrica che includono il nome Luca, come ad esempio Luca Uni o Luca Ufficio. In casi come questo, ti basta specificare 'il primo', 'il secondo', 'l'ultimo' o il numero corrispondente per poter scegliere l'opzione.";
	}

	@Override
	public int GetIcon()
	{
		return R.drawable.ic_launcher;
	}
	@Override
	public String GetLabel()
	{
		return null;
	}
}
