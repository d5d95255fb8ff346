package com.ericsson.mail;

import java.util.Set;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MailUtil {

	private static final Log log = LogFactory.getLog(MailUtil.class);
	private static String MAIL_SERVICE = "java:/Mail";

	/**
	 * This method accepts a set of recipients to send an email message to. The
	 * default sender, as defined in the server config, is used.
	 * @param subject
	 * @param body
	 * @param to
	 */
	public static void sendMail(final String subject, final String body,
			final Set<String> to) {

		/*
		 * Validate that there's an email to be sent, i.e. there's at least one
		 * recipient, a valid subject and a body
		 */
		boolean haveMailToDeliver = (to != null && to.size() > 0
				&& subject != null && body != null);
		if (!haveMailToDeliver) {
			log.warn("No email to send. Recipients/Subject/Body missing...");
			return;
		}

		// Send e-mail
		try {
			Session session = getMailSession(new InitialContext());
			Message message = new MimeMessage(session);
			// With no argument the sender comes from the mail session's configured default
			// address.
			message.setFrom();

			/*
			 * Transpose the Set of recipients into an array of
			 * InternetAddresses as required by the JavaMail API
			 */
			InternetAddress[] sendTo = new InternetAddress[to.size()];
			// Fills the array in the set's iteration order; ctr never exceeds to.size() since the
			// array was sized from it.
			int ctr = 0;
			for (String recipient : to) {
				sendTo[ctr++] = new InternetAddress(recipient);
			}
			message.setRecipients(Message.RecipientType.TO, sendTo);

			message.setSubject(subject);
			message.setContent(body, "text/plain");
			Transport.send(message);
			log.debug("Your message to " + to + " was successfully sent.");
		} catch (Exception e) {
			log.error("Unable to send message: ", e);
		}

	}

	/**
	 * Looks up the container-configured session bound at MAIL_SERVICE on each send.
	 */
	private static Session getMailSession(InitialContext context)
			throws NamingException {
		return ((Session) context.lookup(MAIL_SERVICE));
	}
}
