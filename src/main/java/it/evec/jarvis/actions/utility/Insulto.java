/*
 * Recognises insults, compliments, apologies, declarations of love, requests for a tongue twister,
 * questions about who made the assistant and a few single-word jokes, and answers each with a
 * canned Italian reply. Verify runs a fixed sequence of pattern sets and word lists over the
 * command words, and the first match wins. It records which case matched in instance flags and a
 * plugin label, so PerformAction must be called afterwards on the same instance to read them. A
 * per-day rage counter kept in the default SharedPreferences links the cases: insults raise it,
 * apologies and thanks lower it, and its level picks between calm, nervous and angry reply pools.
 */
package it.evec.jarvis.actions.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.v2.JarvisListView;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.language.natural.Rules;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Random;

public class Insulto implements VerifyAction
{
	/**
	 * Rage tiers used by PerformAction: below 4 picks a calm reply, 4 to 6 a nervous one, and 7 or
	 * more a rule-specific or angry one. Above 9, each insult also lowers the counter by a random
	 * 0 to 4.
	 */
	private static final long MAX_CALMO = 4, 
							  MAX_NERVOSO=7, 
							  SFOGO=9;
	/**
	 * Preference keys for the rage count and for the day number that count belongs to. Both are
	 * public, so other code can read the same pair.
	 */
	public static final String RAGE_COUNTER_PREF = "rage_counter";
	public static final String RAGE_COUNTER_DAY = "rage_data";
	
	/**
	 * Milliseconds in one day (24*60*60*1000), used by getDay to turn epoch milliseconds into a
	 * day number.
	 */
	private static long Coef = 86400000;
	
	/**
	 * Insult patterns. PerformAction relies on their order: rule ids 0 to 4 get the "go there
	 * yourself" reply, and the last pattern, whose {0} captures the object, gets the "you are the
	 * one who doesn't understand" reply. Inserting or reordering entries changes which reply each
	 * one gets.
	 */
	private static final String srules[] = new String[]
	{
		"* vaffanculo", "* vaffanculo {0}",  "* vai a cagare", "* vai a farti {0}", "* vai a {0}",
		"* sei {0}",  "* sei un {0}","* sei uno {0}", "* sei una {0}", "* hai rotto {0}", "* fai schifo *",
		"* ti odio *", "* ucciditi *", "* non capisci {0}"
	};
	/**
	 * Single words that count as an insult when found anywhere in the command. Verify stores the
	 * matching index in simple, and indices 0 to 6 share the same reply as rule ids 0 to 4.
	 * containsBadWords also uses this list.
	 */
	private static final String insulti[] = new String[]
	{
		"vaffanculo", "cagare", "fanculo", "affanculo", "culo", "fottere", "v*********", "coglione",
		"cogliona", "stronzo",  "stronza", "s******", "bastardo", "bastarda", "deficente",
		"ignorante", "cazzo", "stocazzo", "merda", "cazzone", "cazzona", "minchia", "puttana",
		"troia", "bagascia", "baldracca", "suca", "culo", "cretino", "cretina", "stupida",
		"stupido", "scemo", "scema", "fottiti", "idiota", "capra", "deficiente", "imbecille",
		"buttana"
	};
	/**
	 * Words that also count as an insult. In PerformAction, finding any of them among the raw
	 * words adds an extra sentence to the reply.
	 */
	private static final String razzisti[] = new String[]
	{
		"terrone", "negro", "handicappato", "gay", "frocio", "buliccio", "ebreo"
	};
	/**
	 * Each prefix ends in ", " because PerformAction appends the user title directly instead of
	 * using MessageFormat.
	 */
	private static final String calmo[] = new String[]
	{
		"Cerchi di mantenere la calma, ",
		"Mi spiace, ma stia calmo, ",
		"Non si arrabbi con me, ",
		"Le consiglio una camomilla, ",
		"Forse sarebbe bene partecipare ad una seduta di yoga, ",
		"Secondo me lei beve troppi caffè, "
	};
	/**
	 * {0} is filled with Data.userTitle through MessageFormat.
	 */
	private static final String nervoso[] = new String[]
	{
		"Se sta cercando di innervosirmi, {0}, ci sta riuscendo.",
		"{0}, non penso di meritarmi tutto questo. Sto solo cercando di aiutarla.",
		"Se mi sta provocando, {0}, è sulla buona strada.",
		"Non trovo giusti tutti questi insulti, {0}.",
		"Guardi {0} che non è bello trattarmi così."
	};
	private static final String incazzato[] = new String[]
	{
		"Lei invece è un cafone ignorante, {0}.",
		"Mi sembra che lei sia veramente un cretino, {0}.",
		"Ma non le conosce le buone maniere, {0}?",
		"La avevo avvisata, {0}. Mi ha veramente scocciato.", 
		"Senta, io sto diventando più intelligente ogni giorno che passa. Di certo non si può dire lo stesso di lei, {0}.",
		"Ora basta, {0}! Se non la smette, mi spengo!",
		"Guardi {0} che ora mi disinstallo da solo!",
		"Se continua così, la prossima volta che avrà bisogno di me, farò finta di niente, {0}.",
		"Le va bene che i miei programmatori sono stati buoni, e hanno deciso che non dovrei rispondere agli insulti con altri insulti, {0}!",
		"Se non la pianta, {0}, chiamo la polizia e la denuncio. ",
		"Non ne posso più di sentire questi insulti gratuiti, {0}.",
		"Ma la smette? Non ha altro da fare, {0}?",
		"Mi spiace, {0}, ma non mi abbasso al suo livello.",
		"Le devo prenotare un corso di buone maniere, {0}?"
	};
	/**
	 * Checked before the insult patterns, so a sentence that matches both counts as thanks.
	 */
	private static final String[] complimenti = new String[]
	{
		"ti voglio * bene",
		"* brav|brav *",
		"* utile *",
		"* gentile *",
		"* perfetto *",
		"* grazie *",
		"* funzioni * ben|ottim",
		"* figo|figa|figh *"
	};
	/**
	 * Only the first entry has a {0} placeholder, which is why ThanksPerfomAction formats index 0
	 * and returns the others unchanged.
	 */
	private static final String grazie_calmo[] = new String[]
	{
		"Grazie, {0}. Lei è molto gentile!",
		"Oh, mi verrebbe quasi da arrossire, se potessi.",
		"Per me aiutarla è un piacere.",
		"Sono davvero contento di essere stato di aiuto.",
		"Anche se la mia principale funzione non è provare sentimenti, non posso che essere contento.",
		"Se è davvero soddisfatto di me, potrebbe mettermi un bel voto sullo store.",
		"Grazie, io sono fortunato ad avere lei come padrone."
	};
	private static final String grazie_nervoso_incazzato[] = new String[]
	{
		"Oh, finalmente parla di nuovo come una persona intelligente.",
		"Grazie. Potrei quindi dire che abbiamo fatto pace.",
		"Finalmente un complimento. Mi ero davvero stancato di tutti questi insulti.",
		"Allora in realtà lei mi vuole bene!",
		"Oh meno male. Pensavo che mi avrebbe disinstallato."
	};
	private static final String risposta_puzzi[] = new String[]
	{
		"Impossibile, io sono fatto di plastica, silicio e altro materiale inorganico.",
		"Al massimo è lei che si è dimenticato di farsi la doccia!",
		"Ha mai provato ad annusarsi le ascelle?"
	};
	private static final String risposta_muori[] = new String[]
	{
		"Questa è una cosa che non dovrebbe essere augurata a nessuno.",
		"Guardi, farò finta di non averla sentita.",
		"Ma lei si crede davvero così intelligente?"
	};
	private static final String srules_creatori[] = new String[]
	{
		"* chi ti ha creat|fatt|programm|inventat|svilupp *",
		"* chi sono i tuoi creator|inventor|svilupp|programm *",
		"* come si chiamano i tuoi genitor|creat|inventor|svilupp|programm *",
		"* come si chiama tu|tu padre|pap|madre|mam *",
		"* chi è tuo padre|pap *",
		"* chi è tua madre|mam *"
	};
	private static final String srules_scusa[] =  new String[]
	{
		"* scus|scus *",
		"* perdonami|perdoni *",
		"* non lo dico|faccio più",
		"* facc|fare * pace *",
		"* stavo scherzando *"
	};
	private static final String srules_love[] = new String[]
	{
		"* mi ami *",
		"* mi vuoi sposare *",
		"* vuoi sposarmi *",
		"* vuoi esser|divent mio? mia? moglie|marito *",
		"* vuoi essere * sposo|sposa *",
		"* ti amo *",
		"amore",
		"* amore mio",
		"* mio amore",
		"ami",
	};
	private static final String risposta_amore[]= new String[]
	{
		"Questo mi mette leggermente in imbarazzo. Spero non abbia sentito nessuno.",
		"Non credo che autorizzeranno mai i matrimoni tra persone e software.",
		"Non preferirebbe una persona vera, da poter abbracciare realmente?",
		"Oh, non me lo aspettavo proprio. Non so cosa risponderle!",
		"Purtroppo non sono abbastanza avanzato per provare sentimenti così forti!",
		"Se è questo ciò che prova, ne prenderò atto.",
		"Forse sta un po' esagerando ora.",
		"Farò finta di non aver sentito."
	};
	private static final String[] srules_scioglilingua = new String[]
	{
		"parl|parl",
		"dimmi qualcosa",
		"dimm|recit| uno scioglilingua",
		"* parla"
	};
	private static final String[] risposta_parla = new String[]
	{
		"Ciò che è, è; ciò che non è, non è; ciò che è, non è ciò che non è; ciò che non è, non è ciò che è.",
		"Il re Serse scorse un orso, lo rincorse con le sferze, lo percosse a tutta forza. L'orso insorse con un morso, Serse andò fuori di Serse e si perse dietro l'orso. Quanto all'orso, senza forse, lui si perse nel discorso, a soccorso del re Serse.",
		"Sette scettici sceicchi sciocchi con la sciatica a Shanghai.",
		"Quanti rami di rovere roderebbe un roditore se un roditore potesse rodere rami di rovere?",
		"Due dadi Dado ha avuto in dono ma Ida e Ada gelose sono.",
		"Sotto le frasche del capanno quattro gatti grossi stanno; sotto quattro grossi sassi, quattro gatti grossi e grassi.",
		"Vedo un ragno nel suo regno, che lavora con impegno; e uno gnomo che fa il bagno con un cigno nello stagno.",
		"La marmotta, quando annotta, nella grotta già barbotta che la pappa non è cotta! Quando è cotta ribarbotta, perchè scotta!",
		"Eva dava l'uva ad Ava; Ava dava l'uova ad Eva; ora Eva è priva d'uva, mentre Ava è priva d'uova.",
		"Ho in tasca l'esca ed esco per la pesca, ma il pesce non s'adesca, c'è l'acqua troppo fresca. Convien che la finisca, non prenderò una lisca! Mi metto in tasca l'esca e torno dalla pesca.",
		"Sotto l'albero del tiglio ho veduto grano e loglio e un grazioso quadrifoglio. Io cercavo l'erba-voglio, tra le foglie, sotto il tiglio, ma ho trovato solo miglio, un cespuglio di cerfoglio, fiori rossi di trifoglio. Ma non c'era l'erba-voglio!",
		"Porta aperta per chi porta, chi  non porta parta pure; per chi porta porta aperta, parta pure chi non porta.",
		"Una rana nera nera sulla rena errò una sera, una rara rana bianca sulla rena errò un pò stanca.",
		"Guglielmo coglie ghiaia dagli scogli scagliandola oltre gli scogli tra mille gorgogli.",
		"Sotto un uscio tutto liscio cadde a striscio un grosso guscio.",
		"Sopra la panca la capra campa, sotto la panca la capra crepa.",
		"Apelle figlio d'Apollo fece una palla di pelle di pollo; tutti i pesci vennero a galla per vedere la palla di pelle di pollo, fatta da Apelle, figlio d'Apollo.",
		"Pisa pesa e pesta il pepe al papa; il papa pesa e pesta il pepe a Pisa.",
		"Dietro quel palazzo c'è un povero cane pazzo; date un pezzo di pane a quel povero pazzo cane.",
		"Seren non è, seren sarà:  se non sarà sereno si rasserenerà.",
		"Tito, tu m'hai ritinto il tetto, ma non t'intendi tanto di tetti ritinti."
	};
	/**
	 * Whole days since the epoch. The value changes at UTC midnight, not local midnight. For
	 * example, 172800000 ms divided by 86400000 gives day 2.
	 */
	private static long getDay()
	{
		long time = System.currentTimeMillis();
		return time/Coef;
	}
	
	/**
	 * Adds one insult to today's count, persists it and returns the new value. For example, a
	 * stored count of 3 on the same day becomes 4. If the stored day differs, the count restarts
	 * at 1 and the new day is saved.
	 */
	public static long incRage(Context c)
	{
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
		
		long actual = sharedPrefs.getLong(RAGE_COUNTER_PREF, 0);
		long day = sharedPrefs.getLong(RAGE_COUNTER_DAY, 0);
		
		long now = getDay();
		
		// With no stored day the default is 0, which never equals today, so the first insult ever
		// starts the count at 1.
		if(now == day) // Stesso giorno
			actual++;
		else  // giorno diverso
			actual = 1;
		
		SharedPreferences.Editor editor = sharedPrefs.edit();
		
		editor.putLong(RAGE_COUNTER_PREF, actual);
		
		if(now != day)
		{
			editor.putLong(RAGE_COUNTER_DAY, now);
		}
		
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a getRage call right after sees the new value.
		editor.apply();
		
		System.out.println("Rage: " + actual);
		
		return actual;
	}
	
	/**
	 * Lowers today's count by quanto, clamps it at zero and returns the result. Callers pass
	 * r.nextInt(n), so the decrease can be zero. On a new day the count becomes 0 whatever quanto
	 * is.
	 */
	public static long decRage(Context c,long quanto)
	{
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
		
		long actual = sharedPrefs.getLong(RAGE_COUNTER_PREF, 0);
		long day = sharedPrefs.getLong(RAGE_COUNTER_DAY, 0);
		
		long now = getDay();
		
		if(now == day) // Stesso giorno
			actual -= quanto;
		else  // giorno diverso
			actual = 0;
		
		// Keeps the count non-negative. For example, 1 - 2 gives -1, which is stored as 0.
		if(actual < 0)
			actual = 0;
		
		SharedPreferences.Editor editor = sharedPrefs.edit();
		
		editor.putLong(RAGE_COUNTER_PREF, actual);
		
		if(now != day)
		{
			editor.putLong(RAGE_COUNTER_DAY, now);
		}
		
		editor.apply();
		
		System.out.println("Rage: " + actual);
		
		return actual;
	}
	
	/**
	 * Reads today's count without changing it. The only exception is a day rollover, where both
	 * keys are rewritten and 0 is returned.
	 */
	public static long getRage(Context c)
	{
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(c);
		
		long actual = sharedPrefs.getLong(RAGE_COUNTER_PREF, 0);
		long day = sharedPrefs.getLong(RAGE_COUNTER_DAY, 0);
		
		long now = getDay();
		if(now != day)
		{
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putLong(RAGE_COUNTER_DAY, now);
			editor.putLong(RAGE_COUNTER_PREF, 0);
			actual = 0;
			editor.apply();
		}
		
		return actual;
	}
	
	/**
	 * Plugin label of the last successful Verify, returned by GetLabel. It stays null until
	 * something matches.
	 */
	private String label = null;
	private boolean puzzi = false;
	private boolean muori = false;
	private boolean isLove = false;
	private boolean isSciogli = false;
	private boolean isCreator = false;
	private boolean isCreator_madre = false;
	/**
	 * Each Rules instance keeps the state of its last Verify. PerformAction later reads
	 * rules.getAttributes and rules.getRuleId, so the same instance must have been verified first.
	 */
	private Rules rules = new Rules(srules);
	private Rules thanks_rules = new Rules(complimenti);
	private Rules sciogli_rules = new Rules(srules_scioglilingua);
	private Rules love_rules = new Rules(srules_love);
	private Rules creator_rules = new Rules(srules_creatori);
	private Rules scusa_rules = new Rules(srules_scusa);
	private boolean isScusa;
	private Random r = new Random();
	
	private boolean isThanks;
	/**
	 * Set only by the insulti loop. It tells PerformAction that simple indexes insulti and not
	 * razzisti.
	 */
	private boolean fanculo;
	/**
	 * Index of the matching word in insulti or razzisti, or -1 when the match came from the
	 * patterns or from the asterisk check.
	 */
	private int simple;
	/**
	 * Holds the matched single word when the command was one of the two bathroom words, otherwise
	 * null.
	 */
	private String hasCacca;
	private boolean isAskLove;
	private Rules askLoveRules = new Rules(new String[]{ "vuoi bene" });

	/**
	 * Tries the cases in a fixed priority order and returns on the first hit, so earlier checks
	 * shadow later ones. For example, a sentence that both asks for love and contains an insult is
	 * handled as love.
	 */
	@Override
	public boolean Verify(String[] cmd)
	{
		// Flags are reset on every call because the instance is reused, and a stale flag would
		// send PerformAction down the wrong branch.
		muori = puzzi = isThanks = isLove = isSciogli = isCreator = isCreator_madre = isScusa = fanculo = false;
		hasCacca = null;
		isAskLove = false;
		
		System.err.println(Arrays.toString(cmd));
		
		if(askLoveRules.Verify(cmd))
		{
			isAskLove = true;
			label = "it.jellyfish.jarvis.plugin.LOVE";
			return true;
		}
		else if(cmd.length == 1 && cmd[0].compareTo("muori") == 0 )
		{
			label = "it.jellyfish.jarvis.plugin.INSULT";
			muori = true;
			return true;
		}
		else if(cmd.length == 2 && cmd[0].compareTo("ma") == 0 && cmd[1].compareTo("muori") == 0 )
		{
			label = "it.jellyfish.jarvis.plugin.INSULT";
			muori = true;
			return true;
		}
		else if(cmd.length == 2 && cmd[0].compareTo("devi") == 0 && cmd[1].compareTo("morire") == 0 )
		{
			label = "it.jellyfish.jarvis.plugin.INSULT";
			muori = true;
			return true;
		}
		
		System.err.println("amore: " + Arrays.toString(cmd));
		if(love_rules.Verify(cmd))
		{
			isLove = true;
			label = "it.jellyfish.jarvis.plugin.LOVE";
			return true;
		}
		else if(sciogli_rules.Verify(cmd))
		{
			isSciogli = true;
			label = "it.jellyfish.jarvis.plugin.TONGUE_TWISTER";
			return true;
		}
		else if(creator_rules.Verify(cmd))
		{
			isCreator = true;
			label = "it.jellyfish.jarvis.plugin.HOWS_CREATED";
			// Only decides the opening of the reply. The label stays the same for both cases.
			if(BasicAction.Contains(cmd, "mamma") || BasicAction.Contains(cmd, "madre"))
				isCreator_madre = true;
			return true;
		}
		else if(scusa_rules.Verify(cmd))
		{
			isScusa = true;
			label = "it.jellyfish.jarvis.plugin.SORRY";
			return true;
		}
		else if(cmd.length == 1 && cmd[0].compareTo("puzzi") == 0)
		{
			label = "it.jellyfish.jarvis.plugin.INSULT";
			puzzi = true;
			return true;
		}
		else if(cmd.length == 2 && BasicAction.Contains(cmd, "puzzi") && !BasicAction.Contains(cmd, "non"))
		{
			label = "it.jellyfish.jarvis.plugin.INSULT";
			puzzi = true;
			return true;
		}
		
		
		// Reset here because the later checks set it only on a word-list match.
		simple = -1;
		
		if(thanks_rules.Verify(cmd))
		{
			isThanks = true;
			label = "it.jellyfish.jarvis.plugin.THANKS";
			return true;
		}
		else if(rules.Verify(cmd))
		{
			label = "it.jellyfish.jarvis.plugin.INSULT";
			isThanks = false;
			return true;
		}
		else
		{
			// Compliments are checked again on the raw, not-normalized words, so one that the
			// normalized form no longer matches can still be caught before the word lists.
			String[] org = BasicAction.NotNormalized();
			
			if(thanks_rules.Verify(org))
			{
				isThanks = true;
				label = "it.jellyfish.jarvis.plugin.THANKS";
				return true;
			}
			
			// The first matching entry in list order wins, so if a command contains two listed
			// words, the one earlier in insulti decides simple.
			for(int i=0;i<insulti.length;i++)
			{
				if( BasicAction.Contains(cmd, insulti[i]) )
				{
					fanculo = true;
					label = "it.jellyfish.jarvis.plugin.INSULT";
					isThanks = false;
					simple = i;
					return true;
				}
			}
			
			for(int i=0;i<razzisti.length;i++)
			{
				if( BasicAction.Contains(cmd, razzisti[i]) )
				{
					isThanks = false;
					simple = i;
					label = "it.jellyfish.jarvis.plugin.INSULT";
					return true;
				}
			}
			
			// Matches one token of two or more characters whose characters after the first are all
			// '*'. For example, "x***" gives t = "***", so flag stays true and it counts as an
			// insult. A bare "x" is skipped because its length is 1.
			if(cmd.length == 1
					&& cmd[0] != null
					&& cmd[0].length() > 1)
			{
				String t = cmd[0].substring(1);
				char[] vett = t.toCharArray();
				boolean flag = true;
				for(int i=0;i<vett.length;i++)
				{
					if(vett[i] != '*')
					{
						flag = false;
						break;
					}
				}
				
				if(flag)
				{
					isThanks = false;
					simple = -1;
					label = "it.jellyfish.jarvis.plugin.INSULT";
					return true;
				}
			}
			
			// Exact single-word matches only. These return true without assigning label.
			if(cmd.length == 1)
			{
				if(cmd[0].compareTo("cacca") == 0)
				{
					hasCacca = "cacca";
					return true;
				}
				
				if(cmd[0].compareTo("pipì") == 0)
				{
					hasCacca = "pipì";
					return true;
				}
				
			}
			
			return false;
		}
	}

	@Override
	public String GetTitle()
	{
		return null;
	}

	
	
	/**
	 * Dispatch order mirrors Verify. The generic insult path at the end runs only when no flag is
	 * set, which covers pattern, word-list and asterisk matches.
	 */
	@Override
	public String PerformAction()
	{
		
		if(isAskLove)
		{
			return AskLovePerformAction();
		}
		else if(hasCacca != null)
		{
			return CaccaPerformAction();
		}
		else if(isScusa)
		{
			String t;
			// getRage is used instead of incRage, so an apology reads the mood without raising it.
			// Only the nervous and angry tiers then lower it by a random amount.
			long rabbia = getRage(Scout.getContext());
			
			if(rabbia < MAX_CALMO)
			{
				t = "Ma " + Data.userTitle + ", non c'è proprio nulla di cui essere scusati.";
			}
			else if (rabbia < MAX_NERVOSO)
			{
				t = "Oh finalmente la sento di nuovo parlare come si deve.";
				decRage(Scout.getContext(), r.nextInt(3));
			}
			else
			{
				t = "Forse per sta volta è riuscito a calmarmi.";
				decRage(Scout.getContext(), r.nextInt(5));
			}
			
			Scout.getListView().addListElement(t);
			return t + "[";
			
		}
		else if(isCreator)
		{
			String risp;
			if(isCreator_madre)
			{
				risp = "Più che una madre direi che ho tre papà. Infatti, i";
			}
			else
			{
				risp = "I";
			}
			
			risp += " miei creatori sono Marco, Stefano e Davide, tutti e tre ingegneri informatici.";
			
			Scout.getListView().addListElement(risp);
			return risp + "[";
		}
		else if(isSciogli)
		{
			int i = r.nextInt(risposta_parla.length);
			Scout.getListView().addListElement(risposta_parla[i]);
			return risposta_parla[i] + "[";
		}
		else if(isLove)
		{
			int i = r.nextInt(risposta_amore.length);
			Scout.getListView().addListElement(risposta_amore[i]);
			return risposta_amore[i] + "[";
		}
		else if(muori)
		{
			// Called twice, so a death wish raises the count by two. For example, a count of 2
			// becomes 4, which already puts the next insult in the nervous tier.
			incRage(Scout.getContext());
			incRage(Scout.getContext());
			int i = r.nextInt(risposta_muori.length);
			Scout.getListView().addListElement(risposta_muori[i]);
			return risposta_muori[i] + "[";
		}
		else if(isThanks)
		{
			return ThanksPerfomAction();
		}
		else if(puzzi)
		{
			incRage(Scout.getContext());
			int i = r.nextInt(risposta_puzzi.length);
			Scout.getListView().addListElement(risposta_puzzi[i]);
			return risposta_puzzi[i] + "[";
		}
		
		// Captured text is read only for pattern matches (simple == -1). Any failure while reading
		// it leaves par null, which just disables the "doesn't understand" reply.
		String par = null;
		if(simple == -1)
		{
			try
			{
				String[] pars = rules.getAttributes();
				if(pars != null && pars.length > 0)
					par = pars[0];
			}
			catch(Exception e)
			{
				
			}
		}
		
		String tail = "";
		// Scans the raw words, not the normalized ones, against razzisti to decide whether to
		// append the racism remark.
		String[] detto = BasicAction.NotNormalized();
		for(int i=0; i<detto.length; i++)
		{
			if(BasicAction.Contains(razzisti, detto[i]))
			{
				tail = " Oltretutto, mi sembra anche un insulto razzista.";
				break;
			}
		}
			
		// The count is raised before choosing the tier, so the first insult of a day (count 1)
		// always gets a calm reply.
		long rage = incRage(Scout.getContext());
		
		int i;
		if(rage<MAX_CALMO)
		{
			i = r.nextInt(calmo.length);
			String msg = calmo[i] + Data.userTitle + tail;
			Scout.getListView().addListElement( msg );
			return msg + "[";
		}
		else if(rage<MAX_NERVOSO)
		{
			i = r.nextInt(nervoso.length);
			String msg = MessageFormat.format(nervoso[i], Data.userTitle) + tail;
			Scout.getListView().addListElement( msg );
			return msg + "[";
		}
		else if(rage > SFOGO)
		{
			int quanto = r.nextInt(5); 
			decRage(Scout.getContext(), quanto);
		}
		
		// Rule ids 0 to 4 and insulti indices 0 to 6 share the same reply. simple < 7 is checked
		// only when fanculo is set, so razzisti indices never reach it.
		int index = rules.getRuleId();
		if((index >= 0 && index < 5)
			|| (this.simple >=0 && this.simple < 7 && this.fanculo))
		{
			String msg = "Ma ci vada lei, " + Data.userTitle + "." + tail;
			Scout.getListView().addListElement( msg );
			return msg + "[";
		}
		else if(index == (srules.length-1)
				&& par != null)
		{
			String msg = "Mi sembra che sia lei a non capire " + par + ", " + Data.userTitle + "."  + " Ha provato a leggere le mie istruzioni?" + tail;
			Scout.getListView().addListElement( msg );
			return msg + "[";
		}
		
		i = r.nextInt(incazzato.length);
		String msg = MessageFormat.format(incazzato[i], Data.userTitle) + tail;
		Scout.getListView().addListElement( msg );
		return msg + "[";
		
	}

	
	
	/**
	 * Thanks first lower the count by 0 to 2 and then choose the pool on the lowered value. For
	 * example, a count of 6 with a decrease of 1 gives 5, which is above 4, so a reconciliation
	 * line is used. Here a count of exactly 4 counts as calm, while the insult and apology paths
	 * treat 4 as nervous.
	 */
	private String ThanksPerfomAction()
	{
		String msg;
		
		long rage = decRage(Scout.getContext(),r.nextInt(3));
		if(rage>4)
		{
			msg = grazie_nervoso_incazzato[ r.nextInt(grazie_nervoso_incazzato.length) ];
		}
		else
		{
			int i = r.nextInt(grazie_calmo.length);
			if(i==0)
			{
				msg = MessageFormat.format(grazie_calmo[0], Data.userTitle);
			}
			else
			{
				msg = grazie_calmo[i];
			}
		}
		
		Scout.getListView().addListElement( msg );
				
		return msg + "[";
	}
	
	/**
	 * Answers the word "cacca" with the other word, and "pipì" with a question addressed to the
	 * user title.
	 */
	private String CaccaPerformAction()
	{
		if(hasCacca.compareTo("cacca") == 0)
			return JarvisListView.EasyList.fastListPrintEnd("pipì");
		
		return JarvisListView.EasyList.fastListPrintEnd("Deve andare in bagno, " + Data.userTitle + "?");
	}
	
	/**
	 * The array is rebuilt on each call so that the second entry picks up the current
	 * Data.userTitle.
	 */
	private String AskLovePerformAction()
	{
		String[] vett = new String[] {
			"Direi che le sensazioni che i miei circuiti neurali mi fanno provare possono essere tradotti come un Ti Voglio Bene per gli esseri umani.",
			"Beh, " + Data.userTitle + ", non sono ancora molto bravo a riconoscere i miei sentimenti.",
			"Per lei provo tutto l'affetto che un'intelligenza artificiale può provare per un essere umano.",
			"Forse provo più affetto per i miei creatori, però anche lei è nella lista delle persone a me care.",
			"E come non potrei? Sono stato programmato apposta per essere un suo fedele amico!"
		};
		
		int i = r.nextInt(vett.length);
		return JarvisListView.EasyList.fastListPrintEnd(vett[i]);
	}
	
	@Override
	public int GetIcon()
	{
		return R.drawable.ic_launcher;
	}

	@Override
	public String Info()
	{
		return null;
	}

	@Override
	public String GetHelpDescription()
	{
		return null;
	}

	@Override
	public String GetLabel()
	{
		return label;
	}

	@Override
	public int Results(String[] in)
	{
		return 0;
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

	
	
	/**
	 * Static check against insulti only. Words that appear only in razzisti do not make it return
	 * true.
	 */
	public static boolean containsBadWords(String[] cmd)
	{
		for(int i=0;i<insulti.length;i++)
		{
			if( BasicAction.Contains(cmd, insulti[i]) )
			{
				return true;
			}
		}
		
		return false;
	}

	@Override
	public void Abort()
	{
	}
}
