/*
 * Keeps an in-memory map from token id to an unbounded blocking queue of messages. addMessage and
 * getQueue share the same lazily created queue, and stop discards every queue along with any
 * unread messages.
 */
package com.sysavio.workflow.driver.internal;

import com.sysavio.workflow.driver.service.IMessageQueueService;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.jbpm.graph.exe.Token;

/**
 * Keeps one in-memory queue of received messages per token id.
 */
public class MessageQueueService implements IMessageQueueService
{
	private final ConcurrentMap<Long, BlockingQueue<WorkflowMessage>> queues =
		new ConcurrentHashMap<Long, BlockingQueue<WorkflowMessage>>();

	public String getServiceName()
	{
		return "Message Queue Service";
	}

	public void start()
	{
	}

	public void stop()
	{
		queues.clear();
	}

	public void addMessage( Token token, WorkflowMessage message )
	{
		getQueue( token ).offer( message );
	}

	public BlockingQueue<WorkflowMessage> getQueue( Token token )
	{
		BlockingQueue<WorkflowMessage> queue = queues.get( token.getId() );
		if( queue == null )
		{
			// A missing queue is created with putIfAbsent and then read back, so when two threads
			// race, only the first queue stored is kept and both callers get that one.
			queues.putIfAbsent( token.getId(), new LinkedBlockingQueue<WorkflowMessage>() );
			queue = queues.get( token.getId() );
		}
		return queue;
	}
}
