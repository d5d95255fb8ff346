package com.sysavio.workflow.core.event;

/**
 * A receiver of workflow events registered with a mediator.
 */
public interface IColleague {

	String getColleagueName();

	ColleaguePriority getColleaguePriority();

	void receive(WorkflowEvent event);
}
