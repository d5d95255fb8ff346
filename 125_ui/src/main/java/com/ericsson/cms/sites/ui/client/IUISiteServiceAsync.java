/*
 * Declares the asynchronous twin of IUISiteService that GWT client code calls. Each method keeps
 * the synchronous method's name and parameter types in the same order, returns void, and takes one
 * extra trailing AsyncCallback parameterised with the synchronous return type.
 * GWT.create(IUISiteService.class) produces an object implementing this interface, and results or
 * errors arrive later on the callback rather than as return values. Adding, removing or retyping a
 * method in one interface without changing the other breaks the pairing that GWT checks.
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
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.ui.title.client.model.title.UIDistributionStatus;
import com.sysavio.cms.portal.ui.title.client.model.title.UITrackingStatus;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IUISiteServiceAsync
{
    /**
     * Failures declared as NeptuneException on the synchronous side reach the callback's onFailure
     * instead of being thrown here.
     */
    void getSiteTree(AsyncCallback<List<UISiteTreeNode>> callback);
    void getAllSites(AsyncCallback<List<UISite>> callback);
    void getAllDistributionSites(AsyncCallback<List<UISite>> callback);
    /**
     * Parameter names may differ from IUISiteService, as distributionSiteId does here; GWT pairs
     * the methods by name and parameter types only.
     */
    void getAllTrackingSites(Integer distributionSiteId, AsyncCallback<List<UISite>> callback);
    void getShareableTrackingSites(int distributionSiteId, AsyncCallback<List<UISite>> callback);
    void getAllLogicalSites(AsyncCallback<List<UISite>> callback);
    void getNew(AsyncCallback<UISite> callback);
    void get(int siteId, Integer parentId, AsyncCallback<UISite> callback);
    void save(UISite site, AsyncCallback<UISite> callback);
    /**
     * A method that returns void synchronously takes AsyncCallback<Void>, whose onSuccess receives
     * null.
     */
    void delete(int siteId, AsyncCallback<Void> callback);
    void activate(int siteID, AsyncCallback<Void> callback);
    void inactivate(int siteID, AsyncCallback<Void> callback);
    void export(int siteId, List<UIDistributionStatus> statuses, AsyncCallback<String> callback);
    void associateTrackingSites(Set<Integer> trackingSiteIds, int siteId, AsyncCallback<Void> callback);
    void associateLogicalSite(int logicalSiteId, int siteId, AsyncCallback<Void> callback);
    void dissociateTrackingSite(int siteId, int trackingSiteId, AsyncCallback<Void> callback);
    void getRuleSetsBySiteAndPackage(int siteId, Packages ruleSetPackage, AsyncCallback<List<UIRuleListItem>> callback);
    void dissociateRuleSets(int siteId, List<Integer> idsToDisassociate,AsyncCallback<Void> callback);
    /**
     * The callback must repeat the synchronous generic type exactly, here Map<Long, String>.
     */
    void getResourcesInGroup(String groupID, AsyncCallback<Map<Long, String>> callback);
    void getStatusPlugins(UIStatusPluginType pluginType, AsyncCallback<List<UIStatusPlugin>> callback);
    void getAssociatedPluginForSite(int siteId, UIStatusPluginType pluginType, AsyncCallback<UIStatusPlugin> callback);
    void getBlankUiStatusPlugin(UIStatusPluginType pluginType, AsyncCallback<UIStatusPlugin> callback);
    void updateStatusForAllPlugins(int siteId, AsyncCallback<Void> callback);
    void getSiteTitleStatusData(UiTargetedTitlesRequest request, AsyncCallback<UISiteTitleStatusData> callback);
    void getTemplateNames(AsyncCallback<List<String>> AsyncCallback);
    /**
     * Primitive boolean results arrive boxed, as AsyncCallback<Boolean>.
     */
    void isSiteNameAlreadyUsed(String siteName, AsyncCallback<Boolean> callback);
    void isExternalSiteIdAlreadyUsed(String name, UISiteType siteType, AsyncCallback<Boolean> callback);
    void hasReachedMaxLicensedDistributionSites(AsyncCallback<Boolean> AsyncCallback);
    void hasReachedMaxLicensedTrackingSites(AsyncCallback<Boolean> AsyncCallback);
    void getSiteTimerMetadataTree(AsyncCallback<UiMetadataTree> callback);
    void getAllGroupsByTemplateId(String templateId, AsyncCallback<Collection<UIResourceGroup>> callback);
    /**
     * The callback comes last, after the two date-time Strings and the row count, matching
     * getDistSiteActivity in IUISiteService position for position.
     */
    void getDistSiteActivity(Integer siteId, UIDistributionStatus orderByStatus, String startDateTime, String endDateTime, Integer rowsToReturn, AsyncCallback<SiteActivityTables> asyncCallback);
    void getTrackSiteActivity(Integer siteId, UITrackingStatus orderByStatus, String startDateTime, String endDateTime, Integer rowsToReturn, AsyncCallback<SiteActivityTables> asyncCallback);
    void getDependencyInfo(Integer loadedSiteId, AsyncCallback<Map<String, List<String>>> callback);
}
