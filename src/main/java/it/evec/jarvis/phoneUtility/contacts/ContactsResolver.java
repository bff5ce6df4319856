package it.evec.jarvis.phoneUtility.contacts;

import android.content.Context;
import android.telephony.PhoneNumberUtils;

import it.evec.jarvis.phoneUtility.Phone;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Finds the contacts (with a phone number) that a spoken name or number means.
 */
public class ContactsResolver {

	private static ContactsResolver instance;

	private final Context context;

	private ContactsResolver(Context context) {
		this.context = context;
	}

	/**
	 * One resolver per application.
	 */
	public static synchronized ContactsResolver getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app)
			instance = new ContactsResolver(app);
		return instance;
	}

	/**
	 * A spoken name resolves to the one contact named exactly so (ignoring case and extra spaces).
	 * Failing that, every word said must be within tolerance edits of a word of the contact's name,
	 * in any order: "mario" finds "Mario Rossi", and with tolerance 1 also "Maria". A name made of
	 * digits is looked up as a phone number. Returns null when no contact matches, the contact when
	 * one does, and the candidates (not distinct) when several do.
	 */
	public ResolvedContact resolveContact(String spoken, int tolerance) {
		String said = spoken.trim().toLowerCase(Locale.ITALIAN).replaceAll("\\s+", " ");
		boolean isNumber = said.replace(" ", "").matches("\\+?\\d+");
		ArrayList<ResolvedContact> exact = new ArrayList<ResolvedContact>();
		ArrayList<ResolvedContact> near = new ArrayList<ResolvedContact>();
		for (ArrayList<Phone> phones : ContactsManager.getAllPhones(context).values()) {
			String name = phones.get(0).getContactName();
			String lower = name.trim().toLowerCase(Locale.ITALIAN).replaceAll("\\s+", " ");
			ResolvedContact contact = new ResolvedContact(name, phones);
			if (isNumber) {
				for (Phone p : phones)
					if (PhoneNumberUtils.compare(p.getNumber(), said.replace(" ", ""))) {
						exact.add(contact);
						break;
					}
			} else if (lower.equals(said)) {
				exact.add(contact);
			} else if (wordsMatch(said.split(" "), lower.split(" "), tolerance)) {
				near.add(contact);
			}
		}
		ArrayList<ResolvedContact> found = exact.isEmpty() ? near : exact;
		if (found.isEmpty())
			return null;
		if (found.size() == 1)
			return found.get(0);
		return new ResolvedContact(found.toArray(new ResolvedContact[found.size()]));
	}

	private static boolean wordsMatch(String[] said, String[] name, int tolerance) {
		for (String w : said) {
			boolean ok = false;
			for (String n : name) {
				if (distance(w, n) <= tolerance) {
					ok = true;
					break;
				}
			}
			if (!ok)
				return false;
		}
		return true;
	}

	/**
	 * Levenshtein distance: the fewest letters to insert, delete or change to turn a into b.
	 */
	static int distance(String a, String b) {
		int[] prev = new int[b.length() + 1];
		int[] cur = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++)
			prev[j] = j;
		for (int i = 1; i <= a.length(); i++) {
			cur[0] = i;
			for (int j = 1; j <= b.length(); j++) {
				int change = prev[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1);
				cur[j] = Math.min(change, Math.min(prev[j], cur[j - 1]) + 1);
			}
			int[] t = prev;
			prev = cur;
			cur = t;
		}
		return prev[b.length()];
	}
}
