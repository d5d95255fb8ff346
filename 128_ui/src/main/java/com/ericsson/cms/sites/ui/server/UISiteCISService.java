/*
 * Backs the site CIS notification widget. It lists, creates and deletes a site's CIS notification
 * records through the injected persistence manager. It also checks a CIS mode against plugins
 * registered in a cluster-wide Hazelcast map. Core and UI notification types are converted by enum
 * constant name, and persistence errors are rethrown as NeptuneException with a readable message.
 */
package com.ericsson.cms.sites.ui.server;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.sites.core.CISPersistenceException;
import com.ericsson.cms.sites.core.ICISPersistenceManager;
import com.ericsson.cms.sites.core.entities.CISNotificationData;
import com.ericsson.cms.sites.core.entities.CISNotificationType;
import com.ericsson.cms.sites.ui.client.IUISiteCISService;
import com.ericsson.cms.sites.ui.client.entities.UICISMode;
import com.ericsson.cms.sites.ui.client.entities.UICISNotification;
import com.ericsson.cms.sites.ui.client.entities.UICISNotificationType;
import com.ericsson.cms.sites.ui.client.entities.UISiteCIS;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.HazelcastInstance;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Remote service for the widget dealing with site CIS information.
 * 
 */
public class UISiteCISService implements IUISiteCISService, NeptuneRemoteService
{
    /**
     * Plugin map keys: CL3_0 is required for STDADI30 mode, and CL3_0_I02 for BLACKARROWADI30
     * mode.
     */
    private static final String CL_3_0 = "CL3_0";

    private static final String CL_3_0_I02 = "CL3_0_I02";

    /**
     * Name of the Hazelcast distributed map that holds the registered destination metadata
     * plugins.
     */
    private static final String DST_METADATA_PLUGIN_MAP = "dstMetadataPluginMap";

    /**
     * The plugin map, cluster service and Hazelcast instance are looked up again on every validate
     * call and kept in these fields, so they hold whatever the last call found.
     */
    private Map<String, String> dstMetadataPluginMap;

    /**
     * Fixed query document attached to every notification this service creates, whatever query the
     * UI object carries. It asks for the result set size only, filtered on the provider identifier
     * with an empty value.
     */
    private static final String SAMPLE_QUERY_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
            + "<Query xmlns=\"http://www.torvitro.org/schemas/130-8/2011/gis\" xmlns:ns2=\"http://www.torvitro.org/schemas/130-2/2008a/core\" xmlns:ns3=\"http://www.torvitro.org/schemas/130-4/2011/cis\" expandOutput=\"true\" resultSetSizeOnly=\"true\" "
            + "queryId=\"query_id\"><ServiceDataModel>CLVOD_3.0/SCTE/V1</ServiceDataModel>"
            + "<BasicQueryFilter><BasicFilterElement name=\"/Fields/ProviderInfo/Identifier/Id\" value=\"\" valueIsRegex=\"false\"/></BasicQueryFilter></Query>";

    private IClusterService hzcs;

    private HazelcastInstance haz;

    ICISPersistenceManager siteCISManager = (ICISPersistenceManager) InjectionUtil
            .injectInstance("/cms/CISPersistenceManager/local", ICISPersistenceManager.class);

    public List<UICISNotification> getSiteCIS(int siteId) throws NeptuneException
    {
        List<UICISNotification> uiCISNotificationList = new ArrayList<UICISNotification>();

        try
        {
            List<CISNotificationData> cisNotifications = siteCISManager.get(siteId);
            for (CISNotificationData cisNotification : cisNotifications)
            {

                String cmsIdentity = cisNotification.getCmsIdentity();
                String cmsSystemId = cisNotification.getCmsSystemId();
                // The type is mapped by enum constant name, so each core notification type needs a
                // UI constant with the same name. Otherwise valueOf throws
                // IllegalArgumentException, which is not caught here.
                UICISNotification uiCisNotification = new UICISNotification(cisNotification.getIdentity(), cmsIdentity,
                        cmsSystemId, cisNotification.getMessageId(), cisNotification.getCallOutURLs(),
                        cisNotification.getQuery(),
                        UICISNotificationType.valueOf(cisNotification.getNotificationType().name()));
                uiCISNotificationList.add(uiCisNotification);
            }
        }
        catch (CISPersistenceException | UnsupportedEncodingException e)
        {
            // Only the cause's message is kept in the rethrown exception.
            throw new NeptuneException("Cannot get Site CIS. Error: " + e.getMessage());
        }
        return uiCISNotificationList;
    }

    public void deleteNotificationItems(List<UICISNotification> selectedIds) throws NeptuneException
    {

        // Deletes one item at a time and stops at the first failure. Items earlier in the list
        // have already been passed to delete by then, and the message names only the failing one.
        for (UICISNotification notificaton : selectedIds)
        {
            try
            {
                siteCISManager.delete(notificaton.getIdentify(), notificaton.getMessageId());
            }
            catch (CISPersistenceException e)
            {
                throw new NeptuneException("Cannot delete Site CIS with Identity " + notificaton.getIdentify()
                        + " and Message UID " + notificaton.getMessageId());
            }
        }
    }

    public Set<String> validate(UISiteCIS cis)
    {
        Set<String> errors = new HashSet<String>();

        // The cluster lookup happens on each call, so validation sees the plugin map's current
        // contents.
        hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        haz = hzcs.getInstance();
        dstMetadataPluginMap = haz.getMap(DST_METADATA_PLUGIN_MAP);

        // A null mode passes with no errors. Both modes report the same error key, and the set
        // holds it only once.
        if (cis.getCisMode() != null)
        {
            if (cis.getCisMode().name().equals(UICISMode.STDADI30.name()) && dstMetadataPluginMap.get(CL_3_0) == null)
            {
                errors.add("errorRequiredPluginNotExist");
            }
            if (cis.getCisMode().name().equals(UICISMode.BLACKARROWADI30.name())
                    && dstMetadataPluginMap.get(CL_3_0_I02) == null)
            {
                errors.add("errorRequiredPluginNotExist");
            }
        }

        return errors;
    }

    public void createNotificationItem(Integer siteId, UICISNotification notificaton) throws NeptuneException
    {

        try
        {
            CISNotificationData cisNotification = new CISNotificationData();
            cisNotification.setSiteId(siteId);
            cisNotification.setIdentity(notificaton.getIdentify());
            // Every created notification gets a fresh random UUID as its message id. The message
            // id on the incoming object is not used.
            cisNotification.setMessageId(UUID.randomUUID().toString());
            cisNotification.setNotificationType(CISNotificationType.valueOf(notificaton.getType().name()));
            cisNotification.setCallOutURLs(notificaton.getUrls());
            cisNotification.setQuery(SAMPLE_QUERY_XML);
            cisNotification.setCmsSystemId(notificaton.getCmsSystemId());
            cisNotification.setCmsIdentity(notificaton.getCmsIdentity());

            siteCISManager.save(cisNotification);
        }
        catch (CISPersistenceException | UnsupportedEncodingException e)
        {
            throw new NeptuneException("Cannot save Site CIS with Identity " + notificaton.getIdentify());
        }
    }

    @Override
    public String getRelativePath()
    {
        return "service/sites/IUISiteCISService";
    }

    @Override
    public Class<?> getServiceImplementation()
    {
        return getClass();
    }
}
