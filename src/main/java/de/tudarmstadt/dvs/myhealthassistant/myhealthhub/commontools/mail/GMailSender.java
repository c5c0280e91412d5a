/*
 * Sends plain-text mail over an authenticated SMTP session that is set up once in the constructor
 * and reused by every sendMail call. The host and port come from system properties with defaults,
 * which lets tests send to a local mail server.
 */
package de.tudarmstadt.dvs.myhealthassistant.myhealthhub.commontools.mail;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends mail over SMTP with STARTTLS where the server offers it, to Gmail's server unless the
 * system properties mail.smtp.host and mail.smtp.port name another.
 */
public class GMailSender {
	private Session session;

	public GMailSender(final String user, final String password) {
		Properties props = new Properties();
		// The properties are read only here, so a sender built before a test sets them keeps the
		// default host and port.
		props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "smtp.gmail.com"));
		props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "587"));
		// Because authentication is on, the session asks the Authenticator below for the user and
		// password given to the constructor.
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.starttls.enable", "true");
		session = Session.getInstance(props, new javax.mail.Authenticator() {
			protected PasswordAuthentication getPasswordAuthentication() {
				return new PasswordAuthentication(user, password);
			}
		});
	}

	/** recipients: one address or several, separated by commas. */
	public void sendMail(String subject, String body, String sender, String recipients) throws Exception {
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(sender));
		// parse splits on commas, so "a,b" gives two TO recipients, and a malformed address throws
		// before anything is sent.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
		message.setSubject(subject);
		message.setText(body);
		// Connects, authenticates and sends on the calling thread; any failure reaches the caller
		// through the declared Exception.
		Transport.send(message);
	}
}
