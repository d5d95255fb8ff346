/*
 * Checks a stored title's asset metadata against a named spec and answers with an ack when no rule
 * errors are found. handleWorkflowMessage reads titleId and spec, loads the title through the
 * registered title manager, fetches its asset through the "TTVSpecHandler" bean, converts it to an
 * XML document with the spec's handler and runs one rule validator on it. Each check in the method
 * raises MessageHandlerException with code "ERR-001", and getErrorMsg builds the text for the
 * validation failure.
 */
package com.ericsson.cms.devices.content.communication;

import com.sysavio.metadatamanager.ITTVDataModelHandler;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.spec.IValidator;
import com.sysavio.metadatamanager.validation.ValidationError;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

import org.springframework.context.ApplicationContext;
import org.w3c.dom.Document;

public class ValidateTitleMessageHandler extends CMDispatcher {
	private static String SPEC_NAME = "spec";
	private static String TITLE_ID = "titleId";
	private static String NO_VALIDATOR_FOR_SPEC = "No validator for spec defined.";
	private static String NO_TITLE_FOUND = "No title found with given id.";
	private static String SPEC_HANDLER_NOT_FOUND = "No handler found for the given spec.";
	private static String VALIDATION_FAILED = "Failed to validate the given metadata: ";
	
	public ValidateTitleMessageHandler(IDispatcherConfiguration conf,
			IDestination destination) {
		super(conf, destination);
	}

	@Override
	public WorkflowMessage handleWorkflowMessage(WorkflowMessage message) throws Exception {
		// Both parameters are checked before any lookup, so a request missing either one never
		// reaches the title or spec services.
		Util.validateRequired(message, new String[] { TITLE_ID, SPEC_NAME });
		
		//Transform the message to a title
		String spec = Util.getStringValueTrimmed(message, SPEC_NAME);
		long titleId = Util.getLongValue(message, TITLE_ID);
		ITitleManager titleService = ServiceRegistry.getDefault().lookup(ITitleManager.class);
		Title t = titleService.get(titleId);
		
		if(t == null)
			throw new MessageHandlerException("ERR-001", NO_TITLE_FOUND);
		
		ApplicationContext springContext = ApplicationContextHelper.getInstance().getContext();
	    ITTVDataModelHandler ttvSpecHandler = (ITTVDataModelHandler) springContext.getBean("TTVSpecHandler");    
	    // Only the asset id is taken from the title; the asset is then reloaded through the spec
	    // handler bean, which gives the model type convertAssetToXMLDocument accepts.
	    long assetId = t.getAsset().getId();  
	    
	    Asset asset = ttvSpecHandler.getAsset(assetId);
		ISpecHandler specHandler = SpecHandlerFactory.getInstance(spec);
		
		if(specHandler == null)
			throw new MessageHandlerException("ERR-001", SPEC_HANDLER_NOT_FOUND);
		
		Document metadataDocument = specHandler.convertAssetToXMLDocument(asset);
		 
		//Validate and return
		IValidator validator = specHandler.getRuleValidators().values().isEmpty() ? null : specHandler.getRuleValidators().values().iterator().next();

		// This is null only when the spec handler has no rule validators at all; with several,
		// only the first returned by iteration is used, so which one runs depends on the map's
		// order.
		if(validator == null)
			throw new MessageHandlerException("ERR-001", NO_VALIDATOR_FOR_SPEC);
		
		List<ValidationError> errors = validator.validate(metadataDocument);

		// A single error fails the whole message, and all errors are joined into its text.
		if(!errors.isEmpty()) //Validation failed
			throw new MessageHandlerException("ERR-001", VALIDATION_FAILED + this.getErrorMsg(errors));
		
		//Everything went OK return ACK
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		// The ack reuses the request's UID and key so the sender can match the reply to its
		// request.
		return new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
	}
	
	/**
	 * Produces a string containing all the errors that were found.
	 * @param errors The list of errors to be parsed.
	 * @return A string containing all the errors found.
	 */
	private String getErrorMsg(List<ValidationError> errors) {
		StringBuilder sb = new StringBuilder();

		for (ValidationError error : errors) {
			// The separator is added only before the second and later entries, so errors A and B
			// give "A, B".
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(error.toString());
		}

		return sb.toString();
	}
}
