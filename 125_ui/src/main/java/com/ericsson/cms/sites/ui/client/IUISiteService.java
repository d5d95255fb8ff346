/*
 * Declares the synchronous GWT RPC contract for site management, reached at the relative path
 * service/sites/IUISiteService. It covers site tree and list queries; creating, fetching, saving,
 * deleting, activating and inactivating sites; tracking and logical site associations; rule sets;
 * status plugins; activity tables; and licence and uniqueness checks. Client code such as
 * LogicalSitesListPanel obtains the paired IUISiteServiceAsync proxy with
 * GWT.create(IUISiteService.class), and each method here needs a matching method there. Every
 * parameter and return type crosses the wire, so each must stay GWT-serializable.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.scheduling.ui.client.data.UiMetadataTree;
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

/**
 * The client side stub for the RPC service.
 */
@RemoteServiceRelativePath("service/sites/IUISiteService")
public interface IUISiteService extends RemoteService
{
    List<UISiteTreeNode> getSiteTree() throws NeptuneException;
    List<UISite> getAllSites() throws NeptuneException;
    List<UISite> getAllDistributionSites() throws NeptuneException;
    /**
     * Takes a boxed Integer, unlike getShareableTrackingSites, so a null site id can be sent.
     */
    List<UISite> getAllTrackingSites(Integer siteId) throws NeptuneException;
    List<UISite> getShareableTrackingSites(int siteId) throws NeptuneException;
    List<UISite> getAllLogicalSites() throws NeptuneException;
    UISite getNew() throws NeptuneException;
    /**
     * parentId is a boxed Integer and may be null.
     */
    UISite get(int siteId, Integer parentId) throws NeptuneException;
    UISite save(UISite site) throws NeptuneException;
    void delete(int siteId) throws NeptuneException;
    void activate(int siteId) throws NeptuneException;
    void inactivate(int siteId) throws NeptuneException;
    String export(int siteId, List<UIDistributionStatus> statuses) throws NeptuneException;
    void associateTrackingSites(Set<Integer> trackingSiteIds, int siteId) throws NeptuneException;
    /**
     * Links the site given by siteId to the logical site logicalSiteId. LogicalSitesListPanel
     * passes the chosen logical site first and the tree node's id second.
     */
    void associateLogicalSite(int logicalSiteId, int siteId) throws NeptuneException;
    void dissociateTrackingSite(int logicalSiteId, int siteId) throws NeptuneException;
    List<UIRuleListItem> getRuleSetsBySiteAndPackage(int siteId, Packages pkg) throws NeptuneException;
    void dissociateRuleSets(int siteId, List<Integer> ruleIds) throws NeptuneException;
    Map<Long, String> getResourcesInGroup(String groupID) throws NeptuneException;
    List<UIStatusPlugin> getStatusPlugins(UIStatusPluginType typename) throws NeptuneException;
    UIStatusPlugin getAssociatedPluginForSite(int siteId, UIStatusPluginType typename) throws NeptuneException;
    UIStatusPlugin getBlankUiStatusPlugin(UIStatusPluginType typename) throws NeptuneException;
    void updateStatusForAllPlugins(int siteId) throws NeptuneException;
    UISiteTitleStatusData getSiteTitleStatusData(UiTargetedTitlesRequest request) throws NeptuneException;
    List<String> getTemplateNames() throws NeptuneException;
    boolean isSiteNameAlreadyUsed(String siteName) throws NeptuneException;
    boolean isExternalSiteIdAlreadyUsed(String externalId, UISiteType siteType) throws NeptuneException;
    /**
     * The two licence checks, getSiteTimerMetadataTree and the last three methods declare no
     * NeptuneException, unlike the others.
     */
    boolean hasReachedMaxLicensedDistributionSites();
    boolean hasReachedMaxLicensedTrackingSites();
    UiMetadataTree getSiteTimerMetadataTree();
    Collection<UIResourceGroup> getAllGroupsByTemplateId(String templateId) throws NeptuneException;
    /**
     * The date-time range is passed as two Strings and rowsToReturn as a boxed Integer.
     * orderByStatus is a UIDistributionStatus here and a UITrackingStatus in getTrackSiteActivity,
     * and both methods return SiteActivityTables.
     */
    SiteActivityTables getDistSiteActivity(Integer siteId, UIDistributionStatus orderByStatus, String startDateTime, String endDateTime, Integer rowsToReturn);
    SiteActivityTables getTrackSiteActivity(Integer siteId, UITrackingStatus orderByStatus, String startDateTime, String endDateTime, Integer rowsToReturn);
    Map<String, List<String>> getDependencyInfo(Integer siteId);
}
