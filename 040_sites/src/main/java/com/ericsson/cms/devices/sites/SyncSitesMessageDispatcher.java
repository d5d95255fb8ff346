/*
 * Turns a site-sync workflow request into a distribution site plus its tracking sites, then
 * answers with an ack. performOperation finds or creates the distribution site by name, fills it
 * from request fields, and points its status plugin at the one the request names. It then
 * inactivates child tracking sites missing from the request's external id list, and creates or
 * reactivates each listed one. Site and plugin managers are fetched lazily and cached per
 * instance, and a static lock serialises tracking-site lookup and creation across instances.
 */
package com.ericsson.cms.devices.sites;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionOption;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.ericsson.cms.sites.core.entities.mediapath.MediapathDistributionSite;
import com.ericsson.cms.sites.monitoring.plugins.IStatusPlugin;
import com.ericsson.cms.sites.monitoring.plugins.IStatusPluginManager;
import com.ericsson.cms.sites.monitoring.plugins.StatusPluginType;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Message handler whose performOperation reads flat string keys from a WorkflowMessage; the
 * constants below are those keys.
 */
public class SyncSitesMessageDispatcher extends AbstractMessageHandler {

  private static final String DISTRIBUTION_SITE_EXTID = "distributionSiteExtId";

  private static final String DISTRIBUTION_SITE_NAME =
      "distributionSiteName";

  private static final String TRACKING_SITE_EXTID_LIST =
      "trackingSiteExtIdList";

  private static final String TRACKING_SITE_NAME_LIST =
      "trackingSiteNameList";

  private static final String DISTRIBUTION_SITE_DESCRIPTION =
      "distributionSiteDescription";

  private static final String DISTRIBUTION_SITE_LOOKUPKEYS =
      "distributionSiteLookupKeys";

  private static final String DISTRIBUTION_SITE_METADATAFORMAT =
	  "distributionSiteMetaDataFormat";

  private static final String DISTRIBUTION_SITE_DISTRIBUTIONOPTION =
      "distributionSiteDistributionOption";

  private static final String DISTRIBUTION_SITE_CONFIGURATION =
      "distributionSiteConfiguration";

  private static final String DISTRIBUTION_SITE_EXPORTCONFIGURATION =
      "distributionSiteExportConfiguration";

  private static final String DISTRIBUTION_SITE_ALERTDELAYPERIOD =
      "distributionSiteAlertDelayPeriod";

  private static final String DISTRIBUTION_SITE_DISTRIBUTIONPLUGIN =
      "distributionSiteDistributionPlugin";

  /**
   * Combined as PARAM + index + PARAM_NAME or PARAM_VALUE, giving keys param1Name and param1Value
   * up to param4Name and param4Value.
   */
  private static final String PARAM = "param";

  private static final String PARAM_NAME = "Name";

  private static final String PARAM_VALUE = "Value";

  private static final String TRACKING_SITE_ALERTDELAYPERIOD =
      "trackingSiteAlertDelayPeriod";

  private static final String TRACKING_SITE_DEPLOYMENTPLUGIN =
      "trackingSiteDeploymentPlugin";

  private static final String SITE_TYPE = "siteType";

  private static Logger logger =
      Logger.getLogger(SyncSitesMessageDispatcher.class);

  /**
   * Static, so the find-or-create step for tracking sites is serialised across every dispatcher
   * instance in the JVM, not just within one.
   */
  private static final Object tslock = new Object();

  /**
   * Filled on first use by getSiteManager; the two manager fields are not set anywhere else.
   */
  private ISiteManager siteManager;

  private IStatusPluginManager statusPluginManager;

  public SyncSitesMessageDispatcher() {
    this.setLogger(logger);
  }

  /**
   * Runs as one transaction; any exception from validation, parsing or the managers propagates to
   * the caller instead of producing an ack here.
   */
  @Override
  @Transactional
  protected WorkflowMessage performOperation(WorkflowMessage aRequest,
      WorkflowMessage aResponse) throws Exception {

    // Only these six fields are required; siteType, description, option, plugin names and the
    // tracking fields may be absent and are handled as null further down.
    Util.validateRequired(aRequest,
        new String[] { DISTRIBUTION_SITE_EXTID, DISTRIBUTION_SITE_NAME,
            DISTRIBUTION_SITE_LOOKUPKEYS, DISTRIBUTION_SITE_METADATAFORMAT,
            DISTRIBUTION_SITE_CONFIGURATION,
            DISTRIBUTION_SITE_ALERTDELAYPERIOD });

    String externalId =
		Util.getStringValueTrimmed(aRequest, DISTRIBUTION_SITE_EXTID);

    String distributionSiteName =
		Util.getStringValueTrimmed(aRequest, DISTRIBUTION_SITE_NAME);

    // The lookup is by name, not external id, so a site with the same name but a different type
    // yields null and a new distribution site is created.
    DistributionSite ds =
        findExistingSiteByName(distributionSiteName, SiteType.DISTRIBUTION);

    if (null == ds) {
      ds = createDistributionSite(aRequest);
      logger
          .info("Create a new distribution site with name: "
              + distributionSiteName + " and external id: " + externalId);
    }
    else {
      logger.info(
                "Distribution site with name: " + distributionSiteName
                    + " and external id: " + externalId
                    + " already exists, perform updating...");

      updateDistributionSite(aRequest, ds);
    }

    // here we need consider about TrackingSites are still in system
    // then sync them with the new list
    addAndSyncTrackingSite(aRequest, ds);

    // The ack echoes the request's UID and key so the sender can match it to the request.
    IMessageUID uid = aRequest.getMessageUID();
    IMessageKey key = aRequest.getKey();
    aResponse.setMessageUID(uid);
    aResponse.setKey(key);
    aResponse.setType(WorkflowMessage.MessageType.ack);

    return aResponse;
  }

  /**
   * With a null request the nack gets the UID "Unknown UID" and a null key; the exception text
   * goes under "error-message".
   */
  protected WorkflowMessage generateNackMessage(WorkflowMessage aRequest,
      String aExMessage) {
    IMessageUID uid =
        aRequest != null ? aRequest.getMessageUID()
            : new MessageUIDImpl("Unknown UID");
    IMessageKey key = aRequest != null ? aRequest.getKey() : null;
    WorkflowMessage response =
        new WorkflowMessage(uid, key, WorkflowMessage.MessageType.nack);
    response.putValue("error-message", aExMessage);
    return response;
  }

  /**
   * Looks up by external id; only the first returned site is examined, and it is returned when its
   * type matches, otherwise a RuntimeException is thrown.
   */
  @SuppressWarnings("unchecked")
  private <T extends Site> T findExistingSite(String externalId, SiteType type) {

    ISiteManager siteManager = getSiteManager();
    List<Site> existingSites = siteManager.getSitesByExternalId(externalId);
    if (null == existingSites || existingSites.isEmpty()) {
      return null;
    }
    // The loop never reaches a second element because both branches leave the method.
    for (Site ds : existingSites) {
      if (ds.getType() == type) {
        return (T) ds;
      }
      else {
        throw new RuntimeException("There is another site with this externalid: "
            + externalId + " but is not with type: " + type.name());
      }
    }

    return null;
  }

  /**
   * Returns null both when no site has this name and when the named site has another type, so
   * callers cannot tell the two cases apart.
   */
  @SuppressWarnings("unchecked")
  private <T extends Site> T findExistingSiteByName(String siteName,
      SiteType type) {

    ISiteManager siteManager = getSiteManager();
    Site site = siteManager.getSiteByName(siteName);
    if (null != site && site.getType() == type) {
      return (T) site;
    }

    return null;
  }

  private DistributionSite createDistributionSite(WorkflowMessage aRequest) {

    String siteType = Util.getStringValueTrimmed(aRequest, SITE_TYPE);
    DistributionSite ds;
    // Only the exact trimmed value "CMS_Sender" creates a MediapathDistributionSite. A missing
    // siteType, which is not among the validated fields, gives a plain DistributionSite.
    if ("CMS_Sender".equals(siteType)) {
      ds = new MediapathDistributionSite();
    }
    else {
      ds = new DistributionSite();
    }

    // The external id is set only on creation; updateDistributionSite never changes it.
    String externalId =
		Util.getStringValueTrimmed(aRequest, DISTRIBUTION_SITE_EXTID);
    ds.setExternalId(externalId);
    fillDistributionSite(aRequest, ds);
    // Persisted before the status plugin step, because updateStatusPlugin works from the site's
    // id.
    getSiteManager().createDistributionSite(ds, null);

    logger.info(
        "Created a new distribution site with external id: "
            + externalId);

    // An absent or blank plugin name still runs updateStatusPlugin, which then only dissociates
    // and attaches nothing.
    String distributionPluginName =
		Util.getStringValueTrimmed(
            aRequest, DISTRIBUTION_SITE_DISTRIBUTIONPLUGIN);
    updateStatusPlugin(ds, StatusPluginType.DISTRIBUTION_STATUS,
        distributionPluginName);

    return ds;
  }

  /**
   * Refills every field from the request, swaps the status plugin, and saves the site.
   */
  private void updateDistributionSite(WorkflowMessage aRequest,
      DistributionSite ds) {

    fillDistributionSite(aRequest, ds);
    String distributionPluginName =
		Util.getStringValueTrimmed(
            aRequest, DISTRIBUTION_SITE_DISTRIBUTIONPLUGIN);
    updateStatusPlugin(ds, StatusPluginType.DISTRIBUTION_STATUS,
        distributionPluginName);

    // Saved after the plugin swap; the plugin association is handled by the plugin manager, not by
    // this save.
    getSiteManager().save(ds);
  }

  /**
   * Overwrites all editable fields from the request, so an optional field missing from the request
   * replaces the stored value with null or a default.
   */
  private void fillDistributionSite(WorkflowMessage aRequest,
      DistributionSite ds) {
    String distributionSiteName =
		Util.getStringValueTrimmed(aRequest, DISTRIBUTION_SITE_NAME);
    String distributionSiteDescription =
		Util.getStringValueTrimmed(
            aRequest, DISTRIBUTION_SITE_DESCRIPTION);

    String distributionSiteLookupKeys =
		Util.getStringValueTrimmed(
            aRequest, DISTRIBUTION_SITE_LOOKUPKEYS);

    String distributionSiteMetaDataFormat =
		Util.getStringValueTrimmed(aRequest, DISTRIBUTION_SITE_METADATAFORMAT);

    String distributionSiteDistributionOption =
		Util.getStringValueTrimmed(
            aRequest, DISTRIBUTION_SITE_DISTRIBUTIONOPTION);

    String distributionSiteConfiguration =
		Util.getStringValueTrimmed(
            aRequest, DISTRIBUTION_SITE_CONFIGURATION);

    String distributionSiteExportConfiguration =
		Util.getStringValueTrimmed(
            aRequest,
            DISTRIBUTION_SITE_EXPORTCONFIGURATION);

    // Read raw, not trimmed, and parsed as an int; a value such as "15 " with a space or "abc"
    // throws NumberFormatException and aborts the operation.
    Integer distributionSiteAlertDelayPeriod =
        Integer.parseInt(aRequest
            .getValue(DISTRIBUTION_SITE_ALERTDELAYPERIOD));

    // Always reactivates the site, even if it was inactive before.
    ds.setActive(true);
    ds.setMetadataFormat(distributionSiteMetaDataFormat);
    ds.setAlertDelayPeriod(distributionSiteAlertDelayPeriod);
    ds.setDistributionOption(getDistributionOption(distributionSiteDistributionOption));
    ds.setDistTemplateName(distributionSiteConfiguration);
    ds.setName(distributionSiteName);
    ds.setFileLookupKeys(getFileLookUpKeys(distributionSiteLookupKeys));
    ds.setDescription(distributionSiteDescription);
    ds.setExportPluginName(distributionSiteExportConfiguration);

    // A fresh map replaces the previous parameters, so a slot dropped from the request also
    // disappears from the site.
    Map<String, String> params = new HashMap<String, String>();
    for (int i = 1; i <= 4; i++) {
      String name =
          Util.getStringValueTrimmed(aRequest, PARAM + i + PARAM_NAME);
      String value =
          Util.getStringValueTrimmed(aRequest, PARAM + i + PARAM_VALUE);
      // Slots with a missing or blank name are skipped; the value may still be null. For example,
      // param2Name "host" with no param2Value stores host -> null.
      if (null != name && !name.trim().equals("")) {
        params.put(name, value);
      }
    }

    ds.setDistConfParams(params);
  }

  /**
   * The site's current plugin of this type is always dissociated first; a new one is attached only
   * if the given name matches a plugin of that type.
   */
  private void updateStatusPlugin(Site ts, StatusPluginType type,
      String tsDeploymentPluginName) {

    IStatusPlugin satusPlugin =
        getStatusPluginManager().getAssociatedPluginForSite(ts.getId(), type);

    if (null != satusPlugin) {
      logger.info(
                "There is status plugin with name: " + satusPlugin.getName()
                    + " and type: " + type.name()
                    + " associated, perform dissociate ....");
      List<Integer> ids = new ArrayList<Integer>();
      ids.add(ts.getId());

      // dissociate with the old one first
      getStatusPluginManager().dissociate(satusPlugin.getId(), type,
          new ArrayList<Integer>(ids));
    }

    // A name that matches no plugin is only logged, leaving the site with no plugin of this type.
    if (null != tsDeploymentPluginName
        && !tsDeploymentPluginName.trim().equals("")) {
      IStatusPlugin plugin =
          this.getPluginByNameAndType(tsDeploymentPluginName, type);
      if (null == plugin) {
        logger.info(
            "Can not find plugin with name: " + tsDeploymentPluginName
                + "; type: " + type.name()
                + " to associate with Site with External Id: "
                + ts.getExternalId());
      }
      else {
        associateSitePlugin(ts, plugin, type);

        logger.info(
                "Associate status plugin with name: " + plugin.getName()
                    + " and type: " + type.name() + " to site: "
                    + ts.getExternalId());

      }
    }
  }

  /**
   * Null or a string that is not an exact enum constant name, such as "automatic" in lower case,
   * falls back to AUTOMATIC.
   */
  private DistributionOption getDistributionOption(
      String distOptionStr) {
    DistributionOption distOption = DistributionOption.AUTOMATIC;

    if (null != distOptionStr) {
      try {
        distOption = DistributionOption.valueOf(distOptionStr);
      }
      catch (Exception e) {
        logger.warn(
			"Error while reading distribution option: " + distOptionStr
                + ", will use the default option immediate");
      }
    }
    return distOption;
  }

  /**
   * Splits on commas and trims each part; "a, b,,c" gives [a, b, "", c], and split drops trailing
   * empties, so "a,b," gives [a, b].
   */
  private List<String> getFileLookUpKeys(String fileLookUpKeysStr) {
    List<String> keys = new ArrayList<String>();
    if (null != fileLookUpKeysStr && !fileLookUpKeysStr.trim().equals("")) {
      String[] keyArray = fileLookUpKeysStr.split(",");
      for (String key : keyArray) {
        keys.add(key.trim());
      }
    }

    return keys;
  }

  /**
   * Associates the site with the plugin's id, adding a configuration id when the plugin id has
   * none.
   */
  private void associateSitePlugin(Site site, IStatusPlugin plugin,
      StatusPluginType type) {

    if (null == plugin) {
      return;
    }

    String accociatedPluginId = plugin.getId();
    // An id without "#" gets "#" plus the first key the multi-configuration map yields, e.g. "p1"
    // with configs {c1} becomes "p1#c1"; with no configurations the bare id is used.
    if (accociatedPluginId.indexOf("#") < 0) {

      Map<String, Map<String, String>> propsMap = plugin.getMultiConfiguration();

      if (null != propsMap && !propsMap.isEmpty()) {
        for (String configId : propsMap.keySet()) {
          accociatedPluginId += "#" + configId;
          break;
        }
      }

    }

    // The final argument is passed as true for every association made by this handler.
    getStatusPluginManager().associate(accociatedPluginId, type,
        site.getId(), true);

  }

  /**
   * Linear scan, case-sensitive, returning the first plugin of the type whose name equals
   * pluginName.
   */
  private IStatusPlugin getPluginByNameAndType(String pluginName,
      StatusPluginType type) {
    logger.info(
        "Search Plugin for type: " + type.name()
            + " .............");
    Collection<IStatusPlugin> colPlugin =
        this.getStatusPluginManager().getPlugins(type);
    for (IStatusPlugin plugin : colPlugin) {
      if (plugin.getName().equals(pluginName)) {
        logger.info(
                "Found Plugin with name " + pluginName + " and type: "
                    + type.name());
        return plugin;
      }
    }

    return null;
  }

  /**
   * Entries are split on commas without trimming, so " B" in "A, B" keeps its leading space and
   * matches no site with external id "B".
   */
  private void addAndSyncTrackingSite(WorkflowMessage aRequest,
      DistributionSite ds) {

    logger.info(
			"Start to adding and sync Tracking Site for distribution site: "
                + ds.getExternalId());

    String trackingSiteExtIdList =
		Util.getStringValueTrimmed(aRequest, TRACKING_SITE_EXTID_LIST);
    String trackingSiteNameList =
		Util.getStringValueTrimmed(aRequest, TRACKING_SITE_NAME_LIST);

    String[] trackingSiteExtIds = null;
    String[] trackingSiteNames = null;

    if (null != trackingSiteExtIdList && !trackingSiteExtIdList.trim().equals("")) {
      trackingSiteExtIds = trackingSiteExtIdList.split(",");
    }

    if (null != trackingSiteNameList && !trackingSiteNameList.trim().equals("")) {
      trackingSiteNames = trackingSiteNameList.split(",");
    }

    // Inactivation runs before the add loop so that listed sites, even ones just inactivated, are
    // then reactivated by addTrackingSite.
    syncTrackingSite(ds, trackingSiteExtIds);

    logger.info(
        "Start to adding Tracking Site with the new list: "
            + trackingSiteExtIdList + "for distribution site: "
            + ds.getExternalId());

    // Names pair with ids by position; ids "A,B" with names "x" give A named "x" and B named "".
    if (trackingSiteExtIds != null && trackingSiteExtIds.length > 0) {
      for (int i = 0; i < trackingSiteExtIds.length; i++) {
        String trackingSiteName =
			(trackingSiteNames != null && trackingSiteNames.length > i ? trackingSiteNames[i]
                  : "");
        addTrackingSite(ds, trackingSiteExtIds[i], trackingSiteName,
            aRequest);
      }
    }

  }

  private void addTrackingSite(DistributionSite ds,
      String trackingSiteExtId, String trackingSiteName,
      WorkflowMessage aRequest) {

    // Parsed per tracking site; only reached when the id list is non-empty, and then an absent
    // value throws NumberFormatException.
    Integer trackingSiteAlertDelayPeriod =
        Integer.parseInt(aRequest
            .getValue(TRACKING_SITE_ALERTDELAYPERIOD));

    String trackingSiteDeploymentPlugin =
		Util.getStringValueTrimmed(
            aRequest, TRACKING_SITE_DEPLOYMENTPLUGIN);

    // Holding the lock across lookup, creation and plugin update keeps two concurrent requests
    // from both creating a tracking site for the same external id.
    synchronized (SyncSitesMessageDispatcher.tslock) {
      TrackingSite ts =
          this.<TrackingSite> findExistingSite(trackingSiteExtId,
              SiteType.TRACKING);
      if (ts != null) {
        // tracking site with same external id exists (maybe with other name),
        // perform update
        logger.info(
                  "trackingsite with external id: " + ts.getExternalId()
                      + " already exists, perform update...");

        ds.addChild(ts);
        // A previously inactive site loses the description set when it was inactivated.
        if (!ts.isActive()) {
          ts.setDescription("");
        }
        ts.setActive(true);
        ts.setAlertDelayPeriod(trackingSiteAlertDelayPeriod);
        ts.setName(trackingSiteName);

      }
      else {
        ts = new TrackingSite();
        ts.setActive(true);
        ts.setAlertDelayPeriod(trackingSiteAlertDelayPeriod);
        ts.setExternalId(trackingSiteExtId);
        ts.setName(trackingSiteName);
        ts.addParent(ds);
        // Created with a parent link to this distribution site and passed the parent's id.
        getSiteManager().createTrackingSite(ts, ds.getId());
        logger.info(
			"created new trackingsite with external id: "
                      + ts.getExternalId());
      }
      // Runs for both new and existing sites, so the deployment plugin is replaced each time, or
      // only removed when the name is blank.
      updateStatusPlugin(ts, StatusPluginType.DEPLOYMENT_STATUS,
          trackingSiteDeploymentPlugin);
    }
  }

  /**
   * Inactivates every current child whose external id is not in the new list; a null list, such as
   * when no ids were sent, inactivates all children.
   */
  private void syncTrackingSite(DistributionSite ds,
      String[] trackingSiteExtIds) {

    logger.info(
        "Start Sync Tracking site, "
            + "try to find out those not in the new list "
            + "and inactivate them.");

    Set<TrackingSite> tsSites = ds.getChildren();

    List<TrackingSite> tobeRemoved = new ArrayList<TrackingSite>();

    if (tsSites != null) {
      for (TrackingSite ts : tsSites) {

        if (!find(ts, trackingSiteExtIds)) {
          //collected first so that not disturb the iteration on tsSites
          tobeRemoved.add(ts);
        }
      }

      // Each site is saved with the new description before inactivate is called with its id.
      for (TrackingSite ts : tobeRemoved) {
        logger.info(
            "Tracking Site will be inactivate as it is not in the new list, external id: "
                + ts.getExternalId());

        ts.setDescription("This Tracking Site is activated because the target site of this external id is not exists any more.");
        this.getSiteManager().save(ts);
        this.getSiteManager().inactivate(ts.getId());
      }
    }
  }

  /**
   * Exact, case-sensitive match on the untrimmed external id strings; null or empty input yields
   * false.
   */
  private boolean find(TrackingSite ts, String[] trackingSiteExtIds) {
    if (null == trackingSiteExtIds || trackingSiteExtIds.length == 0) {
      return false;
    }

    for (String siteExtId : trackingSiteExtIds) {
      if (siteExtId.equals(ts.getExternalId())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Synchronised lazy fetch, so concurrent first calls on one instance obtain the manager once.
   */
  private synchronized ISiteManager getSiteManager() {
    if (null == siteManager) {
      siteManager = EjbServicesProvider.getSiteManager();
    }

    return siteManager;
  }

  /**
   * Same lazy caching as getSiteManager, for the status plugin manager.
   */
  private synchronized IStatusPluginManager getStatusPluginManager() {
    if (null == statusPluginManager) {
      statusPluginManager = EjbServicesProvider.getStatusPluginManager();
    }

    return statusPluginManager;
  }
}
