/*
 * Turns tokenised Italian phrases about when something happens into dates and times relative to
 * the current clock. getEntireDate is the widest entry point: it first tries parseOnlyHour for a
 * bare time. Otherwise it splits the words at "a" or at a word starting with "all", sends the part
 * before to getDate and the part after to getTime, and merges them with roll-forward rules so a
 * time already past today moves later. getDate tries CheckDay for a relative day or a weekday,
 * then searchDateExhaustive for a day, month and year written out. addHourToNow and addTimeToNow
 * read a duration and add it to now, and CheckTimeInfo classifies a phrase without building a
 * date; the shared state is the static month and weekday tables plus GiornoSettimanaMap.
 */
package it.evec.jarvis.utility;

import it.evec.jarvis.actions.BasicAction;
import it.jellyfish.jarvis.utils.NumberConverter;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class Time {
	private static final String TAG = "Time";
	/**
	 * Index matches Calendar.MONTH, so 0 is January; getMonth and containsMonth compare words
	 * against it case-insensitively.
	 */
	public static final String[] mesi = { "Gennaio", "Febbraio", "Marzo", "Aprile", "Maggio", "Giugno", "Luglio", "Agosto", "Settembre",
			"Ottobre", "Novembre", "Dicembre" };
	/**
	 * Starts at Sunday, unlike GiornoSettimanaMap, which numbers Monday as 1 and Sunday as 7.
	 */
	public static final String[] dayOfWeek = { "Domenica", "Lunedì", "Martedì", "Mercoledì", "Giovedì", "Venerdì", "Sabato" };

	/**
	 * Numbers the weekdays Monday 1 to Sunday 7 and NESSUNO -1; dayFromNowToWeekDay does its
	 * day-distance arithmetic on these numbers.
	 */
	public static HashMap<GiornoSettimana, Integer> GiornoSettimanaMap = new HashMap<GiornoSettimana, Integer>();
	static {
		Time.GiornoSettimanaMap.put(GiornoSettimana.NESSUNO, -1);
		Time.GiornoSettimanaMap.put(GiornoSettimana.LUN, 1);
		Time.GiornoSettimanaMap.put(GiornoSettimana.MAR, 2);
		Time.GiornoSettimanaMap.put(GiornoSettimana.MER, 3);
		Time.GiornoSettimanaMap.put(GiornoSettimana.GIO, 4);
		Time.GiornoSettimanaMap.put(GiornoSettimana.VEN, 5);
		Time.GiornoSettimanaMap.put(GiornoSettimana.SAB, 6);
		Time.GiornoSettimanaMap.put(GiornoSettimana.DOM, 7);
	}

	/**
	 * Only static helpers; no instances are made.
	 */
	private Time() {

	}

	/**
	 * NESSUNO stands for no weekday found in the phrase.
	 */
	public enum GiornoSettimana {
		NESSUNO, LUN, MAR, MER, GIO, VEN, SAB, DOM
	}

	/**
	 * Reads the weekday of the current system time and returns one of the seven day constants; a
	 * Calendar number outside 1 to 7 gives NESSUNO.
	 */
	public static GiornoSettimana getWeekDay() {
		Calendar c = new GregorianCalendar();
		c.setTimeInMillis(System.currentTimeMillis());
		int d = c.get(Calendar.DAY_OF_WEEK);
		return (d == 1) ? GiornoSettimana.LUN : (d == 2) ? GiornoSettimana.MAR : (d == 3) ? GiornoSettimana.MER : (d == 4) ? GiornoSettimana.GIO
				: (d == 5) ? GiornoSettimana.VEN : (d == 6) ? GiornoSettimana.SAB : (d == 7) ? GiornoSettimana.DOM : GiornoSettimana.NESSUNO;
	}

	/**
	 * Relative day. CheckDay uses IERI as its marker for no relative word, while CheckTimeInfo
	 * starts from OGGI.
	 */
	public enum Quando {
		IERI, OGGI, DOMANI, DOPODOMANI
	}

	/**
	 * Returns iday - inow + 1 from the GiornoSettimanaMap numbers. A negative result wraps to 7 -
	 * inow + iday + 1, and prossimo adds a week only when the first result is zero or more.
	 * Example with today numbered 3 (MER): VEN (5) gives 3, or 10 with prossimo; LUN (1) gives -1,
	 * wrapped to 6.
	 */
	public static int dayFromNowToWeekDay(GiornoSettimana day, boolean prossimo) {
		GiornoSettimana now = getWeekDay();
		int inow = GiornoSettimanaMap.get(now);
		int iday = GiornoSettimanaMap.get(day);
		int i = iday - inow + 1;
		if (i < 0) {
			i = GiornoSettimanaMap.get(GiornoSettimana.DOM) - inow + iday + 1;
		} else if (prossimo) {
			i += 7;
		}
		return i;
	}

	/**
	 * Builds a Quando2 with defaults OGGI, NESSUNO and prossimo false, then fills it from the
	 * words. Only the first recognised time word is kept, so a phrase yields either a quando or a
	 * giorno, never both; isDefault turns false once one is found.
	 */
	public static Quando2 CheckTimeInfo(String[] cmd) {
		Quando2 ret = new Quando2();
		ret.giorno = GiornoSettimana.NESSUNO;
		ret.prossimo = false;
		ret.quando = Quando.OGGI;

		// separate because adverb prossimo could be in every time sentence
		for (int i = 0; i < cmd.length; i++) {
			if (cmd[i].compareTo("prossimo") == 0) {
				ret.prossimo = true;
				break;
			}
		}

		// busca dia da semana
		for (int i = 0; i < cmd.length; i++) {
			if (cmd[i].compareTo("ieri") == 0) {
				ret.quando = Quando.IERI;
				ret.isDefault = false;
				break;
			} else if (cmd[i].compareTo("oggi") == 0) {
				ret.quando = Quando.OGGI;
				ret.isDefault = false;
				break;
			} else if (cmd[i].compareTo("dopodomani") == 0) {
				ret.quando = Quando.DOPODOMANI;
				ret.isDefault = false;
				break;
			} else if ((cmd[i].compareTo("dopo") == 0) && ((i + 1 < cmd.length) && (cmd[i + 1].compareTo("domani") == 0))) {
				ret.quando = Quando.DOPODOMANI;
				ret.isDefault = false;
				break;
			} else if (cmd[i].compareTo("domani") == 0) {
				ret.quando = Quando.DOMANI;
				ret.isDefault = false;
				break;
			}

			else if (cmd[i].compareTo("lunedì") == 0) {
				ret.giorno = GiornoSettimana.LUN;
				ret.isDefault = false;
				break;
			} else if (cmd[i].compareTo("martedì") == 0) {
				ret.giorno = GiornoSettimana.MAR;
				ret.isDefault = false;
				break;
			} else if (cmd[i].compareTo("mercoledì") == 0) {
				ret.giorno = GiornoSettimana.MER;
				ret.isDefault = false;
				break;
			} else if (cmd[i].compareTo("giovedì") == 0) {
				ret.giorno = GiornoSettimana.GIO;
				ret.isDefault = false;
				break;
			} else if (cmd[i].compareTo("venerdì") == 0) {
				ret.giorno = GiornoSettimana.VEN;
				ret.isDefault = false;
				break;
			} else if (cmd[i].compareTo("sabato") == 0) {
				ret.giorno = GiornoSettimana.SAB;
				ret.isDefault = false;
				break;
			} else if (cmd[i].compareTo("domenica") == 0) {
				ret.giorno = GiornoSettimana.DOM;
				ret.isDefault = false;
				break;
			}
		}
		return ret;
	}

	/**
	 * Result of CheckTimeInfo and CheckDay; each of them sets quando, giorno and prossimo before
	 * returning it.
	 */
	public static class Quando2 {
		public Quando quando;
		public GiornoSettimana giorno;
		public boolean prossimo;
		public boolean isDefault = true; // true se il quando è quello di default, false se un quando esplicito
	}

	/**
	 * Returns a CalendarDate whose date is always set, to now by default; hasDate and hasHour tell
	 * which parts came from the words. A phrase that parseOnlyHour reads as a bare time takes the
	 * first branch. Otherwise the words are split at the first "a" or word starting with "all".
	 * Example: "domani alle 8" gives ["domani"] to getDate and ["8"] to getTime.
	 */
	public static CalendarDate getEntireDate(String[] cmd) {
		CalendarDate cd = new CalendarDate();
		cd.hasDate = false;
		cd.hasHour = false;
		cd.date = new Date();
		int i = 0;
		int[] hour = parseOnlyHour(cmd);
		if (hour != null) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, hour[0]);
			cal.set(Calendar.MINUTE, hour[1]);

			Calendar tmp = Calendar.getInstance();

			// If the spoken time has already passed today it moves 12 hours on, read as afternoon,
			// or 24 hours when the spoken hour is 0 or 12 or later.
			// If that is still past, another 12 hours gives the same clock time tomorrow. Example
			// at 15:30: "le 3 e 10" gives 03:10, then 15:10, then 03:10 tomorrow. At 10:00, "le 8"
			// gives 20:00 today.
			if (cal.get(Calendar.HOUR_OF_DAY) < tmp.get(Calendar.HOUR_OF_DAY) || (cal.get(Calendar.HOUR_OF_DAY) == tmp.get(Calendar.HOUR_OF_DAY))
					&& cal.get(Calendar.MINUTE) < tmp.get(Calendar.MINUTE)) {
				cal.add(Calendar.HOUR_OF_DAY, hour[0] == 0 || hour[0] >= 12 ? 24 : 12);
			}
			if (cal.before(tmp)) {
				cal.add(Calendar.HOUR_OF_DAY, 12);
			}

			cd.date = cal.getTime();
			cd.hasHour = true;
		} else {
			// Stops at the connector. If there is none, i ends at cmd.length, the whole phrase is
			// read as a date and no time is parsed.
			while (i < cmd.length && !cmd[i].startsWith("all") && cmd[i].compareTo("a") != 0) {
				i++;
			}

			// i is 0 when the phrase starts with the connector, so no date part is read and
			// cd.date stays now.
			if (i != 0) {
				String[] date = new String[i];
				for (int cont = 0; cont < date.length; cont++) {
					date[cont] = cmd[cont];
				}
				Date data = getDate(date);
				if (data != null) {
					cd.hasDate = true;
					cd.date = data;
				}
			}

			if (i < cmd.length) {
				// The connector word itself is skipped, hence the extra -1.
				String[] time = new String[cmd.length - i - 1];
				for (int cont = 0; cont < time.length; cont++) {
					time[cont] = cmd[cont + i + 1];
				}
				Date ora = getTime(time);
				if (ora != null) {
					cd.hasHour = true;
					Calendar cal = Calendar.getInstance(Locale.getDefault());
					Calendar c2 = Calendar.getInstance(Locale.getDefault());
					c2.setTime(ora);
					cal.setTime(cd.date);
					Calendar tmp = Calendar.getInstance();
					// Keeps the day from cd.date and takes only hour and minute from the parsed
					// time, with seconds cleared.
					cal.set(Calendar.MINUTE, c2.get(Calendar.MINUTE));
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.HOUR_OF_DAY, c2.get(Calendar.HOUR_OF_DAY));

					// Roll-forward applies only when the chosen day is today: a passed time moves
					// 12 hours, and another 12 if it is still before now. At 10:00, 8:00 becomes
					// 20:00; at 21:00, 8:00 becomes 20:00, which is still past, and then 08:00
					// tomorrow.
					if (tmp.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && tmp.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
							&& tmp.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH)) {
						Logger.i(TAG, "giorno di oggi");
						Logger.i(TAG, "c2 prima " + c2.toString());
						if ((cal.get(Calendar.HOUR_OF_DAY) < tmp.get(Calendar.HOUR_OF_DAY) || (cal.get(Calendar.HOUR_OF_DAY) == tmp.get(Calendar.HOUR_OF_DAY)) && cal.get(Calendar.MINUTE) < tmp.get(Calendar.MINUTE))) {
							cal.add(Calendar.HOUR_OF_DAY, 12);
						}
						if (cal.before(tmp)) {
							cal.add(Calendar.HOUR_OF_DAY, 12);
						}
					}

					Logger.i(TAG, "cal: " + cal.toString());
					cd.date = cal.getTime();
				}
			}
		}
		return cd;
	}

	/**
	 * Returns now shifted by whole days when CheckDay finds a relative word or a weekday,
	 * otherwise whatever searchDateExhaustive gives, which may be null. Calendar.add keeps the
	 * current clock time in the shifted date.
	 */
	public static Date getDate(String[] cmd) {
		Date day = new Date();

		Quando2 q = CheckDay(cmd);
		int giorno = -1;

		if (q.giorno != GiornoSettimana.NESSUNO) {
			// Example on a day numbered 3: VEN gives 10, which is reduced by a week to 3 days
			// ahead.
			giorno = dayFromNowToWeekDay(q.giorno, true);
			if (giorno > 6) {
				giorno -= 7;
			}
		}
		// ho trovato un quando valido
		else if (q.quando != Quando.IERI) {
			// IERI is CheckDay's marker for no relative word, so it is excluded here and the words
			// are searched for a written date instead.
			giorno = getDayFromQuando(q.quando);
		}

		if (giorno != -1) {
			Calendar c = Calendar.getInstance(Locale.getDefault());
			c.setTime(day);
			c.add(Calendar.DATE, giorno);
			day = c.getTime();
		} else {
			day = searchDateExhaustive(cmd);
		}

		return day;
	}

	/**
	 * Requires at least one word, as cmd[last] is read. Relative words are searched anywhere and
	 * return at once. Weekdays are checked only in the last word, or in the word before a final
	 * "prossimo"/"venturo" ("prossima"/"ventura" for domenica). Monday to Friday match by stem
	 * with contains, so accented and unaccented endings both count; sabato and domenica need the
	 * exact word.
	 */
	public static Quando2 CheckDay(String[] cmd) {
		int last = cmd.length - 1;
		Quando2 ret = new Quando2();
		ret.giorno = GiornoSettimana.NESSUNO;
		ret.prossimo = true;
		ret.quando = Quando.IERI;

		for (int i = 0; i < cmd.length; i++) {
			if (cmd[i].compareTo("oggi") == 0) {
				ret.quando = Quando.OGGI;
				return ret;
			} else if (cmd[i].compareTo("dopodomani") == 0) {
				ret.quando = Quando.DOPODOMANI;
				return ret;
			} else if ((cmd[i].compareTo("dopo") == 0) && ((i + 1 < cmd.length) && (cmd[i + 1].compareTo("domani") == 0))) {
				ret.quando = Quando.DOPODOMANI;
				return ret;
			} else if (cmd[i].compareTo("domani") == 0) {
				ret.quando = Quando.DOMANI;
				return ret;
			}
		}

		if (cmd[last].contains("luned") || ((last != 0) && (cmd[last - 1].contains("luned")) && (cmd[last].compareTo("prossimo") == 0 || cmd[last].compareTo("venturo") == 0))) {
			ret.giorno = GiornoSettimana.LUN;
		} else if (cmd[last].contains("marted") || ((last != 0) && (cmd[last - 1].contains("marted")) && (cmd[last].compareTo("prossimo") == 0 || cmd[last].compareTo("venturo") == 0))) {
			ret.giorno = GiornoSettimana.MAR;
		} else if (cmd[last].contains("mercoled") || ((last != 0) && (cmd[last - 1].contains("mercoled")) && (cmd[last].compareTo("prossimo") == 0 || cmd[last].compareTo("venturo") == 0))) {
			ret.giorno = GiornoSettimana.MER;
		} else if (cmd[last].contains("gioved") || ((last != 0) && (cmd[last - 1].contains("gioved")) && (cmd[last].compareTo("prossimo") == 0 || cmd[last].compareTo("venturo") == 0))) {
			ret.giorno = GiornoSettimana.GIO;
		} else if (cmd[last].contains("venerd") || ((last != 0) && (cmd[last - 1].contains("venerd")) && (cmd[last].compareTo("prossimo") == 0 || cmd[last].compareTo("venturo") == 0))) {
			ret.giorno = GiornoSettimana.VEN;
		} else if (cmd[last].compareTo("sabato") == 0 || ((last != 0) && (cmd[last - 1].compareTo("sabato") == 0)) && (cmd[last].compareTo("prossimo") == 0 || cmd[last].compareTo("venturo") == 0)) {
			ret.giorno = GiornoSettimana.SAB;
		} else if ((cmd[last].compareTo("domenica") == 0) || ((last != 0) && (cmd[last - 1].compareTo("domenica") == 0))
				&& (cmd[last].compareTo("prossima") == 0 || cmd[last].compareTo("ventura") == 0)) {
			ret.giorno = GiornoSettimana.DOM;
		}

		return ret;
	}

	/**
	 * Offset in days from today: OGGI 0, DOMANI 1, DOPODOMANI 2; IERI gives -1, which getDate
	 * reads as no offset.
	 */
	public static int getDayFromQuando(Quando q) {
		return (q == Quando.IERI) ? -1 : ((q == Quando.OGGI) ? 0 : ((q == Quando.DOMANI) ? 1 : 2));
	}

	/**
	 * BasicAction.GetTime gives hour and minute; a negative value in either one means no time, and
	 * null is returned. Seconds are left from the current clock.
	 */
	public static Date getTime(String[] cmd) {
		int[] ora = BasicAction.GetTime(cmd);
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		cal.set(Calendar.HOUR_OF_DAY, ora[0]);
		cal.set(Calendar.MINUTE, ora[1]);

		if (ora[0] >= 0 && ora[1] >= 0) {
			return cal.getTime();
		} else {
			return null;
		}
	}

	/**
	 * Takes the first word that is a month name, and strips non-digits from every word. A number
	 * from 1 to 31 becomes the day and a number at least the current year becomes the year, with
	 * later words overwriting earlier ones. Without a day the result is null.
	 */
	public static Date searchDateExhaustive(String[] cmd) {
		int day = -1;
		int year = -1;
		int month = -1;
		Calendar today = Calendar.getInstance(Locale.getDefault());

		for (int i = 0; i < cmd.length; i++) {
			month = Time.getMonth(cmd[i]);
			if (month != -1) { // ho trovato il mese
				break;
			}
		}
		for (int i = 0; i < cmd.length; i++) {
			String s = cmd[i].replaceAll("[\\D]", "");
			if (s.compareTo("") != 0) {
				int temp = Integer.parseInt(s);
				if (temp > 0 && temp < 32) {
					day = temp;
				} else if (temp >= today.get(Calendar.YEAR)) {
					year = temp;
				}
			}
		}

		Date date;
		if (day == -1) {
			date = null;
		} else if (month != -1) { // ho il mese con certezza
			if (year != -1) { // ho tutto con certezza
				today.set(Calendar.DAY_OF_MONTH, day);
				today.set(Calendar.MONTH, month);
				today.set(Calendar.YEAR, year);
				date = today.getTime();
			} else { // ho solo il mese -> devo cercare quindi l'anno più opportuno
				// With a month but no year the nearest future date is chosen. Example on 20 March:
				// "5 febbraio" gives next February, "25 marzo" this year, "10 marzo" next year.
				if (month < today.get(Calendar.MONTH)) {// è un mese precedente a questo -> il prossimo anno
					today.set(Calendar.MONTH, month);
					today.set(Calendar.DAY_OF_MONTH, day);
					today.add(Calendar.YEAR, 1);
					date = today.getTime();
				} else if (month == today.get(Calendar.MONTH)) { // stesso mese -> se il giorno > oggi allora stesso anno altrimenti l'anno dopo
					if (day >= today.get(Calendar.DAY_OF_MONTH)) {
						today.set(Calendar.DAY_OF_MONTH, day);
						today.set(Calendar.MONTH, month);
						date = today.getTime();
					} else {
						today.set(Calendar.MONTH, month);
						today.set(Calendar.DAY_OF_MONTH, day);
						today.add(Calendar.YEAR, 1);
						date = today.getTime();
					}
				} else {
					today.set(Calendar.MONTH, month);
					today.set(Calendar.DAY_OF_MONTH, day);
					date = today.getTime();
				}
			}
		} else { // ho solo giorno, NESSUN MESE->uso il più opportuno
			// Without a month the day falls in this month unless it is already past. Example on
			// the 20th: "il 25" stays in this month, and "il 5" moves to next month.
			if (day >= today.get(Calendar.DAY_OF_MONTH)) { // se il giorno > oggi allora stesso mese altrimenti il sucessivo
				today.set(Calendar.DAY_OF_MONTH, day);
				date = today.getTime();
				
			} else {
				today.set(Calendar.DAY_OF_MONTH, day);
				today.add(Calendar.MONTH, 1);
				date = today.getTime();
			}
		}
		return date;
	}

	/**
	 * Returns the 0-based index that matches Calendar.MONTH, e.g. "marzo" gives 2, or -1 for no
	 * match.
	 */
	public static int getMonth(String m) {
		int i;
		for (i = 0; i < mesi.length; i++) {
			if (mesi[i].toLowerCase().compareTo(m.toLowerCase()) == 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Finds the first word starting with "or" or "minut", from the second word on because each
	 * check reads the word before it, and turns that word into minutes to add. Example: "tra 2 ore
	 * e mezza" gives 120 plus 30 from searchForMinutes, so at 10:15 the result is [12, 45].
	 * Returns null when no duration word is found.
	 */
	public static int[] addHourToNow(String[] cmd) {
		int[] ora = new int[2];

		int add = -1;
		int i = 0;
		for (; i < cmd.length; i++) {
			if (i == 0) {
				continue;
			} else if (cmd[i].startsWith("or")) {
				if (cmd[i - 1].compareTo("una") == 0 || cmd[i - 1].compareTo("un") == 0) {
					add = 60;
					// The bound makes sure both "e" and the minutes word after it exist.
					if (i + 2 < cmd.length) {
						if (cmd[i + 1].compareTo("e") == 0) {
							int a = searchForMinutes(cmd, i + 2);
							if (a != -1) {
								add += a;
							}
						}
					}
					break;
				} else if (cmd[i - 1].compareTo("mezz") == 0 || cmd[i - 1].compareTo("mezza") == 0) {
					add = 30;
					break;
				} else if (cmd[i - 1].compareTo("quarto") == 0 || (i > 1 && cmd[i - 2].compareTo("quarto") == 0)) {
					add = 15;
					break;
				} else if (cmd[i - 1].compareTo("quarti") == 0 || (i > 1 && cmd[i - 2].compareTo("quarti") == 0)) {
					add = 45;
					break;
				}

				else {
					try {
						add = Integer.parseInt(cmd[i - 1]) * 60;
						Logger.i(TAG, "add: " + add);

						if (i + 2 < cmd.length) {
							if (cmd[i + 1].compareTo("e") == 0) {
								int a = searchForMinutes(cmd, i + 2);
								Logger.i(TAG, "a: " + a);
								if (a != -1) {
									add += a;
								}
							}
						}
					} catch (NumberFormatException e) {
						Logger.i(TAG, "passo al converter: " + cmd[i - 1]);

						add = NumberConverter.converter(cmd[i - 1]) * 60;
						Logger.i(TAG, "add after conversion: " + add);

						if (i + 2 < cmd.length) {
							if (cmd[i + 1].compareTo("e") == 0) {
								int a = searchForMinutes(cmd, i + 2);
								if (a != -1) {
									add += a;
								}
							}
						}
					}
					break;
				}
			} else if (cmd[i].startsWith("minut")) {
				if (cmd[i - 1].compareTo("un") == 0) {
					add = 1;
					break;
				} else {
					try {
						add = Integer.parseInt(cmd[i - 1]);
						break;
					} catch (NumberFormatException e) {
						add = NumberConverter.converter(cmd[i - 1]);
						break;
					}
				}
			}
		}

		if (add == -1) {
			ora = null;
		} else {

			Calendar c = Calendar.getInstance();
			c.add(Calendar.MINUTE, add);
			ora[0] = c.get(Calendar.HOUR_OF_DAY);
			ora[1] = c.get(Calendar.MINUTE);
		}
		return ora;
	}

	/**
	 * Same parsing as addHourToNow with an extra "giorn" unit worth 1440 minutes. Returns the Date
	 * that lies that many minutes after now, or null.
	 */
	public static Date addTimeToNow(String[] cmd) {
		Date date;
		int add = -1;
		int i = 0;
		for (; i < cmd.length; i++) {
			if (i == 0) {
				continue;
			} else if (cmd[i].startsWith("giorn")) {
				if (cmd[i - 1].compareTo("una") == 0 || cmd[i - 1].compareTo("un") == 0) {
					add = 1440;
					break;
				} else if (cmd[i - 1].compareTo("mezz") == 0 || cmd[i - 1].compareTo("mezza") == 0) {
					add = 720;
					break;
				} else {
					try {
						add = Integer.parseInt(cmd[i - 1]) * 1440;
						break;
					} catch (NumberFormatException e) {
						add = NumberConverter.converter(cmd[i - 1]) * 1440;
						Logger.i(TAG, "add after conversion: " + add);

						// Here a following "e" part is scaled by 24, so a value read as minutes of
						// an hour becomes the same share of a day: "e mezza" adds 30 × 24 = 720
						// minutes.
						if (i + 2 < cmd.length) {
							if (cmd[i + 1].compareTo("e") == 0) {
								int a = searchForMinutes(cmd, i + 2);
								if (a != -1) {
									add += a * 24;
								}
							}
						}
						break;
					}
				}
			} else if (cmd[i].startsWith("or")) {
				if (cmd[i - 1].compareTo("una") == 0 || cmd[i - 1].compareTo("un") == 0) {
					add = 60;
					if (i + 2 < cmd.length) {
						if (cmd[i + 1].compareTo("e") == 0) {
							int a = searchForMinutes(cmd, i + 2);
							if (a != -1) {
								add += a;
							}
						}
					}
					break;
				} else if (cmd[i - 1].compareTo("mezz") == 0 || cmd[i - 1].compareTo("mezza") == 0) {
					add = 30;
					break;
				} else if (cmd[i - 1].compareTo("quarto") == 0 || (i > 1 && cmd[i - 2].compareTo("quarto") == 0)) {
					add = 15;
					break;
				} else if (cmd[i - 1].compareTo("quarti") == 0 || (i > 1 && cmd[i - 2].compareTo("quarti") == 0)) {
					add = 45;
					break;
				}

				else {
					try {
						add = Integer.parseInt(cmd[i - 1]) * 60;
						Logger.i(TAG, "add: " + add);

						if (i + 2 < cmd.length) {
							if (cmd[i + 1].compareTo("e") == 0) {
								int a = searchForMinutes(cmd, i + 2);
								Logger.i(TAG, "a: " + a);
								if (a != -1) {
									add += a;
								}
							}
						}
					} catch (NumberFormatException e) {
						Logger.i(TAG, "passo al converter: " + cmd[i - 1]);

						add = NumberConverter.converter(cmd[i - 1]) * 60;
						Logger.i(TAG, "add after conversion: " + add);

						if (i + 2 < cmd.length) {
							if (cmd[i + 1].compareTo("e") == 0) {
								int a = searchForMinutes(cmd, i + 2);
								if (a != -1) {
									add += a;
								}
							}
						}
					}
					break;
				}
			} else if (cmd[i].startsWith("minut")) {
				if (cmd[i - 1].compareTo("un") == 0) {
					add = 1;
					break;
				} else {
					try {
						add = Integer.parseInt(cmd[i - 1]);
						break;
					} catch (NumberFormatException e) {
						add = NumberConverter.converter(cmd[i - 1]);
						break;
					}
				}
			}
		}

		if (add == -1) {
			date = null;
		} else {

			Calendar c = Calendar.getInstance();
			c.add(Calendar.MINUTE, add);
			date = c.getTime();
		}
		return date;
	}

	/**
	 * Reads cmd[i], so callers must keep i within the array. "quarto" or "quarti" may be the word
	 * itself or the next one, so "un quarto" gives 15 and "tre quarti" gives 45 before any number
	 * parsing. Otherwise it tries digits, then NumberConverter, and returns -1 when nothing fits.
	 */
	private static int searchForMinutes(String[] cmd, int i) {
		int result = -1;

		if (cmd[i].compareTo("mezz") == 0 || cmd[i].compareTo("mezza") == 0) {
			result = 30;
		} else if (cmd[i].compareTo("quarto") == 0 || ((i + 1 < cmd.length) && (cmd[i + 1].compareTo("quarto") == 0))) {
			result = 15;
		} else if (cmd[i].compareTo("quarti") == 0 || ((i + 1 < cmd.length) && (cmd[i + 1].compareTo("quarti") == 0))) {
			result = 45;
		}

		else {
			try {
				result = Integer.parseInt(cmd[i]);
			} catch (NumberFormatException e) {
				try {
					Integer a = NumberConverter.converter(cmd[i]);
					if (a != null) {
						result = a;
					}
				} catch (NumberFormatException e1) {

				}
			}
		}

		return result;
	}

	/**
	 * Returns [hour, minute] when the phrase is only a time, otherwise null. Accepted forms are
	 * "H:M" in the first word, "le X [e] Y", two words "X Y" and "X e Y"; hours may be digits, a
	 * number word, mezzogiorno or mezzanotte.
	 */
	private static int[] parseOnlyHour(String[] cmd) {
		int[] ora = new int[2];

		// handle the case of a sentence that contains a month by failing the
		// method
		if (containsMonth(cmd)) {
			ora = null;
		} else if (cmd[0].contains(":")) {
			// Example: "8:30" gives [8, 30].
			String[] finalHour = cmd[0].split(":");
			ora[1] = Integer.parseInt(finalHour[1]);
			ora[0] = Integer.parseInt(finalHour[0]);
		} else if (cmd.length > 1 && cmd[0].compareTo("le") == 0) { // se la prima parola della frase è "le" dobbiamo confrontare la seconda

			if (cmd[1].compareTo("mezzogiorno") == 0) {
				ora[0] = 12;
			} else if (cmd[1].compareTo("mezzanotte") == 0) {
				ora[0] = 0;
			} else {
				try {
					ora[0] = Integer.parseInt(cmd[1]);
				} catch (NumberFormatException e) {
					Integer a;
					a = -1;
					try {
						a = NumberConverter.converter(cmd[1]);

						if (a == -1) {
							return null;
						} else {
							ora[0] = a;
						}
					} catch (NumberFormatException e1) {
						return null;
					}
				}
			}

			try {
				if (cmd.length > 2) {
					// After "e" the minutes are in the fourth word; a missing fourth word or
					// unreadable minutes fall back to 0.
					if (cmd[2].compareTo("e") == 0) {
						try {
							if (cmd.length > 3) {
								ora[1] = Integer.parseInt(cmd[3]);
							} else {
								ora[1] = 0;
							}

						} catch (NumberFormatException e) {
							int b = searchForMinutes(cmd, 3);
							if (b != -1) {
								ora[1] = b;
							} else {
								Integer a;
								a = -1;
								try {
									a = NumberConverter.converter(cmd[3]);
									if (a != -1) {
										ora[1] = a;
									} else {
										ora[1] = 0;
									}
								} catch (NumberFormatException e1) {
									ora[1] = 0;
								}
							}
						}
					} else {
						try {
							ora[1] = Integer.parseInt(cmd[2]);
						} catch (NumberFormatException e) {
							int b = searchForMinutes(cmd, 2);
							if (b != -1) {
								ora[1] = b;
							} else {
								Integer a;
								a = -1;
								try {
									a = NumberConverter.converter(cmd[2]);
									if (a != -1) {
										ora[1] = a;
									} else {
										ora[1] = 0;
									}
								} catch (NumberFormatException e1) {
									ora[1] = 0;
								}
							}
						}
					}
				} else {
					ora[1] = 0;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				ora = null;
			}
		} else if (cmd.length == 2) {
			if (cmd[0].compareTo("mezzogiorno") == 0) {
				ora[0] = 12;
			} else if (cmd[0].compareTo("mezzanotte") == 0) {
				ora[0] = 0;
			} else {
				try {
					ora[0] = Integer.parseInt(cmd[0]);
				} catch (NumberFormatException e) {
					Integer a;
					a = -1;
					try {
						a = NumberConverter.converter(cmd[0]);

						if (a == -1) {
							return null;
						}

						ora[0] = a;
					} catch (NumberFormatException e1) {
						return null;
					}
				}

			}
			try {
				ora[1] = Integer.parseInt(cmd[1]);
			} catch (NumberFormatException e) {
				int b = searchForMinutes(cmd, 1);
				if (b != -1) {
					ora[1] = b;
				} else {
					Integer a;
					a = -1;
					try {
						a = NumberConverter.converter(cmd[1]);
						if (a != -1) {
							ora[1] = a;
						} else {
							ora = null;
						}
					} catch (NumberFormatException e1) {
						ora[1] = 0;
					}
				}
			}
		} else if (cmd.length > 2 && cmd[1].compareTo("e") == 0) {
			if (cmd[0].compareTo("mezzogiorno") == 0) {
				ora[0] = 12;
			} else if (cmd[0].compareTo("mezzanotte") == 0) {
				ora[0] = 0;
			} else {
				try {
					ora[0] = Integer.parseInt(cmd[0]);
				} catch (NumberFormatException e) {
					Integer a;
					a = -1;
					try {
						a = NumberConverter.converter(cmd[0]);

						if (a == null) {
							return null;
						}

						ora[0] = a;
					} catch (NumberFormatException e1) {
						return null;
					}
				}

			}
			try {
				ora[1] = Integer.parseInt(cmd[2]);
			} catch (NumberFormatException e) {
				int b = searchForMinutes(cmd, 2);
				if (b != -1) {
					ora[1] = b;
				} else {
					Integer a;
					try {
						a = NumberConverter.converter(cmd[2]);
						if (a != null) {
							ora[1] = a;
						} else {
							ora = null;
						}
					} catch (NumberFormatException e1) {
						ora[1] = 0;
					}
				}
			}
		} else {
			ora = null;
		}

		return ora;
	}

	/**
	 * True when any word equals a month name, ignoring case; parseOnlyHour then gives up so the
	 * phrase is read as a date.
	 */
	private static boolean containsMonth(String[] cmd) {
		for (int i = 0; i < cmd.length; i++) {
			for (int j = 0; j < Time.mesi.length; j++) {
				if (cmd[i].toLowerCase().compareTo(Time.mesi[j].toLowerCase()) == 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Result of getEntireDate: date is always set, and the flags say whether its day and its hour
	 * came from the phrase rather than from now.
	 */
	public static class CalendarDate {
		public boolean hasDate;
		public boolean hasHour;
		public Date date;
	}
}
