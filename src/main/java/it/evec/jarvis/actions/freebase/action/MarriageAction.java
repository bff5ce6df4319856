/*
 * Answers questions about a person's marriage by fetching the chosen topic's JSON straight from
 * the Freebase topic API. It checks that the topic is of type /people/person, then picks the
 * marriage with the latest start date. It reports either the current spouse or the last divorce,
 * showing a detailed text on screen and returning a spoken one. Any exception, from the request, a
 * missing JSON key or a null result topic, falls to the single catch, which prints the stack trace
 * and returns a generic error reply.
 */
package it.evec.jarvis.actions.freebase.action;

import it.evec.jarvis.Data;
import it.evec.jarvis.actions.webRequests.FreebaseAction;
import it.evec.jarvis.actions.webRequests.WebRequest;
import it.evec.jarvis.v2.JarvisListView;
import it.evec.jarvis.v2.Scout;
import it.jellyfish.language.natural.Rules;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarriageAction extends FreebaseBaseAction {
	private static final String srules[] = { "{0} è sposat|sposat",
			"* è sposat|sposat {0}",
			"* chi è|era il marito di {0}",
			"* chi è|era la moglie di {0}",
			"* come si chiama|chiama il marito di {0}",
			"* come si chiama|chiama lo|la sposo|sposa di {0}",
			"* come si chiama|chiama la moglie di {0}" };

	public MarriageAction() {
		rules = new Rules(srules);
		type = null;
	}

	@Override
	public String PerformAction() {
		try {
			String ris = null;
			rules.getRuleId();
			// The query is the topic endpoint plus the topic mid, with lang=it so that texts come
			// back in Italian; isFemale relies on this when it compares against "Maschio".
			String query = "https://www.googleapis.com/freebase/v1/topic"
					+ getResultTopic().mid + "?lang=it";
			String result = WebRequest.performGetRequest(query);
			JSONObject tutto = new JSONObject(result);
			JSONObject data = tutto.getJSONObject("property");

			boolean chiaveTrovata = false;
			// Scans every type id of the topic and stops at the first equal to /people/person;
			// non-persons get a polite refusal before any marriage lookup.
			JSONArray tipi = data.getJSONObject("/type/object/type")
					.getJSONArray("values");
			for (int i = 0; i < tipi.length(); i++) {
				String t = tipi.getJSONObject(i).getString("id");
				if (t.compareTo("/people/person") == 0) {
					chiaveTrovata = true;
					break;
				}

			}

			if (!chiaveTrovata) {
				ris = "Mi spiace, "
						+ Data.userTitle
						+ ", ma l'elemento da lei cercato non è una persona.";
				Scout.getListView().addListElement(ris);
				return ris + "[";
			}

			// May be null when the topic has no name value; later wording switches to a generic
			// "la persona" phrase in that case.
			String nome = createReturnData(data);

			boolean female = isFemale(data);
			boolean nessuno = false;
			String prop = "/people/person/spouse_s";
			JSONArray matrimoni = null;

			// A missing spouse property and an empty values array are both treated as never
			// married.
			if (!data.has(prop))
				nessuno = true;
			else {
				matrimoni = data.getJSONObject(prop).getJSONArray("values");
				if (matrimoni == null || matrimoni.length() == 0)
					nessuno = true;
			}

			if (nessuno) {
				String out = "sposata";
				// The masculine form is used only when a name exists and gender is not female. A
				// missing name keeps the feminine form so that it agrees with "La persona".
				if (nome != null) // SE HA UN NOME (E' una persona)
					if (!female)
						out = "sposato";
				if (nome == null)
					nome = "La persona da lei cercata";
				ris = nome + " non risulta essere " + out;
				Scout.getListView().addListElement(ris);
				ris = Data.userTitle + ", " + ris;
				return ris + "[";
			} else {

				// TROVO PIU RECENTE
				int quale = 0;
				// Keeps the marriage whose start-date string compares greatest, with compareTo on
				// strings. Ties keep the lower index, so with a single marriage quale stays 0.
				String max = FreebaseAction.parseDatetime(matrimoni.getJSONObject(0)
						.getJSONObject("property")
						.getJSONObject("/people/marriage/from"));
				for (int k = 1; k < matrimoni.length(); k++) {
					String t = FreebaseAction.parseDatetime(matrimoni.getJSONObject(k)
							.getJSONObject("property")
							.getJSONObject("/people/marriage/from"));

					if (t.compareTo(max) > 0) {
						quale = k;
						max = t;
					}
				}

				// ORA POSSO PROSEGUIRE SU QUALE MATRIMONIO
				JSONObject tmp = matrimoni.getJSONObject(quale).getJSONObject(
						"property");

				String data_from = FreebaseAction.parseDatetime(tmp
						.getJSONObject("/people/marriage/from"));
				String data_end = null;

				// An end date counts only when the "to" property exists and its count is above
				// zero; otherwise the marriage is treated as ongoing.
				if (tmp.has("/people/marriage/to")
						&& tmp.getJSONObject("/people/marriage/to").getInt(
								"count") > 0)
					data_end = FreebaseAction.parseDatetime(tmp
							.getJSONObject("/people/marriage/to"));

				// Takes only the first spouse value's text as the partner name.
				String with = tmp.getJSONObject("/people/marriage/spouse")
						.getJSONArray("values").getJSONObject(0)
						.getString("text");

				StringBuffer voice = new StringBuffer();
				StringBuffer print = new StringBuffer();

				if (data_end == null) { // RISPOSTA 1
					String sposato = "Sposata";
					if (nome != null) // SE HA UN NOME (E' una persona)
						if (!female)
							sposato = "Sposato";
					if (nome == null)
						nome = "la persona cercata ";

					// This parseDatetime overload yields a Date or null; on null the raw start
					// string is spoken instead of a year.
					Date tdata_from = FreebaseAction.parseDatetime(data_from);

					voice.append("Attualmente ");
					voice.append(nome);
					voice.append(" è ");
					voice.append(sposato);
					voice.append(" con ");
					voice.append(with);
					voice.append(" dal ");
					if (tdata_from == null)
						voice.append(data_from);
					else
						voice.append(tdata_from.getYear() + 1900);
					voice.append(".");

					print.append(nome);
					print.append("\n");
					print.append(sposato);
					print.append(" con: ");
					print.append(with);
					print.append("\nData matrimonio: ");
					// Date fields need offsets: for 15 June 2004, getDate() is 15, getMonth() is 5
					// so +1 gives 6, and getYear() is 104 so +1900 gives 2004, printing
					// "15/6/2004".
					if (tdata_from != null) {
						print.append(tdata_from.getDate());
						print.append("/");
						print.append(tdata_from.getMonth() + 1);
						print.append("/");
						print.append(tdata_from.getYear() + 1900);
					} else
						print.append(FreebaseAction.printStringData(data_from));
				} else { // RISPOSTA 2
					String sposato = "sposata";
					if (nome != null) // SE HA UN NOME (E' una persona)
						if (!female)
							sposato = "sposato";
					if (nome == null)
						nome = "la persona cercata ";

					voice.append("Attualmente, ");
					voice.append(nome);
					voice.append(" non è ");
					voice.append(sposato);
					voice.append(". Ha precedentemente divorziato da ");
					voice.append(with);

					Date tdata_from = FreebaseAction.parseDatetime(data_from);
					Date tdata_end = FreebaseAction.parseDatetime(data_end);

					if (tdata_from != null && tdata_end != null) {
						voice.append(" dopo ");
						// Counts calendar years only: a wedding in December 2000 and a divorce in
						// January 2001 give 1, while a wedding and divorce in the same year give
						// 0, which is spoken as "meno di un anno".
						int anni = tdata_end.getYear() - tdata_from.getYear();
						String tanni;
						if (anni == 0)
							tanni = "meno di un anno";
						else
							tanni = anni + "";
						voice.append(tanni);
						voice.append(" di matrimonio.");
					}

					print.append(nome);
					print.append("\nDivorziato\nPrecedentemente ");
					print.append(sposato);
					print.append(" con: ");
					print.append(with);
					print.append("\nData divorzio: ");
					if (tdata_end != null) {
						print.append(tdata_end.getDate());
						print.append("/");
						print.append(tdata_end.getMonth() + 1);
						print.append("/");
						print.append(tdata_end.getYear() + 1900);
					} else
						print.append(FreebaseAction.printStringData(data_end));

					print.append("\nData matrimonio: ");
					if (tdata_from != null) {
						print.append(tdata_from.getDate());
						print.append("/");
						print.append(tdata_from.getMonth() + 1);
						print.append("/");
						print.append(tdata_from.getYear() + 1900);
					} else
						print.append(FreebaseAction.printStringData(data_from));

				}

				// ORA MOSTRO IL RISULTATO
				Scout.getListView().addListElement(print.toString());

				// The screen shows the detailed text while the caller receives the shorter spoken
				// text with the usual "[" suffix.
				return voice.toString() + "[";
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the other replies, this one is built by the EasyList helper, as ParentsAction
			// does, not by appending "[" here.
			return JarvisListView.EasyList
					.fastListPrintEnd("Ops, questo non dovrebbe succedere...");
		}
	}

	/**
	 * Returns false only when the first gender text is exactly "Maschio". A missing gender
	 * property or any JSON error falls through to true.
	 */
	private boolean isFemale(JSONObject data) {
		// gender.values[0].text = Maschio
		try {
			String gender = data.getJSONObject("/people/person/gender")
					.getJSONArray("values").getJSONObject(0).getString("text");
			if (gender.compareTo("Maschio") == 0)
				return false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Any missing key along name.values[0].text leaves s null silently; callers read null as "no
	 * name known".
	 */
	private String createReturnData(JSONObject data) {
		String s = null;
		try { // name.values[0].text
			s = data.getJSONObject("/type/object/name").getJSONArray("values")
					.getJSONObject(0).getString("text");
		} catch (JSONException e) {
		}

		return s;
	}

}
