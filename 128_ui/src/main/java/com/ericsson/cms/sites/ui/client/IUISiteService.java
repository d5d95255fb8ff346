/*
 * GWT RPC contract for site administration, served at the module-relative path
 * service/sites/IUISiteService. It covers the site tree and site lists, loading, saving, deleting
 * and activating sites, and linking tracking sites to distribution sites. It also covers rule
 * sets, status plugins, title operations, uniqueness and license checks, and activity reports.
 * Every method has a counterpart in IUISiteServiceAsync with the same name and parameter order.
 * All argument and result types cross the wire, so they must stay GWT-serializable.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.scheduling.ui.client.data.UiMetadataTree;
import com.ericsson.cms.sites.ui.client.entities.DistributeTitlesResponse;
import com.ericsson.cms.sites.ui.client.entities.SiteActivityTables;
import com.ericsson.cms.sites.ui.client.entities.UIResourceGroup;
import com.ericsson.cms.sites.ui.client.entities.UISite;
import com.ericsson.cms.sites.ui.client.entities.UISiteTitleStatusData;
import com.ericsson.cms.sites.ui.client.entities.UISiteTreeNode;
import com.ericsson.cms.sites.ui.client.entities.UISiteType;
import com.ericsson.cms.sites.ui.client.entities.UIStatusPlugin;
import com.ericsson.cms.sites.ui.client.entities.UIStatusPluginType;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.ui.title.client.model.title.UIDistributionStatus;
import com.sysavio.cms.portal.ui.title.client.model.title.UITrackingStatus;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RemoteServiceRelativePath("service/sites/IUISiteService")
public interface IUISiteService extends RemoteService {

    List<UISiteTreeNode> getSiteTree() throws NeptuneException;

    List<UISite> getAllSites() throws NeptuneException;

    List<UISite> getAllDistributionSites() throws NeptuneException;

    List<UISite> getAllTrackingSites(Integer siteId) throws NeptuneException;

    /**
     * Returns a list of tracking sites that are not used/associated as
     * distribution sites or the ones that are used as distribution sites but
     * have a connection with that site
     */
    List<UISite> getShareableTrackingSites(int siteId) throws NeptuneException;

    UISite getNew() throws NeptuneException;

    /**
     * siteId is a primitive, while id is a boxed Integer and so may be passed as null.
     */
    UISite get(int siteId, Integer id) throws NeptuneException;

    /**
     * RPC arguments are serialized copies, so the caller's UISite is not updated by this call.
     * Continue with the returned site instead.
     */
    UISite save(UISite site) throws NeptuneException;

    void delete(int siteId) throws NeptuneException;

    void activate(int id) throws NeptuneException;

    void inactivate(int id) throws NeptuneException;

    String export(int siteId, List<UIDistributionStatus> targetStatuses) throws NeptuneException;

    /**
     * Links a whole set of tracking sites to one distribution site in one call.
     * dissociateTrackingSite removes a single pair at a time.
     */
    void associateTrackingSites(Set<Integer> trackingSites, int distributionSiteId) throws NeptuneException;

    void dissociateTrackingSite(int distributionSiteId, int trackingSiteId) throws NeptuneException;

    List<UIRuleListItem> getRuleSetsBySiteAndPackage(int siteId, Packages package_) throws NeptuneException;

    void dissociateRuleSets(int siteId, List<Integer> ruleSetIds) throws NeptuneException;

    Map<Long, String> getResourcesInGroup(String groupAppId) throws NeptuneException;

    /**
     * Status plugins are always addressed by a UIStatusPluginType, whether listing all of a type,
     * reading the one associated with a site, or getting a blank one.
     */
    List<UIStatusPlugin> getStatusPlugins(UIStatusPluginType statusPluginType) throws NeptuneException;

    UIStatusPlugin getAssociatedPluginForSite(int id, UIStatusPluginType type) throws NeptuneException;

    UIStatusPlugin getBlankUiStatusPlugin(UIStatusPluginType type) throws NeptuneException;

    void updateStatusForAllPlugins(int id) throws NeptuneException;

    UISiteTitleStatusData getSiteTitleStatusData(UiTargetedTitlesRequest uiTargetedTitlesRequest) throws NeptuneException;

    List<String> getTemplateNames() throws NeptuneException;

    /**
     * The three title operations all take a site id plus a list of Long ids. Only
     * distributeImmediately returns a response object; the other two report only success or
     * failure.
     */
    DistributeTitlesResponse distributeImmediately(int siteId, List<Long> ids) throws NeptuneException;

    void deleteLocalTitles(int siteId, List<Long> ids) throws NeptuneException;

    void runTemplate(int siteId, List<Long> ids, String templateIdentifier) throws NeptuneException;

    /**
     * The site name is checked on its own, while an external site id is checked together with a
     * UISiteType.
     */
    boolean isSiteNameAlreadyUsed(String siteName) throws NeptuneException;

    boolean isExternalSiteIdAlreadyUsed(String externalSiteId, UISiteType siteType) throws NeptuneException;

    /**
     * The license checks take no arguments. Like getSiteTimerMetadataTree and the activity and
     * dependency methods, they declare no NeptuneException.
     */
    boolean hasReachedMaxLicensedDistributionSites();

    boolean hasReachedMaxLicensedTrackingSites();

    UiMetadataTree getSiteTimerMetadataTree();

    Collection<UIResourceGroup> getAllGroupsByTemplateId(String templateIdentifier) throws NeptuneException;

    /**
     * Dates travel as plain Strings and nbRowsLimit is a nullable Integer. The distribution and
     * tracking variants differ only in the status enum they take.
     */
    SiteActivityTables getDistSiteActivity(Integer siteId, UIDistributionStatus status, String startDate, String endDate, Integer nbRowsLimit);

    SiteActivityTables getTrackSiteActivity(Integer siteId, UITrackingStatus status, String startDate, String endDate, Integer nbRowsLimit);

    Map<String, List<String>> getDependencyInfo(Integer siteId);

}
