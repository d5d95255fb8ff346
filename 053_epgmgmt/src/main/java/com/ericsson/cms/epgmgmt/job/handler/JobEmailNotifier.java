/*
 * After a job finishes, emails the job's partner about collected message entries when that partner
 * has alerts enabled. Messages come from MessageEntryUtil and pass through the MessageEntryFilter.
 * The subject reflects the highest alert level among the filtered entries, and the body is built
 * from those entries. The handler sends nothing if no partner is found, alerts are off, there are
 * no messages, or none survive the filter.
 */
package com.ericsson.cms.epgmgmt.job.handler;

import com.ericsson.cms.epgmgmt.email.EmailContentProvider;
import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.email.MessageEntryFilter;
import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.job.PostEventHandler;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.service.IMailService;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.util.MailUtil;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class JobEmailNotifier implements PostEventHandler {

    /**
     * Public key constant; this class does not read it.
     */
    public static final String KEY_EMAIL_MESSAGE_LIST = "email.message.list";

    private IMailService mailService;

    private IPartnerManager partnerManager;

    private EmailContentProvider emailContentProvider;

    private MessageEntryFilter messageEntryFilter;

    public void afterJobDone(IJob job) {
        Partner partner = getPartner(job);
        if (partner == null || !partner.isAlert()) {
            return;
        }

        // Messages come from the shared utility rather than the job. Entries that other handlers
        // add there, such as JobRunOutOfRetryHandler's warning, are included only if those
        // handlers run before this one.
        List<MessageEntry> messages = MessageEntryUtil.getMessages();
        if (messages == null || messages.isEmpty()) {
            return;
        }

        // The filtered list is used directly with isEmpty, so the filter must not return null.
        List<MessageEntry> targetMessage = messageEntryFilter.filter(messages);

        if (targetMessage.isEmpty()) {
            return;
        }

        Task task = job.getTask();
        // The level is taken from the filtered entries, so messages the filter dropped cannot
        // raise the subject's severity.
        EmailAlertLevelEnum emailLevel = messageEntryFilter.getTopLevel(targetMessage);

        // The partner's email field goes through extractEmailAddress to obtain the recipient
        // addresses passed to the mail service.
        mailService.sendEmail(MailUtil.extractEmailAddress(partner.getEmail()),
                emailContentProvider.getEmailSubject(partner, task, emailLevel),
                emailContentProvider.getEmailContent(targetMessage));

    }

    private Partner getPartner(IJob job) {
        // Looks the partner up by the partner id on the job entity; a null result makes
        // afterJobDone return early.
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

    @Autowired
    public void setMessageEntryFilter(MessageEntryFilter messageEntryFilter) {
        this.messageEntryFilter = messageEntryFilter;
    }
}
