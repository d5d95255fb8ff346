/*
 * Base flow for workflow requests that normalize a title, save it and report the validation
 * outcome. generateResponse loads the title for update and calls the subclass hook validateTitle
 * to reject the wrong kind of title. It then normalizes the title with the subclass's event name
 * and the request key, and saves it under the request's action source. The saved status decides
 * validity, and the validation messages are flattened into one text grouped by severity.
 * Subclasses supply only the event name and the title check.
 */
package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class NormalizeTitleMessageDispatcher extends ContentMessageDispatcher {

    private static final Logger logger = Logger.getLogger(NormalizeTitleMessageDispatcher.class);
    /**
     * TITLE_ID is the only request key; the other three name the values put into the ack.
     */
    protected final static String TITLE_ID = "titleId";
    protected final static String IS_VALID = "isValid";
    protected final static String TITLE_STATUS = "titleStatus";
    protected final static String ERROR_MESSAGE = "validationMessages";

    public NormalizeTitleMessageDispatcher(IDispatcherConfiguration conf,
            IDestination destination) {
        super(conf, destination);
    }

    @Override
    @Transactional
    protected WorkflowMessage generateResponse(WorkflowMessage request) {
        Util.validateRequired(request, new String[]{TITLE_ID});
        long titleId = Util.getLongValue(request, TITLE_ID);

        // The title is loaded for update and checked by the subclass before any change, so a
        // rejected title is never normalized or saved.
        Title title = getTitleForUpdate(titleId);
        validateTitle(title);

        ITitleManager manager = getTitleManager();
        ISavedTitle savedTitle;
        try {
            // The request key is turned into text and passed along with the event name. The saved
            // result, not the normalized one, supplies the status and the messages.
            title = manager.normalizeWithMetatadataEnhancement(title,
                    getEventNameForNormalization(), ((Object) request.getKey()).toString());
            savedTitle = manager.save(title, getActionSource(request));
            TitleStatus statusEnum = savedTitle.getTitle().getStatus();
            // Any status other than DRAFT counts as valid; for example, DRAFT gives isValid
            // "false" and titleStatus "DRAFT".
            boolean isValid = !TitleStatus.DRAFT.equals(statusEnum);
            String status = statusEnum.name();
            String allMessage = getAllMessagesInOrder(savedTitle);

            WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
            response.putValue(IS_VALID, Boolean.toString(isValid));
            response.putValue(TITLE_STATUS, status);
            logger.debug("Ready to return validation message: " + allMessage);
            response.putValue(ERROR_MESSAGE, allMessage);
            return response;
        }
        catch (TitleValidationException e) {
            // A TitleValidationException from normalizing or saving is rethrown unchecked, with
            // its message and the original as the cause, so no ack is returned.
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Builds one text of messages: errors first, then warnings, then info, each as Type:message
     * followed by the platform line separator. Messages of any other type are dropped.
     */
    protected String getAllMessagesInOrder(ISavedTitle savedTitle) {
        // The validation error's messages are used when present and non-empty, otherwise the plain
        // validation messages. The set drops duplicates, so the order within one severity is not
        // fixed.
        Set<TitleValidationMessage> allMsgSet = new HashSet<TitleValidationMessage>();
        if (savedTitle.getValidationError() != null && savedTitle.getValidationError().getMessages() != null
                && savedTitle.getValidationError().getMessages().size() > 0) {
            logger.debug("Got validation error messages: " + savedTitle.getValidationError().getMessages());
            allMsgSet.addAll(savedTitle.getValidationError().getMessages());
        } else if (savedTitle.getValidationMessages() != null && savedTitle.getValidationMessages().size() > 0) {
            logger.debug("Got validation messages: " + savedTitle.getValidationMessages());
            allMsgSet.addAll(savedTitle.getValidationMessages());
        }
        StringBuilder errorMsgBuf = new StringBuilder();
        StringBuilder warningMsgBuf = new StringBuilder();
        StringBuilder infoMsgBuf = new StringBuilder();
        String lineSeparator = System.getProperty("line.separator");
        for (TitleValidationMessage validationMessage : allMsgSet) {
            if (TitleValidationMessage.Type.Error.equals(validationMessage.getType())) {
                errorMsgBuf.append(validationMessage.getType() + ":" + validationMessage.getMessage()).append(lineSeparator);
            } else if (TitleValidationMessage.Type.Warning.equals(validationMessage.getType())) {
                warningMsgBuf.append(validationMessage.getType() + ":" + validationMessage.getMessage()).append(lineSeparator);
            } else if (TitleValidationMessage.Type.Info.equals(validationMessage.getType())) {
                infoMsgBuf.append(validationMessage.getType() + ":" + validationMessage.getMessage()).append(lineSeparator);
            }
        }
        return trimMessage(errorMsgBuf.toString() + warningMsgBuf.toString() + infoMsgBuf.toString());
    }

    /**
     * Returns an empty string when the saved title carries no validation error; otherwise it
     * returns the error's own message passed through trimMessage.
     */
    protected String getErrorMessage(ISavedTitle savedTitle) {
        if (savedTitle.getValidationError() == null) {
            return "";
        } else {
            String message = savedTitle.getValidationError().getMessage();
            return trimMessage(message);
        }
    }

    protected abstract String getEventNameForNormalization();

    protected abstract void validateTitle(Title title);
}
