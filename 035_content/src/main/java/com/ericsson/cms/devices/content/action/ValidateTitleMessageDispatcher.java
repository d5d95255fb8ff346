/*
 * Answers a title-validation request with an acknowledgement that states whether the title passed
 * and carries its validation messages. generateResponse reads the required titleId, loads the
 * title, and runs the title manager's validate with false as the second argument. A
 * TitleValidationException counts as a failed result whose messages come from the exception.
 * sortOutMessagesWithType then flattens those messages into one string grouped by severity.
 */
package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.Collection;
import java.util.List;

public class ValidateTitleMessageDispatcher extends ContentMessageDispatcher {

    private static final String TITLE_ID = "titleId";
    private static final String VALIDATION_RESULT = "isValid";
    private static final String VALIDATION_MESSAGES = "message";

    /**
     * Constructor.
     * 
     * @param conf the configuration object
     * @param destination the destination
     */
    public ValidateTitleMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    @Transactional
    protected WorkflowMessage generateResponse(final WorkflowMessage request) {
        // Rejects the request before any lookup when titleId is absent; the value is then read as
        // a long.
        Util.validateRequired(request, TITLE_ID);
        long titleId = Util.getLongValue(request, TITLE_ID);
        // Use titleId to fetch required title from PMM.
        Title title = getTitle(titleId);

        // Validate the title.
        boolean isValid = true;
        // Both outcomes feed the same list. A normal return keeps isValid true with whatever
        // messages validate returned, while the exception path sets isValid false and takes the
        // messages carried by the exception.
        List<? extends TitleValidationMessage> messages = null;
        try {
            messages = getTitleManager().validate(title, false);
        } catch (TitleValidationException ex) {
            isValid = false;
            messages = ex.getMessages();
        }
        // Sort out the error, warning and info messages.
        String validationMessages = sortOutMessagesWithType(messages);
        WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
        // The outcome is sent as the text "true" or "false" under "isValid", and the grouped
        // messages go under the key "message".
        response.putValue(VALIDATION_RESULT, Boolean.toString(isValid));
        response.putValue(VALIDATION_MESSAGES, validationMessages);
        return response;
    }

    /**
     * Groups messages as all errors, then all warnings, then all info, each written as Type:text
     * followed by the platform line separator; a message of any other type is dropped. For example
     * Info a followed by Error b gives "Error:b", a separator, "Info:a", a separator, before
     * trimMessage is applied. An empty collection passes an empty string to trimMessage.
     */
    protected String sortOutMessagesWithType(Collection<? extends TitleValidationMessage> messages) {
        StringBuilder errorMsgBuf = new StringBuilder();
        StringBuilder warningMsgBuf = new StringBuilder();
        StringBuilder infoMsgBuf = new StringBuilder();
        String lineSeparator = System.getProperty("line.separator");
        for (TitleValidationMessage validationMessage : messages) {
            if (TitleValidationMessage.Type.Error.equals(validationMessage.getType())) {
                errorMsgBuf.append(validationMessage.getType() + ":" + validationMessage.getMessage()).append(
                        lineSeparator);
            } else if (TitleValidationMessage.Type.Warning.equals(validationMessage.getType())) {
                warningMsgBuf.append(validationMessage.getType() + ":" + validationMessage.getMessage()).append(
                        lineSeparator);
            } else if (TitleValidationMessage.Type.Info.equals(validationMessage.getType())) {
                infoMsgBuf.append(validationMessage.getType() + ":" + validationMessage.getMessage()).append(
                        lineSeparator);
            }
        }
        return trimMessage(errorMsgBuf.toString() + warningMsgBuf.toString() + infoMsgBuf.toString());
    }

}
