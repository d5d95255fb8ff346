package com.ericsson.cms.sites.ui.server.util;

import com.ericsson.cms.scheduler.IHistoryTokenProvider;
import com.ericsson.cms.scheduler.entities.Job;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Class that implements IHistoryTokenProvider to provide history tokens for site timers.
 */
public class SiteTimerHistoryTokenProvider implements IHistoryTokenProvider {
	private static final String SITETIMER_ASSOC_ENTITY_TYPE = "sitetimer";
	// Authorization Service used for determining whether authorized capabilities.
	private IAuthorizationService authorizationService = (IAuthorizationService)InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);
	
	/**
	 * Determines if the specified job is a site timer, and if so, then returns the history
	 * token to be used by a Neptune client to render this site timer.
	 * @param job job to examine in order to determine if it is a site timer.
	 * @return history token for the Neptune client to render a particular site timer. If
	 * the job is not a site timer or the user does not have permission to view sites,
	 * then null will be returned.
	 */
	public String getHistoryToken(Job job) {
		String historyToken = null;
		String associatedEntityType = job.getAssociatedEntityType();
		// The type must match "sitetimer" exactly, case included; a null type just fails the
		// match.
		if (SITETIMER_ASSOC_ENTITY_TYPE.equals(associatedEntityType)) {
			// The specified job is a site timer.
			// Only return a history token if the end user has the capability to view
			// sites.
			if (authorizationService.isAuthorized("Sites_View")) {
				Set<Long> associatedEntities = job.getAssociatedEntities();
				int numAssociatedEntities = associatedEntities.size();
				if (numAssociatedEntities > 0) {
					// The associated entity for a site timer is the site's ID.
					List<Long> associatedEntitiesList = new ArrayList<Long>(associatedEntities);
					// The set has no defined order, so if a timer ever carried several entities,
					// the site ID chosen here would be arbitrary.
					long siteId = associatedEntitiesList.get(0);
					historyToken = "Sites.View?id=" + siteId;
				}
			}
		}
		// Null means the job is not a site timer, has no entity, or the user may not view sites.
		return historyToken;
	}
}
