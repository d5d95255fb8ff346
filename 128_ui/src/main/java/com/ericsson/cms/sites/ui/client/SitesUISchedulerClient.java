/*
 * Answers scheduler permission checks for the Sites module by mapping each action to a security
 * role: the six changing actions need Sites_Modify, and VIEW needs Sites_View.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.scheduling.ui.client.Action;
import com.ericsson.cms.scheduling.ui.client.IUISchedulerClient;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

public class SitesUISchedulerClient implements IUISchedulerClient {
	
	private NeptuneSecurity security;
	
	public SitesUISchedulerClient(NeptuneSecurity security){
		this.security = security;
	}

	@Override
	public String getName() {
		return "Sites";
	}

	@Override
	public boolean isUserAuthorized(Action action) {
		switch (action) {
		case CREATE:
		case ACTIVATE:
		case INACTIVATE:
		case DELETE:
		case ENABLE_EXECUTION:
		case DISABLE_EXECUTION:
			// user is required to have "Sites_Modify" permission to perform these actions.
			return security.isUserInRole("Sites_Modify");
		case VIEW:
			return security.isUserInRole("Sites_View");
		default:
			break;
		}
		
		// Any action not listed in the switch, such as one added to Action later, falls through to
		// here and is allowed without a role check.
		return true;
	}

}
