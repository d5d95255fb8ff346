/*
 * Lists the EPG formats of one kind for the client: provider formats for INGEST jobs and publisher
 * formats for any other job type. Deleted formats are removed, the rest are converted to UI
 * formats, and for ingest each UI format is flagged as no-endpoint mode when its provider plugin
 * implements the customized endpoint process interface. Plugin lookups are cached per format name
 * within a single call.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UIEpgFormat;
import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.enumeration.EPGPluginTypeEnum;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.PluginActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.PluginUtil;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetPluginsAction;
import com.ericsson.cms.epgmgmt.shared.PluginListResult;
import com.ericsson.epgmgr.plugin.ICustomizeEndpointProcessProviderPlugin;
import com.ericsson.epgmgr.plugin.IEPGManagerPlugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * @see GetPluginsAction
 * 
 */
@Component
@Lazy
public class GetPluginsActionHandler extends PluginActionHandlerBase implements
        ActionHandler<GetPluginsAction, PluginListResult>
{

    @Override
    public Class<GetPluginsAction> getActionType()
    {
        return GetPluginsAction.class;
    }

    @Override
    public PluginListResult execute(final GetPluginsAction action) throws DispatchException
    {
        List<EpgFormat> formatList;

        if (action.getType() == JobType.INGEST)
        {
            formatList = getMetadataManager().getAllProvidersEpgFormats();
        }
        else
        {
            formatList = getMetadataManager().getAllPublishersEpgFormats();
        }

        // remove deleted
        Iterator<EpgFormat> iter = formatList.iterator();
        while (iter.hasNext())
        {
            EpgFormat format = iter.next();
            if (format.isDeleted())
            {
                iter.remove();
            }
        }

        List<UIEpgFormat> resultList = PluginUtil.getUIEPGFormatList(formatList);

        //Provider(ingest) only needs to know if no endpoint mode is used
        if (action.getType() == JobType.INGEST)
        {
            // Local cache keyed by format name, so several UI formats sharing a name cost one
            // plugin lookup; a null plugin is cached as false.
            Map<String, Boolean> noEndpointMap = new HashMap<String, Boolean>();
            for (UIEpgFormat uiFormat : resultList)
            {
                if (!noEndpointMap.containsKey(uiFormat.getName()))
                {
                    IEPGManagerPlugin plugin = getEpgPluginManager().getEpgPlugin(uiFormat.getName(),
                            EPGPluginTypeEnum.Provider);
                    noEndpointMap.put(uiFormat.getName(), plugin instanceof ICustomizeEndpointProcessProviderPlugin);
                }

                // The key is always present here because it was filled just above when missing.
                uiFormat.setNoEndpointMode(noEndpointMap.get(uiFormat.getName()));
            }
        }

        return new PluginListResult(resultList);
    }
}
