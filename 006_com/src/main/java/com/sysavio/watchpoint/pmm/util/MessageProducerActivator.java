/*
 * Starts the workflow creation message dispatcher singleton and registers it in the service
 * registry under a fixed name; stop unregisters it if it is present and then stops it.
 */
package com.sysavio.watchpoint.pmm.util;

import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.producer.WorkflowCreationMessageDispatcher;

import org.apache.log4j.Logger;

/**
 * Activator to handle creation message production
 */
public class MessageProducerActivator {
	
	private static final Logger logger = Logger.getLogger (MessageProducerActivator.class);

	public void start() {
		WorkflowCreationMessageDispatcher workflowCreateMessageDispatcher = WorkflowCreationMessageDispatcher.getInstance();

		try {
			workflowCreateMessageDispatcher.start();
		} catch(RuntimeException e) {
			logger.warn("Start WorkflowCreationMessageDispatcher failed, will reconnect the queue the next time when there's a message", e);
	        // The finally block still runs after this return, so the dispatcher is registered even
	        // when starting it failed.
	        return;
		} finally {
			// register as service
			ServiceRegistry.getDefault().register("com.sysavio.workflow.message.producer.CreationMessageDispatcher", workflowCreateMessageDispatcher);
		}
	}

	public void stop() {
		// unregister as service
		if(null != ServiceRegistry.getDefault().lookup("com.sysavio.workflow.message.producer.CreationMessageDispatcher")) {
			ServiceRegistry.getDefault().unregister("com.sysavio.workflow.message.producer.CreationMessageDispatcher");
		}
    	// Runs whether or not the dispatcher was registered.
    	WorkflowCreationMessageDispatcher.getInstance().stop();
	}
}
