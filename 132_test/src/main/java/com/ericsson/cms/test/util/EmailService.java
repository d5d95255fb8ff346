package com.ericsson.cms.test.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class EmailService {
    /**
     * This is an eager singleton; init must be called before sending, and calling it again
     * replaces the settings for all callers.
     */
    private static EmailService instance = new EmailService();

    private Properties props;
    private InternetAddress emailFrom;
    private boolean initialized= false;

    private EmailService(){}
    public static EmailService getInstance(){
        return instance;
    }

    public void init(Properties props, String emailFrom) throws AddressException {
        this.props= props;
        this.emailFrom= new InternetAddress(emailFrom);
        this.initialized=true;

    }
    public void sendText(String emailsTo, String subject, String messageString) throws Exception {
        if(!this.initialized) throw new Exception("EmailService is not initialized.");

        // A null address list leads to null recipients, and an invalid token makes the send fail
        // with an exception, so a message never goes to fewer addresses than were given.
        InternetAddress[] addressTo = parseEmailAddress(emailsTo);

        // Create a new mail session.
        Session session = Session.getInstance(props, null);

        // A session is created for each message from the stored properties, so the properties map
        // must stay valid after init.
        Message message = new MimeMessage(session);
        message.setFrom(emailFrom);
        message.setRecipients(Message.RecipientType.TO, addressTo);
        message.setSubject(subject);
        message.setText(messageString);

        Transport.send(message);
    }
    public void sendHtml(String emailsTo, String subject, String htmlString) throws Exception {
        if(!this.initialized) throw new Exception("EmailService is not initialized.");

        InternetAddress[] addressTo = parseEmailAddress(emailsTo);


        // Create a new mail session.
        Session session = Session.getInstance(props, null);

        Message message = new MimeMessage(session);
        message.setFrom(emailFrom);
        message.setRecipients(Message.RecipientType.TO, addressTo);
        message.setSubject(subject);
        message.setContent(htmlString,"text/html");

        Transport.send(message);
    }

    private InternetAddress[] parseEmailAddress(String emails){
        if(emails==null) return null;

        // Both ';' and ',' are accepted as separators; an empty token, for example from a trailing
        // '; ', is skipped.
        String[] tokens= emails.split("[;,]");
        List<InternetAddress> list= new ArrayList<InternetAddress>();
        for(String tk: tokens){
            if(tk.trim().isEmpty()) continue;
            try{
                list.add(new InternetAddress(tk.trim()));
            }catch(Exception ex){throw new IllegalArgumentException("Invalid email address: " + tk, ex);}
        }
        return list.toArray(new InternetAddress[0]);
    }
}
