package com.sysavio.workflow.monitor;

import com.sysavio.workflow.core.event.ColleaguePriority;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.event.IColleague;
import com.sysavio.workflow.core.event.WorkflowEvent;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceEvent;

import org.apache.log4j.Logger;

/**
 * Concrete service responsible for monitoring service lifecycle events and 
 * recording them to the log. 
 */
class ServiceLifecycleListener implements Service, IColleague
{
	/**
	 * Used both as the service name and as the colleague name.
	 */
	private static final String NAME = "lifecycle-listener";

	private static final Logger logger = Logger.getLogger (ServiceLifecycleListener.class);

	/**
	 * Default constructor.
	 */
	public ServiceLifecycleListener () {}

	/**
	 * @return the service's name.
	 */
	@Override
	public String getServiceName()
	{
		return NAME;
	}

	/**
	 * Starts the service.
	 */
	@Override
	public void start ()
	{
		// Events are received only between start and stop, through the mediator registration.
		DefaultMediator.getInstance().register (this);
	}

	/**
	 * Stops the service.
	 */
	@Override
	public void stop ()
	{
		DefaultMediator.getInstance().unregister (this);
	}

	/**
	 * @return the colleague's unique name.
	 */
	@Override
	public String getColleagueName ()
	{
		return NAME;
	}

	/**
	 * @return the colleague's priority.
	 */
	@Override
	public ColleaguePriority getColleaguePriority ()
	{
		// LOW priority; it only logs events.
		return ColleaguePriority.LOW;
	}

	/**
	 * Receives and logs lifecycle events.
	 * 
	 * @param e the lifecycle event.
	 */
	@Override
	public void receive (WorkflowEvent e)
	{
		// Other event types are ignored.
		if (!(e instanceof ServiceEvent)) return;

		ServiceEvent event = ServiceEvent.class.cast (e);

		logger.debug (event.getService().getServiceName() + " " + event.getEvent ());
	}
}
