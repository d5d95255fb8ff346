/*
 * Returns the setting attributes of the publisher plugin registered for a format name, wrapped in
 * a MapResult. Unlike the handlers built on the plugin base class, it receives the plugin manager
 * through setter injection.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.plugin.EPGPluginManager;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetPluginSettingAction;
import com.ericsson.cms.epgmgmt.shared.MapResult;
import com.ericsson.epgmgr.plugin.IEPGManagerPublisher;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * @see GetPluginSettingAction
 * 
 */
@Component
@Lazy
public class GetPluginSettingActionHandler implements ActionHandler<GetPluginSettingAction, MapResult>
{

    private EPGPluginManager pluginManager;

    @Override
    public Class<GetPluginSettingAction> getActionType()
    {
        return GetPluginSettingAction.class;
    }

    @Override
    public MapResult execute(final GetPluginSettingAction action) throws DispatchException
    {
        IEPGManagerPublisher publisher = this.pluginManager.getEpgPublisherPlugin(action
                .getFormatName());

        if (publisher == null)
        {
            // An unknown format name returns null, not an empty MapResult, so callers get no
            // result object in that case.
            return null;
        }

        // The map from the plugin is handed to MapResult without any filtering here.
        Map<String, Object> settingMap = publisher.publishSettingAttribute();

        MapResult mr = new MapResult(settingMap);
        return mr;
    }

    @Autowired
    public void setPluginManager(EPGPluginManager pluginManager)
    {
        this.pluginManager = pluginManager;
    }

}
