/*
 * Handles a workflow request that names a title. It looks up the rule execution service and the
 * title manager by their local names, loads the title for update, and runs the rules for a
 * targeted event under a package named PROCESSING. It answers with an ack carrying the chosen
 * template names and whether a content processing template ran. Exceptions raised inside that work
 * are logged and turned into a nack carrying the exception's message.
 */
package com.ericsson.cms.devices.webservices.ruleengine.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.rules.service.category.IRuleExecutionHandler;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.adaptor.AdaptorException;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

import org.apache.log4j.Logger;

public class RunLocalContentProcessingMessageHandler extends AbstractMessageHandler {

	private static final String EVENT_HANDLER_URI = "cms/EventHandler/local";
	private static final String TITLE_MANAGER_URI = "cms/TitleManagerProxy/local";
	private static final String CONTENT_PROCESSING_SCHEDULED = "contentProcessingScheduled";
	private static final String TEMPLATES = "Templates";
	private static final String TITLE_ID = "TitleID";
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(RunLocalContentProcessingMessageHandler.class));

	public RunLocalContentProcessingMessageHandler () {
		super();
		// Hands the wrapped logger to the base class so that its messages go through the same
		// logger.
		setLogger(logger);
	}

	@Override
	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		// The check and parse sit outside the try, so errors here reach the caller rather than
		// becoming a nack.
		validateRequired(message, TITLE_ID);    
	    Long titleID = HandlerUtil.getLongValue(message, TITLE_ID);
	    List templateNames;
	    
	    try {
	      IRuleExecutionHandler reh = (IRuleExecutionHandler)HandlerUtil.getService(EVENT_HANDLER_URI);
	      TrePackage trePackage = new TrePackage();
	      trePackage.setName("PROCESSING");
	      
	      ITitleManager titleService = (ITitleManager)HandlerUtil.getService(TITLE_MANAGER_URI);
	      logger.debug("Obtained titleService=" + titleService);
	      
	      Title title = titleService.getForUpdate(titleID);
	      // A null title fails here with an exception that the catch turns into a nack.
	      logger.debug("titleId=" + title.getId());
	      
	      RuleResults ruleResults = reh.runRuler(title, TreEvent.TARGETED, trePackage);
	      templateNames = ruleResults.getTemplateNames();
	      boolean contentProcessingScheduled = ruleResults.ranContentProcessingTemplate();
	      	      
	      // The response passed in is replaced, not filled, so the caller's object is discarded.
	      response = prepareAckMessage(message, templateNames, contentProcessingScheduled);
	    } catch (Exception ex) {
	    	logger.error("Unable to Run Local Content Processing Rule", ex);
	    	// ex.getMessage() may be null, in which case the nack carries a null error text.
	    	response = prepareNackMessage(message, ex.getMessage());
	    } 

		return response;
	}
	
	private WorkflowMessage prepareAckMessage(WorkflowMessage message, List<String> templateNames, boolean contentProcessingScheduled) throws AdaptorException{
		WorkflowMessage response = new WorkflowMessage(message.getMessageUID());
	    response.setType(WorkflowMessage.MessageType.ack);
	    response.setKey(message.getKey());

	    String commaSeparatedListOfTemplateNames = "";

	    // A null or empty list leaves the value empty. Otherwise ["A","B"] prints as "[A, B]" and
	    // becomes "A, B", with a comma and a space as the separator.
	    if ((templateNames != null) && (!templateNames.isEmpty())) {
	      // drop the surrounding brackets of the list's string form
	      commaSeparatedListOfTemplateNames = templateNames.toString().substring(1, templateNames.toString().length() - 1);
	    }
	    response.putValue(TEMPLATES, commaSeparatedListOfTemplateNames);
	    // Sent as the text "true" or "false".
	    response.putValue(CONTENT_PROCESSING_SCHEDULED, Boolean.toString(contentProcessingScheduled));
	    
		return response;
	}
	
	private WorkflowMessage prepareNackMessage(WorkflowMessage message, String errorMessage) throws AdaptorException {
		WorkflowMessage response = new WorkflowMessage(message.getMessageUID());
		response.setType(WorkflowMessage.MessageType.nack);
		response.setKey(message.getKey());
		// Unlike the ack values, the error text is written through the payload object.
		response.getPayload().putValue("error-message", errorMessage);
		return response;
	}

}
