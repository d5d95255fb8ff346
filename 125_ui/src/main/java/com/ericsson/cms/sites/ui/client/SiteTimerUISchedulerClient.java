package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.scheduling.ui.client.Action;
import com.ericsson.cms.scheduling.ui.client.IUISchedulerClient;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

/**
 * Scheduler client of the site timers (jobs of entity type "sitetimer"): viewing needs Sites_View,
 * changing a timer Sites_Modify.
 */
public class SiteTimerUISchedulerClient implements IUISchedulerClient
{
    private final NeptuneSecurity security;

    public SiteTimerUISchedulerClient(NeptuneSecurity security)
    {
        this.security = security;
    }

    @Override
    public String getName()
    {
        return "SiteTimer";
    }

    @Override
    public boolean isUserAuthorized(Action action)
    {
        if (action == Action.VIEW)
        {
            return security.isUserInRole("Sites_View");
        }
        return security.isUserInRole("Sites_Modify");
    }
}
