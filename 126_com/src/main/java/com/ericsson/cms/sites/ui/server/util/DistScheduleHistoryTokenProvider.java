package com.ericsson.cms.sites.ui.server.util;

import com.ericsson.cms.scheduler.IHistoryTokenProvider;
import com.ericsson.cms.scheduler.entities.Job;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Class that implements IHistoryTokenProvider to provide history tokens for distribution
 * schedules.
 */
public class DistScheduleHistoryTokenProvider implements IHistoryTokenProvider {
	private static final String DIST_SCHEDULE_ASSOC_ENTITY_TYPE = "DistributionSchedule";
	// Authorization Service used for determining whether authorized capabilities.
	private IAuthorizationService authorizationService = (IAuthorizationService)InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);

	/**
	 * Determines if the specified job is a job that executed a distribution schedule,
	 * and if so, then returns the history token to be used by a Neptune client to
	 * render this distribution schedule information.
	 * @param job job to examine in order to determine if it is a distribution schedule.
	 * @return history token for the Neptune client to render a particular distribution
	 * schedule. If the job is not a job that executed a distribution schedule or the
	 * user does not have permission to view schedules, then null will be returned.
	 */
	public String getHistoryToken(Job job) {
		String historyToken = null;
		String associatedEntityType = job.getAssociatedEntityType();
		// The constant is the receiver, so a null entity type just fails the match.
		if (DIST_SCHEDULE_ASSOC_ENTITY_TYPE.equals(associatedEntityType)) {
			// The specified job is a distribution schedule.
			// Only return a history token if the end user has the capability to view schedules.
			if (authorizationService.isAuthorized("Schedules_View")) {
				Set<Long> associatedEntities = job.getAssociatedEntities();
				int numAssociatedEntities = associatedEntities.size();
				if (numAssociatedEntities > 0) {
					// The associated entity for a distribution schedule is the distribution
					// schedule's ID.
					List<Long> associatedEntitiesList = new ArrayList<Long>(associatedEntities);
					// The set has no defined order, so with more than one entity the ID chosen
					// here is arbitrary; a schedule job is expected to carry just one.
					long scheduleId = associatedEntitiesList.get(0);
					historyToken = "PMM.Schedule?scheduleId=" + scheduleId;
				}
			}
		}
		// Null means the caller should not link this job.
		return historyToken;
	}
}
