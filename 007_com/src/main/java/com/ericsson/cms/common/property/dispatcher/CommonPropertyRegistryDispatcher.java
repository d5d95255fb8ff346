/*
 * Stores one common property taken from a workflow request: the name, value and titleId parameters
 * become a CommonProperty, and the service adds it to the distributed cache or overwrites the
 * existing entry. Success answers with an ack. Any exception, including the RuntimeException the
 * service throws on cache failure, is logged here and turned into a nack that carries the
 * exception message, so none of them reaches DispatcherBase.send.
 */
package com.ericsson.cms.common.property.dispatcher;

import com.ericsson.cms.common.property.entity.CommonProperty;
import com.ericsson.cms.common.property.service.ICommonPropertyService;
import com.ericsson.cms.common.property.service.impl.CommonPropertyServiceImpl;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

public class CommonPropertyRegistryDispatcher extends CommonPropertyDispatcherBase {
    private static final Logger logger = Logger.getLogger(CommonPropertyRegistryDispatcher.class);

	public CommonPropertyRegistryDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
		WorkflowMessage responseMessage = null;
		try {
			// A parameter that is not a String throws ClassCastException, which the catch below
			// turns into a nack.
			String name = (String) workflowMessage.getParameterValue(NAME);
			String value = (String) workflowMessage.getParameterValue(VALUE);
			String titleId = (String) workflowMessage.getParameterValue(TITLE_ID);

			logger.debug("CommonPropertyRegistryDispatcher.performOperation(). Put property to common property. " + "Key: " + name + " Value: " + value);

			// Each request builds its own service object, but all of them share the one static
			// cache that CommonPropertyServiceImpl sets up when the class loads.
			ICommonPropertyService commonPropertyService = new CommonPropertyServiceImpl();
			CommonProperty gs = new CommonProperty(name, value, titleId);
			commonPropertyService.addOrUpdateContent(gs);

			responseMessage = WorkflowMessageFactory.createAckMessage(workflowMessage);

		} catch (Exception e) {
			logger.error("Error while adding content to common property.", e);
			responseMessage = generateNackMessage(workflowMessage, e.getMessage());
		}
		return responseMessage;
	}

}
