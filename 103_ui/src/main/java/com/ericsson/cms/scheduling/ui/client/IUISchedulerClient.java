package com.ericsson.cms.scheduling.ui.client;

import com.sysavio.neptune.widgettoolkit.client.application.Service;

/**
 * A module whose jobs the scheduler runs (sites, distribution schedules...), offered by its screen
 * component as a service: its name is the associated entity type of its jobs, and it says what its
 * users may do to them.
 */
public interface IUISchedulerClient extends Service {

	String getName();

	boolean isUserAuthorized(Action action);
}
