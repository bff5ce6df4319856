package it.evec.jarvis.actions;

/**
 * Questa interfaccia esprime un generico command-action.
 * Ogni command-action dovrebbe implementare questa interfaccia, stando però attenti sulle specifiche che si trovano nei metodi.
 *
 */
public interface VerifyAction
{
	/**
	 * Questa è la fase di check del comando, cioè dato un array di stringhe, controlla che il comando faccia riferimento a lui.
	 */
	public boolean Verify(String[] params);
	/**
	 * Questo è il metodo che si occupa di eseguire l'azione vero e proprio, ritorna un messaggio terminato da "[".
	 */
	public String PerformAction();
	/**
	 * Ritorna vero se dopo il check, c'è bisogno di una domanda di conferma..
	 */
	public boolean HasQuestion();
	/**
	 * Ritorna la domanda da porre all'utente.
	 */
	public String GetNextQuestion();
	/**
	 * Elabora la risposta dell'utente alla domanda.
	 */
	public int Results(String[] p);
	
	/**
	 * Short phrase naming what the action can do, for example "eseguire telefonate".
	 */
	public String Info();
	
	/**
	 * Cancels the action; implementations may leave it empty.
	 */
	public void Abort();
	
	/**
	 * May return null, as PhoneCall does.
	 */
	public String GetLabel();
	
	public String GetTitle();
	
	public String GetHelpDescription();
	
	public int GetIcon();
}
