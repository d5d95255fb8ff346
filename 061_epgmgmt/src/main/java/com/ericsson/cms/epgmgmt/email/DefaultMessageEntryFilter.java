package com.ericsson.cms.epgmgmt.email;

import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Keeps the entries that reach the minimum level, match the code regex and match the component.
 * The defaults let everything through.
 */
public class DefaultMessageEntryFilter implements MessageEntryFilter {

    private static final String DEFAULT_CODE_PATTERN = ".*";

    private EmailAlertLevelEnum level = EmailAlertLevelEnum.ALL;
    private Pattern codePattern = Pattern.compile(DEFAULT_CODE_PATTERN);
    private String pluginLogComponent = "ALL";

    @Override
    public List<MessageEntry> filter(List<MessageEntry> messages) {
        if (messages == null || messages.isEmpty()) {
            // Returns the same null or empty list that was passed in, not a copy.
            return messages;
        }
        List<MessageEntry> list = new ArrayList<MessageEntry>(messages.size());
        for (MessageEntry me : messages) {
            if (isReachLevel(me) && isTargetedCode(me)
                    && isTargetedComponent(me)) {
                list.add(me);
            }
        }
        return list;
    }

    /**
     * Whether the plugin log component matches the specified pattern.
     * 
     * @param me
     *            message entry
     * @return true if the message entry matches the specified plugin log
     *         component pattern, false otherwise
     */
    private boolean isTargetedComponent(MessageEntry me) {
        // This checks whether the configured string contains the entry's component, not the
        // reverse, so a setting of "A,B" accepts both A and B. A null component on the entry is
        // rejected unless the setting is "ALL".
        return "ALL".equalsIgnoreCase(pluginLogComponent) 
                || StringUtils.contains(pluginLogComponent, me.getPluginLogComponent());
    }

    /**
     * Whether the message code matches the specified pattern.
     * 
     * @param me
     *            message entry
     * @return true if the message entry matches the specified target pattern,
     *         false otherwise
     */
    private boolean isTargetedCode(MessageEntry me) {
        // matches() must match the whole code, and a null code throws.
        return codePattern.matcher(me.getCode()).matches();
    }

    /**
     * Whether the message level is larger or equal the specified level.
     * 
     * @param me
     *            message entry
     * @return true if the message entry level is larger or equal the specified
     *         level, false otherwise
     */
    private boolean isReachLevel(MessageEntry me) {
        return me.getLevel().compareTo(level) >= 0;
    }

    /**
     * set level.
     * @param level level
     */
    public void setLevel(EmailAlertLevelEnum level) {
        this.level = level;
    }

    public EmailAlertLevelEnum getLevel() {
        return level;
    }

    /**
     * Set the target code pattern. This method should be called only once.
     * 
     * @param codePattern
     *            code regrex pattern
     */
    public void setCodePattern(String codePattern) {
        // A blank value keeps the previous pattern, which is ".*" unless it was set earlier. An
        // invalid regex throws PatternSyntaxException.
        if (StringUtils.isNotBlank(codePattern)) {
            this.codePattern = Pattern.compile(codePattern);
        }
    }

    /**
     * Set the target plugin log component. This method should be called only
     * once.
     * 
     * @param pluginLogComponent
     *            plugin log component
     */
    public void setPluginLogComponent(String pluginLogComponent) {
        this.pluginLogComponent = pluginLogComponent;
    }

    @Override
    public EmailAlertLevelEnum getTopLevel(List<MessageEntry> messages) {
        if (messages == null || messages.isEmpty()) {
            return EmailAlertLevelEnum.ALL;
        }
        // The result starts from the configured minimum, so it is never below that minimum even
        // when all entries are lower.
        EmailAlertLevelEnum topLevel = getLevel();
        for (MessageEntry me : messages) {
            if (me.getLevel().compareTo(topLevel) > 0) {
                topLevel = me.getLevel();
            }
        }
        return topLevel;
    }
}
