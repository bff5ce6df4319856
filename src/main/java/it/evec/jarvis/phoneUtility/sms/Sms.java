package it.evec.jarvis.phoneUtility.sms;

import java.util.Comparator;

/**
 * A received SMS: the sender's contact name (the number when it is not a contact), the number it
 * came from, the text and the time it was received.
 */
public class Sms {
	private final String sender;
	private final String number;
	private final String message;
	private final long date;

	public Sms(String sender, String number, String message, long date) {
		this.sender = sender;
		this.number = number;
		this.message = message;
		this.date = date;
	}

	public String getSender() {
		return sender;
	}

	public String getNumber() {
		return number;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Oldest first, the order in which a conversation is read out.
	 */
	public static class SComparator implements Comparator<Sms> {
		@Override
		public int compare(Sms a, Sms b) {
			return Long.compare(a.date, b.date);
		}
	}
}
