/*
 * Name recognises small-talk commands (asking the assistant's name or purpose, hellos, farewells,
 * greeting someone by name, a self-introduction and Christmas questions) and builds the reply for
 * each. Verify tests the spoken words against several rule sets in a fixed order and stores the
 * chosen kind of reply in azione, plus a farewell flag. PerformAction, which relies on those two
 * fields from the last Verify, writes a text to the shared list view and returns the reply. Every
 * exchange takes one step, so it never asks a follow-up question.
 */
package it.evec.jarvis.actions.utility;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.BasicAction;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.language.natural.Rules;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Name implements VerifyAction
{
	/**
	 * The kind of reply chosen by Verify and read by PerformAction; HELLO covers both greetings
	 * and farewells, which are told apart by arrivederci.
	 */
	private enum Azione
	{
		NOME, HELP, HELLO, SALUTO, PRESENTA, XMAS, XMAS_AUGURI;
	}

	private static final String[] srules = new String[] { "* come ti chiami",
			"* chi sei" };
	private static final String[] hello_srules =
	{
			"* ciao|salve|ehi|hey|hola|ei *", "giorno", "* buongiorno *",
			"* buon giorno *", "* buon pomeriggio *", "* buonpomeriggio *",
			"* buona sera *", "* buonasera *", "* buonanotte *",
			"* buona notte *", "* notte *", "* a domani *" };
	/**
	 * The first four patterns are neutral questions, and ids 4 and 5 are complaints;
	 * PerformAction's getRuleId() > 3 test relies on this order to add a retort before the list of
	 * abilities.
	 */
	private static final String[] help_srules = new String[]
	{
			"* cosa * fare *", "* qual è il tuo scopo *",
			"* cosa * servi *", "* come * aiut|aiut *",
			"* sei|sembri * inutile *", "* non servi|capisci * niente *" };
	/**
	 * The {0} slot holds the person to greet, which PerformAction reads back as
	 * saluto_rules.getAttributes()[0].
	 */
	private static final String[] saluto_srules = new String[] {
			"* salut|salut la|lo|i {0}", "* salut|salut {0}" };
	private static final String[] presenta_srules = new String[] { "* presenta|presenta *" };

	private Rules rules = new Rules(srules);
	private Rules hello_rules = new Rules(hello_srules);
	private Rules help_rules = new Rules(help_srules);
	private Rules saluto_rules = new Rules(saluto_srules);
	private Rules presenta_rules = new Rules(presenta_srules);
	private Rules xmas = new Rules(new String[]
	{ "* quant|quant * giorn|temp * natale" });
	private Rules xmas_auguri = new Rules(new String[]
	{ "* buon natale *" });
	/**
	 * Verify's decision is held here until PerformAction runs, so Verify must be called first on
	 * the same instance.
	 */
	private Azione azione;
	private boolean arrivederci;

	@Override
	public boolean Verify(String[] cmd)
	{
		// The order of the tests settles overlaps: a phrase that matches both the presenta or
		// saluto patterns and a later set takes the earlier action.
		boolean result = true;
		// Reset on each call so a farewell from an earlier command does not carry over into a
		// plain hello.
		arrivederci = false;
		if (presenta_rules.Verify(cmd))
		{
			azione = Azione.PRESENTA;
		}
		else if (saluto_rules.Verify(cmd))
		{
			azione = Azione.SALUTO;
		}
		else if (help_rules.Verify(cmd))
		{
			azione = Azione.HELP;
		}
		else if (rules.Verify(cmd))
		{
			azione = Azione.NOME;
		}
		else if (hello_rules.Verify(cmd))
		{
			azione = Azione.HELLO;
		}
		else if (BasicAction.Contains(cmd, "arrivederci")
				|| BasicAction.Contains(cmd, "addio"))
		{
			azione = Azione.HELLO;
			arrivederci = true;
		}
		else
		{
			// The scan stops at cmd.length - 1 so cmd[i + 1] stays in range; for
			// ["ci","vediamo","a","dopo"] it matches at i = 2 and returns a farewell.
			if (cmd.length > 1)
			{
				for (int i = 0; i < cmd.length -1;i++)
				{
					if (cmd[i].compareTo("a") == 0 && cmd[i + 1].compareTo("dopo") == 0)
					{
						azione = Azione.HELLO;
						arrivederci = true;
						return result;
					}
				}
			}
			if (xmas.Verify(cmd))
			{
				azione = Azione.XMAS;
			}
			else if(xmas_auguri.Verify(cmd))
			{
				azione = Azione.XMAS_AUGURI;
			}
			else
			{
				// Only reached when no rule matched; azione keeps its earlier value, but the false
				// result means it should not be acted on.
				result = false;
			}
		}
		return result;
	}

	@Override
	public String PerformAction()
	{
		String reply;
		if (azione == Azione.XMAS)
		{
			Date today = new Date();
			Calendar c = Calendar.getInstance();
			c.setTime(today);
			c.set(Calendar.MONTH, Calendar.DECEMBER);
			c.set(Calendar.DATE, 25);
			Date xmas = c.getTime();
			// Only month and day were set, so the target keeps today's exact time and the
			// difference is in whole days. The divisor 1000*3600*24 =
			// 86,400,000 fits in an int.
			long diff = (xmas.getTime() - today.getTime()) / (1000*3600*24);
			// Christmas already passed this year: count to the next one
			if (diff < 0)
			{
				c.add(Calendar.YEAR, 1);
				xmas = c.getTime();
				diff = (xmas.getTime() - today.getTime()) / (1000*3600*24);
			}
			System.out.println("Days until xmas: "+diff);
			if (diff == 0)
			{
				Scout.getListView().addListElement("Buon natale!!!!");
				reply = "zero! Oggi è natale! Auguri!";
			}
			else
			{
				Scout.getListView().addListElement("Mancano "+diff+" giorni a Natale");
				reply = "mancano ancora "+ diff +" giorni a natale![";
			}
		}
		else if (azione == Azione.XMAS_AUGURI)
		{
			Scout.getListView().addListElement("Buon Natale!!");
			reply = "Buon natale anche a lei, "+Data.userTitle+"![";
		}
		else if (azione == Azione.PRESENTA)
		{
			String text = "Io sono "+Data.Jarvis+", un assistente personale sviluppato esclusivamente per Android. Sono disponibile gratuitamente su Google Play Store.";
			Scout.getListView().addListElement(text);
			reply = "Io sono "+Data.JarvisPronuncia+", un assistente personale sviluppato esclusivamente per Android. Sono disponibile gratuitamente su Google Play Store.[";
		}
		else if (azione == Azione.SALUTO)
		{
			// The first letter is upper-cased in Italian rules, e.g. "marco" becomes "Marco"; an
			// empty capture skips this and is passed on as is.
			String nome = saluto_rules.getAttributes()[0];
			if (nome.length()>0)
			{
				String initial = nome.substring(0, 1);
				nome = initial.toUpperCase(Locale.ITALIAN)+nome.substring(1,nome.length());
			}
			String saluto = generateHello(nome);
			Scout.getListView().addListElement(saluto);
			reply = saluto+"[";
		}
		else if (azione == Azione.HELP)
		{
			String before;
			if (help_rules.getRuleId() > 3)
			{
				before = "Ah quindi la pensa così? ";
			}
			else
			{
				before = "";
			}
			String completa = before+"Io sono in grado di "+Scout.get().getRandomicHelp(5)+" e molto altro ancora.";
			Scout.getListView().addListElement(completa);
			reply = completa+"[";
		}
		else if (azione == Azione.NOME)
		{
			String p = Data.userTitle+", il mio nome è "+Data.Jarvis+", il suo assistente personale.";
			Scout.getListView().addListElement(p);
			reply = Data.userTitle+", il mio nome è "+Data.JarvisPronuncia+", il suo assistente personale.[";
		}
		else if (arrivederci)
		{
			String p = "Arrivederci anche a lei, "+Data.userTitle;
			Scout.getListView().addListElement(p);
			reply = p+"[";
		}
		else
		{
			// With zero-based ids these are "* buonanotte *", "* buona notte *" and "* notte
			// *" in hello_srules.
			int id = hello_rules.getRuleId();
			// Hour bands for a goodnight: 22-23 reply normally, 0-2 say it is late, 3-7 say it is
			// very late, 19-21 say it is early, and 8-18 say it is no time for bed.
			if (id == 8 || id == 9 ||id == 10)
			{
				SimpleDateFormat sdf = new SimpleDateFormat("HH",
						Locale.ITALY);
				String hourText = sdf.format(new Date());
				int hour = Integer.parseInt(hourText);
				if (hour > 21 )
				{
					String t = "Buonanotte anche a lei, "+Data.userTitle;
					Scout.getListView().addListElement(t);
					reply = t+"[";
				}
				else if (hour < 3)
				{
					String t = "Buonanotte anche a lei, anche se mi sembra un po' tardino...";
					Scout.getListView().addListElement(t);
					reply = t+"[";
				}
				else if (hour < 8)
				{
					String t = "Però,"+Data.userTitle+"... Ha fatto davvero molto tardi!";
					Scout.getListView().addListElement(t);
					reply = t+"[";
				}
				else if (hour > 18)
				{
					String t = "Non le sembra un po' presto?";
					Scout.getListView().addListElement(t);
					reply = t+"[";
				}
				else
				{
					String t = "Non mi sembra proprio un'ora consona questa per andare a dormire...";
					Scout.getListView().addListElement(t);
					reply = t+"[";
				}
			}
			else
			{
				String msg = generateHello();
				Scout.getListView().addListElement(msg);
				reply = msg+"[";
			}
		}
		return reply;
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
		// Non fa nulla -- Is a single action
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
		return "Nome e Saluto";
	}

	@Override
	public String GetHelpDescription()
	{
		return "Se non ti ricordi il suo nome, chiedilo a Jarvis.<br/>Inoltre, Jarvis pu&ograve; salutare i tuoi amici e presentarsi. :)";
	}
	
	/**
	 * Hour bands: 0-4 Buonanotte, 14-16 Buon pomeriggio, 17-23 Buonasera, and 5-13 stay
	 * Buongiorno. The result is addressed to Data.userTitle.
	 */
	public static String generateHello()
	{
		// The tests run in order: 14-16 first, then 17 and up, then below 5. For hour 15 the first
		// test wins, giving "Buon pomeriggio anche a lei, " plus the title.
		String saluto = "Buongiorno";
		SimpleDateFormat sdf = new SimpleDateFormat("HH",
				Locale.ITALY);
		String hourText = sdf.format(new Date());
		int hour = Integer.parseInt(hourText);
		if ( hour> 13 && hour < 17)
		{
			saluto = "Buon pomeriggio";
		}
		else if (hour >= 17)
		{
			saluto = "Buonasera";
		}
		else if (hour > 23 || hour < 5)
		{
			saluto = "Buonanotte";
		}
		
		return saluto+" anche a lei, "+Data.userTitle+".";
	}
	
	/**
	 * Same hour bands as generateHello(), but the reply is addressed to soggetto; at 15 with
	 * "Marco" it returns "Buon pomeriggio Marco.".
	 */
	public static String generateHello(String soggetto)
	{
		String saluto = "Buongiorno";
		SimpleDateFormat sdf = new SimpleDateFormat("HH",
				Locale.ITALY);
		String hourText = sdf.format(new Date());
		int hour = Integer.parseInt(hourText);
		if ( hour> 13 && hour < 17)
		{
			saluto = "Buon pomeriggio";
		}
		else if (hour >= 17)
		{
			saluto = "Buonasera";
		}
		else if (hour > 23 || hour < 5)
		{
			saluto = "Buonanotte";
		}
		
		return saluto+" "+soggetto+".";
	}

	@Override
	public int GetIcon()
	{
		return R.drawable.ic_launcher;
	}

	@Override
	public String GetLabel()
	{
		return "it.jellyfish.jarvis.plugin.NAME_HELP";
	}
}
