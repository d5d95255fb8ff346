package com.sysavio.workflow.driver.service;

import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.concurrent.BlockingQueue;

import org.jbpm.graph.exe.Token;

/**
 * One queue of received messages per token, taken from by the token's receive actions.
 */
public interface IMessageQueueService extends Service
{
	void addMessage( Token token, WorkflowMessage message );

	/** @return the queue of the token (created on first use) */
	BlockingQueue<WorkflowMessage> getQueue( Token token );
}
