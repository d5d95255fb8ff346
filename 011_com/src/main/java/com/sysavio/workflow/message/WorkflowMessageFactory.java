package com.sysavio.workflow.message;

import org.jbpm.graph.exe.ExecutionContext;

/**
 * Creates workflow messages. Replies (ack, nack) carry the UID, key and origin of the request they answer;
 * control messages are made by the installed implementation, which sets the source and response
 * destination of this server.
 */
public abstract class WorkflowMessageFactory {

	/** The implementation used unless another is set. */
	public static final String DEFAULT_IMPLEMENTATION = "com.sysavio.workflow.message.impl.WorkflowMessageFactoryImpl";

	private static WorkflowMessageFactory instance;

	protected WorkflowMessageFactory() {
	}

	/**
	 * @return the installed factory, by default {@link #DEFAULT_IMPLEMENTATION}
	 */
	public static synchronized WorkflowMessageFactory getInstance() {
		if (instance == null) {
			try {
				instance = (WorkflowMessageFactory) Class.forName(DEFAULT_IMPLEMENTATION).newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("Cannot create " + DEFAULT_IMPLEMENTATION, e);
			}
		}
		return instance;
	}

	public static synchronized void setInstance(WorkflowMessageFactory factory) {
		instance = factory;
	}

	public static WorkflowMessage createAckMessage(WorkflowMessage request) {
		return createReply(request, WorkflowMessage.MessageType.ack);
	}

	public static WorkflowMessage createNackMessage(WorkflowMessage request) {
		return createReply(request, WorkflowMessage.MessageType.nack);
	}

	public static WorkflowMessage createControlMessage(String uid) {
		return getInstance().createControlMessageImpl(uid);
	}

	public static WorkflowMessage createControlMessage(String uid, ExecutionContext ec) {
		return getInstance().createControlMessageImpl(uid, ec);
	}

	private static WorkflowMessage createReply(WorkflowMessage request, WorkflowMessage.MessageType type) {
		return new WorkflowMessage(request.getMessageUID(), request.getKey(), request.getOrigin(), type);
	}

	protected abstract WorkflowMessage createControlMessageImpl(String uid);

	protected abstract WorkflowMessage createControlMessageImpl(String uid, ExecutionContext ec);

	protected abstract WorkflowMessage createWorkflowMessageImpl(IMessageUID uid, IMessageKey key,
		WorkflowMessage.MessageType type);
}
