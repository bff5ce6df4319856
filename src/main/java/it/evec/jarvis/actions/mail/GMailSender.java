package it.evec.jarvis.actions.mail;

import it.evec.jarvis.mail.MailConfig;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain-text mail over SMTP from a configured box: its out server and port, its address
 * as user and sender, and its password. Port 465 is SSL from the start; any other port upgrades
 * with STARTTLS when the server offers it.
 */
public class GMailSender {

	private final MailConfig account;

	public GMailSender(MailConfig account) {
		this.account = account;
	}

	/**
	 * recipients: one address or several separated by commas. Returns false when the mail could
	 * not be sent.
	 */
	public boolean sendMail(String subject, String body, String recipients) {
		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		props.setProperty("mail.smtp.host", account.getOutServer());
		props.setProperty("mail.smtp.port", String.valueOf(account.getOutPort()));
		props.setProperty("mail.smtp.auth", "true");
		if (account.getOutPort() == 465)
			props.setProperty("mail.smtp.ssl.enable", "true");
		else
			props.setProperty("mail.smtp.starttls.enable", "true");
		try {
			Session session = Session.getInstance(props);
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(account.getAddress()));
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
			message.setSubject(subject, "UTF-8");
			message.setText(body, "UTF-8");
			message.setSentDate(new Date());
			Transport.send(message, account.getAddress(), account.getPassword());
			return true;
		} catch (MessagingException e) {
			e.printStackTrace();
			return false;
		}
	}
}
