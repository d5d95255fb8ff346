/*
 * Emails a partner about a finished job's messages. The partner is looked up by the job entity's
 * partner id. Mail is sent only when that partner exists and has alerts on, the job has messages,
 * and the filter keeps at least one of them. The subject is built from the partner and the top
 * alert level among the kept messages, and the body from those kept messages alone.
 */
package com.ericsson.cms.epgmgmt.job.handler;

import com.ericsson.cms.epgmgmt.email.EmailContentProvider;
import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.email.MessageEntryFilter;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.job.PostEventHandler;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.service.IMailService;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.util.MailUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Job email notifier.
 *
 */
public class JobEmailNotifier implements PostEventHandler {

    public static final String KEY_EMAIL_MESSAGE_LIST = "email.message.list";

    private IMailService mailService;

    private IPartnerManager partnerManager;

    private EmailContentProvider emailContentProvider;

    private MessageEntryFilter messageEntryFilter;

    /**
     * Send an alert email with the job's filtered messages to the partner after a job is done.
     */
    @Override
    public void afterJobDone(IJob job) {
        Partner partner = getPartner(job);
        if (partner != null && partner.isAlert()) {
            // The cast needs the incoming IJob to be a Job, or a ClassCastException is thrown
            // before any mail work.
            List<MessageEntry> messages = ((Job) job).getMessages();
            if (messages != null && !messages.isEmpty()) {
                List<MessageEntry> targetMessage = messageEntryFilter.filter(messages);
                // Filtering can drop every message, and in that case no email is sent at all.
                if (targetMessage.isEmpty()) {
                    return;
                }

                // The level is worked out from the filtered messages only, not from the full list.
                EmailAlertLevelEnum emailLevel = messageEntryFilter.getTopLevel(targetMessage);

                // The recipient addresses are taken from the partner's email field through
                // MailUtil.extractEmailAddress.
                mailService.sendEmail(MailUtil.extractEmailAddress(partner.getEmail()),
                        emailContentProvider.getEmailSubject(partner, emailLevel),
                        emailContentProvider.getEmailContent(targetMessage));
            }
        }
    }

    /**
     * Whatever the partner manager returns for the id is passed on, and a null result means no
     * email.
     */
    private Partner getPartner(IJob job) {
        return partnerManager.getPartner(job.getJobEntity().getPartnerId());
    }

    @Autowired
    public void setMailService(IMailService mailService) {
        this.mailService = mailService;
    }

    @Autowired
    public void setEmailContentProvider(EmailContentProvider emailContentProvider) {
        this.emailContentProvider = emailContentProvider;
    }

    @Autowired
    public void setPartnerManager(IPartnerManager partnerManager) {
        this.partnerManager = partnerManager;
    }

    /**
     * @param messageEntryFilter the messageEntryFilter to set
     */
    @Autowired
    public void setMessageEntryFilter(MessageEntryFilter messageEntryFilter) {
        this.messageEntryFilter = messageEntryFilter;
    }
}
