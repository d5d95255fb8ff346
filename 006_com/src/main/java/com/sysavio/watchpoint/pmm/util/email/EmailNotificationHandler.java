package com.sysavio.watchpoint.pmm.util.email;

import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Mails a partner's contact about a title ingest through the server's mail session (java:/Mail):
 * the validation errors when there are some, else that the title was ingested. The sender is the
 * setting cms.mail.from.
 */
public class EmailNotificationHandler {

    static final String MAIL_SESSION = "java:/Mail";

    public void sendNotificationEmail(List<String> recipients, Title title, String errors)
            throws NamingException, MessagingException {
        Session session = (Session) new InitialContext().lookup(MAIL_SESSION);
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(System.getProperty("cms.mail.from", "cms@localhost")));
        for (String to : recipients) {
            message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
        }
        if (errors == null) {
            message.setSubject("Title " + title.getId() + " ingested");
            message.setText("Title " + title.getId() + " was ingested.");
        } else {
            message.setSubject("Title " + title.getId() + " failed validation");
            message.setText("Title " + title.getId() + " failed validation:\n" + errors);
        }
        Transport.send(message);
    }
}
