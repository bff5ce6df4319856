package it.evec.jarvis.phoneUtility.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.PhoneLookup;

import it.evec.jarvis.phoneUtility.Phone;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Look-ups in the device's contacts (ContactsContract). Names are compared ignoring case.
 */
public class ContactsManager {

	/**
	 * The phones of the contacts whose name is exactly the given one, ignoring case; a number saved
	 * twice is listed once.
	 */
	public static ArrayList<Phone> getPhonesExactly(Context context, String name) {
		ArrayList<Phone> ret = new ArrayList<Phone>();
		ArrayList<String> seen = new ArrayList<String>();
		for (ArrayList<Phone> phones : getAllPhones(context).values()) {
			for (Phone p : phones) {
				if (p.getContactName().equalsIgnoreCase(name) && !seen.contains(p.getCleanNumber())) {
					seen.add(p.getCleanNumber());
					ret.add(p);
				}
			}
		}
		return ret;
	}

	/**
	 * The display name of the contact with that number, or null when there is none.
	 */
	public static String getContactName(Context context, String number) {
		if (number == null || number.isEmpty())
			return null;
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor c = context.getContentResolver().query(uri, new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (c == null)
			return null;
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * The contacts whose name contains the given one (ignoring case and spaces), one entry per
	 * name, in name order; contacts that share a name are merged into one entry with all their ids.
	 */
	public static ArrayList<Contact> getMatchingContacts(Context context, String name) {
		LinkedHashMap<String, Contact> found = new LinkedHashMap<String, Contact>();
		String wanted = squeeze(name);
		Cursor c = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts.NAME_RAW_CONTACT_ID },
				null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
		if (c != null) {
			try {
				while (c.moveToNext()) {
					String display = c.getString(1);
					if (display == null || !squeeze(display).contains(wanted))
						continue;
					Contact contact = found.get(squeeze(display));
					if (contact == null) {
						contact = new Contact();
						contact.name = display;
						found.put(squeeze(display), contact);
					}
					contact.ids.add(c.getLong(0));
					if (!c.isNull(2))
						contact.rawIds.add(c.getLong(2));
				}
			} finally {
				c.close();
			}
		}
		return new ArrayList<Contact>(found.values());
	}

	/**
	 * Every phone number on the device, grouped by contact id, each Phone carrying its contact's
	 * display name.
	 */
	static LinkedHashMap<Long, ArrayList<Phone>> getAllPhones(Context context) {
		LinkedHashMap<Long, ArrayList<Phone>> ret = new LinkedHashMap<Long, ArrayList<Phone>>();
		Cursor c = context.getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI,
				new String[] { CommonDataKinds.Phone.CONTACT_ID, CommonDataKinds.Phone.DISPLAY_NAME,
						CommonDataKinds.Phone.NUMBER, CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.LABEL },
				null, null, null);
		if (c == null)
			return ret;
		try {
			while (c.moveToNext()) {
				if (c.getString(1) == null || c.getString(2) == null)
					continue;
				ArrayList<Phone> phones = ret.get(c.getLong(0));
				if (phones == null) {
					phones = new ArrayList<Phone>();
					ret.put(c.getLong(0), phones);
				}
				phones.add(new Phone(c.getString(1), c.getString(2), c.getInt(3), c.getString(4)));
			}
		} finally {
			c.close();
		}
		return ret;
	}

	private static String squeeze(String s) {
		return s.toLowerCase(Locale.ITALIAN).replaceAll("\\s+", "");
	}
}
