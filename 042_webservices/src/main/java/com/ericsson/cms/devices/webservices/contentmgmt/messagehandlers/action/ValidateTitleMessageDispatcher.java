/*
 * Runs title validation for one title id and reports whether the title passed, along with its
 * validation messages. performOperation loads the title and calls the title manager's validate. It
 * treats a normal return as valid and a TitleValidationException as invalid, taking the messages
 * from whichever path ran. sortOutMessagesWithType then flattens those messages into one text
 * grouped by severity. That text and the isValid flag are put on an ack created from the request.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.Collection;
import java.util.List;

public class ValidateTitleMessageDispatcher extends AbstractMessageHandler {

    private static final String VALIDATION_RESULT = "isValid";
    private static final String VALIDATION_MESSAGES = "message";

    @Override
    @Transactional
    protected WorkflowMessage performOperation(final WorkflowMessage message, WorkflowMessage response) throws Exception {
        // The titleId must be present before it is parsed below.
        validateRequired(message, "titleId");

        // Lookup title
        long titleId = Util.getLongValue(message, "titleId");
        // The id is unboxed into a primitive long before the title lookup.
        Title title = HandlerUtil.getTitle(titleId);

        // validating the Title
        boolean isValid = true;
        List< ? extends TitleValidationMessage> messages;
        // Messages from a normal return are still reported, with isValid left true. Only the
        // exception path marks the title invalid.
        try {
        	messages = HandlerUtil.getTitleManager().validate(title, false);
        } catch (TitleValidationException ex) {
        	isValid = false;
        	messages =  ex.getMessages();
        }
        
        // sorting out the messages
        String validationMessages = sortOutMessagesWithType(messages);

        // preparing the response
        response = WorkflowMessageFactory.createAckMessage(message);
        response.putValue(VALIDATION_RESULT, Boolean.toString(isValid));
        response.putValue(VALIDATION_MESSAGES, validationMessages);

        return response;
    }

    /**
     * Groups errors first, then warnings, then info. Each line is the type's string form, a colon
     * and the text, ending with the platform line separator. Messages of any other type are
     * dropped, and input order is kept within a group. For example, [Warning w1, Error e1, Warning
     * w2] gives the e1 line, then w1, then w2, and the joined text then passes through
     * ContentMessageHelper.trimMessage.
     */
    protected String sortOutMessagesWithType(final Collection< ? extends TitleValidationMessage> messages) {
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
        return ContentMessageHelper.trimMessage(errorMsgBuf.toString() + warningMsgBuf.toString()
                + infoMsgBuf.toString());
    }
}
