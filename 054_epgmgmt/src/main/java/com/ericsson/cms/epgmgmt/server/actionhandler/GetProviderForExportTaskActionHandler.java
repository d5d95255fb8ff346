/*
 * Finds the provider that owns a given export task. execute walks every provider from the injected
 * partner manager, fetches that provider's export tasks by UUID from the task manager, and, when a
 * task id matches the requested one, stores the converted provider in the result. If no provider
 * owns the task, the result is returned with no partner set.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.TaskActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.PartnerUtil;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetProviderForExportTaskAction;
import com.ericsson.cms.epgmgmt.shared.PartnerResult;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * @see GetProviderForExportTaskAction
 * 
 */
@Component
@Lazy
public class GetProviderForExportTaskActionHandler extends TaskActionHandlerBase implements
        ActionHandler<GetProviderForExportTaskAction, PartnerResult>
{
    private IPartnerManager partnerManager;

    @Override
    public Class<GetProviderForExportTaskAction> getActionType()
    {
        return GetProviderForExportTaskAction.class;
    }

    @Override
    public PartnerResult execute(final GetProviderForExportTaskAction action) throws DispatchException
    {
        PartnerResult result = new PartnerResult();

        // A null provider list skips the search entirely; the partner manager used is the one set
        // through this class's overriding setter.
        List<Partner> providers = partnerManager.getAllProviders();

        if (providers != null)
        {
            for (Partner provider : providers)
            {
                List<Task> exportTasks = getTaskManager().getExportTasksForProvider(provider.getUuid());

                // Providers whose export task list is null are skipped.
                if (exportTasks == null)
                {
                    continue;
                }

                for (Task exportTask : exportTasks)
                {
                    // Unboxes the id so it is compared by value; the break ends the scan of this
                    // provider's tasks only.
                    if (exportTask.getId().longValue() == action.getExportTaskId())
                    {
                        result.setPartner(PartnerUtil.convertEntity(provider));
                        break;
                    }
                }
            }
        }

        return result;
    }

    @Override
    @Autowired
    public void setPartnerManager(IPartnerManager partnerManager)
    {
        this.partnerManager = partnerManager;
    }
}
