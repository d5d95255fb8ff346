package com.ericsson.cms.epgmgmt.email;

import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;

import java.util.List;

/**
 * Turns collected message entries and task context into the text of an alert email. Bodies are
 * built from entries, subjects from partner, task and level.
 */
public interface EmailContentProvider {

    /**
     * Get the whole body of email according to the given {@link MessageEntry} list.
     * 
     * @param messages the message list
     * @return the whole body of email.
     */
    String getEmailContent(List<MessageEntry> messages);

    /**
     * Get the email subject according to the given Partner, Task and level.
     * 
     * @param partner the partner entity
     * @param task the task entity
     * @param level the alert level
     * @return the email subject
     */
    String getEmailSubject(Partner partner, Task task, EmailAlertLevelEnum level);
}
