/*
 * Serves the site screens of the client: it checks the caller's permissions, loads or changes
 * sites through the core managers, and turns core site, partner, plugin and title entities into UI
 * objects and back. Most public calls start with a NeptuneAuthorizationManager permission check,
 * then delegate to the injected managers, then convert the result with the private helpers near
 * the end of the class. Reads of site trees, targeted titles and site activity are narrowed to the
 * partner IDs of the signed-in user. Writes on distribution and logical sites notify the cluster
 * through the dependency cache service. Template and resource-group lookups go to the workflow API
 * client.
 */
package com.ericsson.cms.sites.ui.server;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortOrder;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.ericsson.cms.scheduler.IWOScheduler;
import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.scheduling.ui.client.data.UIJob;
import com.ericsson.cms.scheduling.ui.client.data.UiMetadataTree;
import com.ericsson.cms.scheduling.ui.server.MetadataTreeConvertor;
import com.ericsson.cms.scheduling.ui.server.ScheduleConvertor;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.ISitePartnerManager;
import com.ericsson.cms.sites.core.SiteManagementException;
import com.ericsson.cms.sites.core.entities.ActionOnFailureOption;
import com.ericsson.cms.sites.core.entities.CISMode;
import com.ericsson.cms.sites.core.entities.DistributionOption;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.DistributionStatusDetail;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteActivity;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.ericsson.cms.sites.core.entities.mediapath.MediapathDistributionSite;
import com.ericsson.cms.sites.dependency.ISitesDepCacheService;
import com.ericsson.cms.sites.distribution.ISitesActivityService;
import com.ericsson.cms.sites.distribution.TemplateInfo;
import com.ericsson.cms.sites.distribution.TemplateVariable;
import com.ericsson.cms.sites.distribution.TemplateVariableDataType;
import com.ericsson.cms.sites.export.ExportPlugin;
import com.ericsson.cms.sites.export.ISiteExportManager;
import com.ericsson.cms.sites.monitoring.plugins.IStatusPlugin;
import com.ericsson.cms.sites.monitoring.plugins.IStatusPluginManager;
import com.ericsson.cms.sites.monitoring.plugins.StatusPluginType;
import com.ericsson.cms.sites.ui.client.IUISiteService;
import com.ericsson.cms.sites.ui.client.TargetedTitleQuickSearchException;
import com.ericsson.cms.sites.ui.client.UiRuleSetsAssocWJobExpception;
import com.ericsson.cms.sites.ui.client.UiRuleSetsNotAssocWSiteExpception;
import com.ericsson.cms.sites.ui.client.UiSortColumnType;
import com.ericsson.cms.sites.ui.client.UiTargetedTitlesRequest;
import com.ericsson.cms.sites.ui.client.entities.DistributeTitlesResponse;
import com.ericsson.cms.sites.ui.client.entities.SiteActivityTable;
import com.ericsson.cms.sites.ui.client.entities.SiteActivityTable.DistTitleStatusColumn;
import com.ericsson.cms.sites.ui.client.entities.SiteActivityTable.HyperlinkColumn;
import com.ericsson.cms.sites.ui.client.entities.SiteActivityTable.TextColumn;
import com.ericsson.cms.sites.ui.client.entities.SiteActivityTable.TitleThumbnailColumn;
import com.ericsson.cms.sites.ui.client.entities.SiteActivityTable.TrackTitleStatusColumn;
import com.ericsson.cms.sites.ui.client.entities.SiteActivityTables;
import com.ericsson.cms.sites.ui.client.entities.TitleMetadata;
import com.ericsson.cms.sites.ui.client.entities.UIActionOnFailureOption;
import com.ericsson.cms.sites.ui.client.entities.UICISMode;
import com.ericsson.cms.sites.ui.client.entities.UIDistributionOption;
import com.ericsson.cms.sites.ui.client.entities.UIExportPluginInfo;
import com.ericsson.cms.sites.ui.client.entities.UIResourceGroup;
import com.ericsson.cms.sites.ui.client.entities.UISite;
import com.ericsson.cms.sites.ui.client.entities.UISitePartner;
import com.ericsson.cms.sites.ui.client.entities.UISiteTitleStatusData;
import com.ericsson.cms.sites.ui.client.entities.UISiteTitleStatusRecord;
import com.ericsson.cms.sites.ui.client.entities.UISiteTreeNode;
import com.ericsson.cms.sites.ui.client.entities.UISiteType;
import com.ericsson.cms.sites.ui.client.entities.UIStatusPlugin;
import com.ericsson.cms.sites.ui.client.entities.UIStatusPluginType;
import com.ericsson.cms.sites.ui.client.entities.UITemplateInfo;
import com.ericsson.cms.sites.ui.client.entities.UITemplateVariable;
import com.ericsson.cms.sites.ui.client.entities.UITemplateVariableDataType;
import com.ericsson.cms.sites.ui.server.util.SitePartnerUtils;
import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.cms.portal.content.server.title.TitleSearchServiceImpl;
import com.sysavio.cms.portal.ui.title.client.model.title.UIDistributionStatus;
import com.sysavio.cms.portal.ui.title.client.model.title.UITrackingStatus;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.cms.rules.service.category.RuleSetsAssocWJobExpception;
import com.sysavio.cms.rules.service.category.RuleSetsNotAssocWSiteExpception;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.template.ITitleTemplateProvider;
import com.sysavio.watchpoint.routing.SoapRouter;
import com.sysavio.workflow.api.API;
import com.sysavio.workflow.api.ResourceGroups;
import com.sysavio.workflow.api.Templates;
import com.sysavio.workflow.api.model.process.Template;
import com.sysavio.workflow.api.model.process.TemplateListResponse;
import com.sysavio.workflow.api.model.resource.Resource;
import com.sysavio.workflow.api.model.resource.ResourceGroup;
import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.WPCLConverter;
import com.sysavio.workflow.web.table.Column;
import com.sysavio.workflow.web.table.Table;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Remote service behind the client's site interface; the collaborators below are looked up by name
 * when an instance is built, and the two date formatters are held per instance and shared by every
 * call made on it.
 */
public class UISiteService implements IUISiteService, NeptuneRemoteService {
    /**
     * Name of the table configuration that defines the columns, title-section search fields and
     * default sorting of both site activity views.
     */
    private static final String SITES_ACTIVITY_TABLE_NAME = "sitesActivityColumns";
    
    /**
     * Central entry point for site reads and writes; nearly every public method funnels through
     * it.
     */
    private ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
    private ISitesActivityService sitesActivityService = InjectionUtil.injectInstance("cms/SitesActivityService/local", ISitesActivityService.class);
    private ISitePartnerManager sitePartnerManager = InjectionUtil.injectInstance("cms/SitePartnerManager/local", ISitePartnerManager.class);
    private IAssetSpecificationManager specManager = InjectionUtil.injectInstance("cms/AssetSpecificationManager/local", IAssetSpecificationManager.class);
    private IStatusPluginManager statusPluginManager = InjectionUtil.injectInstance("cms/StatusPluginManager/local", IStatusPluginManager.class);
    private ISiteExportManager exportManager = InjectionUtil.injectInstance("cms/SiteExportManager/local", ISiteExportManager.class);

    /**
     * Static, so one lookup serves all instances; used to find the partners tied to the current
     * user name, which then narrow site tree errors, targeted titles and activity.
     */
    private static final IPartnerUserManager parnterService = (IPartnerUserManager) InjectionUtil.injectInstance("PartnerServices/PartnerUserManager", IPartnerUserManager.class);
    private IWOScheduler woScheduler = InjectionUtil.injectInstance("cms/WOScheduler/local", IWOScheduler.class);	
    
    /**
     * Dependency cache service: it is told about changes to distribution and logical sites and
     * answers which sites depend on which.
     */
    private ISitesDepCacheService sitesDepSvc = (ISitesDepCacheService) InjectionUtil.injectInstance("cms/SitesDepCacheService/local", ISitesDepCacheService.class);
    /**
     * Pattern for rule set update dates and activity status times sent to the client.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Day-only pattern for the activity search range; the end date is stretched to the end of its
     * day after parsing.
     */
    private SimpleDateFormat sitesActivitySearchDateFormatter = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Permission names that are checked alongside the site permissions for title deletion,
     * template runs, work order views and resource views.
     */
    private static String TITLE_DELETE_PERMISSION = "AssetManagement_Delete";
    private static String RUN_TEMPLATE_PERMISSION = "WorkOrderManagement_Create";
    private static String WORKORDER_VIEW_PERMISSION = "WorkOrderManagement_View";
    private static String RESOURCE_VIEW_PERMISSION = "ResourceManagement_View";
    
    private static final Logger logger = Logger.getLogger(UISiteService.class);
 

    @Override
    public String getRelativePath() {
        return "service/sites/IUISiteService";
    }

    @Override
    public Class<? extends UISiteService> getServiceImplementation() {
        return this.getClass();
    }

    /**
     * Get site tree.
     */
    @Transactional
    @Override
    public List<UISiteTreeNode> getSiteTree() throws NeptuneException {
    	NeptuneAuthorizationManager.isAuthorized("Sites_View");
        Set<Integer> errorDistSites = new HashSet<Integer>();
    	Set<String> errorTrackingSites = new HashSet<String>();
        
    	String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
    	List<Partner> partners = parnterService.getPartnersByUserName(userName);
    	if (!partners.isEmpty()) {
    		List<Long> partnerIds = filterParnterIds(partners);
    		errorDistSites = siteManager.getActiveDistributionSitesInError(partnerIds);
    		errorTrackingSites = siteManager.getActiveTrackingSitesInError(partnerIds);
    	}
        
        List<UISiteTreeNode> tree = new ArrayList<UISiteTreeNode>();
        List<Site> topLevelSites = siteManager.getTopLevelSites();
        if (topLevelSites != null) {
            for (Site site : topLevelSites) {
            	tree.add(convertToUISiteTreeNode(null, site, errorDistSites, errorTrackingSites));
            }
        }
        
        return tree;
    }
    
    /**
     * Get all sites.
     */
    @Transactional
	@Override
	public List<UISite> getAllSites() throws NeptuneException {
    	NeptuneAuthorizationManager.isAuthorized("Sites_View");
    	List<UISite> uiSites = new ArrayList<UISite>(100);
    	List<Site> sites = siteManager.getAllSites();
    	if (sites != null) {
    		for (Site site : sites) {
    			UISite uiSite = new UISite();
    			uiSite.setId(site.getId());
    			uiSite.setType(UISiteType.valueOf(site.getType().name()));
    			uiSite.setName(site.getName());
    			uiSites.add(uiSite);
    		}
    	}
		return uiSites;
	}

    @Transactional(readOnly=true)
	@Override
	public List<UISite> getAllDistributionSites() throws NeptuneException {
    	NeptuneAuthorizationManager.isAuthorized("Sites_View");
    	List<UISite> uiSites = new ArrayList<UISite>(100);
    	List<DistributionSite> sites = siteManager.getAllDistributionSites();
    	if (sites != null) {
    		for (DistributionSite site : sites) {
    			UISite uiSite = new UISite();
    			uiSite.setId(site.getId());
    			uiSite.setType(UISiteType.DISTRIBUTION);
    			uiSite.setName(site.getName());
    			uiSites.add(uiSite);
    		}
    	}
    	Collections.sort(uiSites);
		return uiSites;
	}

    @Transactional(readOnly=true)
	@Override
	public List<UISite> getAllTrackingSites(Integer parentDistSiteId) throws NeptuneException {
    	NeptuneAuthorizationManager.isAuthorized("Sites_View");
    	List<UISite> uiSites = new ArrayList<UISite>(100);
    	List<TrackingSite> sites = siteManager.getAllTrackingSites(parentDistSiteId);
    	if (sites != null) {
    		for (TrackingSite site : sites) {
    			UISite uiSite = new UISite();
    			uiSite.setId(site.getId());
    			uiSite.setType(UISiteType.TRACKING);
    			uiSite.setName(site.getName());
    			uiSites.add(uiSite);
    		}
    	}
		return uiSites;
	}

    @Transactional
	@Override
	public List<UISite> getShareableTrackingSites(int distributionSiteId) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("Sites_View");
        List<UISite> uiTrackingSites = new ArrayList<UISite>();
        
        List<TrackingSite> trackingSites =  siteManager.getShareableTrackingSites(distributionSiteId);
        
        if (trackingSites!=null){
        
	        for (TrackingSite ts: trackingSites){
	        	UISite trackingSite = convertToUISite(ts);
	        	uiTrackingSites.add(trackingSite);
	        }
	
        }
		
		return uiTrackingSites;
	}
    
	@Override
	public UISite getNew() throws NeptuneException {
    	NeptuneAuthorizationManager.isAuthorized("Sites_View", "Sites_Create");
    	UISite uiSite = new UISite();
    	fillAllLists(uiSite);
		return uiSite;
	}


	@Transactional
	@Override
	public UISite get(int siteId, Integer parentSiteId) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("Sites_View");
        
        Site site = siteManager.getSite(siteId);
        if (site == null) {
        	throw new NeptuneException("No site found for id: " + siteId);
        }
        
        SiteType siteType = site.getType();
        if (SiteType.DISTRIBUTION.equals(siteType)) {
        	DistributionSite distSite = (DistributionSite)site;
        	Job timerJob = siteManager.getTimerJob(distSite);
        	distSite.setTimerJob(timerJob);
        }
    	SitePartner sitePartner = null;
        // Only non-tracking sites carry partner data; a tracking site leaves sitePartner null,
        // which convertToUISitePartner turns into a null UI partner.
        if (!SiteType.TRACKING.equals(siteType)) {
	        sitePartner = sitePartnerManager.get(siteId);
        }
        
        if (parentSiteId != null) {
        	boolean parentFound = false;
        	if (site.getSiteParents() != null) {
        		for (Site parent : site.getSiteParents()) {
        			if (parent.getId().equals(parentSiteId)) {
        				parentFound = true;
        				break;
        			}
        		}
        	}
        	if (!parentFound) {
        		throw new NeptuneException("No site found for id: " + siteId + " and parentId: " + parentSiteId);
        	}
        }
        
        UISite uiSite = convertToUISite(site);
		UISitePartner uiSitePartner = convertToUISitePartner(sitePartner);
		uiSite.setSitePartner(uiSitePartner);
		uiSite.setParentId(parentSiteId);
        // The edit-form lists are built only for the two distribution kinds; logical and tracking
        // sites come back without them.
        if (uiSite.getType() == UISiteType.DISTRIBUTION || uiSite.getType() == UISiteType.MEDIAPATH_DISTRIBUTION) {
        	fillAllLists(uiSite);
        	setDependsOnSites(uiSite);
        	setNonSelectableSites(uiSite);
        }
        
		return uiSite;
	}
	
	@Transactional
	@Override
	public UISite save(UISite uiSite) throws NeptuneException {
		if ((uiSite.getId() == null) || (uiSite.getId() <= 0)) {
			NeptuneAuthorizationManager.isAuthorized("Sites_View", "Sites_Create");
		}
		else {
			NeptuneAuthorizationManager.isAuthorized("Sites_View", "Sites_Modify");
		}
		try {
			// The UI object is turned into a fresh entity and is not merged with a stored one;
			// mediapath sites become MediapathDistributionSite instances here.
			Site site = convertToSite(uiSite);
			SitePartner sitePartner = convertToSitePartner(uiSite.getSitePartner());
			Site savedSite = null;
			SitePartner savedSitePartner = null;
			if (site.getId() == null) {
				// Add.
				switch (uiSite.getType()) {
				case LOGICAL:
					savedSite = siteManager.createLogicalSite((LogicalSite)site, sitePartner);
					savedSitePartner = sitePartnerManager.get(savedSite.getId());
					break;
				case DISTRIBUTION:
				// Both distribution kinds go through the same create call; the entity class built
				// by convertToSite is what keeps a mediapath site apart.
				case MEDIAPATH_DISTRIBUTION:
	        		savedSite = siteManager.createDistributionSite((DistributionSite)site, uiSite.getParentId(), sitePartner);
	        		savedSitePartner = sitePartnerManager.get(savedSite.getId());
					break;
				case TRACKING:
	        		savedSite = siteManager.createTrackingSite((TrackingSite)site, uiSite.getParentId());
					break;
	        	default:
	        		break;
				}
			}
			else {
				// Update.
				savedSite = siteManager.updateSiteProperties(site);
				savedSitePartner = siteManager.updateSitePartnerProperties(site, sitePartner);;
			}
        	// getting the timer job
        	if (SiteType.DISTRIBUTION.equals(savedSite.getType())) {
        		DistributionSite distSite = (DistributionSite)savedSite;
            	Job timerJob = siteManager.getTimerJob(distSite);
            	distSite.setTimerJob(timerJob);
        	}

			// Associate the plugin bundles to site
			UIStatusPlugin distUiStatusPlugin = uiSite.getDistUiStatusPlugin();
			UIStatusPlugin deplUiStatusPlugin = uiSite.getDeplUiStatusPlugin();
			// Monitoring starts with a new plugin association only when the saved site is active.
			boolean startMonitoring = false;
			if (savedSite.isActive()) {
				startMonitoring = true;
			}
			
			if (distUiStatusPlugin != null) {
				// The distribution-status plugin applies only to the two distribution kinds, while
				// the deployment plugin below also applies to tracking sites.
				if (UISiteType.MEDIAPATH_DISTRIBUTION.equals(uiSite.getType()) || UISiteType.DISTRIBUTION.equals(uiSite.getType())) {
					associate(savedSite, distUiStatusPlugin, startMonitoring);
				}
			}
			
			if (deplUiStatusPlugin != null) {
				if (UISiteType.DISTRIBUTION.equals(uiSite.getType()) || UISiteType.MEDIAPATH_DISTRIBUTION.equals(uiSite.getType()) || UISiteType.TRACKING.equals(uiSite.getType())) {
					associate(savedSite, deplUiStatusPlugin, startMonitoring);
				}
			}

			// Convert the saved site without reloading it.
			UISite savedUISite = convertToUISite(savedSite);
			savedUISite.setParentId(uiSite.getParentId());

			if (savedUISite.getType() == UISiteType.DISTRIBUTION  || savedUISite.getType() == UISiteType.MEDIAPATH_DISTRIBUTION ) {
				fillAllLists(savedUISite);
	        	setDependsOnSites(savedUISite);
	        	setNonSelectableSites(savedUISite);
			}
			UISitePartner uiSitePartner = convertToUISitePartner(savedSitePartner);
			savedUISite.setSitePartner(uiSitePartner);

			// Reloads the site by ID to learn its type and notifies the cluster only for
			// distribution and logical sites.
			notifyCluster(savedUISite.getId());
			return savedUISite;
        }
        catch (Exception e) {
        	// Manager failures can arrive wrapped, so a SiteManagementException cause gives the
        	// message; otherwise the outer message is used.
        	if ((e.getCause() != null) && (e.getCause() instanceof SiteManagementException)) {
				throw new NeptuneException(e.getCause().getLocalizedMessage());
        	}
			throw new NeptuneException(e.getLocalizedMessage());
        }
	}

	@Override 
    public void delete(int siteId) throws NeptuneException {
    	NeptuneAuthorizationManager.isAuthorized("Sites_Delete");
    	try {
    		Site site = siteManager.getSite(siteId);
    		siteManager.delete(siteId);
    		// Mirrors notifyCluster, which cannot be used here because it reloads the site and the
    		// site is already gone.
    		if (site.getType() == SiteType.DISTRIBUTION || site.getType() == SiteType.LOGICAL) {
    			sitesDepSvc.NotifyCluster();
    		}
    	}
    	catch (Exception e) {
    		if ((e.getCause() != null) && (e.getCause() instanceof SiteManagementException)) {
    			throw new NeptuneException(e.getCause().getLocalizedMessage());
    		}
    		throw new NeptuneException(e.getLocalizedMessage());
    	}
	}

	@Override 
    public void activate(int siteId) throws NeptuneException {
    	NeptuneAuthorizationManager.isAuthorized("Sites_Modify");
    	try {
    		siteManager.activate(siteId);
    		notifyCluster(siteId);
    	}
    	catch (Exception e) {
    		if ((e.getCause() != null) && (e.getCause() instanceof SiteManagementException)) {
    			throw new NeptuneException(e.getCause().getLocalizedMessage());
    		}
    		throw new NeptuneException(e.getLocalizedMessage());
    	}
	}

	@Override 
    public void inactivate(int siteId) throws NeptuneException {
    	NeptuneAuthorizationManager.isAuthorized("Sites_Modify");
    	try {
    		siteManager.inactivate(siteId);
    		notifyCluster(siteId);
    	}
    	catch (Exception e) {
    		if ((e.getCause() != null) && (e.getCause() instanceof SiteManagementException)) {
    			throw new NeptuneException(e.getCause().getLocalizedMessage());
    		}
    		throw new NeptuneException(e.getLocalizedMessage());
    	}
	}

    /**
     * Reloads the site by ID and signals the dependency cache only for distribution and logical
     * sites; tracking sites change no dependency data. A mediapath site is matched by the
     * DISTRIBUTION test, since convertToUISite finds such sites inside its DISTRIBUTION case by
     * class.
     */
    private void notifyCluster(int siteId) {
		Site site = siteManager.getSite(siteId);
		if (site.getType() == SiteType.DISTRIBUTION || site.getType() == SiteType.LOGICAL) {
			sitesDepSvc.NotifyCluster();
		}
    }
    
	@Override 
	public String export(int siteId, List<UIDistributionStatus> uiStatuses) throws NeptuneException {
    	NeptuneAuthorizationManager.isAuthorized("Sites_View");
    	try {
    		List<DistributionStatus> statuses = convertToDistributionStatusList(uiStatuses);
    		return exportManager.exportTitles(siteId, statuses);
    	}
    	catch (Exception e) {
    		if ((e.getCause() != null) && (e.getCause() instanceof SiteManagementException)) {
    			throw new NeptuneException(e.getCause().getLocalizedMessage());
    		}
    		throw new NeptuneException(e.getLocalizedMessage());
    	}
	}

	@Override
	public void associateTrackingSites(Set<Integer> trackingSiteIds, int distributionSiteId) throws NeptuneException{
		NeptuneAuthorizationManager.isAuthorized("Sites_Modify");
		siteManager.associateTrackingSites(trackingSiteIds, distributionSiteId);
	}

	@Override
	public void dissociateTrackingSite(int trackingSiteId, int distributionSiteId) throws NeptuneException{
		NeptuneAuthorizationManager.isAuthorized("Sites_Modify");
		siteManager.dissociateTrackingSite(trackingSiteId, distributionSiteId);
	}

	/**
	 * Names of the specifications the manager returns from its translator query, used as the
	 * metadata format choices; empty when the manager returns null.
	 */
	private List<String> getAllMetadataFormats() {
    	List<String> list = new ArrayList<String>();
    	Collection<Specification> specs = specManager.getSpecsWithFromTTVTranslator();
    	if (specs != null) {
	    	for (Specification spec : specs) {
	    		list.add(spec.getName());
	    	}
    	}
    	return list;
	}

	private List<String> getAllFileLookupKeys() throws NeptuneException{
		return specManager.getAllLookupKeys();
	}
	
	@Override
	public List<UIRuleListItem> getRuleSetsBySiteAndPackage(int siteId, Packages packageType) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("Sites_View");
		List<UIRuleListItem> result = new ArrayList<UIRuleListItem>();
		List<TreRuleSet> ruleSets = getRuleManager().getRuleSetBySitePackage(siteId, packageType.toString());
		if (ruleSets != null) {
	        for (TreRuleSet ruleSet : ruleSets) {

				int id = ruleSet.getRuleSetId();
				String name = ruleSet.getRuleName();
				boolean enabled = ruleSet.getEnabled();
				String updateDate = dateFormatter.format(ruleSet.getUpdateDate());
				String uuid = (ruleSet.getUuid() != null) ? ruleSet.getUuid().toString() : "";

				UIRuleListItem uiRuleList=new UIRuleListItem(id, name, enabled, null, updateDate, uuid);
				result.add(uiRuleList);
	        }
		}
		return result;
	}

	@Override
	public void dissociateRuleSets(int siteId, List<Integer> ruleSetIds) throws NeptuneException {
    	NeptuneAuthorizationManager.isAuthorized("Sites_Modify");
    	if (ruleSetIds == null) {
    		throw new NeptuneException("ruleSetIds cannot be null");
    	}
    	try {
			dissociateHelper(siteId, ruleSetIds);
    	} catch (RuntimeException re) {
    		// The rule manager's exception arrives as a RuntimeException wrapping a TransactionalException wrapping the actual exception.
			if (re.getCause() != null && re.getCause().getCause() instanceof RuleSetsNotAssocWSiteExpception) {
				RuleSetsNotAssocWSiteExpception e = (RuleSetsNotAssocWSiteExpception)re.getCause().getCause(); 
				StringBuffer sb = new StringBuffer();
				// Joins the refused rule set IDs with commas for the message; for example IDs 4
				// and 7 become "4, 7".
				for (Iterator<Integer> iterator = e.getRuleSets().iterator(); iterator.hasNext();) {
					Integer id = iterator.next();
					sb.append(id);
					if (iterator.hasNext()) {
						sb.append(", ");
					}
				}
				throw new UiRuleSetsNotAssocWSiteExpception(sb.toString());
			} else if (re.getCause() != null && re.getCause().getCause() instanceof RuleSetsAssocWJobExpception) {
				RuleSetsAssocWJobExpception e = (RuleSetsAssocWJobExpception)re.getCause().getCause();
				List<UiRuleSetsAssocWJobExpception.UiRuleSetJobsAssoc> issues = new ArrayList<UiRuleSetsAssocWJobExpception.UiRuleSetJobsAssoc>();
				// One client entry per refused rule set, holding its ID as text and the names of
				// the jobs still using it, joined by commas.
				for (RuleSetsAssocWJobExpception.RuleSetJobsAssoc issue : e.getIssues()) {
					StringBuilder sb = new StringBuilder();
					for (String jobName : issue.getJobNames()) {
						if (sb.length() > 0) {
							sb.append(", ");
						}
						sb.append(jobName);
					}
					issues.add(new UiRuleSetsAssocWJobExpception.UiRuleSetJobsAssoc(String.valueOf(issue.getRuleSetId()), sb.toString()));
				}
				throw new UiRuleSetsAssocWJobExpception(issues);
			} else {
				throw re;
			}
		}
	}
	
	@Transactional
	private void dissociateHelper(int siteId, List<Integer> ruleSetIds) {
		getRuleManager().disassociateRuleSetsSite(ruleSetIds, siteId);
	}

	/**
	 * Copies ID and name of each resource group into UI objects; a null input gives an empty
	 * collection.
	 */
	private Collection<UIResourceGroup> getUIGroups(Collection<ResourceGroup> rgs) {
		Collection<UIResourceGroup> uiGroups = new ArrayList<UIResourceGroup>();
		if (rgs != null) {
			for (ResourceGroup group : rgs) {
				UIResourceGroup uiGroup = new UIResourceGroup();
				uiGroup.setGroupId(group.getId());
				uiGroup.setGroupName(group.getName());
				uiGroups.add(uiGroup);
			}
		}
		return uiGroups;
	}

	@Override
	public Map<Long, String> getResourcesInGroup(String resourceGroupName) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("Sites_View", RESOURCE_VIEW_PERMISSION);
		Map<Long, String> result = new HashMap<Long, String>();
		try {
			List<Resource> resources = getResourcesList(resourceGroupName);
			for (Resource resource : resources) {
		        result.put(resource.getId(), resource.getName());
			}
		} catch (IOException e) {
			logger.warn("Failed to get resources for group: " + resourceGroupName, e);
		}
		return result;
	}

	/**
	 * Converts the distribution templates known to the site manager, together with each template's
	 * required variables. Each variable keeps its mapped name, and a data type only when present,
	 * matched to the UI enum by name.
	 */
	private List<UITemplateInfo> getAllTemplatesInfo() {
		List<UITemplateInfo> uiTemplatesInfo = new ArrayList<UITemplateInfo>();
		Collection<TemplateInfo> templatesInfo = siteManager.getDistributionTemplatesInfo();
		if (templatesInfo != null) {
			for (TemplateInfo templateInfo : templatesInfo) {
				UITemplateInfo uiTemplateInfo = new UITemplateInfo();
				uiTemplateInfo.setTemplateName(templateInfo.getTemplateName());
				uiTemplateInfo.setTemplateId(templateInfo.getTemplateId());
				Map<String, TemplateVariable> requiredVariables = templateInfo.getRequiredVariables();
				if (requiredVariables != null) {
					for (Map.Entry<String, TemplateVariable> requiredVariable : requiredVariables.entrySet()) {
						String variableName = requiredVariable.getKey();
						TemplateVariable templateVariable = requiredVariable.getValue();
						String mappedName = templateVariable.getMappedName();
						TemplateVariableDataType templateVariableDataType = templateVariable.getDataType();
						UITemplateVariable uiTemplateVariable = new UITemplateVariable();
						uiTemplateVariable.setMappedName(mappedName);
						if (templateVariableDataType != null) {
							uiTemplateVariable.setDataType(UITemplateVariableDataType.valueOf(templateVariableDataType.toString()));
						}
						uiTemplateInfo.addRequiredVariable(variableName, uiTemplateVariable);
					}
				}
				uiTemplatesInfo.add(uiTemplateInfo);
			}
		}
		return uiTemplatesInfo;
	}

	/**
	 * One UI entry per export plugin with its name and parameter names; empty when the manager
	 * returns null.
	 */
	private List<UIExportPluginInfo> getAllExportPluginsInfo() {
		List<UIExportPluginInfo> pluginsInfo = new ArrayList<UIExportPluginInfo>();
		Set<ExportPlugin> plugins = exportManager.getAllPlugins();
		if (plugins != null) {
			for (ExportPlugin plugin : plugins) {
				pluginsInfo.add(new UIExportPluginInfo(plugin.getName(), plugin.getParamNames()));
			}
		}
		return pluginsInfo;
	}

	
	@Override
	public List<UIStatusPlugin> getStatusPlugins(UIStatusPluginType uiStatusPluginType) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("Sites_View");
		List<UIStatusPlugin> uiStatusPlugins = new ArrayList<UIStatusPlugin>();
		UIStatusPlugin blankUiStatusPlugin = getBlankUiStatusPlugin(uiStatusPluginType);
		uiStatusPlugins.add(blankUiStatusPlugin);
		StatusPluginType statusPluginType = StatusPluginType.valueOf(uiStatusPluginType.name());
		Collection<IStatusPlugin> statusPlugins = statusPluginManager.getPlugins(statusPluginType);
		for (IStatusPlugin statusPlugin : statusPlugins) {
			List<UIStatusPlugin> convertedPlugins = convertToUIStatusPlugins(statusPlugin);
			uiStatusPlugins.addAll(convertedPlugins);
		}
		return uiStatusPlugins;
	}

	
	@Override
	public UIStatusPlugin getAssociatedPluginForSite(int siteId, UIStatusPluginType uiStatusPluginType) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("Sites_View");
		UIStatusPlugin uiStatusPlugin = null;
		StatusPluginType statusPluginType = StatusPluginType.valueOf(uiStatusPluginType.name());
		IStatusPlugin statusPlugin = statusPluginManager.getAssociatedPluginForSite(siteId, statusPluginType);
		if (statusPlugin != null) {
			uiStatusPlugin = convertToUIStatusPlugin(statusPlugin);
		}
		if (uiStatusPlugin == null) {
			uiStatusPlugin = getBlankUiStatusPlugin(uiStatusPluginType);
		}
		return uiStatusPlugin;
	}
	
	@Override
	public UIStatusPlugin getBlankUiStatusPlugin(UIStatusPluginType statusPluginType) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("Sites_View");
		UIStatusPlugin uiStatusPlugin = getBlankUiStatusPlugin();
		uiStatusPlugin.setPluginType(statusPluginType);
		return uiStatusPlugin;
	}

	@Override
	public void updateStatusForAllPlugins(int siteId) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("Sites_Modify");
        statusPluginManager.updateStatusForAllPlugins(siteId);
	}

    /**
     * get Site Title Status Data
     *
     * @return UISiteTitleStatusData
     */
    @Transactional
    @Override
	public UISiteTitleStatusData getSiteTitleStatusData(UiTargetedTitlesRequest uiTargetedTitlesRequest) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("Sites_View");		
		
		String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
    	List<Partner> partners = parnterService.getPartnersByUserName(userName);
    	if (partners.isEmpty()) {
    		return new UISiteTitleStatusData();
    	}
    	
    	List<Long> partnerIds = filterParnterIds(partners);
		
		UISiteTitleStatusData uiSiteTitleStatusData = new UISiteTitleStatusData();
		
		String srchTxt, sortColumnName, sortAssetType, sortOrder;
	    int siteId, startIndex, maxRecordCount;
	    UiSortColumnType sortColumnType;
        siteId = uiTargetedTitlesRequest.getSiteId();
        startIndex = uiTargetedTitlesRequest.getStartIndex();
        maxRecordCount = uiTargetedTitlesRequest.getMaxRecordCount();
        sortColumnName = uiTargetedTitlesRequest.getSortColumnName();
        sortColumnType = uiTargetedTitlesRequest.getSortColumnType();
        sortAssetType = uiTargetedTitlesRequest.getSortColumnAssetType();
        sortOrder = uiTargetedTitlesRequest.getSortOrder();
        
        ITitleSearchService searchService = (ITitleSearchService)ServiceRegistry.getDefault().lookup(ITitleSearchService.class);
        
        Collection<Integer> siteIds = new ArrayList<Integer>();
        siteIds.add(siteId);
        
        SiteType siteType = null;
        // Mediapath sites are searched as distribution sites, so only the remaining UI types are
        // mapped by name.
        if (uiTargetedTitlesRequest.getSiteType() == UISiteType.MEDIAPATH_DISTRIBUTION) {
        	siteType = SiteType.DISTRIBUTION;
        }
        else {
        	siteType = SiteType.valueOf(uiTargetedTitlesRequest.getSiteType().name());
        }
        
        com.sysavio.cms.title.search.entities.SiteType tSiteType = null;
        if(SiteType.DISTRIBUTION == siteType)
        	tSiteType = com.sysavio.cms.title.search.entities.SiteType.DISTRIBUTION_SITE;
        else if(SiteType.TRACKING == siteType) 
        	tSiteType = com.sysavio.cms.title.search.entities.SiteType.TRACKING_SITE;
         
        PagingInfo pagingInfo = new PagingInfo(startIndex, maxRecordCount);
        SortOrder sortingOrder = SortOrder.valueOf(sortOrder);
        
        // ASSET is the default, so the METADATA branch and any type not named keep it; only TITLE
        // and SITE change it.
        FieldType fieldType = FieldType.ASSET;
        if(UiSortColumnType.TITLE == sortColumnType)
        	fieldType = FieldType.PMM_TITLE;
        else if(UiSortColumnType.METADATA == sortColumnType)
        	fieldType = FieldType.ASSET;
		else if(UiSortColumnType.SITE == sortColumnType)
			fieldType = FieldType.SITE;

        SortingInfo sortInfo = new SortingInfo(sortColumnName, sortingOrder, sortAssetType, fieldType);
        List<SearchColumn> searchCols = TitleSearchServiceImpl.convertSeachColumns(uiTargetedTitlesRequest.getColumns(), siteId);
        srchTxt = uiTargetedTitlesRequest.getSrchTxt();
    	// Appended after the client's columns so each row also carries the status detail; the row
    	// loop below finds it by field name.
    	SearchColumn distStatusDetCol = new SearchColumn(null, "distributionStatusDetail", FieldType.PMM_TITLE, "integer", false);
    	searchCols.add(distStatusDetCol);
    	Integer siteTitleStatus = null;
    	// An empty status string leaves the filter null. Otherwise the name is matched against the
    	// enum for the site type and its ordinal is sent; for example the third constant of
    	// DistributionStatus sends 2.
    	if(siteType.equals(SiteType.DISTRIBUTION) && !uiTargetedTitlesRequest.getSiteTitleStatus().isEmpty()) {
    		siteTitleStatus = DistributionStatus.valueOf(uiTargetedTitlesRequest.getSiteTitleStatus()).ordinal();
    	} else if ( siteType.equals(SiteType.TRACKING) && !uiTargetedTitlesRequest.getSiteTitleStatus().isEmpty()){
    		siteTitleStatus = TrackingStatus.valueOf(uiTargetedTitlesRequest.getSiteTitleStatus()).ordinal();
    	}
    	
    	TitleSearchResult searchResults;
    	try {
        searchResults = searchService.getTargetedTitlesQuickSearch(srchTxt, partnerIds, pagingInfo, sortInfo, searchCols, tSiteType, siteId, siteTitleStatus);
    	} catch (Exception ex) {
    		// Any search failure surfaces to the client only by its message.
    		throw new TargetedTitleQuickSearchException(ex.getMessage());
    	}

        for (TitleSearchResult.SearchRow row : searchResults.getRows()) {
        	UISiteTitleStatusRecord uiSiteTitleStatusRecord = new UISiteTitleStatusRecord();
        	uiSiteTitleStatusRecord.setDistributionTitle(SiteType.DISTRIBUTION.equals(siteType));
            uiSiteTitleStatusRecord.setTitleId(row.getId());
        	String status = "";
        	int statusDetail = DistributionStatusDetail.NONE.ordinal();
            List<TitleMetadata> metaData = new ArrayList<TitleMetadata>();
        	// Row values are indexed the same as searchCols, so position i of the row belongs to
        	// column i. With three client columns, the appended detail column is position 3.
        	for(int i=0; i<searchCols.size(); i++) {
        		SearchColumn col = searchCols.get(i);
        		String fieldValue = row.getFirstValueAsString(i);
        		String fieldName = col.getFieldName(); 
        		String assetType = col.getSectionType();
            	// Any field whose name contains updatedTime is reported under the single name
            	// statusUpdateTime.
            	if (fieldName.contains("updatedTime")) {
            		fieldName = "statusUpdateTime";
            	}
        		// The site status column fills the record's status and is kept out of the
        		// metadata; other site and asset columns become metadata entries.
        		if(col.getFieldType().equals(FieldType.SITE) && fieldName.equals("status")) {
        			status =  fieldValue;
        		} else if(col.getFieldType().equals(FieldType.ASSET) || col.getFieldType().equals(FieldType.SITE)) { 
        			metaData.add(new TitleMetadata(fieldName, fieldValue, assetType));
        		} else if(col.getFieldType().equals(FieldType.PMM_TITLE) && fieldName.equals("distributionStatusDetail")) { 
        			if(fieldValue != null && !fieldValue.isEmpty())
        			statusDetail = Integer.parseInt(fieldValue);
        		}
        	}
            uiSiteTitleStatusRecord.setMetadata(metaData);
            uiSiteTitleStatusRecord.setStatus(status);
            uiSiteTitleStatusRecord.setStatusDetail(statusDetail);
            
            uiSiteTitleStatusData.addUISiteTitleStatusRecord(uiSiteTitleStatusRecord);
        }
        
        // Total match count for paging, narrowed to an int.
        uiSiteTitleStatusData.setTotalCount((int)searchResults.getCount());
        
        return uiSiteTitleStatusData;
	}


	/**
	 * Collects the IDs of the given partners, but returns an empty list as soon as any partner has
	 * type SELF, dropping the IDs already collected. An empty input also gives an empty list.
	 */
	private List<Long> filterParnterIds(List<Partner> partners) {
		List<Long> partnerIds = new ArrayList<Long>();
		for (Partner p : partners) {
			if (p.getType().equals(PartnerType.SELF)) {
				return new ArrayList<Long>(); // don't filter when its
												// PartnerType.SELF user
			}
			partnerIds.add(p.getId());
		}

		return partnerIds;
	}

	@Override
    public List<String> getTemplateNames() throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("Sites_View", WORKORDER_VIEW_PERMISSION);
        
        ITitleTemplateProvider service = (ITitleTemplateProvider)ServiceRegistry.getDefault().lookup(ITitleTemplateProvider.class);
        List<String> templateNames = service.getTemplateNamesByCategory("LocalContentProcessing");
        return templateNames;
	}

	@Override
	public void deleteLocalTitles(int siteId, List<Long> localTitleIds) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("Sites_Modify", TITLE_DELETE_PERMISSION);
        

        try
        {
            for(Long localTitleId : localTitleIds)
            {
            	Site site = siteManager.getSite(siteId);
            	SiteType siteType = site.getType();
            		
            	if(SiteType.DISTRIBUTION.equals(siteType)){
            		siteManager.deleteTitle(localTitleId);
            	}else if(SiteType.TRACKING.equals(siteType))
            		siteManager.deleteTrackingSiteTitle(localTitleId,siteId);
           }
        }
        catch(Exception e)
        {
            throw new NeptuneException(e.getMessage());
        }

	}
	
	@Override
	public DistributeTitlesResponse distributeImmediately(int siteId, List<Long> localTitleIds) throws NeptuneException{
		
		NeptuneAuthorizationManager.isAuthorized("Sites_Distribute");
		DistributeTitlesResponse response = new DistributeTitlesResponse();
		List<Long> verifiedLocalTitleIds = new ArrayList<Long>();
		List<Long> failedTitleIds = new ArrayList<Long>();

		try{
			for(Long localTitleId : localTitleIds){
				DistributionSiteTitle dst = siteManager.getDistributionSiteTitle(localTitleId);
				// Each title is looked up on its own; a missing entry fails the whole call through
				// the catch below before anything is sent.
				if (dst.getStatus()!= DistributionStatus.TARGETED && dst.getStatus()!= DistributionStatus.IN_PROGRESS)
					verifiedLocalTitleIds.add(localTitleId);
				else
					 failedTitleIds.add(localTitleId);
			}
			if (!verifiedLocalTitleIds.isEmpty()){
			 siteManager.distributeImmediately(siteId, verifiedLocalTitleIds);
			 response.setDistributeTitleIds(verifiedLocalTitleIds);
			}

			if (!failedTitleIds.isEmpty()){
				response.setFailedIds(failedTitleIds);
				response.setErrorMsg("Cannot distribute titles in "+ DistributionStatus.TARGETED +" or "+DistributionStatus.IN_PROGRESS);
			}
			
			
		}catch(Exception e)
        {
            throw new NeptuneException(e.getMessage());
        }
    	return response;

	}
	
    @Override
	public void runTemplate(int siteId, List<Long> localTitleIds, String templateName) throws NeptuneException{
        NeptuneAuthorizationManager.isAuthorized(RUN_TEMPLATE_PERMISSION);
    	
    	for(Long localTitleId : localTitleIds)
        {
    	WorkflowMessage requestMsg = WorkflowMessageFactory.createControlMessage("SM0109");
    	WPCLCommand command = new WPCLCommand("create");
        command.addParameter("_template", templateName);
        requestMsg.setCommand(command);
        requestMsg.getPayload().putValue("titleId", String.valueOf(localTitleId));

    	IRoutingService router = new SoapRouter();
    	try {
			router.send(new WPCLConverter().convert(requestMsg));
		} catch (Exception e) {
			 throw new NeptuneException(e.getMessage());
		}
        }
	}


	@Override
	public boolean isSiteNameAlreadyUsed(String siteName) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("Sites_View");
		return siteManager.isSiteNameAlreadyUsed(siteName);
	}

	
	@Override
	public boolean isExternalSiteIdAlreadyUsed(String externalSiteId, UISiteType uiSiteType) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("Sites_View");
		SiteType siteType = null;
		if(UISiteType.MEDIAPATH_DISTRIBUTION.equals(uiSiteType))
			siteType = SiteType.DISTRIBUTION;
		else
			siteType = SiteType.valueOf(uiSiteType.toString());
            
		return siteManager.isExternalSiteIdAlreadyUsed(externalSiteId,siteType);
	}

	@Override
	public boolean hasReachedMaxLicensedDistributionSites(){
		return siteManager.hasReachedMaxLicensedDistributionSites();
	}
	
	@Override
	public boolean hasReachedMaxLicensedTrackingSites(){
		return siteManager.hasReachedMaxLicensedTrackingSites();
	}


	/**
	 * Binds a plugin to a site only when its ID is set and it differs, by equals, from the plugin
	 * currently bound for that type. The UI type is read again to look up the current binding, so
	 * the comparison uses the same form as getAssociatedPluginForSite.
	 */
	private void associate(Site site, UIStatusPlugin uiStatusPlugin, boolean startMonitoring) throws NeptuneException {
		if (site != null && uiStatusPlugin != null) {
			int siteId = site.getId();		
			String pluginId = uiStatusPlugin.getId();
			if (pluginId != null) {
				UIStatusPluginType uiStatusPluginType = uiStatusPlugin.getPluginType();
				StatusPluginType statusPluginType = StatusPluginType.valueOf(uiStatusPlugin.getPluginType().name());
				UIStatusPlugin currentlyAssociatedPlugin = getAssociatedPluginForSite(siteId, uiStatusPluginType);
				if ( !uiStatusPlugin.equals(currentlyAssociatedPlugin) ) {
					statusPluginManager.startMasterAssociate(pluginId, statusPluginType, siteId, startMonitoring);
				}
			}
		}	
	}
	
	/**
	 * Blank entry: empty ID, not loaded, UNKNOWN type and an empty configuration; the public
	 * overload sets the real type afterwards.
	 */
	private UIStatusPlugin getBlankUiStatusPlugin() {
		UIStatusPlugin uiStatusPlugin = new UIStatusPlugin();
		uiStatusPlugin.setId("");
		uiStatusPlugin.setLoaded(false);
		uiStatusPlugin.setPluginType(UIStatusPluginType.UNKNOWN);
		uiStatusPlugin.setConfiguration(new HashMap<String, String>());
		return uiStatusPlugin;
	}
	
	/**
	 * Converts a site and, depth first, all of its children. The parent is passed along because a
	 * tracking site's error key depends on which distribution site it sits under. A site with more
	 * than one parent is flagged as shared. Inactive sites never get the error flag set.
	 */
	private UISiteTreeNode convertToUISiteTreeNode(Site parentSite, Site site, 
				Set<Integer> errorDistSites, Set<String> errorTrackingSites) {
		UISiteTreeNode siteNode = new UISiteTreeNode();
		siteNode.setId(site.getId());
		siteNode.setName(site.getName());
		siteNode.setType(UISiteType.valueOf(site.getType().name()));
		siteNode.setActive(site.isActive());
		siteNode.setShared(site.getSiteParents().size() > 1);
		if (site.isActive()) {
			setErrorProperty(siteNode, parentSite, site, errorDistSites, errorTrackingSites);
		}
		if (site.getSiteChildren() != null) {
			for (Site childSite : site.getSiteChildren()) {
				UISiteTreeNode childNode = convertToUISiteTreeNode(site, childSite, errorDistSites, errorTrackingSites);
				siteNode.addChild(childNode);
			}
		}
		return siteNode;
	}

	
	private void setErrorProperty(UISiteTreeNode siteNode, Site parentSite, 
			Site site, Set<Integer> errorDistSites, Set<String> errorTrackingSites) {
		switch (site.getType()) {
		case LOGICAL:
			siteNode.setError(false);
			break;
		case DISTRIBUTION:
			siteNode.setError(errorDistSites.contains(site.getId()));
			break;
		case TRACKING:
			// Tracking errors are keyed by parent and site ID joined by an underscore; tracking
			// site 12 under parent 5 is looked up as "5_12".
			siteNode.setError(errorTrackingSites.contains(parentSite.getId() + "_" + site.getId()));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Copies the common fields, then the type-specific ones. For distribution sites the caller
	 * must attach the timer job first when the option is TIMED, because it is converted here. A
	 * MediapathDistributionSite is detected inside the DISTRIBUTION case by its class and gets the
	 * MEDIAPATH_DISTRIBUTION UI type. Retry settings are copied only when an action on failure is
	 * set.
	 */
	private UISite convertToUISite(Site site) {
		UISite uiSite = new UISite();
		SiteType siteType = site.getType();
		
		uiSite.setId(site.getId());
		uiSite.setName(site.getName());
		uiSite.setType(UISiteType.valueOf(siteType.name()));
		uiSite.setActive(site.isActive());
		uiSite.setExternalId(site.getExternalId());
		uiSite.setDescription(site.getDescription());
		uiSite.setHasChildren(site.getSiteChildren() != null && !site.getSiteChildren().isEmpty());
		switch (site.getType()) {
		case DISTRIBUTION:
			DistributionSite distSite = (DistributionSite)site;
			uiSite.setFileLookupKeys(distSite.getFileLookupKeys());
			uiSite.setMetadataFormat(distSite.getMetadataFormat());
			if (distSite.getDistributionOption() != null && distSite.getDistributionOption().name() != null) {
				uiSite.setDistributionOption(UIDistributionOption.valueOf(distSite.getDistributionOption().name()));
			}
			if (UIDistributionOption.TIMED.equals(uiSite.getDistributionOption())) {
				Job timerJob = distSite.getTimerJob();
				ScheduleConvertor scheduleConvertor = new ScheduleConvertor();
				UIJob uiTimerJob = scheduleConvertor.convertJob(timerJob);
				uiSite.setTimerJob(uiTimerJob);
			}
			
			uiSite.setDistTemplateName(distSite.getDistTemplateName());
			uiSite.setAssociatedGroupName(distSite.getAssociatedGroupName());
			// Parameter maps are given as new maps, so the UI object and the entity do not share
			// them; a null map becomes an empty one.
			uiSite.setDistConfParams(getACopy(distSite.getDistConfParams()));
			uiSite.setExportPluginName(distSite.getExportPluginName());
			uiSite.setExportConfParams(getACopy(distSite.getExportConfParams()));
			uiSite.setAssociatedResourceId(distSite.getAssociatedResourceId());
			uiSite.setAlertDelayPeriod(distSite.getAlertDelayPeriod());
			uiSite.setDependsOnSites(distSite.getDependsOnSites());
			if(distSite instanceof MediapathDistributionSite){
				uiSite.setType(UISiteType.MEDIAPATH_DISTRIBUTION);
			}
			if (distSite.getActionOnFailure() != null) {
				uiSite.setActionOnFailure(UIActionOnFailureOption.valueOf(distSite.getActionOnFailure().name()));
				uiSite.setRetryAttempt(distSite.getRetryAttempt());
				uiSite.setRetryWaitTime(distSite.getRetryWaitTime());
			}
			if(distSite.getCisMode()!=null)
				uiSite.setCisMode(UICISMode.valueOf(distSite.getCisMode().name()));
			
			break;
		case TRACKING:
			TrackingSite trackingSite = (TrackingSite)site;
			// A tracking site counts as shared when it has more than one parent distribution site.
			uiSite.setShared(trackingSite.getParents().size() > 1);
			uiSite.setAlertDelayPeriod(trackingSite.getAlertDelayPeriod());
			break;
		default:
			break;
		}
		return uiSite;
	}

	
	private UISitePartner convertToUISitePartner(SitePartner sitePartner) {
		UISitePartner uiSitePartner = null;
		if (sitePartner != null) {
			uiSitePartner = SitePartnerUtils.convert(sitePartner);
		}
		return uiSitePartner;
		
	}

	/**
	 * Returns a new HashMap holding the same entries, or an empty HashMap for null.
	 */
	private Map<String, String> getACopy(Map<String, String> map) {
		return (map == null) ? new HashMap<String, String>() : new HashMap<String, String>(map);
	}
	
	/**
	 * Builds a new entity of the class that matches the UI type, filling the distribution fields
	 * for both distribution kinds. ID, name, external ID and description are then set on whichever
	 * entity was built; an ID of null is what save treats as a create.
	 */
	private Site convertToSite(UISite uiSite) {
		Site site = null;
		switch (uiSite.getType()) {
		case LOGICAL:
			site = new LogicalSite();
			break;
		case DISTRIBUTION:
			DistributionSite distSite = new DistributionSite();
			site = distSite;
			populateDistributionSite(distSite, uiSite);
			break;
			
		case MEDIAPATH_DISTRIBUTION:
			MediapathDistributionSite mediaPathDistSite = new MediapathDistributionSite();
			site = mediaPathDistSite;
			populateDistributionSite(mediaPathDistSite, uiSite);
			break;
		case TRACKING:
			TrackingSite trackingSite = new TrackingSite();
			site = trackingSite;
			trackingSite.setAlertDelayPeriod(uiSite.getAlertDelayPeriod());
			break;
		default:
			break;
		}
		site.setId(uiSite.getId());
		site.setName(uiSite.getName());
		site.setExternalId(uiSite.getExternalId());
		site.setDescription(uiSite.getDescription());
		return site;
	}
	
	private SitePartner convertToSitePartner(UISitePartner uiSitePartner) {
		SitePartner sitePartner = null;
		if (uiSitePartner != null) {
			sitePartner = SitePartnerUtils.convert(uiSitePartner);
		}
		return sitePartner;
		
	}

	/**
	 * Copies the edit-form fields onto a distribution entity. The distribution option must be set,
	 * since its name is converted directly. A timer job is built only for TIMED. Retry settings go
	 * across only when an action on failure is chosen, and CIS mode only when present. The
	 * parameter maps are handed over as they are, without copying.
	 */
	private void populateDistributionSite(DistributionSite distSite, UISite uiSite) {
		if (distSite != null && uiSite != null) {
			distSite.setMetadataFormat(uiSite.getMetadataFormat());
			distSite.setFileLookupKeys(uiSite.getFileLookupKeys());
			distSite.setDistributionOption(DistributionOption.valueOf(uiSite.getDistributionOption().name()));
			if (UIDistributionOption.TIMED.equals(uiSite.getDistributionOption())) {
				UIJob uiTimerJob = uiSite.getTimerJob();
				ScheduleConvertor scheduleConvertor = new ScheduleConvertor();
				Job timerJob = scheduleConvertor.convertUIJob(uiTimerJob);
				distSite.setTimerJob(timerJob);
			}
			distSite.setDistTemplateName(uiSite.getDistTemplateName());
			distSite.setAssociatedGroupName(uiSite.getAssociatedGroupName());
			distSite.setDistConfParams(uiSite.getDistConfParams());
			distSite.setExportPluginName(uiSite.getExportPluginName());
			distSite.setExportConfParams(uiSite.getExportConfParams());
			distSite.setAssociatedResourceId(uiSite.getAssociatedResourceId());
			distSite.setAlertDelayPeriod(uiSite.getAlertDelayPeriod());
			distSite.setDependsOnSites(uiSite.getDependsOnSites());
			
			if (uiSite.getActionOnFailure() != null) {
				distSite.setActionOnFailure(ActionOnFailureOption.valueOf(uiSite.getActionOnFailure().name()));
				distSite.setRetryAttempt(uiSite.getRetryAttempt());
				distSite.setRetryWaitTime(uiSite.getRetryWaitTime());
			}
			if(uiSite.getCisMode()!=null)
				distSite.setCisMode(CISMode.valueOf(uiSite.getCisMode().name()));
		}
	}
	
	/**
	 * Maps each UI status to the core status with the same name; null input stays null.
	 */
	private List<DistributionStatus> convertToDistributionStatusList(List<UIDistributionStatus> uiStatuses) {
		if (uiStatuses == null) {
			return null;
		}
		List<DistributionStatus> statuses = new ArrayList<DistributionStatus>();
		for (UIDistributionStatus uiStatus : uiStatuses) {
			statuses.add(DistributionStatus.valueOf(uiStatus.name()));
		}
		return statuses;
	}
	
	/**
	 * Produces one UI entry per configuration in the plugin's multi-configuration, with ID base
	 * plus "#" plus configuration key. For example plugin "p1" with keys "a" and "b" gives "p1#a"
	 * and "p1#b". Each entry keeps the full multi-configuration, and a plugin type missing from
	 * the UI enum falls back to UNKNOWN.
	 */
	private List<UIStatusPlugin> convertToUIStatusPlugins(IStatusPlugin statusPlugin) {
		List<UIStatusPlugin> uiStatusPlugins = new ArrayList<UIStatusPlugin>();
		if (statusPlugin != null) {
			Map<String, Map<String, String>> multiConfiguration = statusPlugin.getMultiConfiguration();
			if ( multiConfiguration != null && !multiConfiguration.isEmpty() ) {
				Set<String> configIds = multiConfiguration.keySet();
				for(String configId : configIds) {
					Map<String, String> properties = multiConfiguration.get(configId);
					UIStatusPlugin uiStatusPlugin = new UIStatusPlugin();
					String pluginId = getPluginId(statusPlugin.getId());
					String uiStatusPluginID = pluginId;
					uiStatusPluginID = uiStatusPluginID + "#";
					uiStatusPluginID = uiStatusPluginID + configId;
					uiStatusPlugin.setId(uiStatusPluginID);
					uiStatusPlugin.setName(statusPlugin.getName());
					uiStatusPlugin.setLoaded(statusPlugin.isLoaded());
					UIStatusPluginType uiStatusPluginType = null;
					StatusPluginType statusPluginType = statusPlugin.getPluginType();
					try {
						uiStatusPluginType = UIStatusPluginType.valueOf(statusPluginType.name());
					} catch (Exception e) {
						uiStatusPluginType = UIStatusPluginType.UNKNOWN;
					}
					uiStatusPlugin.setPluginType(uiStatusPluginType);
					uiStatusPlugin.setConfiguration(properties);
					
					Map<String, Map<String, String>> convertedMultiConfiguration = statusPlugin.getMultiConfiguration();
					uiStatusPlugin.setMultiConfiguration(convertedMultiConfiguration);
					uiStatusPlugins.add(uiStatusPlugin);
				}
			}
		}
		return uiStatusPlugins;
	}
	
	/**
	 * Keeps the stored ID whole and chooses the configuration by its part after "#". For "p1#a"
	 * the "a" entry of the multi-configuration is used; without such an entry the plugin's plain
	 * configuration stays. A null plugin gives an empty UI plugin.
	 */
	private UIStatusPlugin convertToUIStatusPlugin(IStatusPlugin statusPlugin) {
		UIStatusPlugin uiStatusPlugin = new UIStatusPlugin();
		if (statusPlugin != null) {
			String uiStatusPluginID = statusPlugin.getId();
			uiStatusPlugin.setId(uiStatusPluginID);
			uiStatusPlugin.setName(statusPlugin.getName());
			uiStatusPlugin.setLoaded(statusPlugin.isLoaded());
			UIStatusPluginType uiStatusPluginType = null;
			StatusPluginType statusPluginType = statusPlugin.getPluginType();
			try {
				uiStatusPluginType = UIStatusPluginType.valueOf(statusPluginType.name());
			} catch (Exception e) {
				uiStatusPluginType = UIStatusPluginType.UNKNOWN;
			}
			uiStatusPlugin.setPluginType(uiStatusPluginType);
			
			Map<String, Map<String, String>> multiConfiguration = statusPlugin.getMultiConfiguration();
			uiStatusPlugin.setMultiConfiguration(multiConfiguration);

			Map<String, String> configuration = statusPlugin.getConfiguration();
			if ( multiConfiguration != null && !multiConfiguration.isEmpty() ) {
				String configId = getConfigId(uiStatusPluginID);
				Map<String, String> props = multiConfiguration.get(configId);
				if ( props != null ) {
					configuration = props;
				}
			}
			uiStatusPlugin.setConfiguration(configuration);
		}
		return uiStatusPlugin;
	}
	
	/**
	 * Part before the first "#", or the whole ID when there is none; for example "p1#a" gives "p1"
	 * and "p1" stays "p1". Null input gives null.
	 */
	protected String getPluginId(String id) {
		String pluginId = null;
		if (id != null) {
			pluginId = id;
			if (id.contains("#")) {
				String[] idArray = id.split("#");
				pluginId = idArray[0];
			}
		}
		return pluginId;
	}

	/**
	 * Part after the first "#": "p1#a" gives "a", "p1#" gives an empty string because split drops
	 * the trailing empty part, and an ID without "#" or a null ID gives null.
	 */
	protected String getConfigId(String id) {
		String configId = null;
		if (id != null) {
			if (id.contains("#")) {
				String[] idArray = id.split("#");
				if (idArray.length > 1) {
					configId = idArray[1];
				} else {
					configId = "";
				}
			}
		}
		return configId;
	}

	/**
	 * Fills the reference lists the edit form offers; getAllDistributionSites inside it repeats
	 * the Sites_View check and returns the sites sorted.
	 */
	private void fillAllLists(UISite uiSite) throws NeptuneException {
		uiSite.setAllMetadataFormats(getAllMetadataFormats());
		uiSite.setAllFileLookupKeys(getAllFileLookupKeys());
		uiSite.setAllDistributionSites(getAllDistributionSites());
		uiSite.setAllTemplatesInfo(getAllTemplatesInfo());
		uiSite.setAllExportPluginsInfo(getAllExportPluginsInfo());
	}

	@Override
	public Map<String, List<String>> getDependencyInfo(Integer siteId) {
		List<Integer> dependentSites = sitesDepSvc.getImmediateDependentSites(siteId);
		List<Integer> dependsOnSites = sitesDepSvc.getImmediateDependOnSites(siteId);
		
		Map<String, List<String>> dependencyInfo = new HashMap<String, List<String>>();
		
		dependencyInfo.put("dependentSites", siteManager.getSiteNamesBySiteIds(dependentSites));
		dependencyInfo.put("dependsOnSites", siteManager.getSiteNamesBySiteIds(dependsOnSites));
		
		return dependencyInfo;
	}

	private void setDependsOnSites(UISite uiSite) {
		uiSite.setDependsOnSites(siteManager.getDependsOnSites(uiSite.getId()));
	}
	
	/**
	 * Sites the cache service lists as unusable for a depends-on choice of this site. A null ID,
	 * as for a site not yet saved, or a null answer gives an empty list.
	 */
	private List<Integer> getNonSelectableSites(Integer siteId) {
		List<Integer> disableSites = new ArrayList<Integer>();
		if (siteId != null) {
			disableSites = sitesDepSvc.getNonUsableSitesForDependOn(siteId);
			if (disableSites == null)
				return new ArrayList<Integer>();
		}

		return disableSites;
	}
	
	private void setNonSelectableSites(UISite uiSite) {
		uiSite.setNonSelectableSites(getNonSelectableSites(uiSite.getId()));
	}

	/**
	 * Looks up the rule manager again on every call rather than keeping a field.
	 */
	private IRuleManager getRuleManager(){
		IRuleManager ruleManager = InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class);
		return ruleManager;
	}
	
	/**
	 * get UiMetadataTree
	 * @return UiMetadataTree
	 */
    @Override
    @Transactional
    public UiMetadataTree getSiteTimerMetadataTree() {
		UiMetadataTree uiMetadataTree = null;
		List filterParameters = woScheduler.getParametersForFilter("Sites");
		MetadataTreeConvertor metadataTreeConvertor = new MetadataTreeConvertor();
		uiMetadataTree = metadataTreeConvertor.convertMetadataTree(filterParameters);
		return uiMetadataTree;
    }

    @Transactional(readOnly=true)
	@Override
	public SiteActivityTables getDistSiteActivity(Integer distSiteId,
			UIDistributionStatus status, String fromDateStr, String toDateStr,
			Integer trackSiteId) {
		
		Date fromDate;
		Date toDate;
		
		try {
			fromDate = sitesActivitySearchDateFormatter.parse(fromDateStr);
			toDate = sitesActivitySearchDateFormatter.parse(toDateStr);
			// Moves the end to the last millisecond of that day: midnight plus 86,400,000 minus 1
			// ms gives 23:59:59.999, so activity on the end date is included.
			toDate = new Date(toDate.getTime() + (24*60*60*1000) - 1);
		} catch (ParseException e) {
			// A malformed date surfaces as an unchecked exception instead of a NeptuneException.
			throw new RuntimeException("Failed to parse search date range", e);
		}
		
		SiteActivityTables uiTables = new SiteActivityTables();
		
		Table specTable = specManager.getTableConfiguration(SITES_ACTIVITY_TABLE_NAME);
		
		addHeaderColumns(specTable, uiTables);		
		
		List<SearchColumn> searchColumns = getTitleColumns(specTable);
		SortingInfo si = getSortingInfo(specTable);
		String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
    	List<Partner> partners = parnterService.getPartnersByUserName(userName);
    	
		List<SiteActivity> activities;
    	
    	if (partners.isEmpty()) {
    		activities = new ArrayList<SiteActivity>(0);
    	}
    	else {
    		List<Long> partnerIds = filterParnterIds(partners);
    		activities = sitesActivityService.getDistributionSiteActivity(distSiteId, 
    				DistributionStatus.valueOf(status.name()), fromDate, toDate, trackSiteId, partnerIds, searchColumns, si);
    	}
		
		translateModel(activities, uiTables, specTable, UISiteType.DISTRIBUTION);
		
		return uiTables;
	}

    @Transactional(readOnly=true)
	@Override
	public SiteActivityTables getTrackSiteActivity(Integer trackSiteId,
			UITrackingStatus status, String fromDateStr, String toDateStr,
			Integer distSiteId) {
		Date fromDate;
		Date toDate;
		try {
			fromDate = sitesActivitySearchDateFormatter.parse(fromDateStr);
			toDate = sitesActivitySearchDateFormatter.parse(toDateStr);
			toDate = new Date(toDate.getTime() + (24*60*60*1000) - 1);
		} catch (ParseException e) {
			throw new RuntimeException("Failed to parse search date range", e);
		}
		
		SiteActivityTables uiTables = new SiteActivityTables();
		
		Table specTable = specManager.getTableConfiguration(SITES_ACTIVITY_TABLE_NAME);
		
		addHeaderColumns(specTable, uiTables);		
		
		List<SearchColumn> searchColumns = getTitleColumns(specTable);
		SortingInfo si = getSortingInfo(specTable);
		
		String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
    	List<Partner> partners = parnterService.getPartnersByUserName(userName);
    	List<SiteActivity> activities;
    	
    	if (partners.isEmpty()) {
    		activities = new ArrayList<SiteActivity>(0);
    	}
    	else {
    		List<Long> partnerIds = filterParnterIds(partners);
    		activities = sitesActivityService.getTrackingSiteActivity(trackSiteId, TrackingStatus.valueOf(status.name()), fromDate, toDate, distSiteId, partnerIds, searchColumns, si);
    	}
		
		translateModel(activities, uiTables, specTable, UISiteType.TRACKING);
		
		return uiTables;
	}

	/**
	 * Header order follows the configured column order, and translateModel builds each row in that
	 * same order.
	 */
	private void addHeaderColumns(Table specTable, SiteActivityTables uiTables) {
		for (Column col: specTable.getColumns()) {
			uiTables.addHeaderColumn(col.getColumnName());
		}
	}
	
	/**
	 * Only columns that have a TitleSection attribute become search columns, in table order;
	 * translateModel relies on the activity metadata coming back in that order.
	 */
	private List<SearchColumn> getTitleColumns(Table specTable) {
		List<SearchColumn> searchColumns = new ArrayList<SearchColumn>();
		for (Column col: specTable.getColumns()) {
			if (col.getColumnAttribute("TitleSection") != null) {
				String sectionName = col.getColumnAttribute("TitleSection");
				String fieldName = col.getParameter();
				searchColumns.add(new SearchColumn(sectionName, fieldName, FieldType.ASSET, "string", false));
			}
		}
		return searchColumns;
	}

	/**
	 * Ascending unless the configured order reads DESCENDING in any case. The default sort column
	 * must be set, and two names are renamed for the query: id becomes titleid and
	 * distributionStatusUpdatedTime becomes status_updated_time.
	 */
	private SortingInfo getSortingInfo(Table specTable) {
		SortOrder sortOrder = SortOrder.ASCENDING;
		if (specTable.getDefaultSortingOrder() != null && specTable.getDefaultSortingOrder().equalsIgnoreCase("DESCENDING")) {
			sortOrder = SortOrder.DESCENDING;
		}
		String sortColumn = specTable.getDefaultSortingColumn();
		if (sortColumn.equals("id")) {
			sortColumn = "titleid";
		}else if(sortColumn.equals("distributionStatusUpdatedTime")){
			sortColumn = "status_updated_time";
		}
		SortingInfo si = new SortingInfo(sortColumn, sortOrder, null, FieldType.PMM_TITLE);
		return si;
	}
	
	/**
	 * Starts a new table each time the site ID differs from the previous activity's, with -1 as
	 * the starting value, so activities are expected grouped by site. A site seen again after
	 * another site gets a second table. Each row has one cell per configured column.
	 */
	private void translateModel(List<SiteActivity> activities, SiteActivityTables uiTables, Table specTable, UISiteType uiSiteType) {
		SiteActivityTable uiTable = null;
		int lastSiteId = -1;
		
		for (SiteActivity activity : activities) {
			if (lastSiteId != activity.getSiteId()) {
				lastSiteId = activity.getSiteId();
				uiTable = new SiteActivityTable(activity.getSiteId(), activity.getSiteName());
				uiTables.addTable(uiTable);
			}
			
			List dataRow = new ArrayList(specTable.getColumns().size());
			
			Iterator<String> activityMetadataIter = activity.getTitleMetadata().iterator();
			
			for (Column col : specTable.getColumns()) {
				if (col.getColumnAttribute("TitleSection") != null) {
					// Consumes the next metadata value for each title-section column, so an
					// activity needs at least as many values as there are such columns.
					dataRow.add(new TextColumn(activityMetadataIter.next()));
				}
				else if (col.getMethodName().equals("siteId")) {
					// Site ID and name cells link to the site's view page, and the title ID cell
					// links to a content search for that title.
					dataRow.add(new HyperlinkColumn(String.valueOf(activity.getSiteId()), "Sites.View?id=" + activity.getSiteId()));
				}
				else if (col.getMethodName().equals("siteName")) {
					dataRow.add(new HyperlinkColumn(activity.getSiteName(), "Sites.View?id=" + activity.getSiteId()));
				}
				else if (col.getMethodName().equals("id")) {
					dataRow.add(new HyperlinkColumn(String.valueOf(activity.getTitleId()), "Content.Search.Id=" + activity.getTitleId()));
				}	
				else if (col.getMethodName().equals("thumbnail")) {
					dataRow.add(new TitleThumbnailColumn(activity.getTitleId()));
				}
				else if (col.getMethodName().equals("status")) {
					if (uiSiteType == UISiteType.DISTRIBUTION) {
						// The status is stored as an ordinal, so it is looked up by position in
						// the core enum and then mapped by name to the UI enum.
						DistributionStatus distStatus = DistributionStatus.values()[activity.getStatus()];
						UIDistributionStatus uiDistStatus = UIDistributionStatus.valueOf(distStatus.name());
						dataRow.add(new DistTitleStatusColumn(uiDistStatus));
					}
					else if (uiSiteType == UISiteType.TRACKING) {
						TrackingStatus trackStatus = TrackingStatus.values()[activity.getStatus()];
						UITrackingStatus uiTrackStatus = UITrackingStatus.valueOf(trackStatus.name());
						dataRow.add(new TrackTitleStatusColumn(uiTrackStatus));
					}
					else {
						throw new IllegalArgumentException("uiSiteType can be only distribution or tracking");
					}
				}
				else if (col.getMethodName().equals("distributionStatusUpdatedTime")) {
					dataRow.add(new TextColumn(dateFormatter.format(activity.getStatusUpdatedTime())));
				}
				else {
					// Columns the code does not know still get a cell, so rows stay aligned with
					// the headers.
					dataRow.add(new TextColumn("Unsupported column"));
				}
			}
			
			uiTable.addDataRow(dataRow);
		}
	}

	@Override
	public Collection<UIResourceGroup> getAllGroupsByTemplateId(String id) throws NeptuneException {
		Collection<ResourceGroup> groups = new ArrayList<ResourceGroup>();
		try {
			Template template = getTemplate(id);
			if (template != null) {
				groups = template.getGroups();
			}
		} catch (IOException e) {
			logger.warn("Failed to get resource groups", e);
		}
		Collection<UIResourceGroup> uiGroups = getUIGroups(groups);
		return uiGroups;
	}

	/**
	 * Queries templates by ID and returns the first one, or null when none match.
	 */
	private Template getTemplate(String id) throws java.io.IOException {
		Templates request = requestTemplates();
		request.query().id(id);
		TemplateListResponse response = request.execute();
		if (response.getItems().isEmpty()) {
			return null;
		} else {
			return response.getItems().get(0);
		}
	}

	/**
	 * A new API client is built on every call.
	 */
	private Templates requestTemplates() {
		final API api = new API.Builder().build();
		return api.templates();
	}

	/**
	 * Queries resource groups by name, asking for a resource count of 100, and returns the
	 * resources of the first group found; an empty result gives an empty list.
	 */
	private List<Resource> getResourcesList(String groupName) throws java.io.IOException {
		ResourceGroups request = requestGroups();
		request.query().name(groupName).resources().count(100);
		List<?> items = request.execute().getItems();
		if (items.isEmpty()) {
			return new ArrayList<Resource>();
		}
		return ((ResourceGroup) items.get(0)).getResources();
	}

	/**
	 * Builds a new API client per call, like requestTemplates.
	 */
	private ResourceGroups requestGroups() {
		final API api = new API.Builder().build();
		return api.resourceGroups();
	}
}
