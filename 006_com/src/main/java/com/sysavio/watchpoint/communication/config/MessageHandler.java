package com.sysavio.watchpoint.communication.config;

import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Handles the workflow messages of one message uid and answers them.
 */
public interface MessageHandler
{
	WorkflowMessage handleMessage( WorkflowMessage message ) throws Exception;
}
