package com.ericsson.cms.epgmgmt.email;

import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;

import java.util.List;

/**
 * Chooses which entries get emailed, and the level used in the subject.
 */
public interface MessageEntryFilter {

    /**
     * filter the message list.
     * @param messages message list
     * @return message list
     */
    List<MessageEntry> filter(List<MessageEntry> messages);

    /**
     * get top level of the list.
     * @param messages message list
     * @return top level
     */
    EmailAlertLevelEnum getTopLevel(List<MessageEntry> messages);

}
