/*
 * Decides whether the user known to the NeptuneSecurity given at construction may perform a
 * scheduling action on distribution schedules, by checking role names. getName supplies the fixed
 * name this scheduler client reports.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.scheduling.ui.client.Action;
import com.ericsson.cms.scheduling.ui.client.IUISchedulerClient;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

/**
 * Security and implementor class for a {@link IUISchedulerClient}.
 */
public class DistScheduleUISchedulerClient implements IUISchedulerClient {

    private NeptuneSecurity security;

    public DistScheduleUISchedulerClient(NeptuneSecurity security) {
        this.security = security;
    }

    @Override
    public String getName() {
        return "DistributionSchedule";
    }

    @Override
    public boolean isUserAuthorized(Action action) {

        // Create, the modify group and delete each need their own Schedules_ role plus
        // Sites_Modify, while VIEW needs only Schedules_View. A null action throws
        // NullPointerException at this switch.
        switch (action) {
            case VIEW:
                return security.isUserInRole("Schedules_View");
            case CREATE:
                return security.isUserInRole("Schedules_Create") && security.isUserInRole("Sites_Modify");
            case MODIFY:
            case ACTIVATE:
            case INACTIVATE:
            case ENABLE_EXECUTION:
            case DISABLE_EXECUTION:
                return security.isUserInRole("Schedules_Modify") && security.isUserInRole("Sites_Modify");
            case DELETE:
                return security.isUserInRole("Schedules_Delete") && security.isUserInRole("Sites_Modify");
            // Any other Action constant is allowed without a role check.
            default:
                return true;
        }
    }

}
