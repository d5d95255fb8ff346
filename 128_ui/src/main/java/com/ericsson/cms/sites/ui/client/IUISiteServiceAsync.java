/*
 * Client-side asynchronous counterpart of IUISiteService; the object GWT generates for that
 * service implements this interface. Each method keeps the synchronous name and leading
 * parameters, returns void, and ends with an AsyncCallback. That callback is typed with the
 * synchronous result, boxed for primitives and Void for void. A result or error arrives later
 * through onSuccess or onFailure, so callers must not use it right after the call returns. Any
 * signature change in IUISiteService must be repeated here, or the two interfaces no longer pair.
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
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.ui.title.client.model.title.UIDistributionStatus;
import com.sysavio.cms.portal.ui.title.client.model.title.UITrackingStatus;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IUISiteServiceAsync {

    void getSiteTree(AsyncCallback<List<UISiteTreeNode>> callback);

    void getAllSites(AsyncCallback<List<UISite>> callback);

    void getAllDistributionSites(AsyncCallback<List<UISite>> callback);

    /**
     * siteId stays a boxed Integer, matching the synchronous method, so null can still be sent.
     */
    void getAllTrackingSites(Integer siteId, AsyncCallback<List<UISite>> callback);

    void getShareableTrackingSites(int siteId, AsyncCallback<List<UISite>> callback);

    void getNew(AsyncCallback<UISite> callback);

    void get(int siteId, Integer id, AsyncCallback<UISite> callback);

    /**
     * The saved UISite arrives in onSuccess. The object passed in on the client keeps the state it
     * had when sent.
     */
    void save(UISite site, AsyncCallback<UISite> callback);

    /**
     * A Void callback receives null on success, so only the choice of onSuccess or onFailure
     * carries information.
     */
    void delete(int siteId, AsyncCallback<Void> callback);

    /**
     * Named siteId here but id in IUISiteService. Pairing goes by parameter types and order, not
     * names.
     */
    void activate(int siteId, AsyncCallback<Void> callback);

    void inactivate(int siteId, AsyncCallback<Void> callback);

    void export(int siteId, List<UIDistributionStatus> targetStatuses, AsyncCallback<String> callback);

    void associateTrackingSites(Set<Integer> trackingSites, int distributionSiteId, AsyncCallback<Void> callback);

    void dissociateTrackingSite(int distributionSiteId, int trackingSiteId, AsyncCallback<Void> callback);

    /**
     * The callback type must match the synchronous return type exactly, here List<UIRuleListItem>.
     */
    void getRuleSetsBySiteAndPackage(int siteId, Packages package_, AsyncCallback<List<UIRuleListItem>> callback);

    void dissociateRuleSets(int siteId, List<Integer> ruleSetIds, AsyncCallback<Void> callback);

    void getResourcesInGroup(String groupAppId, AsyncCallback<Map<Long, String>> callback);

    void getStatusPlugins(UIStatusPluginType statusPluginType, AsyncCallback<List<UIStatusPlugin>> callback);

    void getAssociatedPluginForSite(int id, UIStatusPluginType type, AsyncCallback<UIStatusPlugin> callback);

    void getBlankUiStatusPlugin(UIStatusPluginType type, AsyncCallback<UIStatusPlugin> callback);

    void updateStatusForAllPlugins(int id, AsyncCallback<Void> callback);

    /**
     * UiTargetedTitlesRequest comes from this same package, so it needs no import here.
     */
    void getSiteTitleStatusData(UiTargetedTitlesRequest uiTargetedTitlesRequest, AsyncCallback<UISiteTitleStatusData> callback);

    void getTemplateNames(AsyncCallback<List<String>> callback);

    void distributeImmediately(int siteId, List<Long> ids, AsyncCallback<DistributeTitlesResponse> callback);

    void deleteLocalTitles(int siteId, List<Long> ids, AsyncCallback<Void> callback);

    void runTemplate(int siteId, List<Long> ids, String templateIdentifier, AsyncCallback<Void> callback);

    /**
     * The primitive boolean results of the synchronous checks arrive here boxed as Boolean.
     */
    void isSiteNameAlreadyUsed(String siteName, AsyncCallback<Boolean> callback);

    void isExternalSiteIdAlreadyUsed(String externalSiteId, UISiteType siteType, AsyncCallback<Boolean> callback);

    void hasReachedMaxLicensedDistributionSites(AsyncCallback<Boolean> callback);

    void hasReachedMaxLicensedTrackingSites(AsyncCallback<Boolean> callback);

    void getSiteTimerMetadataTree(AsyncCallback<UiMetadataTree> callback);

    void getAllGroupsByTemplateId(String templateIdentifier, AsyncCallback<Collection<UIResourceGroup>> callback);

    /**
     * nbRows here corresponds to nbRowsLimit in IUISiteService. The callback must come last, after
     * the five request arguments.
     */
    void getDistSiteActivity(Integer siteId, UIDistributionStatus status, String startDate, String endDate, Integer nbRows,
            AsyncCallback<SiteActivityTables> callback);

    void getTrackSiteActivity(Integer siteId, UITrackingStatus status, String startDate, String endDate, Integer nbRows,
            AsyncCallback<SiteActivityTables> callback);

    /**
     * Nested generics must match the synchronous result exactly, Map<String, List<String>> in this
     * case.
     */
    void getDependencyInfo(Integer siteId, AsyncCallback<Map<String, List<String>>> callback);

}
