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

public class MailUtil
{
    private static final Log log = LogFactory.getLog(MailUtil.class);

    /**
     * JNDI name of the container-managed mail session; a new InitialContext is created for each
     * send.
     */
    private static String MAIL_SERVICE="java:/Mail";

    /**
     * Sends nothing when the recipient set is null or empty, or when the subject or body is null;
     * an empty string still sends.
     */
    public static void sendMail(String subject, String body, Set<String> to) {
        // Check if to is null, and subject and body present
        if(to != null && to.size() >0
                && subject != null && body != null) {
            // All failures, including bad addresses and lookup or transport errors, are logged and
            // swallowed, so the caller cannot tell that sending failed.
            try {
                InitialContext context = new InitialContext();
                // Get a mail session
                Session session = getMailSession(context);

                // Create a new empty MIME message
                Message message = new MimeMessage(session);

                // Set the from address; use the session's default
                message.setFrom();

                // Set recipients as TO.
                InternetAddress[] sendto = new InternetAddress[to.size()];
                int ctr = 0;
                for(String email : to) {
                    // One address that cannot be parsed aborts the whole message, not just that
                    // recipient.
                    sendto[ctr++] = new InternetAddress(email);
                }
                message.setRecipients(Message.RecipientType.TO, sendto);

                // Add a subject to the message
                message.setSubject(subject);

                // Add content to the message
                message.setContent(body, "text/plain");

                Transport.send(message);

                log.debug("Your message to "+to+" was successfully sent.");
            } catch(Throwable e) {
                log.error("Unable to send message: ",e);
            }
        } else {
            log.warn("No email to send. Recipients/Subject/Body missing...");
        }
    }

    private static Session getMailSession(InitialContext jndiContext) throws NamingException {
        // Look up the mail session via JNDI.
        return (Session) jndiContext.lookup(MAIL_SERVICE);
    }
}
