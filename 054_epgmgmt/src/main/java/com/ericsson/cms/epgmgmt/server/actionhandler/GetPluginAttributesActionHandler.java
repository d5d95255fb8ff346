/*
 * Builds a map of attributes describing one EPG plugin for the client. execute picks the plugin
 * type from the ingestion flag, looks the plugin up by format name, and copies its general
 * attributes keyed by each attribute's toString. It then adds provider-only and then
 * publisher-only entries, so a later put or putAll overwrites an earlier value under the same key.
 * A missing plugin yields an empty map, because null fails every instanceof check.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UIEndPointEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.EPGPluginTypeEnum;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.PluginActionHandlerBase;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetPluginAttributesAction;
import com.ericsson.cms.epgmgmt.shared.MapResult;
import com.ericsson.epgmgr.plugin.IApiCallerEndpointFeature;
import com.ericsson.epgmgr.plugin.ICustomizeEndpointProcessProviderPlugin;
import com.ericsson.epgmgr.plugin.IEPGManagerPlugin;
import com.ericsson.epgmgr.plugin.IEPGManagerProvider;
import com.ericsson.epgmgr.plugin.IEPGManagerPublisher;
import com.ericsson.epgmgr.plugin.IInsidePluginReceiver;
import com.ericsson.epgmgr.plugin.IReceiverBinaryDataTypeAware;
import com.ericsson.epgmgr.plugin.PluginAttribute;
import com.google.common.collect.Maps;

import java.util.Map;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * @see GetPluginAttributesAction
 * 
 */
@Component
@Lazy
public class GetPluginAttributesActionHandler extends PluginActionHandlerBase
        implements ActionHandler<GetPluginAttributesAction, MapResult>
{

    @Override
    public Class<GetPluginAttributesAction> getActionType()
    {
        return GetPluginAttributesAction.class;
    }

    @Override
    public MapResult execute(final GetPluginAttributesAction action) throws DispatchException
    {
        String formatName = action.getFormatName();

        EPGPluginTypeEnum pluginType = getPluginType(action.isIngestion());
        IEPGManagerPlugin plugin = getEpgPluginManager().getEpgPlugin(formatName, pluginType);

        // general attribute
        Map<String, Object> attributeMap = Maps.newHashMap();

        // Either the plugin or its attribute map may be null, and either case skips the general
        // attributes.
        if (null != plugin && null != plugin.getAttributes())
        {
            for (PluginAttribute attr : plugin.getAttributes().keySet())
            {
                attributeMap.put(attr.toString(), plugin.getAttributes().get(attr));
            }
        }

        // provider specific
        addProviderSpecificAttributes(formatName, plugin, attributeMap);

        // publisher specific
        addPublisherSpecificAttributes(plugin, attributeMap);

        return new MapResult(attributeMap);
    }

    protected void addPublisherSpecificAttributes(IEPGManagerPlugin plugin, Map<String, Object> attributeMap)
    {
        if (plugin instanceof IEPGManagerPublisher)
        {
            // APIRECEIVER is true only for publishers that are not binary-data-type aware, and
            // CUSTOMIZED is true for publishers that receive inside the plugin.
            attributeMap.put(UIEndPointEnum.APIRECEIVER.name(), !(plugin instanceof IReceiverBinaryDataTypeAware));
            attributeMap.put(UIEndPointEnum.CUSTOMIZED.name(), plugin instanceof IInsidePluginReceiver);

            // Looks the publisher up again by the plugin's format, and its setting attributes are
            // merged over everything already in the map.
            IEPGManagerPublisher publisher = this.epgPluginManager
                    .getEpgPublisherPlugin(plugin.getFormat());
            if (publisher != null)
            {
                Map<String, Object> settingMap = publisher.publishSettingAttribute();
                attributeMap.putAll(settingMap);
            }
        }
    }

    protected void addProviderSpecificAttributes(String formatName, IEPGManagerPlugin plugin,
            Map<String, Object> attributeMap)
    {
        if (plugin instanceof IEPGManagerProvider)
        {
            // For providers, CUSTOMIZED reflects the customized-endpoint interface and APIREQUEST
            // the API-caller feature; the file name attributes for the format are then merged in.
            attributeMap
                    .put(UIEndPointEnum.CUSTOMIZED.name(), plugin instanceof ICustomizeEndpointProcessProviderPlugin);

            attributeMap.put(UIEndPointEnum.APIREQUEST.name(), plugin instanceof IApiCallerEndpointFeature);

            attributeMap.putAll(getEpgPluginManager().getProviderFileNameAttributes(formatName));
        }

    }

    private EPGPluginTypeEnum getPluginType(final boolean isIngestion)
    {
        // Defaults to Provider; only a false ingestion flag switches to Publisher.
        EPGPluginTypeEnum pluginType = EPGPluginTypeEnum.Provider;

        if (!isIngestion)
        {
            pluginType = EPGPluginTypeEnum.Publisher;
        }

        return pluginType;
    }

}
