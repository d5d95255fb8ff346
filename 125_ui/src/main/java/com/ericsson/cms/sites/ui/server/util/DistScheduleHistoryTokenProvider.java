/*
 * Builds a navigation token that links a scheduler job to its distribution schedule page. It
 * returns a token only when three things hold: the job is tied to distribution schedules, the
 * current user holds the schedule view permission, and the job has at least one associated entity.
 * Otherwise it yields null.
 */
package com.ericsson.cms.sites.ui.server.util;

import com.ericsson.cms.scheduler.IHistoryTokenProvider;
import com.ericsson.cms.scheduler.entities.Job;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DistScheduleHistoryTokenProvider implements IHistoryTokenProvider
{
    private static final String                DIST_SCHEDULE_ASSOC_ENTITY_TYPE = "DistributionSchedule";
    private static final String                SCHEDULE_VIEW_PERMISSION        = "Schedules_View";
    private static final String                ANCHOR_SCHEDULE                 = "PMM.Schedule?scheduleId=";
    /**
     * Resolved through the injection utility once for each provider instance. Every token request
     * uses it for the permission check.
     */
    private              IAuthorizationService authorizationService            = InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);

    /**
     * Gets the history token.
     *
     * @param job the job
     * @return the history token
     */
    public String getHistoryToken(final Job job)
    {
        String        historyToken             = null;
        final String  associatedEntityType     = job.getAssociatedEntityType();
        final boolean isDistScheduleListener   = DIST_SCHEDULE_ASSOC_ENTITY_TYPE.equals(associatedEntityType);

        // The && short-circuits, so the permission is checked only for jobs whose entity type
        // matches exactly; case counts. A null type fails the equals test and returns null.
        if(isDistScheduleListener && authorizationService.isAuthorized(SCHEDULE_VIEW_PERMISSION))
        {
            final Set<Long> associatedEntities = job.getAssociatedEntities();
            final int       numAssociatedEntities = associatedEntities.size();

            if(numAssociatedEntities > 0)
            {
                // Use the id of the first associated schedule
                final List<Long> associatedEntitiesList = new ArrayList<Long>(associatedEntities);
                // The set's iteration order decides which id counts as first. For example, ids
                // {42} give "PMM.Schedule?scheduleId=42". An empty set leaves the token null.
                final long       scheduleId    = associatedEntitiesList.get(0);

                historyToken = new StringBuilder(ANCHOR_SCHEDULE).append(scheduleId).toString();
            }
        }

        return historyToken;
    }
}
