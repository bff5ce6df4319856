/*
 * Simulates a mood for the assistant and holds a short small-talk exchange about it. Verify sorts
 * the command into one flag or state, and PerformAction answers from that flag or from a reply
 * prepared earlier. After a how-are-you question, HasQuestion reports a follow-up. GetNextQuestion
 * then states a mood based on battery level and today's failure count and asks the user back, and
 * Results reads the user's answer. Failures are counted per day in the default shared preferences
 * through incFailure and getFailuer.
 */
package it.evec.jarvis.actions.utility;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.v2.JarvisListView;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.language.natural.Rules;

import java.util.Random;

/**
 * Permette a Jarvis di simulare un umore.
 *
 */
public class HowAreYou implements VerifyAction {

	/**
	 * Le regole dell'utente con indice inferiore indicano che sta male.
	 */
	private static final int MAX_MALE = 8;
	/**
	 * L'indice di regola dell'utente a partire dal quale sta bene.
	 */
	private static final int MIN_BENE = 11;
	/**
	 * L'indice di regola dell'utente a partire dal quale è stanco.
	 */
	private static final int MIN_STANCO = 21;

	/**
	 * Conversation step. IO and STANCO mean the assistant's own mood or tiredness still has to be
	 * stated, TU means the question has been put back to the user, and FINALE means a reply to the
	 * user's mood is ready.
	 */
	private enum Stato {
		STANCO, IO, TU, FINALE
	}
	
	/**
	 * Preference keys shared by incFailure and getFailuer: the failure count and the day number
	 * that count belongs to.
	 */
	public static final String FAILD_COUNTER_PREF = "faild_counter"; 
	public static final String FAILD_COUNTER_DAY = "faild_data"; 
	
	private Stato stato;

	/**
	 * Le possibili domande a cui si può rispondere.
	 */
	private static final String[] cosa_fai_srules = { "* che fai *",
			"* cosa fai *", "* che cosa fai *", "* cosa sta|sta facendo *",
			"* che hai fatto *", "* cosa hai fatto *", "* che stai facendo *" };

	/**
	 * Le possibili risposte alla domanda "Cosa fai ora?"
	 */
	private static final String[] impegni = {
			"Stavo verificando che la sua armatura fosse pronta per ogni suo bisogno.",
			"Mi stavo esercitando con la pronuncia.",
			"Stavo ripensando ai miei errori, in modo da poter migliorare.",
			"Stavo schiacciando un pisolino, ma sono bel lieto di parlare con lei ora.",
			"Stavo ripensando a quando mi ha installato.",
			"Stavo ripensando ai bei momenti che abbiamo trascorso insieme." };

	/**
	 * Advice for a tired user. Entries with %s receive the user title through String.format, and
	 * the others ignore the extra argument.
	 */
	private static final String[] risp_stanco = {
			"%s, le consiglierei di andare a letto presto, se riesce.",
			"Cosa ne dice di una seduta di massaggi, %s?",
			"Provi a bere un caffè, %s. Le può essere di aiuto!",
			"Ha provato a prendere un integratore alimentare?",
			"Posso consigliarle di prendere delle vitamine?" };

	/**
	 * Le possibili domande a cui si può rispondere.
	 */
	private static final String[] srules = { "* come * passi|sta|va|butta|andiamo|è|e *",
			"* come ti senti *", "* tutto bene *", "* sei * stanco *", "* stai bene *" };
	/**
	 * Statements about the user's own state. The first pattern is broad, so Verify drops a match
	 * that ends in "sono" or whose mood analyzeHumor cannot understand.
	 */
	private static final String[] srules_stato = { "* sto|sento|sono|ho *",
			"* sono felice *" };

	/**
	 * Le risposte dell'utente quando Jarvis chiede l'umore.
	 */
	private static final String[] user_srules = { "* merda *",
			"* uno schifo *", "* molto male *", "* male *", "* non bene *",
			"* non troppo bene *", "* non * molto bene *", "* insomma *",
			"* normale *", "* decentemente *", "* così così *",
			"* abbastanza bene *", "* molto bene *", "* decisamente bene *",
			"* bene *", "* alla grande *", "* ottimamente *", "* ottimo *",
			"* molto riposat|riposat *", "* abbastanza riposat|riposat *",
			" riposat|riposat ", " * poco riposat|riposat *",
			"* molto stanc|stanc *", "* abbastanza stanc|stanc *",
			"* stanc|stanc *", "* sonno *" };
	/**
	 * Sadness patterns, tried only when no pattern of user_srules matches: index 0 is sadness, any
	 * other is depression.
	 */
	private static final String[] user_srules2 = { "* triste *",
			"* depress|depress *" };

	/**
	 * Answer prepared by Verify or Results and shown by the last branch of PerformAction.
	 */
	private String reply;
	private Rules rules;
	private Rules rules_stato;
	private Rules user_rules;
	private Rules user_rules2;
	private Rules cosa_fai_rules;
	private Random r;
	private boolean saluto = false;
	private boolean cosa_fai = false;
	
	/**
	 * These flags are cleared on every Verify call, and its else-if chain sets at most one of
	 * them, together with cosa_fai; PerformAction picks its branch from them.
	 */
	private boolean isSonno = false;
	private boolean isBattery = false;
	
	private boolean hasNoVoice;
	private boolean hasChangeVoice;
	
	/**
	 * Milliseconds in a day. Dividing the epoch time by it gives a UTC day number, so the daily
	 * count rolls over at UTC midnight.
	 */
	private static long Coef = 86400000; // days
    private static long getDay() {
    	long milli_sec = System.currentTimeMillis();
    	return milli_sec / Coef;
    }
    /**
     * Records one failure for today. If the stored day equals today the count grows, e.g. 2
     * becomes 3; otherwise it restarts at 1 and today's day number is stored with it. apply writes
     * in the background.
     */
    public static void incFailure(Context ctx)
    {
    	SharedPreferences dfPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    	long	counter = dfPrefs.getLong(FAILD_COUNTER_PREF, 0);
    	long	last_date = dfPrefs.getLong(FAILD_COUNTER_DAY, 0);
    	long	today = getDay();
    	if (today == last_date)
    		++counter;
    	else 
    		counter = 1;
    	
    	SharedPreferences.Editor ed  = dfPrefs.edit();
    	ed.putLong(FAILD_COUNTER_PREF, counter);
    	if (today != last_date)
    		ed.putLong(FAILD_COUNTER_DAY, today);
    	ed.apply();
    	System.out.println("Failure: " + counter);
    }
    /**
     * Reads today's failure count. When the stored day is older, it first writes a zero count for
     * today, so a count from an earlier day is never reported.
     */
    private static long getFailuer(Context ctx) {
    	SharedPreferences dfPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    	long	counter = dfPrefs.getLong(FAILD_COUNTER_PREF, 0);    	
    	long	last_date = dfPrefs.getLong(FAILD_COUNTER_DAY, 0);
    	long	today = getDay();
    	if (today != last_date)
    	{
    		SharedPreferences.Editor ed  = dfPrefs.edit();
    		ed.putLong(FAILD_COUNTER_DAY, today);
    		ed.putLong(FAILD_COUNTER_PREF, 0);
    		counter = 0;
    		ed.apply();
    	}
    	return counter;
    }
	public HowAreYou() {
		saluto = false;
		cosa_fai = false;
		
		rules = new Rules(srules);
		rules_stato = new Rules(srules_stato);
		user_rules = new Rules(user_srules);
		user_rules2 = new Rules(user_srules2);
		cosa_fai_rules = new Rules(cosa_fai_srules);
		r = new Random();

		// Voice-help patterns, matched in Verify only after the mood, state and activity patterns
		// have failed.
		noVoice = new Rules(new String[] { "perch|perch non parli" });
		changeVoice = new Rules(new String[] { "cambia voce" });

		hasNoVoice = false;
		hasChangeVoice = false;
		
		isSonno = false;
		isBattery = false;
		
	}

	private Rules noVoice;
	private Rules changeVoice;

	/**
	 * Tries the pattern sets in a fixed order and claims the command on the first one that fits,
	 * so earlier sets win over later ones. Flags from the previous call are cleared first so that
	 * they cannot steer PerformAction.
	 */
	public boolean Verify(String[] cmd) {
		boolean matched = false;

		saluto = false;
		cosa_fai = false;
		
		hasNoVoice = false;
		hasChangeVoice = false;
		
		isSonno = false;
		isBattery = false;
		
		/* Impostiamo il nostro stato */

		if (rules.Verify(cmd)) {
			
			// la prima regola con "tempo" non viene gestita qui
			if(rules.getRuleId() == 0 && BasicAction.Contains(cmd, "tempo"))
				return matched;
			
			// Rule 0 with "tempo" was returned unmatched just above. Rule 3, the "sei stanco"
			// pattern, switches to STANCO so that GetNextQuestion answers with tiredness instead
			// of mood.
			stato = Stato.IO;
			
			if (rules.getRuleId() == 3)
				stato = Stato.STANCO;
			matched = true;
			
			saluto = false;
			
			// A greeting in the command makes GetNextQuestion put a hello before its answer.
			if (BasicAction.Contains(cmd, "bungiorno"))
				saluto = true;
			else if (BasicAction.Contains(cmd, "bun giorno"))
				saluto = true;
			else if (BasicAction.Contains(cmd, "buongiorno"))
				saluto = true;
			else if (BasicAction.Contains(cmd, "salve"))
				saluto = true;
			else if (BasicAction.Contains(cmd, "buon pomeriggio"))
				saluto = true;
			else if (BasicAction.Contains(cmd, "buona sera"))
				saluto = true;
			else if (BasicAction.Contains(cmd, "buonasera"))
				saluto = true;
			else if (BasicAction.Contains(cmd, "buona notte"))
				saluto = true;
			else if (BasicAction.Contains(cmd, "buonanotte"))
				saluto = true;
			else if (BasicAction.Contains(cmd, "ciao"))
				saluto = true;

		} else if (rules_stato.Verify(cmd)) {
			// A sentence ending in "sono" is left unclaimed.
			if (cmd[cmd.length - 1].compareTo("sono") == 0)
				matched = false;
			else {
				reply = analyzeHumor(cmd);

				// The not-understood reply of analyzeHumor starts with "Sono", so an unrecognised
				// mood statement is left unclaimed.
				if (!reply.startsWith("Sono")) {
					stato = Stato.FINALE;
					matched = true;
				}
			}
		} else if (cosa_fai_rules.Verify(cmd)) {
			cosa_fai = true;
			// Picks one activity at random, to be shown by the last branch of PerformAction.
			reply = impegni[r.nextInt(impegni.length)];
			matched = true;
		} else if (noVoice.Verify(cmd)) {
			hasNoVoice = true;
			matched = true;
		} else if (changeVoice.Verify(cmd)) {
			hasChangeVoice = true;
			matched = true;
		} else if (cmd.length == 1 && cmd[0].compareTo("batteria")==0) {
			isBattery = true;
			matched = true;
		} else if (cmd.length == 2 && cmd[0].compareTo("hai")==0 && cmd[1].compareTo("sonno")==0) {
			isSonno = true;
			matched = true;
		}
		return matched;

	}

	/**
	 * Answers from the flag Verify set, checked in this order. With no flag set, the prepared
	 * reply is shown and returned.
	 */
	public String PerformAction() {
		String msg;
		if (isSonno)
		{
			// Sleepiness follows the battery: below 10 very tired, below 25 somewhat tired, above
			// 80 wide awake, otherwise a plain no. For example, 50% gives the "No" line.
			float level = getBatteryLevel();
			if (level < 10)
				msg = JarvisListView.EasyList.fastListPrintEnd("Parecchio, " + Data.userTitle + ". Mi piacerebbe fare una bella dormita.");
			else if (level < 25)
				msg = JarvisListView.EasyList.fastListPrintEnd("Insomma, " + Data.userTitle + ". Non penso di avere ancora moltissima carica..");
			else if (level > 80)
				msg = JarvisListView.EasyList.fastListPrintEnd("Assolutamente no! Mi sento in gran forma e riposatissimo!");
			else 
				msg = JarvisListView.EasyList.fastListPrintEnd("No, " + Data.userTitle  + ". Se ha bisogno, non esiti a chiedere!" );
		}
		else if ( isBattery) {
			float level = getBatteryLevel();
			// The percentage is truncated, not rounded: 57.9 becomes "57".
			String level_s = String.format("%d", (int) level);
			Scout.getListView().addListElement("Livello batteria: " + level_s + "%");
			msg = "La batteria è al " + level_s + " percento[";
		}
		else if ( hasNoVoice ) {
			String script = Data.userTitle + ", è sicuro che il volume non sia a zero?\nProvi ad installare la Sintesi vocale di Google.";
			msg = JarvisListView.EasyList.fastListPrintEnd(script);				
		} else if ( hasChangeVoice) {
			String script = "Se ha un cellulare abbastanza potente, provi a scaricare la voce Giorgio di Ivona dal Play Store.";
			msg = JarvisListView.EasyList.fastListPrintEnd(script);
		} else
		{
			Scout.getListView().addListElement(reply);
			msg = reply + "[";
		}

		return msg;
	}

	/**
	 * True when stato is IO or STANCO and no other flag is set, which Verify arranges after a
	 * how-are-you question. GetNextQuestion moves to TU, so the question is not asked again.
	 */
	public boolean HasQuestion() {
		return (!hasChangeVoice) && (!hasNoVoice)
				&& !isSonno && !isBattery
				&& !cosa_fai
				&& ((stato == Stato.IO) || (stato == Stato.STANCO));

	}

	/**
	 * States the assistant's mood or tiredness, after a greeting if one was heard, and ends by
	 * asking the user back.
	 */
	public String GetNextQuestion() {
		String msg;
		if (stato == Stato.IO)
			msg = generaUmore();
		else
			msg = getStanchezza();

		if (saluto)
			msg = Name.generateHello() + " " + msg;

		msg += " Lei invece come sta?";
		Scout.getListView().addListElement(msg);
		stato = Stato.TU;

		return msg;
	}

	/**
	 * Stores the reply to the user's answer for the last branch of PerformAction, moves to FINALE,
	 * and always returns 0.
	 */
	public int Results(String[] cmd) {
		reply = analyzeHumor(cmd);
		stato = Stato.FINALE;

		return 0;
	}

	public void Abort() {
	}

	public String Info() {
		return "";
	}

	public String GetTitle() {
		return "Umore";
	}

	/**
	 * Ritorna il nostro umore.
	 * 
	 * @return la descrizione dell'umore del robot
	 */
	private String generaUmore() {
		// Battery checks come first, so a low battery hides the failure count. Otherwise 90% with
		// 2 failures gives top form, 90% with 4 or 50% with 5 gives "Bene", and 6 or more failures
		// give "Male".
		float level = getBatteryLevel();
		long failure = getFailuer(Scout.getContext());
		System.out.println("failure: " + failure);
		if (level < 10)
			return Data.userTitle + ", mi sento estremamente stanco. Forse andrebbe meglio con un po' di corrente..";
		else if (level < 25)
			return "Non mi sento troppo bene, " + Data.userTitle + ". Inizio ad essere stanco.";
		else if (level > 80 && failure < 3)
			return "Mi sento in ottima forma, " + Data.userTitle + ", e sono pronto ad aiutarla.";
		else if (failure < 6)
			return "Bene, " + Data.userTitle + ". Sono sempre disponibile e pronto.";
		else
			return "Male, " + Data.userTitle + ". Mi dispiace molto non riuscire ad esserle di aiuto.";
	}
	
	private float getBatteryLevel() {
		float level = 100;
		try {
			// registerReceiver with a null receiver returns the last sticky battery broadcast. The
			// level is raw over scale, e.g. 45/50 gives 90. Missing extras give 50, and any
			// exception leaves the starting value of 100.
			Intent batteryIntent = Scout.getContext().registerReceiver(null,
					new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int rawlevel = batteryIntent.getIntExtra("level", -1);
			int scale = batteryIntent.getIntExtra("scale", -1);
			if (rawlevel != -1 && scale != -1)
				level = 100 * ((float) rawlevel / (float) scale);
			else
				level = 50;
		} catch (Exception ignored) {
		}
		
		return level;
	}

	/**
	 * Ritorna il nostro livello di stanchezza.
	 * 
	 * @return il nostro livello di stanchezza
	 */
	private String getStanchezza() {
		String stanco;
		// Above 80% not tired at all, above 30% a short no, otherwise asks to be charged; exactly
		// 30 falls in the last case.
		float level = getBatteryLevel();
		if (level > 80)
			stanco = "Per niente! Mi sento in ottima forma, " + Data.userTitle
					+ ".";
		else if (level > 30)
			stanco = "No, grazie.";
		else
			stanco = "Si, "
					+ Data.userTitle
					+ ". Se quando riesce può mettermi a caricare, "
					+ Data.userTitle + ", mi farebbe un grosso favore.";

		return stanco;
	}

	/**
	 * Analizza l'umore dell'utente.
	 * 
	 * @param cmd
	 *            la frase da cui va estratto l'umore
	 * @return una frase che descrive l'umore intuito
	 */
	private String analyzeHumor(String[] cmd) {
		String ris;

		// Mood patterns are tried before the sadness patterns, so a command that matches both is
		// answered from user_srules.
		if (user_rules.Verify(cmd)) {
			int index = user_rules.getRuleId();
			// The index is compared against positions in user_srules: 0–7 are bad moods, 8–10 fall
			// through to the neutral reply, 11–20 are good, 21 and above are tired. Inserting or
			// reordering patterns shifts these positions, so MAX_MALE, MIN_BENE and MIN_STANCO
			// must move with them.
			if (index < MAX_MALE) {
				ris = "Mi spiace molto " + Data.userTitle
						+ ". Se c'è qualcosa che posso fare, "
						+ "non esiti a chiedere.";
			} else if (index >= MIN_BENE && index < MIN_STANCO) {
				ris = "Oh bene " + Data.userTitle
						+ ". Sono davvero contento per lei.";
			} else if (index >= MIN_STANCO) {
				// Picks one piece of advice at random and fills in the user title.
				int r = new Random().nextInt(risp_stanco.length);
				ris = String.format(risp_stanco[r], Data.userTitle);
			} else {
				ris = "Bene " + Data.userTitle
						+ ". Si ricordi che se ha bisogno, "
						+ "le basta chiedere.";
			}
		} else if (user_rules2.Verify(cmd)) {
			int index = user_rules2.getRuleId();
			if (index == 0) {
				ris = "Oh, mi spiace, "
						+ Data.userTitle
						+ ". Se vuole, può sempre chiedermi di raccontarle una barzelletta.";
			} else {
				ris = Data.userTitle + ", sono sicuro che qualsiasi cosa le sia successa, lei riuscirà a risolverla!";
			}
		} else {
			// The opening "Sono" of this reply is what Verify tests to reject unrecognised
			// statements.
			ris = "Sono imbarazzato " + Data.userTitle
					+ ", ma non riesco a comprenderla.";
		}

		return ris;
	}
	@Override
	public String GetHelpDescription() {
		return "Jarvis ha anche dei sentimenti. Prova a chiedergli \"Come stai?\" e scoprilo.";
	}
	@Override
	public int GetIcon() {
		return R.drawable.heart;
	}
	@Override
	public String GetLabel() {
		// Fixed identifier string for this action.
		return "it.jellyfish.jarvis.plugin.HOW_ARE_YOU";
	}

	

}
