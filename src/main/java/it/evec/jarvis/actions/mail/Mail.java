package it.evec.jarvis.actions.mail;

/**
 * A received mail as it is read out: body, subject and sender.
 */
public class Mail {
	private final String text;
	private final String subject;
	private final String from;

	public Mail(String text, String subject, String from) {
		this.text = text;
		this.subject = subject;
		this.from = from;
	}

	public String getText() {
		return text;
	}

	public String getSubject() {
		return subject;
	}

	public String getFrom() {
		return from;
	}
}
