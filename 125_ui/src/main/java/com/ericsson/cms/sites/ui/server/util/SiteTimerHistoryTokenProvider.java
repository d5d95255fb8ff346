/*
 * Produces the navigation token that points a scheduler job at its site view page. It returns null
 * unless the job is a site timer job, the user may view sites, and the job has at least one
 * associated entity.
 */
package com.ericsson.cms.sites.ui.server.util;

import com.ericsson.cms.scheduler.IHistoryTokenProvider;
import com.ericsson.cms.scheduler.entities.Job;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SiteTimerHistoryTokenProvider implements IHistoryTokenProvider
{
    private static final String                SITETIMER_ASSOC_ENTITY_TYPE = "sitetimer";
    private static final String                SITE_VIEW_PERMISSION        = "Sites_View";
    private static final String                ANCHOR_SITE                 = "Sites.View?id=";
    /**
     * Injected when the provider is constructed and used for the Sites_View check on each call.
     */
    private              IAuthorizationService authorizationService        = InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);

    /**
     * Gets the history token.
     *
     * @param job the job
     * @return the history token
     */
    public String getHistoryToken(final Job job)
    {
        String        historyToken         = null;
        final String  associatedEntityType = job.getAssociatedEntityType();
        // This is an exact, case-sensitive match on the lowercase type name. A job passed as null
        // would throw here.
        final boolean isSiteTimerListener  = SITETIMER_ASSOC_ENTITY_TYPE.equals(associatedEntityType);

        // check for site timer and permissions
        if(isSiteTimerListener && authorizationService.isAuthorized(SITE_VIEW_PERMISSION))
        {
            final Set<Long> associatedEntities      = job.getAssociatedEntities();
            final int       numAssociatedEntities   = associatedEntities.size();

            if(numAssociatedEntities > 0)
            {
                // Use the id of the first associated site
                final List<Long> associatedEntitiesList = new ArrayList<Long>(associatedEntities);
                // The set is copied to a list only to take its first element in iteration order,
                // so with several sites the choice depends on the set's ordering. For example, ids
                // {7} yield "Sites.View?id=7".
                final long       siteId                 = associatedEntitiesList.get(0);

                historyToken = new StringBuilder(ANCHOR_SITE).append(siteId).toString();
            }
        }

        return historyToken;
    }
}
