package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.manualtask;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.text.MessageFormat;

/**
 * This class is extended by sub-classes to generate URL based on MessageFormat 
 * and set the response back for the workflow.
 *
 */
public abstract class AbstractGenerateURLMessageDispatcher extends AbstractMessageHandler {
	
	/**
	 * Response key used unless a subclass overrides getURLResponseParameterName.
	 */
	protected final static String DEFAULT_URL_RESPONSE_PARAMETER = "url";

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage request,
			WorkflowMessage response) throws Exception {
		
		// Validation runs before any URL is built, so a missing or bad parameter fails the request
		// with no response value set.
		validateRequiredParameters(request);
		String urlParameter = getURLResponseParameterName(request);
		String url = generateURL(request);
		// The response passed in is discarded; a fresh ack is built from the request and returned
		// instead.
		response = WorkflowMessageFactory.createAckMessage(request);
		response.putValue(urlParameter, url);
		// Runs after the URL is stored, so a subclass can read the URL value or replace it.
		updateResponseParameters(response, request);
		return response;
	}
	
	/**
	 * Validates if title id and other parameters provided to generate the URL
	 * 
	 * @param request
	 */
	protected abstract void validateRequiredParameters(WorkflowMessage request);
	
	/**
	 * Returns the name of the parameter which will be set in response. The parameter
	 * value will hold the generated URL
	 * 
	 * @return the parameter name
	 */
	protected String getURLResponseParameterName(WorkflowMessage request) {
		return DEFAULT_URL_RESPONSE_PARAMETER;
	}
	
	/**
	 * Returns the URL with the placeholders filled in. The values for
	 * the placeholders are obtained from message parameters.
	 * 
	 * @param request
	 * @return the generated URL
	 */
	protected String generateURL(WorkflowMessage request) {
		String urlWithParameterPlaceHolders = getURLForFormatting(request);
		Object[] arguments = getArgumentsForFormatting(request);
		// MessageFormat treats single quotes as escapes and formats numbers with locale grouping,
		// so arguments are passed as strings and templates must avoid a bare apostrophe.
		String url = MessageFormat.format(urlWithParameterPlaceHolders, arguments);
		return url;
	}
	
	/**
	 * Subclass should return the URL to be constructed with the placeholders. 
	 * 
	 * <br>
	 * Example -
	 * <br>
	 * <br>
	 * {@code String url = "/portal/#Content.Search?action=CORRECT&titleId={0}"} 
	 * <br>
	 * Here {0} is placeholder and value of placeholder is set based on the 0th
	 * entry of the arguments returned by getArgumentsForFormatting. Also note
	 * that we can use same placeholder multiple times but value of the 
	 * placeholder will always map to same argument entry. For example for,
	 * <br>
	 * {@code String url = "/portal/#Content.Search?action=CORRECT&titleId={0}&assetId={1}&colon={0}"} 
	 * <br>
	 * here assetId={1} will be associated with 1st entry in the arguments
	 * returned by getArgumentsForFormatting. This way entries can be added
	 * to the arguments based on parameters and they can be attached to
	 * placeholders while construction URL.
	 * @param request
	 */
	protected abstract String getURLForFormatting(WorkflowMessage request);
	
	/**
	 * @param request
	 * @return arguments to be included for generating the URL
	 */
	protected abstract Object[] getArgumentsForFormatting(WorkflowMessage request);
	
	/**
	 * The api gives subclass a change to do more processing on the parameters 
	 * of response. Note that the parameter which hold the generated URL
	 * is already set in the response.
	 * 
	 * @param response
	 * @param request
	 */
	protected void updateResponseParameters(WorkflowMessage response, WorkflowMessage request) {
		
	}
	
	protected void validateLongParameter(String val, String parm) {
		// Throws NumberFormatException for non-numeric text and NullPointerException for null;
		// only negative numbers reach the explicit check, so zero is accepted.
		Long longVal = Long.valueOf(val.trim());
		if (longVal < 0) {
			throw new RuntimeException("Invalid value for Parameter "+parm);
		}
	}
	
}
