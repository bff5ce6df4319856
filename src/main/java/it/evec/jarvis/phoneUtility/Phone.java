package it.evec.jarvis.phoneUtility;

import android.provider.ContactsContract.CommonDataKinds;

/**
 * A phone number of a contact, with the Italian word for its kind ("casa", "cellulare", ...) that
 * the user says to pick it.
 */
public class Phone {
	private final String contactName;
	private final String number;
	private final int type;
	private final String label;

	public Phone(String contactName, String number) {
		this(contactName, number, 0, null);
	}

	/**
	 * type: a CommonDataKinds.Phone TYPE_ value (0 when unknown); label: the user's own label, used
	 * for TYPE_CUSTOM.
	 */
	public Phone(String contactName, String number, int type, String label) {
		this.contactName = contactName;
		this.number = number;
		this.type = type;
		this.label = label;
	}

	public String getContactName() {
		return contactName;
	}

	public String getNumber() {
		return number;
	}

	public String getLabel() {
		switch (type) {
		case CommonDataKinds.Phone.TYPE_CUSTOM:
			return label == null ? "altro" : label;
		case CommonDataKinds.Phone.TYPE_HOME:
			return "casa";
		case CommonDataKinds.Phone.TYPE_MOBILE:
			return "cellulare";
		case CommonDataKinds.Phone.TYPE_WORK:
			return "lavoro";
		case CommonDataKinds.Phone.TYPE_WORK_MOBILE:
			return "cellulare di lavoro";
		case CommonDataKinds.Phone.TYPE_FAX_HOME:
			return "fax di casa";
		case CommonDataKinds.Phone.TYPE_FAX_WORK:
			return "fax di lavoro";
		case CommonDataKinds.Phone.TYPE_MAIN:
			return "principale";
		default:
			return "altro";
		}
	}

	/**
	 * The number without spaces, dashes, dots or brackets; a leading "+" stays.
	 */
	public String getCleanNumber() {
		return number.replaceAll("[^+0-9]", "");
	}

	/**
	 * True for a number saved as mobile, or, whatever its kind, an Italian mobile number (3xx,
	 * with or without +39 / 0039).
	 */
	public boolean isCellPhoneNumber() {
		return type == CommonDataKinds.Phone.TYPE_MOBILE || type == CommonDataKinds.Phone.TYPE_WORK_MOBILE
				|| getCleanNumber().matches("(\\+39|0039)?3\\d{8,9}");
	}
}
