/*
 * Serves the site CIS notification screens. It reads, deletes and creates CIS notification records
 * through the injected persistence manager, converting between the core CISNotificationData entity
 * and the client-side UICISNotification. It also checks that a site's CIS mode has its required
 * metadata plugin registered in a Hazelcast cluster map. Notification-type enums are translated by
 * constant name in both directions. Persistence failures are logged and rethrown as
 * NeptuneException with a localized message from the "site" bundle.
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
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.log4j.Logger;

public class UISiteCISService implements IUISiteCISService, NeptuneRemoteService {

    /**
     * Key in the plugin map that must be present for the STDADI30 CIS mode to validate.
     */
    private static final String CL_3_0 = "CL3_0";

    /**
     * Key in the plugin map that must be present for the BLACKARROWADI30 CIS mode to validate.
     */
    private static final String CL_3_0_I02 = "CL3_0_I02";

    /**
     * Name of the Hazelcast map that validate reads plugin entries from.
     */
    private final static String DST_METADATA_PLUGIN_MAP = "dstMetadataPluginMap";

    /**
     * Fixed query document stored on every notification created by createNotificationItem,
     * whatever the caller sends; it requests only the result-set size and filters on an empty
     * provider identifier value.
     */
    private final static String SAMPLE_QUERY_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><Query xmlns=\"http://www.torvitro.org/schemas/130-8/2011/gis\" "
            + "xmlns:ns2=\"http://www.torvitro.org/schemas/130-2/2008a/core\" xmlns:ns3=\"http://www.torvitro.org/schemas/130-4/2011/cis\" "
            + "expandOutput=\"true\" resultSetSizeOnly=\"true\" queryId=\"query_id\"><ServiceDataModel>CLVOD_3.0/SCTE/V1</ServiceDataModel>"
            + "<BasicQueryFilter><BasicFilterElement name=\"/Fields/ProviderInfo/Identifier/Id\" value=\"\" valueIsRegex=\"false\"/></BasicQueryFilter></Query>";

    private static final String RELATIVE_PATH = "service/sites/IUISiteCISService";

    /**
     * Set from the cluster on each validate call rather than at construction, so it is null until
     * validate first runs; the two fields below follow the same pattern.
     */
    private Map<String, String> dstMetadataPluginMap;

    private IClusterService hzcs;

    private HazelcastInstance haz;

    /**
     * Resolved by name once per service instance; every read, delete and save goes through it.
     */
    ICISPersistenceManager siteCISManager = InjectionUtil.injectInstance(
            "/cms/CISPersistenceManager/local", ICISPersistenceManager.class);

    private static LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("site");
    
    private final static Logger logger = Logger.getLogger(UISiteCISService.class);

    @Override
    public List<UICISNotification> getSiteCIS(int siteId) throws NeptuneException {
        List<UICISNotification> uiCISNotificationList = new ArrayList<UICISNotification>();
        try {
            // A CISPersistenceException or UnsupportedEncodingException from reading or converting
            // is caught below, but an IllegalArgumentException from the enum valueOf call is not.
            List<CISNotificationData> cisNotifications = siteCISManager.get(siteId);
            for (CISNotificationData cisNotification : cisNotifications) {
                String cmsIdentity = cisNotification.getCmsIdentity();
                String cmsSystemId = cisNotification.getCmsSystemId();
                // The type is mapped by constant name, so each core CISNotificationType constant
                // needs a UICISNotificationType constant of the same name.
                UICISNotification uiCisNotification = new UICISNotification(
                        cisNotification.getIdentity(), cmsIdentity, cmsSystemId,
                        cisNotification.getMessageId(), cisNotification.getCallOutURLs(),
                        cisNotification.getQuery(), UICISNotificationType
                                .valueOf(cisNotification.getNotificationType().name()));
                uiCISNotificationList.add(uiCisNotification);
            }
            return uiCISNotificationList;
        } catch (CISPersistenceException | UnsupportedEncodingException e) {
            logger.error(e);
            throw new NeptuneException(messageUtil.getMessageValue("errCannotGetSiteCIS",
                    new Object[] { e.getMessage() }));
        }
    }

    @Override
    public void deleteNotificationItems(List<UICISNotification> selectedIds)
            throws NeptuneException {
        // Items are deleted one at a time by identity and message id; the first failure ends the
        // loop and reports that item, so earlier items in the list have already been passed to
        // delete.
        for (UICISNotification notificaton : selectedIds) {
            try {
                siteCISManager.delete(notificaton.getIdentify(), notificaton.getMessageId());
            } catch (CISPersistenceException e) {
                logger.error(e);
                throw new NeptuneException(messageUtil.getMessageValue("errCannotDeleteSiteCIS",
                        new Object[] { notificaton.getIdentify(), notificaton.getMessageId() }));
            }
        }
    }

    @Override
    public Set<String> validate(UISiteCIS cis) {
        Set<String> errors = new HashSet<String>();
        // The cluster service, Hazelcast instance and plugin map are looked up again on every call
        // and written to the instance fields.
        hzcs = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH);
        haz = hzcs.getInstance();
        dstMetadataPluginMap = haz.getMap(DST_METADATA_PLUGIN_MAP);

        // A null mode returns an empty set, and modes other than the two below are not checked.
        if (cis.getCisMode() != null) {
            if (cis.getCisMode().name().equals(UICISMode.STDADI30.name())) {
                // Only the presence of the key matters, e.g. mode STDADI30 with no CL3_0 entry
                // returns {errorRequiredPluginNotExist}.
                if (dstMetadataPluginMap.get(CL_3_0) == null) {
                    errors.add("errorRequiredPluginNotExist");
                }
            }

            if (cis.getCisMode().name().equals(UICISMode.BLACKARROWADI30.name())) {
                if (dstMetadataPluginMap.get(CL_3_0_I02) == null) {
                    errors.add("errorRequiredPluginNotExist");
                }
            }
        }
        return errors;
    }

    @Override
    public void createNotificationItem(Integer siteId, UICISNotification notificaton)
            throws NeptuneException {
        try {
            CISNotificationData cisNotification = new CISNotificationData();
            cisNotification.setSiteId(siteId);
            cisNotification.setIdentity(notificaton.getIdentify());
            // A new random UUID per call, so creating the same UI notification twice gives two
            // different message ids.
            cisNotification.setMessageId(UUID.randomUUID().toString());
            cisNotification.setNotificationType(CISNotificationType.valueOf(notificaton.getType()
                    .name()));
            cisNotification.setCallOutURLs(notificaton.getUrls());
            cisNotification.setQuery(SAMPLE_QUERY_XML);
            cisNotification.setCmsSystemId(notificaton.getCmsSystemId());
            cisNotification.setCmsIdentity(notificaton.getCmsIdentity());
            siteCISManager.save(cisNotification);
        } catch (CISPersistenceException | UnsupportedEncodingException e) {
            logger.error(e);
            // The message carries only the notification identity; the cause goes to the log.
            throw new NeptuneException(messageUtil.getMessageValue("errCannotSaveSiteCIS",
                    new Object[] { notificaton.getIdentify() }));
        }

    }

    /*
     * (non-Javadoc)
     * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getRelativePath
     * ()
     */
    @Override
    public String getRelativePath() {
        return RELATIVE_PATH;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getServiceImplementation
     * ()
     */
    @Override
    public Class<?> getServiceImplementation() {
        // Returns the runtime class, so a subclass reports itself.
        return this.getClass();
    }

}
