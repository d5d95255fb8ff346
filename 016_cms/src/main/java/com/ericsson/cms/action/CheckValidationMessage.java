/*
 * Decides whether a validation step produced new warnings or errors by comparing two process
 * variables that hold message text, and stores the answer as the string "true" or "false" in
 * validationMessageUpdated. Both texts are split into messages on the platform line separator.
 * Text that contains no separator is first broken up before each Info:, Warning: and Error:
 * prefix. A new message counts only when it is not in the old set and does not start with Info:.
 */
package com.ericsson.cms.action;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class CheckValidationMessage implements ActionHandler {
    private static final long serialVersionUID = 6395075781226914011L;
    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(CheckValidationMessage.class));

    public static final String INFO_MESSAGE_PREFIX = "Info:";
    public static final String WARNING_MESSAGE_PREFIX = "Warning:";
    public static final String ERROR_MESSAGE_PREFIX = "Error:";

    /**
     * These hold the names of the context variables to read, not the messages themselves; the
     * values must be Strings or the casts in execute fail.
     */
    private String oldValidationMessageVariableName;
    private String newValidationMessageVariableName;

    @Override
    public void execute(ExecutionContext context) throws Exception {
        String oldMsgs = (String) context.getVariable(oldValidationMessageVariableName);
        String newMsgs = (String) context.getVariable(newValidationMessageVariableName);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Validation Messages:  ");
            LOGGER.debug(oldMsgs);
            LOGGER.debug(newMsgs);
        }

        // With no new messages nothing can have changed, so the old value is not read; otherwise
        // a missing old value is treated as empty.
        if ((null == newMsgs) || newMsgs.isEmpty()) {
            context.setVariable("validationMessageUpdated", "false");
            return;
        }

        if (null == oldMsgs) {
            oldMsgs = "";
        }

        String separator = System.getProperty("line.separator");

        // if old message doesn't include separator, insert separator before each message prefix
        if (!oldMsgs.contains(separator)) {
            oldMsgs = insertLineSeparator(oldMsgs, INFO_MESSAGE_PREFIX);
            oldMsgs = insertLineSeparator(oldMsgs, WARNING_MESSAGE_PREFIX);
            oldMsgs = insertLineSeparator(oldMsgs, ERROR_MESSAGE_PREFIX);
        }

        // split treats the separator as a regular expression, which matches both \n and \r\n
        // literally; trailing empty pieces are dropped.
        String[] oldMsgArray = oldMsgs.split(separator);

        // if new message doesn't include separator, insert separator before each message prefix
        if (!newMsgs.contains(separator)) {
            newMsgs = insertLineSeparator(newMsgs, INFO_MESSAGE_PREFIX);
            newMsgs = insertLineSeparator(newMsgs, WARNING_MESSAGE_PREFIX);
            newMsgs = insertLineSeparator(newMsgs, ERROR_MESSAGE_PREFIX);

        }

        String[] newMsgArray = newMsgs.split(separator);

        Set<String> oldMsgSet = new HashSet<String>(Arrays.asList(oldMsgArray));

        // Matching is exact, spaces included. Example: old "Error: x" and new "Error: xWarning: y"
        // gives ["Error: x", "Warning: y"]; "Warning: y" is not in the old set, so the result is
        // "true", while "Info: y" in its place would give "false".
        for (String msg : newMsgArray) {
            if (!oldMsgSet.contains(msg) && !msg.startsWith(INFO_MESSAGE_PREFIX)) {
                context.setVariable("validationMessageUpdated", "true");
                return;
            }
        }

        context.setVariable("validationMessageUpdated", "false");
    }

    /**
     * Insert line separator before the indicator string in the source string
     *
     * @param srcStr
     *            source input string
     * @param indicator
     *            message block indicator string
     * @return string message after line separator inserted
     */
    private String insertLineSeparator(String srcStr, String indicator) {
        StringBuffer sb = new StringBuffer(srcStr);
        String separator = System.getProperty("line.separator");
        int separatorLength = separator.length();
        int index = sb.indexOf(indicator);

        // An occurrence at index 0 gets no separator, so the result never starts with an empty
        // message.
        while (index > -1) {
            // skip first validation message.
            if (0 == index) {
                index = sb.indexOf(indicator, index + 1);
            } else {
                sb.insert(index, separator);
                // After the insert the indicator sits at index + separatorLength; starting the
                // search one past that skips it, so no second separator goes before the same
                // occurrence.
                index = sb.indexOf(indicator, index + separatorLength + 1);
            }
        }
        return sb.toString();
    }

    public String getOldValidationMessageVariableName() {
        return oldValidationMessageVariableName;
    }

    public void setOldValidationMessageVariableName(String oldValidationMessageVariableName) {
        this.oldValidationMessageVariableName = oldValidationMessageVariableName;
    }

    public String getNewValidationMessageVariableName() {
        return newValidationMessageVariableName;
    }

    public void setNewValidationMessageVariableName(String newValidationMessageVariableName) {
        this.newValidationMessageVariableName = newValidationMessageVariableName;
    }
}
