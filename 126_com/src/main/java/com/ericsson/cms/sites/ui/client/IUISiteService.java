package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.scheduling.ui.client.data.UiMetadataTree;
import com.ericsson.cms.sites.ui.client.entities.UISite;
import com.ericsson.cms.sites.ui.client.entities.UISiteTitleStatusData;
import com.ericsson.cms.sites.ui.client.entities.UISiteTreeNode;
import com.ericsson.cms.sites.ui.client.entities.UISiteType;
import com.ericsson.cms.sites.ui.client.entities.UIStatusPlugin;
import com.ericsson.cms.sites.ui.client.entities.UIStatusPluginType;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.ui.title.client.model.title.UIDistributionStatus;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Service for sites GWT RPC call
 * 
 */
@RemoteServiceRelativePath("service/sites/IUISiteService")
public interface IUISiteService extends RemoteService {	

	/**
	 * Every call may fail with NeptuneException, which reaches the async callback's onFailure.
	 */
	public List<UISiteTreeNode> getSiteTree() throws NeptuneException;

	public List<UISite> getShareableTrackingSites(int siteId) throws NeptuneException;

	/**
	 * Returns a new unsaved site used to fill the create form.
	 */
	public UISite getNew() throws NeptuneException;
	
	/**
	 * The parent id is null for a top-level site.
	 */
	public UISite get(int id, Integer parentId) throws NeptuneException;
	
	/**
	 * Returns the site as stored by the server, which the caller should use from then on.
	 */
	public UISite save(UISite site) throws NeptuneException;
	
	public void delete(int id) throws NeptuneException;

	public void activate(int id) throws NeptuneException;
	
	public void inactivate(int id) throws NeptuneException;

	/**
	 * Exports information to a file for a site
	 * 
	 * @param siteId The site ID to be exported
	 * @param distributionStates The avaliable states for the site
	 * @return The exported information for the site
	 * @throws NeptuneException Exception in case of export problem
	 */
	public String export(int siteId, List<UIDistributionStatus> distributionStates) throws NeptuneException;

	/**
	 * Links each of the tracking sites to the one distribution site.
	 */
	public void associateTrackingSites(Set<Integer> trackingSiteIds, int distributionSiteId) throws NeptuneException;

	public void dissociateTrackingSite(int distributionSiteId, int trackingSiteId) throws NeptuneException;

	public List<UIRuleListItem> getRuleSetsBySiteAndPackage(int siteId, Packages pkg) throws NeptuneException;

	/**
	 * Removes the association of the given rule sets from the site.
	 */
	public void dissociateRuleSets(int siteId, List<Integer> ruleSetIds) throws NeptuneException;
	
	/**
	 * Maps resource id to name for the resources in the given group.
	 */
	public Map<Long, String> getResourcesInGroup(String resourceGroup) throws NeptuneException;
	
	/**
	 * Fetches the status plugins for the specified type.
	 * @param pluginType The plugin type.
	 */
	public List<UIStatusPlugin> getStatusPlugins(UIStatusPluginType pluginType) throws NeptuneException;
	
	public UIStatusPlugin getAssociatedPluginForSite(int siteId, UIStatusPluginType pluginType) throws NeptuneException;
	
	/**
	 * Fetches a blank status plugin for the specified type.
	 */
	public UIStatusPlugin getBlankUiStatusPlugin(UIStatusPluginType pluginType) throws NeptuneException;

	/**
	 * Updates the status of all plugins associated to the site with the given Id.
	 * @param siteId
	 */
	public void updateStatusForAllPlugins(int siteId) throws NeptuneException;

	/**
	 * Fetches the site titles to distribute as well as status of the titles according to 
	 * the given request.
	 */
	public UISiteTitleStatusData getSiteTitleStatusData(UiTargetedTitlesRequest req) throws NeptuneException;
	
	public List<String> getTemplateNames(int siteId) throws NeptuneException;
	
	/**
	 * Distributes the given titles to the site at once instead of waiting for a schedule.
	 */
	public void distributeImmediately(int siteId, List<Long> titleIds) throws NeptuneException;
	
	public void deleteLocalTitles(int siteId, List<Long> titleIds) throws NeptuneException;
	
	public void runTemplate(int siteId, List<Long> titleIds, String templateName) throws NeptuneException;

	/**
	 * Lets the form reject a duplicate name before saving.
	 */
	public boolean isSiteNameAlreadyUsed(String siteName) throws NeptuneException;
	
	/**
	 * Duplicate checks for external ids are made per site type.
	 */
	public boolean isExternalSiteIdAlreadyUsed(String externalSiteId, UISiteType siteType) throws NeptuneException;

	/**
	 * These license checks declare no NeptuneException, unlike the other calls.
	 */
	public boolean hasReachedMaxLicensedDistributionSites();
	
	public boolean hasReachedMaxLicensedTrackingSites();
	
	public UiMetadataTree getSiteTimerMetadataTree();
}
