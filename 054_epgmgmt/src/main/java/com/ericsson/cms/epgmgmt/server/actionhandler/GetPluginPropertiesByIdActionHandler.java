/*
 * Returns the UI plugin properties for an EPG format identified by id, filled with the values of
 * an existing task when one is given. The format is looked up first, and a missing or deleted
 * format yields an empty result. Otherwise the plugin manager supplies the property definitions,
 * the framework format is derived from the format id, and TaskUtil combines these with the task's
 * stored values.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.PluginActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.TaskUtil;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetPluginPropertiesByIdAction;
import com.ericsson.cms.epgmgmt.shared.PluginPropertyListResult;
import com.ericsson.cms.epgmgmt.utility.misc.EpgFormatUtil;
import com.ericsson.epgmgr.plugin.PluginProperty;

import java.util.Collections;
import java.util.List;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * @see GetPluginPropertiesByIdAction
 * 
 */
@Component
@Lazy
public class GetPluginPropertiesByIdActionHandler extends PluginActionHandlerBase
        implements ActionHandler<GetPluginPropertiesByIdAction, PluginPropertyListResult>
{

    @Override
    public Class<GetPluginPropertiesByIdAction> getActionType()
    {
        return GetPluginPropertiesByIdAction.class;
    }

    @Override
    public PluginPropertyListResult execute(final GetPluginPropertiesByIdAction action) throws DispatchException
    {
        // get format
        EpgFormat format = getMetadataManager().getEpgFormatDetailbyId(action.getFormatId());
        if (format != null && !format.isDeleted())
        {
            // get properties
            List<PluginProperty> pluginPropertyList = getEpgPluginManager().getProperties(action.getFormatId());
            String frameworkFormat = EpgFormatUtil.getFrameworkFormat(action.getFormatId());

            Task task;
            // A task id of 0 means there is no saved task: a new Task with an empty value list is
            // used, so no task lookup is made for id 0.
            if (action.getTaskId() == 0)
            {
                task = new Task();
                task.setPluginPropertyValues(Collections.emptyList());
            }
            else
            {
                task = getTaskManager().getTask(action.getTaskId());
            }

            return new PluginPropertyListResult(TaskUtil.getUIPluginProperty(task, pluginPropertyList,
                    frameworkFormat));
        }

        // Reached for a null or deleted format, giving an empty result rather than null.
        return new PluginPropertyListResult();
    }

}
