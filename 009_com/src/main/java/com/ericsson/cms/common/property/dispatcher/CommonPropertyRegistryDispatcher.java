/*
 * Stores one common property per workflow message: performOperation reads the name, value and
 * titleId parameters, wraps them in a CommonProperty and hands it to CommonPropertyServiceImpl,
 * which writes it into the distributed cache that the get/remove dispatcher also reads. It answers
 * with an ack on success and with a nack carrying the exception text on any failure.
 */
package com.ericsson.cms.common.property.dispatcher;

import com.ericsson.cms.common.property.entity.CommonProperty;
import com.ericsson.cms.common.property.service.ICommonPropertyService;
import com.ericsson.cms.common.property.service.impl.CommonPropertyServiceImpl;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

public class CommonPropertyRegistryDispatcher extends CommonPropertyDispatcherBase {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(CommonPropertyRegistryDispatcher.class));

    public CommonPropertyRegistryDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        WorkflowMessage responseMessage = null;
        // Failed casts and service or cache errors all land in the catch below, so failures come
        // back to the caller as a nack rather than as an exception.
        try {
            String name = (String) workflowMessage.getParameterValue("name");
            String value = (String) workflowMessage.getParameterValue("value");
            String titleId = (String) workflowMessage.getParameterValue("titleId");

            logger.debug("CommonPropertyRegistryDispatcher.performOperation(). Put property to common property. Key: " + name + " Value: " + value);
            // A new service is built for each message, but the service keeps its cache in a static
            // field, so every instance writes to the same store.
            ICommonPropertyService commonPropertyService = new CommonPropertyServiceImpl();
            CommonProperty commonProperty = new CommonProperty(name, value, titleId);
            commonPropertyService.addOrUpdateContent(commonProperty);
            responseMessage = WorkflowMessageFactory.createAckMessage(workflowMessage);
        } catch (Exception e) {
            logger.error("Error while adding content to common property.", e);
            responseMessage = generateNackMessage(workflowMessage, e.getMessage());
        }

        return responseMessage;
    }
}
