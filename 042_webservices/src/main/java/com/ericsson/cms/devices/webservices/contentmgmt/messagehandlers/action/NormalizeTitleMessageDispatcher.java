package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Base handler for normalize-style actions: loads the title for update, runs the subclass check,
 * normalizes with the subclass event, saves, and answers with validity, status and ordered
 * messages.
 */
public abstract class NormalizeTitleMessageDispatcher extends AbstractMessageHandler {

  private static final Logger logger = Logger.getLogger(NormalizeTitleMessageDispatcher.class);

  /**
   * Message attribute name for Boolean result from performing the operation.
   */
  protected static final String IS_VALID = "isValid";
  /**
   * Message attribute name for TitleStatus result from performing the operation.
   */
  protected static final String TITLE_STATUS = "titleStatus";
  /**
   * Message attribute name for the error message result from performing the operation.
   */
  protected static final String ERROR_MESSAGE = "validationMessages";

  @Override
  @Transactional
  protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response)
      throws Exception {

    // Verify valid title Id provided in message
    this.validateRequired(request, "titleId");
    long titleId = Util.getLongValue(request, "titleId");

    // Retrieve title
    Title title = HandlerUtil.getTitleForUpdate(titleId);

    // Call subclass-specific validation for title
    this.validateTitle(title);

    // Normalize title itself, which will capture validation errors, and return a ISavedTitle
    ITitleManager titleManager = HandlerUtil.getTitleManager();
    // Only TitleValidationException is wrapped here; any other exception from normalize or save
    // propagates unchanged.
    try {
      // Normalize title with metadata enhancement for the subclass-specific event
      String eventName = getEventNameForNormalization();
      // The request key is passed along with the event name; the returned title replaces the
      // loaded one, so the save below persists the normalized copy.
      title = titleManager.normalizeWithMetatadataEnhancement(title, eventName, request.getKey().toString());
      ISavedTitle savedTitle = titleManager.save(title, HandlerUtil.getActionSource(request));
      // Status is read from the saved result, not from the title passed to save, so the response
      // reflects what was actually stored.
      TitleStatus status = savedTitle.getTitle().getStatus();

      // Derive return values
      boolean isValid = (!TitleStatus.DRAFT.equals(status));
      String tStatus = status.name();
      String errorMessage = getAllMessagesInOrder(savedTitle);

      // Prepare response message
      response = WorkflowMessageFactory.createAckMessage(request);
      // Attribute values are written as strings, e.g. "true" or "false" for isValid.
      response.putValue(IS_VALID, Boolean.toString(isValid));
      response.putValue(TITLE_STATUS, tStatus);
      logger.debug("Ready to return validation message: " + errorMessage);
      response.putValue(ERROR_MESSAGE, errorMessage);
      return response;
    } catch (TitleValidationException tve) {
      // Failures while normalizing or saving the title terminate the message handler
      throw new RuntimeException(tve.getLocalizedMessage(), tve);
    }
  }

  /**
   * Returns the error messages in the correct order for the ISavedTitle.
   * 
   * @param savedTitle The saved title to retrieve the messages from.
   * @return A String with the messages in the correct order.
   */
  @SuppressWarnings("unchecked")
  protected String getAllMessagesInOrder(ISavedTitle savedTitle) {
    // Derive return values
    Set<TitleValidationMessage> allMsgSet = new HashSet<TitleValidationMessage>();
    // Get the message set first
    if (savedTitle.getValidationError() != null && savedTitle.getValidationError().getMessages() != null && savedTitle.getValidationError().getMessages().size() > 0) {
      // Validation error messages take precedence over the other messages
      logger.debug("Got validation error messages: " + savedTitle.getValidationError().getMessages());
      // When the validation error carries messages, only those are used and the plain validation
      // messages are ignored entirely.
      allMsgSet.addAll(savedTitle.getValidationError().getMessages());
    } else if (savedTitle.getValidationMessages() != null && savedTitle.getValidationMessages().size() > 0) {
      logger.debug("Got validation messages: " + savedTitle.getValidationMessages());
      allMsgSet.addAll(savedTitle.getValidationMessages());
    }
    // order of validation error messages and messages matters, errors first, warning and info later
    StringBuilder errorMsgBuf = new StringBuilder();
    StringBuilder warningMsgBuf = new StringBuilder();
    StringBuilder infoMsgBuf = new StringBuilder();
    // Get the line separator for the current OS
    String lineSeparator = System.getProperty("line.separator");
    // The set is a HashSet, so iteration order within one type is not fixed and duplicate messages
    // collapse to one; only the Error, Warning, Info grouping is stable.
    for (TitleValidationMessage validationMessage : allMsgSet) {
      if (TitleValidationMessage.Type.Error.equals(validationMessage.getType())) {
        // Each entry becomes "Type:message" plus the platform line separator, e.g. "Error:missing
        // field" followed by a newline.
        errorMsgBuf.append(validationMessage.getType() + ":" + validationMessage.getMessage()).append(lineSeparator);
        continue;
      }
      if (TitleValidationMessage.Type.Warning.equals(validationMessage.getType())) {
        warningMsgBuf.append(validationMessage.getType() + ":" + validationMessage.getMessage()).append(lineSeparator);
        continue;
      }
      // Messages of any type other than Error, Warning or Info are dropped from the output.
      if (TitleValidationMessage.Type.Info.equals(validationMessage.getType())) {
        infoMsgBuf.append(validationMessage.getType() + ":" + validationMessage.getMessage()).append(lineSeparator);
      }
    }
    // Construct the string of messages, this errorMessage will be used to populate the validationMessages
    // string response if more than one message exists.
    String errorMessage = errorMsgBuf.toString() + warningMsgBuf.toString() + infoMsgBuf.toString();
    // return the errorMessage trimming it first.
    return ContentMessageHelper.trimMessage(errorMessage);
    
  }

  /**
   * Returns the error message from the ISavedTitle.
   * 
   * @param savedTitle The saved title to retrieve the message from.
   * @return The error message.
   */
  protected String getErrorMessage(ISavedTitle savedTitle) {
    // Returns an empty string when there is no validation error, so callers never get null from
    // this path.
    if (savedTitle.getValidationError() == null) {
      // No error message needed
      return "";
    }
    
    // Take the message of the validation error
    String errorMessage = savedTitle.getValidationError().getMessage();
    
    // return the errorMessage trimming it first.
    return ContentMessageHelper.trimMessage(errorMessage);
  }

  /**
   * Returns the string representation of the event to use during normalize for out of spec.
   * 
   * @return The string representation of the event.
   */
  protected abstract String getEventNameForNormalization();

  /**
   * Validates the title using the specific implementation.
   * 
   * @param title The title to be validated.
   */
  protected abstract void validateTitle(Title title);

}
