/*
 * Reads or deletes one common property in the distributed cache. The choice comes from the
 * dispatcher's configured processType, not from the request. The key is built from the request's
 * titleId and name. GET answers with an ack whose result holds the value, and REMOVE answers with
 * an ack flagged remove_success. Any exception, including an unrecognised processType, becomes a
 * nack through generateNackMessage.
 */
package com.ericsson.cms.common.property.dispatcher;

import com.ericsson.cms.common.property.entity.CommonProperty;
import com.ericsson.cms.common.property.service.ICommonPropertyService;
import com.ericsson.cms.common.property.service.impl.CommonPropertyServiceImpl;
import com.ericsson.cms.prepack.cache.entity.StringKey;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

public class GetOrRemoveCommonPropertyDispatcher extends CommonPropertyDispatcherBase {
    private static final Logger logger = Logger.getLogger(GetOrRemoveCommonPropertyDispatcher.class);

	public GetOrRemoveCommonPropertyDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
		WorkflowMessage responseMessage = null;
		try {
			String titleId = (String) workflowMessage.getParameterValue(TITLE_ID);
			String name = (String) workflowMessage.getParameterValue(NAME);

			logger.debug("GetOrRemoveCommonPropertyDispatcher.performOperation(). Getting or removing common property by name: " + name + "with title id: " + titleId);

			String processType = getConfiguration().getParameterValue(PROCESS_TYPE);
			// valueOf throws IllegalArgumentException for text other than GET or REMOVE and
			// NullPointerException when the parameter is absent; both land in the catch and
			// produce a nack.
			ProcessType processTypeEumn = ProcessType.valueOf(processType);

			ICommonPropertyService commonPropertyService = new CommonPropertyServiceImpl();
			// For titleId 42 and name rating the key is TITLE_42_rating; a null titleId or name
			// appears as the text null inside the key.
			StringKey cpKey = new StringKey("TITLE_" + titleId + "_" + name);
			CommonProperty cp = null;
			switch (processTypeEumn) {
			case GET:
				cp = commonPropertyService.getContent(cpKey);
				break;

			case REMOVE:
				commonPropertyService.removeContent(cpKey);
				responseMessage = WorkflowMessageFactory.createAckMessage(workflowMessage);
				responseMessage.putValue(REMOVE_SUCCESS, true);
				// Returns early so the GET response below is not built as well; remove_success is
				// true whenever removeContent returns without throwing.
				return responseMessage;

			default:
				break;
			}

			// A missing property, or one whose value is null, gives an empty string in result
			// rather than an absent parameter.
			String value = "";
			if (cp != null) {
				value = cp.getValue();
			}

			logger.debug("Common Property value: " + value);

			responseMessage = WorkflowMessageFactory.createAckMessage(workflowMessage);
			responseMessage.putValue(RESULT, value);

		} catch (Exception e) {
			logger.error("Error while getting or removing common property.", e);
			responseMessage = generateNackMessage(workflowMessage, e.getMessage());
		}
		return responseMessage;
	}

}
