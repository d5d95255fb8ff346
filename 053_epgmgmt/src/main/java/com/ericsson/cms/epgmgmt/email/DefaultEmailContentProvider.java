/*
 * Builds alert email subjects and numbered message bodies by filling two named templates in a
 * StringLoader with placeholder values taken from message entries, partner, task and alert level.
 * The template texts arrive through the setters but are registered with the loader only in
 * afterPropertiesSet, which Spring calls after injecting properties. Both setters must therefore
 * run before that callback, and later setter calls do not change what the loader holds.
 */
package com.ericsson.cms.epgmgmt.email;

import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.util.MailUtil;
import com.ericsson.cms.epgmgmt.utility.misc.StringLoader;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.InitializingBean;

public class DefaultEmailContentProvider implements EmailContentProvider, InitializingBean {

    /**
     * Two platform line separators, so consecutive message entries are divided by one blank line.
     */
    private static final String SEPARATE_SYMBOL = System.getProperty("line.separator")+System.getProperty("line.separator");

    public static final String DEFAULT_SUBJECT = "found during processing ";
    public static final String ABORT_SUBJECT = "aborted";

    private static final String KEY_SUBJECT_TEMPLATE = "emailSubjectTemplate";
    private static final String KEY_MESSAGE_TEMPLATE = "emailMessageTemplate";

    private String emailSubjectTemplate;

    private String emailMessageTemplate;

    private StringLoader stringLoader = new StringLoader();

    @Override
    public String getEmailContent(List<MessageEntry> messages) {
        // Null or empty input yields an empty body rather than a list with no entries.
        if (messages == null || messages.isEmpty()) {
            return "";
        }
        String[] texts = new String[messages.size()];
        for (int i = 0; i < messages.size(); i++) {
            // Entries are numbered from 1 in list order; two messages give "1. <first body>", a
            // blank line, then "2. <second body>".
            texts[i] = i + 1 + ". " + buildEachMessageBody(messages.get(i));
        }
        return StringUtils.join(texts, SEPARATE_SYMBOL);
    }

    private String buildEachMessageBody(MessageEntry message) {
        Map<String, Object> replacements = new HashMap<String, Object>();

        // A new formatter is created per call because SimpleDateFormat is not safe to share
        // between threads; times carry millisecond precision.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        replacements.put("message_time", df.format(message.getDate()));
        replacements.put("message_level", message.getLevel());
        replacements.put("component_name", message.getPluginLogComponent());
        replacements.put("message_description", message.getMessage());

        // The template registered under the message key decides where each of the four
        // placeholders appears.
        return stringLoader.getString(KEY_MESSAGE_TEMPLATE, replacements);
    }

    @Override
    public String getEmailSubject(Partner partner, Task task, EmailAlertLevelEnum level) {
        Map<String, Object> replacements = new HashMap<String, Object>();
        replacements.put("capitalized_message_level", level.toString());
        replacements.put("message_level", level.camelCaseStyle());
        // The partner type placeholder comes from the runtime class name of the partner object,
        // not from a stored field.
        replacements.put("partner_type", MailUtil.extractPartnerClassName(partner.getClass().getName()));
        replacements.put("partner_name", partner.getName());
        replacements.put("task_name", task.getName());
        return stringLoader.getString(KEY_SUBJECT_TEMPLATE, replacements);
    }

    public String getEmailSubjectTemplate() {
        return emailSubjectTemplate;
    }

    public void setEmailSubjectTemplate(String emailSubjectTemplate) {
        this.emailSubjectTemplate = emailSubjectTemplate;
    }

    public String getEmailMessageTemplate() {
        return emailMessageTemplate;
    }

    public void setEmailMessageTemplate(String emailMessageTemplate) {
        this.emailMessageTemplate = emailMessageTemplate;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        stringLoader.addTemplate(KEY_SUBJECT_TEMPLATE, this.emailSubjectTemplate);
        stringLoader.addTemplate(KEY_MESSAGE_TEMPLATE, this.emailMessageTemplate);
    }
}
