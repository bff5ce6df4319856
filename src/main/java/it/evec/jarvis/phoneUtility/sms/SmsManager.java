package it.evec.jarvis.phoneUtility.sms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import it.evec.jarvis.phoneUtility.Phone;
import it.evec.jarvis.phoneUtility.contacts.ContactsManager;

import java.util.ArrayList;

/**
 * Reads the SMS inbox of the device (content://sms/inbox) and marks messages as read. Not to be
 * confused with android.telephony.SmsManager, which sends.
 */
public class SmsManager {

	private static final Uri INBOX = Uri.parse("content://sms/inbox");
	private static final String[] PROJECTION = { "address", "body", "date" };

	private final Context context;

	public SmsManager(Context context) {
		this.context = context;
	}

	/**
	 * The unread messages, newest first.
	 */
	public ArrayList<Sms> getLastUnreadSms() {
		ArrayList<Sms> ret = new ArrayList<Sms>();
		Cursor c = context.getContentResolver().query(INBOX, PROJECTION, "read = ?", new String[] { "0" }, "date DESC");
		if (c == null)
			return ret;
		try {
			while (c.moveToNext())
				ret.add(toSms(c));
		} finally {
			c.close();
		}
		return ret;
	}

	/**
	 * The messages received from any of the phones' numbers (compared as phone numbers, so "+39"
	 * and spacing do not matter), newest first.
	 */
	public ArrayList<Sms> getSms(ArrayList<Phone> phones) {
		ArrayList<Sms> ret = new ArrayList<Sms>();
		Cursor c = context.getContentResolver().query(INBOX, PROJECTION, null, null, "date DESC");
		if (c == null)
			return ret;
		try {
			while (c.moveToNext()) {
				String address = c.getString(0);
				for (Phone p : phones) {
					if (address != null && PhoneNumberUtils.compare(address, p.getNumber())) {
						ret.add(toSms(c));
						break;
					}
				}
			}
		} finally {
			c.close();
		}
		return ret;
	}

	/**
	 * Marks as read every unread message from that number, as given by Sms.getNumber.
	 */
	public void markAsRead(String number) {
		ContentValues values = new ContentValues();
		values.put("read", 1);
		context.getContentResolver().update(INBOX, values, "address = ? AND read = ?", new String[] { number, "0" });
	}

	private Sms toSms(Cursor c) {
		String address = c.getString(0);
		String name = ContactsManager.getContactName(context, address);
		return new Sms(name == null ? address : name, address, c.getString(1), c.getLong(2));
	}
}
