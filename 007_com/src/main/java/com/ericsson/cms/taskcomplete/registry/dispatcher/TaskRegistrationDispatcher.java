/*
 * Registers a title-deletion task for monitoring when a workflow message asks for it.
 * performOperation reads the title id and optional wait threshold from the message parameters and
 * takes the request and origin keys from the message itself. It builds a TitleDeleteTaskEntry,
 * stores it in the shared registry, and answers with an ack. Any exception on the way becomes a
 * nack carrying the exception's message.
 */
package com.ericsson.cms.taskcomplete.registry.dispatcher;

import com.ericsson.cms.dispatcher.base.DispatcherBase;
import com.ericsson.cms.taskcomplete.monitor.entity.TitleDeleteTaskEntry;
import com.ericsson.cms.taskcomplete.monitor.manager.TitleDeleteTaskCompleteMonitoringManager;
import com.ericsson.cms.taskcomplete.monitor.registry.ITaskRegistry;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

public class TaskRegistrationDispatcher extends DispatcherBase {
    private static final Logger logger = Logger.getLogger(TaskRegistrationDispatcher.class);

    private static String TITLE_ID = "titleId";
    private static String MAX_WAIT_THRESOLD = "maxWaitThresold";

    public TaskRegistrationDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        WorkflowMessage responseMessage = null;
        try {
            String titleId = (String) workflowMessage.getParameterValue(TITLE_ID);
            // The message key becomes the entry's request key, which later completion
            // notifications are sent against.
            String requestKey = workflowMessage.getKey().toString();
            String originKey = workflowMessage.getOrigin().toString();
            String maxWaitThresold = (String) workflowMessage.getParameterValue(MAX_WAIT_THRESOLD);

            ITaskRegistry<TitleDeleteTaskEntry> taskRegistry = TitleDeleteTaskCompleteMonitoringManager.getInstance().getTaskRegistry();
            TitleDeleteTaskEntry entry = new TitleDeleteTaskEntry(titleId, requestKey, originKey);
            // A missing or empty threshold keeps the entry's 24-hour default. Otherwise the value
            // is taken as milliseconds, so "3600000" gives one hour. A non-numeric value throws
            // NumberFormatException, which the catch turns into a nack.
            if (maxWaitThresold != null && !maxWaitThresold.isEmpty()) {
                entry.setMaxWaitThresold(Long.valueOf(maxWaitThresold));
            }

            logger.debug("TaskRegistrationDispatcher.performOperation(). Register title deletion task to hazelcast: " + entry);
            // The ack is built only after this call returns, so a failure here yields a nack
            // instead.
            taskRegistry.registerEntry(entry);

            responseMessage = WorkflowMessageFactory.createAckMessage(workflowMessage);
        } catch (Exception e) {
            logger.error("Error while registering task entry.", e);
            responseMessage = generateNackMessage(workflowMessage, e.getMessage());
        }
        return responseMessage;
    }
}
