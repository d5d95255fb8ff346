/*
 * Decides which scheduling actions a user may take on distribution schedules, and registers under
 * the name DistributionSchedule.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.scheduling.ui.client.Action;
import com.ericsson.cms.scheduling.ui.client.IUISchedulerClient;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

public class DistScheduleUISchedulerClient implements IUISchedulerClient{

	private NeptuneSecurity security;

	public DistScheduleUISchedulerClient(NeptuneSecurity security){
		this.security = security;
	}
	@Override
	public String getName() {
		return "DistributionSchedule";
	}

	@Override
	public boolean isUserAuthorized(Action action) {
		// Every action except VIEW needs the matching Schedules role plus Sites_Modify; for
		// example DELETE needs Schedules_Delete and Sites_Modify, while VIEW needs Schedules_View
		// alone. An action with no case here returns true.
		switch(action){
		case VIEW:
			return security.isUserInRole("Schedules_View");
		case CREATE:
			return security.isUserInRole("Schedules_Create") && security.isUserInRole("Sites_Modify");
		case ACTIVATE:
		case INACTIVATE:
		case ENABLE_EXECUTION:
		case DISABLE_EXECUTION:
		case MODIFY:
			return security.isUserInRole("Schedules_Modify") && security.isUserInRole("Sites_Modify");
		case DELETE:
			return security.isUserInRole("Schedules_Delete") && security.isUserInRole("Sites_Modify");
		}
		return true ;
	}

}
