package com.ericsson.cms.epgmgmt.email;

import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;

import java.util.List;

/**
 * Builds the subject and body of alert emails from message entries.
 */
public interface EmailContentProvider {

    /**
     * generate email content.
     * @param messages email content
     * @return email body
     */
    String getEmailContent(List<MessageEntry> messages);

    /**
     * generate subject.
     * @param partner content provider
     * @param level alert level
     * @return subject
     */
    String getEmailSubject(Partner partner, EmailAlertLevelEnum level);
}
