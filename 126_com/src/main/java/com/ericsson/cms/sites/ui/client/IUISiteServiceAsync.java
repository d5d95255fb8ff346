/*
 * Asynchronous twin of IUISiteService used by the client under GWT RPC. Every method repeats the
 * synchronous signature with an extra trailing AsyncCallback, and results arrive later through
 * onSuccess or onFailure, so callers must continue their work inside the callback. Primitive
 * results are boxed: boolean becomes Boolean and void becomes Void.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.scheduling.ui.client.data.UiMetadataTree;
import com.ericsson.cms.sites.ui.client.entities.UISite;
import com.ericsson.cms.sites.ui.client.entities.UISiteTitleStatusData;
import com.ericsson.cms.sites.ui.client.entities.UISiteTreeNode;
import com.ericsson.cms.sites.ui.client.entities.UISiteType;
import com.ericsson.cms.sites.ui.client.entities.UIStatusPlugin;
import com.ericsson.cms.sites.ui.client.entities.UIStatusPluginType;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.ui.title.client.model.title.UIDistributionStatus;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * {@link IUISiteService} asynchronous interface
 * 
 */
public interface IUISiteServiceAsync {

	public void getSiteTree(AsyncCallback<List<UISiteTreeNode>> callback);
	
	/**
	 * Returns UISite objects, not tree nodes, for the tracking sites that the server reports as
	 * shareable with the given site.
	 */
	public void getShareableTrackingSites(int siteId, AsyncCallback<List<UISite>> callback);

	public void getNew(AsyncCallback<UISite> callback);

	/**
	 * parentSiteId is an Integer so it can be null when no parent is given, matching
	 * IUISiteService.get(int, Integer).
	 */
	public void get(int siteId, Integer parentSiteId, AsyncCallback<UISite> callback);
	
	public void save(UISite site, AsyncCallback<UISite> callback);
	
	public void delete(int siteId, AsyncCallback<Void> callback);
	
	public void activate(int siteId, AsyncCallback<Void> callback);

	public void inactivate(int siteId, AsyncCallback<Void> callback);
	
	/**
	 * Wraps {@link IUISiteService#export(int, List)}
	 */
	public void export(int siteId, List<UIDistributionStatus> distributionStates, AsyncCallback<String> callback);
	
	public void associateTrackingSites(Set<Integer> trackingSiteIds, int distributionSiteId, AsyncCallback<Void> callback);

	/**
	 * Both ids are int, so swapping them still compiles; the distribution site id comes first
	 * here, the reverse of the order used by associateTrackingSites.
	 */
	public void dissociateTrackingSite(int distributionSiteId, int trackingSiteId, AsyncCallback<Void> callback);

	public void getRuleSetsBySiteAndPackage(int siteId, Packages pkg, AsyncCallback<List<UIRuleListItem>> callback);

	public void dissociateRuleSets(int siteId, List<Integer> ruleSetIds, AsyncCallback<Void> callback);
	
	public void getResourcesInGroup(String resourceGroup, AsyncCallback<Map<Long, String>> callback);

	public void getStatusPlugins(UIStatusPluginType pluginType, AsyncCallback<List<UIStatusPlugin>> callback);

	public void getAssociatedPluginForSite(int siteId, UIStatusPluginType pluginType, AsyncCallback<UIStatusPlugin> callback);
	
	public void getBlankUiStatusPlugin(UIStatusPluginType pluginType, AsyncCallback<UIStatusPlugin> callback);
	
	public void updateStatusForAllPlugins(int siteId, AsyncCallback<Void> callback);

	/**
	 * UiTargetedTitlesRequest resolves from this same package, so it needs no import.
	 */
	public void getSiteTitleStatusData(UiTargetedTitlesRequest req, AsyncCallback<UISiteTitleStatusData> callback);

	public void getTemplateNames(int siteId, AsyncCallback<List<String>> asyncCallback);
	
	public void distributeImmediately(int siteId, List<Long> titleIds, AsyncCallback<Void> callback);
	
	public void deleteLocalTitles(int siteId, List<Long> titleIds, AsyncCallback<Void> callback);
	
	public void runTemplate(int siteId, List<Long> titleIds, String templateName, AsyncCallback<Void> callback);
	
	public void isSiteNameAlreadyUsed(String siteName, AsyncCallback<Boolean> callback);
	
	public void isExternalSiteIdAlreadyUsed(String externalSiteId, UISiteType siteType, AsyncCallback<Boolean> callback);
	
	/**
	 * The synchronous versions of the two licence checks and of getSiteTimerMetadataTree declare
	 * no NeptuneException, yet onFailure can still be called, for example when the RPC request
	 * itself fails.
	 */
	public void hasReachedMaxLicensedDistributionSites(AsyncCallback<Boolean> callback);
	
	public void hasReachedMaxLicensedTrackingSites(AsyncCallback<Boolean> callback);

	public void getSiteTimerMetadataTree(AsyncCallback<UiMetadataTree> callback);
}
