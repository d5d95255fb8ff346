/*
 * Turns message entries into a plain-text email body and builds a subject from the alert level and
 * the partner. Each entry becomes a numbered block giving time, level and component on one line
 * and the description on the next. Blocks are joined with SEPARATE_SYMBOL. The subject wording
 * differs for levels ordered below ABORT and for ABORT or above.
 */
package com.ericsson.cms.epgmgmt.email;

import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.util.MailUtil;

import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DefaultEmailContentProvider implements EmailContentProvider {

    /**
     * Separate symbol in email body.
     */
    private static final String SEPARATE_SYMBOL = "\n\r";

    /**
     * Separate symbol in every message.
     */
    private static final String SEPARATE = "  ";
    
    public static final String DEFAULT_SUBJECT = "found during processing ";
    
    public static final String ABORT_SUBJECT = "aborted";

    @Override
    public String getEmailContent(List<MessageEntry> messages) {
        // Null or empty input gives an empty body, never null.
        if (messages == null || messages.isEmpty()) {
            return "";
        }
        String[] texts = new String[messages.size()];
        for (int i = 0; i < messages.size(); i++) {
            // Numbering starts at 1, so the second entry is prefixed "2. ".
            texts[i] = (i + 1 + ". ") + buildEachMessageBody(messages.get(i));
        }
        return StringUtils.join(texts, SEPARATE_SYMBOL);
    }

    /**
     * Build the body for every message.
     * @param message message entry
     * @return formatted body
     */
    private String buildEachMessageBody(MessageEntry message) {
        StringBuilder content = new StringBuilder();
        // A new formatter per call means no SimpleDateFormat instance, which is not thread-safe,
        // is shared between calls.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        content.append("Time: " + df.format(message.getDate()) + SEPARATE);
        content.append("Serverity: " + message.getLevel() + SEPARATE);
        // Ending with SEPARATE_SYMBOL puts the description on its own line, while time, level and
        // component share the first line split by two spaces.
        content.append("Component: " + message.getPluginLogComponent() + SEPARATE_SYMBOL);
        content.append("Description: " + message.getMessage());
        return content.toString();
    }

    /**
     * make subject.
     * @param partner partner
     * @param level alert level
     * @return subject 
     */
    @Override
    public String getEmailSubject(Partner partner, EmailAlertLevelEnum level) {
        // compareTo follows the enum's declaration order, so any constant declared before ABORT
        // counts as below it.
        boolean belowAbort = level.compareTo(EmailAlertLevelEnum.ABORT) < 0;
        String currentLevel = level.toString();
        StringBuilder subject = new StringBuilder();
        subject.append("[" + currentLevel + "] ");
        if (belowAbort) {
            // With level text "XYZ" this appends "Xyz found during processing ". The full subject
            // is "[XYZ] Xyz found during processing " followed by the class part, " : " and the
            // partner name.
            subject.append(currentLevel.substring(0, 1).toUpperCase()
                    + currentLevel.substring(1).toLowerCase() + " " + DEFAULT_SUBJECT);
        }
        // The partner's runtime class name goes through MailUtil, so different partner subclasses
        // give different subject text.
        subject.append(MailUtil.extractPartnerClassName(partner.getClass().getName()));
        subject.append(" : " + partner.getName());
        if (!belowAbort) {
            // For ABORT and above there is no level phrase, only " aborted" at the end.
            subject.append(" " + ABORT_SUBJECT);
        }
        return subject.toString();
    }

}
