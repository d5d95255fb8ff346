/*
 * Decides whether the current user may perform a scheduling action on distribution schedules,
 * using the NeptuneSecurity passed to the constructor, and reports "DistributionSchedule" as the
 * schedule kind's name. Every changing action needs both its own Schedules role and Sites_Modify.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.scheduling.ui.client.Action;
import com.ericsson.cms.scheduling.ui.client.IUISchedulerClient;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

public class DistScheduleUISchedulerClient implements IUISchedulerClient
{
    private static final String NAME_DIST_SCHEDULE = "DistributionSchedule";

    private NeptuneSecurity security;

    public DistScheduleUISchedulerClient(NeptuneSecurity sercurity)
    {
        this.security = sercurity;
    }
    
    @Override
    public String getName()
    {
        return NAME_DIST_SCHEDULE;
    }

    @Override
    public boolean isUserAuthorized(Action action)
    {
        boolean result = false;
        // VIEW needs only Schedules_View. An action with no case of its own reaches the default
        // and is always allowed, with no role check.
        switch (action) 
        {
            case VIEW:
                result = security.isUserInRole("Schedules_View");
                break;
            case CREATE:
                if (security.isUserInRole("Schedules_Create") && security.isUserInRole("Sites_Modify")) result = true;
                break;
            // These five actions share one check: Schedules_Modify together with Sites_Modify.
            case MODIFY:
            case ACTIVATE:
            case INACTIVATE:
            case ENABLE_EXECUTION:
            case DISABLE_EXECUTION:
                if (security.isUserInRole("Schedules_Modify") && security.isUserInRole("Sites_Modify")) result = true;
                break;
            case DELETE:
                if (security.isUserInRole("Schedules_Delete") && security.isUserInRole("Sites_Modify")) result = true;
                break;
            default:
                result = true;
                break;
        }
        return result;
    }
}
