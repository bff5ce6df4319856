/*
 * Answers spoken questions about the current time, weekday, date, month and year. Verify keeps the
 * matched command in lastCmd so that PerformAction can look in it, through Time.CheckTimeInfo, for
 * relative words such as yesterday or tomorrow. The id of the matched rule decides which answer is
 * built. Each answer is shown in the conversation list and returned as spoken text, and lastCmd is
 * cleared afterwards.
 */
package it.evec.jarvis.actions.utility;

import it.evec.jarvis.Data;
import it.evec.jarvis.R;
import it.evec.jarvis.actions.VerifyAction;
import it.evec.jarvis.utility.Time;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.jarvis.ui.flat.FlatUI;
import it.jellyfish.jarvis.ui.flat.TimeUI;
import it.jellyfish.language.natural.Rules;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTime implements VerifyAction {
	
	private Rules rules;
	private static final String[] srules = {"* ore|ora sono|sarebbero",
		"* ora|ore \u00e8|e",
		"* di ore|ora sono",
		"* che ore sono *",
		"* dimmi l ora",
		"* giorno della settimana *",
		"* giorno \u00e8|e|sar *",
		 "* quanti ne abbiamo *",
		 "* mese \u00e8|e|siam|sar *",
		 "* anno \u00e8|e|siam|sar *"};
	/**
	 * Set by a successful Verify and read once by PerformAction; PerformAction and Abort clear it.
	 */
	private String[] lastCmd;
	
	public DateTime() {
		rules = new Rules(srules);
	}

	@Override
	public boolean Verify(String[] cmd) {
		boolean tmp = rules.Verify(cmd);
		if(tmp == true) {
			lastCmd = cmd;
		}
		return tmp;
	}

	@Override
	public String PerformAction() {
		String msg = null;
		String text = null;
		// Ids below 5 are the time questions, 5 is the weekday, 8 the month, 9 the year and the
		// rest the day of the month, following the order of srules.
		int index = rules.getRuleId();
		boolean already = false;
		
		if(index < 5) {
			StringBuffer t = new StringBuffer(Data.userTitle), txt = new StringBuffer("Sono le ");
			t.append(", sono le ");
			Date now = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("HH", Locale.ITALY);
			String s = sdf.format(now);
			// Drops a leading zero for speech only: at 07:05 the reply says "7 e 05 minuti", while
			// the shown text stays "Sono le 07:05.".
			if(s.startsWith("0")) {
				s = s.substring(1);
			}
			t.append(s);
			t.append(" e ");
			SimpleDateFormat sdf1 = new SimpleDateFormat("mm", Locale.ITALY);
			t.append(sdf1.format(now));
			SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm", Locale.ITALY);
			txt.append(sdf2.format(now));
			t.append(" minuti.[");
			msg = t.toString();
			text = txt.toString() + ".";
			// The flat UI shows a clock view instead of the text line, and already keeps the text
			// from also being added at the end.
			if(FlatUI.isFlat()) {
				already = true;
				Scout.getListView().addListElement(TimeUI.generateViewer(now));
			}
		} else if(index == 5) {
			//weekday
			Time.Quando2 quando = Time.CheckTimeInfo(lastCmd);
			Calendar d = Calendar.getInstance();
			// Calendar numbers the days from SUNDAY=1 to SATURDAY=7.
			int i = d.get(Calendar.DAY_OF_WEEK);
			int incr = 0;
			String part = "Oggi \u00e8";
			if(quando != null) {
				if(quando.quando == Time.Quando.IERI) {incr = -1; part = "Ieri era";}
				if (quando.quando == Time.Quando.DOMANI) {incr = 1; part = "Domani \u00e8";}
				if (quando.quando == Time.Quando.DOPODOMANI) {incr = 2; part = "Dopodomani \u00e8";}
				//now compute: i + incr. We get a day
				i = i + incr;
				if(i > 7) {
					i = i - 7;
				} if(i == 0) {
					i = 7;
				}
			} 
			
			switch(i) {
			case Calendar.SUNDAY:
				msg = Data.userTitle + ", " + part +" Domenica.[";
				text = part + " Domenica.";
				break;
			case Calendar.MONDAY:
				msg = Data.userTitle + ", " + part + " Luned\u00ec.[";
				text = part + " Luned\u00ec.";
				break;
			case Calendar.TUESDAY: 
				msg = Data.userTitle + ", " + part + " Marted\u00ec.[";
				text = part + " Marted\u00ec.";
				break;
			case Calendar.WEDNESDAY:
				msg = Data.userTitle + ", " + part + " Mercoled\u00ec.[";
				text = part + " Mercoled\u00ec.";
				break;
			case Calendar.THURSDAY:
				msg = Data.userTitle + ", " + part + " Gioved\u00ec.[";
				text = part +" Gioved\u00ec.";
				break;
			case Calendar.FRIDAY:
				msg = Data.userTitle + ", " + part + " Venerd\u00ec.[";
				text = part + " Venerd\u00ec.";
				break;
			case Calendar.SATURDAY:
				msg = Data.userTitle + ", " + part + " Sabato.[";
				text = part + " Sabato.";
				break;
			}
		} else {
			Time.Quando2 quando = Time.CheckTimeInfo(lastCmd);
			Date d;
			// Without a time reference, the date is today.
			if(quando == null) {
				d = new Date();
			} else {
				long time = System.currentTimeMillis();
				// A named weekday takes priority over yesterday and tomorrow; its day offset is
				// turned into milliseconds and added to now.
				if(quando.giorno != Time.GiornoSettimana.NESSUNO) {
					long mills = Time.dayFromNowToWeekDay(quando.giorno, quando.prossimo)*24*60*60*1000;
					time += mills;
				} else {
					if(quando.quando == Time.Quando.IERI) {
						time = time - 24*60*60*1000l;
					} if(quando.quando == Time.Quando.DOMANI) {
						time = time + 24*60*60*1000l;
					} if(quando.quando == Time.Quando.DOPODOMANI) {
						time = time + 2*24*60*60*1000l;
					}
				}
				d = new Date(time);
			}
			// Formatting and splitting leaves day, month and year strings in exploded. The 1-based
			// month minus 1 indexes Time.mesi, so "03" reads Time.mesi[2].
			String formatted = new SimpleDateFormat("dd-MM-yyyy", Locale.ITALY).format(d);
			String[] exploded = formatted.split("-");
			int mese = Integer.parseInt(exploded[1]);
			// The month and year answers return early, each adding its own list line.
			if(index == 8) {
				lastCmd = null;
				Scout.getListView().addListElement("Mese: " + Time.mesi[mese - 1] + ".");
				return Data.userTitle + ", \u00e8 il mese di " + Time.mesi[mese-1] + "[";
			} else if(index == 9) {
				lastCmd = null;
				Scout.getListView().addListElement("Anno: " + exploded[2] + ".");
				return Data.userTitle + ", l'anno attuale \u00e8 il " + exploded[2] + "[";
			} else {
				msg =  MessageFormat.format("{0} {1} {2}", exploded[0], Time.mesi[mese - 1], exploded[2]);
				text = msg + ".";
				// Strips a leading zero from the day for speech only. The text keeps it, so day 05
				// is shown as "05 ..." but spoken as "5 ...".
				if(msg.startsWith("0")) {
					msg = msg.substring(1);
				}
				msg = Data.userTitle + ", \u00e8 il " + msg + "[";
			}
		}
		
		lastCmd = null;
		// Skipped only when a time question has already added the flat clock view.
		if(!FlatUI.isFlat() || !already)
			Scout.getListView().addListElement(text);
		return msg;
	}

	@Override
	public boolean HasQuestion() {
		return false;
	}

	@Override
	public String GetNextQuestion() {
		return null;
	}

	@Override
	public int Results(String[] cmd) {
		return 0;
	}

	@Override
	public void Abort() {
		lastCmd = null;
	}

	@Override
	public String Info() {
		return "dire l'ora";
	}

	@Override
	public String GetTitle() {
		return "Data e ora";
	}

	@Override
	public String GetHelpDescription() {
		return "Se non ti ricordi che giorno sia oggi o che ora \u00e8,"+
				" oppure se vuoi avere informazioni sui giorni a venire puoi chiederlo a Jarvis. "
				+ "Qualche esempio ti far\u00e0 capire meglio:"
				+ "<ul>"
				+ "<li>Che ore sono?</li>"
				+ "<li>Che giorno \u00e8 oggi?</li>"
				+ "<li>Che giorno \u00e8 luned\u00ec?</li>"
				+ "<li>Quanti ne abbiamo domani?</li>"
				+ "</ul> ";
	}

	@Override
	public int GetIcon() {
		return R.drawable.clock;
	}

	@Override
	public String GetLabel() {
		return "it.jellyfish.jarvis.plugin.DATE_TIME";
	}

}
