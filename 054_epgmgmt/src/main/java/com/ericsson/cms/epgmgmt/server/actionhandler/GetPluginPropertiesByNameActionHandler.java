/*
 * Resolves an activated EPG format by name and plugin type, then delegates to the by-id properties
 * handler through the dispatcher. INGEST jobs map to Provider and any other job type to Publisher.
 * The dispatcher must be injected through setDispatch before execute runs.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.enumeration.EPGPluginTypeEnum;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.Dispatch;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.PluginActionHandlerBase;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetPluginPropertiesByIdAction;
import com.ericsson.cms.epgmgmt.shared.GetPluginPropertiesByNameAction;
import com.ericsson.cms.epgmgmt.shared.PluginPropertyListResult;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * @see GetPluginPropertiesByNameAction
 * 
 */
@Component
@Lazy
public class GetPluginPropertiesByNameActionHandler extends PluginActionHandlerBase
        implements ActionHandler<GetPluginPropertiesByNameAction, PluginPropertyListResult>
{

    private Dispatch dispatch;

    @Override
    public Class<GetPluginPropertiesByNameAction> getActionType()
    {
        return GetPluginPropertiesByNameAction.class;
    }

    @Override
    public PluginPropertyListResult execute(final GetPluginPropertiesByNameAction action) throws DispatchException
    {
        EPGPluginTypeEnum pluginType = action.getType() == JobType.INGEST ? EPGPluginTypeEnum.Provider
                : EPGPluginTypeEnum.Publisher;

        // Only activated formats are looked up; a null or deleted format returns an empty result
        // without dispatching.
        EpgFormat format = getMetadataManager().getActivatedEpgFormatDetailbyName(action.getName(), pluginType);
        if (format != null && !format.isDeleted())
        {
            // Routing through dispatch reuses the by-id handler, so the task id passes through
            // unchanged and an id of 0 gets the same no-task handling there.
            return dispatch.execute(new GetPluginPropertiesByIdAction(action.getTaskId(),
                    format.getId()));
        }

        return new PluginPropertyListResult();
    }

    @Autowired
    public void setDispatch(Dispatch dispatch)
    {
        this.dispatch = dispatch;
    }
}
