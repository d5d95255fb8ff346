package com.sysavio.workflow.core.event;

/**
 * Passes events to the registered colleagues.
 */
public interface IMediator {

	void register(IColleague colleague);

	void unregister(IColleague colleague);

	/**
	 * Delivers the event to every colleague on the calling thread, in priority order.
	 */
	void send(WorkflowEvent event);

	/**
	 * Delivers the event on the mediator's own thread and returns at once.
	 */
	void sendAsync(WorkflowEvent event);
}
