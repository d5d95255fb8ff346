/*
 * Returns the file name attributes that the plugin manager holds for the requested provider format
 * name, wrapped in a MapResult; GetPluginAttributesActionHandler merges the same lookup into its
 * provider attributes.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.PluginActionHandlerBase;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetProviderFileNameAttributesAction;
import com.ericsson.cms.epgmgmt.shared.MapResult;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetProviderFileNameAttributesActionHandler extends PluginActionHandlerBase
        implements ActionHandler<GetProviderFileNameAttributesAction, MapResult>
{
    @Override
    public Class<GetProviderFileNameAttributesAction> getActionType()
    {
        return GetProviderFileNameAttributesAction.class;
    }

    @Override
    public MapResult execute(final GetProviderFileNameAttributesAction action) throws DispatchException
    {
        // The format name is passed through with no check here, so what an unknown name yields is
        // up to the plugin manager.
        return new MapResult(getEpgPluginManager().getProviderFileNameAttributes(action.getFormatName()));
    }
}
