/*
 * Camel processor that emails a partner the messages collected on an exchange. It reads the list
 * from the exchange property, filters it, and then finds the partner from the PARTNER_ID header.
 * It sends one mail whose subject uses the top level among the kept messages and whose body comes
 * from the content provider. It returns without sending when the list is empty, nothing passes the
 * filter, no partner is found, or the partner has alerting off.
 */
package com.ericsson.cms.epgmgmt.email;

import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.service.IMailService;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.util.MailUtil;

import java.util.List;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.springframework.beans.factory.annotation.Autowired;

public class EmailProcessor implements Processor {

    public static final String KEY_EMAIL_MESSAGE_LIST = "email.message.list";

    private IMailService mailService;

    private IPartnerManager partnerManager;

    /**
     * Object for formatting the email content.
     */
    private EmailContentProvider emailContentProvider;

    /**
     * Object for filtering email message.
     */
    private MessageEntryFilter messageEntryFilter;

    @SuppressWarnings("unchecked")
    public void process(Exchange exchange) throws Exception {
    
        // Unchecked cast; whatever sets this property must store a List of MessageEntry.
        List<MessageEntry> messages = (List<MessageEntry>) exchange.getProperty(KEY_EMAIL_MESSAGE_LIST);
        if (messages == null || messages.isEmpty()) {
                return;
        }
        List<MessageEntry> targetMessage = messageEntryFilter.filter(messages);
        if (targetMessage.isEmpty()) {
            return;
        }

        // The partner is looked up only after filtering, so no lookup is made when no message
        // passes.
        Partner partner = getPartner(exchange);
        if (partner == null || !partner.isAlert()) {
                return;
        }
        // Computed over the filtered list only. With DefaultMessageEntryFilter the search starts
        // from its configured level, so the subject level is never below that threshold.
        EmailAlertLevelEnum emailLevel = messageEntryFilter.getTopLevel(targetMessage);
        // The recipient is derived from the partner's email field through MailUtil before sending.
        mailService.sendEmail(
                        MailUtil.extractEmailAddress(partner.getEmail()), 
                        emailContentProvider.getEmailSubject(partner, emailLevel),
                        emailContentProvider.getEmailContent(targetMessage));
    
    }

    private Partner getPartner(Exchange exchange) {
        // A missing header falls back to -1, which yields no partner and so no mail; a present
        // header must hold a Long for the cast to succeed.
        long partnerId = (Long) exchange.getIn().getHeader("PARTNER_ID", Long.valueOf(-1L));
        if (partnerId != -1) {
            // The manager's result is returned as is; a null partner is handled by the caller.
            return partnerManager.getPartner(partnerId);
        }
        return null;
    }

    @Autowired
    public void setMailService(IMailService mailService) {
        this.mailService = mailService;
    }

    /**
     * @param emailContentProvider the email content provider.
     */
    @Autowired
    public void setEmailContentProvider(EmailContentProvider emailContentProvider) {
        this.emailContentProvider = emailContentProvider;
    }

    /**
     * @param messageEntryFilter messageEntryFilter
     */
    @Autowired
    public void setMessageEntryFilter(MessageEntryFilter messageEntryFilter) {
        this.messageEntryFilter = messageEntryFilter;
    }

    @Autowired
    public void setPartnerManager(IPartnerManager partnerManager) {
        this.partnerManager = partnerManager;
    }


}
