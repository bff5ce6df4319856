package it.evec.jarvis.phoneUtility.contacts;

import it.evec.jarvis.phoneUtility.Phone;

import java.util.ArrayList;

/**
 * What a spoken name resolved to: one contact (distinct: its name and numbers), or several
 * candidates to choose from.
 */
public class ResolvedContact {
	private final String name;
	private final ArrayList<Phone> phones;
	private final ResolvedContact[] candidates;

	ResolvedContact(String name, ArrayList<Phone> phones) {
		this.name = name;
		this.phones = phones;
		this.candidates = null;
	}

	ResolvedContact(ResolvedContact[] candidates) {
		this.name = null;
		this.phones = null;
		this.candidates = candidates;
	}

	public boolean isDistinct() {
		return candidates == null;
	}

	/**
	 * The contact's name; null when not distinct.
	 */
	public String getName() {
		return name;
	}

	public ResolvedContact[] getCandidates() {
		return candidates;
	}

	/**
	 * The number to call: the first mobile one, else the first one; null when not distinct.
	 */
	public String getNumber() {
		if (phones == null || phones.isEmpty())
			return null;
		for (Phone p : phones)
			if (p.isCellPhoneNumber())
				return p.getNumber();
		return phones.get(0).getNumber();
	}

	/**
	 * The number of the one contact (this, or one of the candidates) named exactly so, ignoring
	 * case; null when none or more than one is.
	 */
	public String getNumber(String name) {
		if (isDistinct())
			return this.name.equalsIgnoreCase(name) ? getNumber() : null;
		ResolvedContact found = null;
		for (ResolvedContact c : candidates) {
			if (c.getName().equalsIgnoreCase(name)) {
				if (found != null)
					return null;
				found = c;
			}
		}
		return found == null ? null : found.getNumber();
	}
}
