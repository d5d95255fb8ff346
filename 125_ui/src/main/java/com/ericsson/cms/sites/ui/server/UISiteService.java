/*
 * Serves the site management screens. Each public method checks permissions through
 * NeptuneAuthorizationManager, calls a site, partner, plugin, rule, search or workflow service,
 * and converts between core site entities and the UI entity classes. Collaborators are looked up
 * lazily by the private getters and cached in instance fields, which are the only mutable state.
 * Reads that depend on the caller's partners (tree error flags, targeted titles, site activity)
 * first reduce the user's partners to an id list with filterParnterIds. For distribution sites the
 * timer job must be attached to the entity before convertToUISite runs, and choice lists and
 * dependency data are added only after conversion.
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
import com.ericsson.cms.sites.ui.client.entities.SiteActivityTable;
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
import com.sysavio.cms.portal.ui.title.server.util.UiColumnValueHelper;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.cms.rules.service.category.RuleSetsAssocWJobExpception;
import com.sysavio.cms.rules.service.category.RuleSetsNotAssocWSiteExpception;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.neptune.util.GlobalDateFormatUtil;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.template.ITitleTemplateProvider;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;
import com.sysavio.workflow.api.API;
import com.sysavio.workflow.api.ResourceGroups;
import com.sysavio.workflow.api.Templates;
import com.sysavio.workflow.api.model.process.Template;
import com.sysavio.workflow.api.model.process.TemplateListResponse;
import com.sysavio.workflow.api.model.resource.Resource;
import com.sysavio.workflow.api.model.resource.ResourceGroup;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.web.table.Column;
import com.sysavio.workflow.web.table.Table;

import java.io.IOException;
import java.text.MessageFormat;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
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

public class UISiteService implements IUISiteService, NeptuneRemoteService {
	
    /**
     * Name of the table configuration fetched from the spec manager. Its columns drive the header,
     * the search columns, the sort and the row layout of both site activity views.
     */
    private static final String SITES_ACTIVITY_TABLE_NAME = "sitesActivityColumns";
    
    /**
     * Static, so one instance serves every service object; dissociateRuleSets reads its
     * null-rule-set error text from it.
     */
    private static LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("site");
    
	/**
	 * Each collaborator field below starts null and is filled on first use by its private getter,
	 * so code should reach it through the getter rather than the field.
	 */
	private ISiteManager siteManager;
	private ISitesActivityService sitesActivityService;
	private ISitePartnerManager sitePartnerManager;
	private IAssetSpecificationManager specManager;
	private IStatusPluginManager statusPluginManager;
	private ISiteExportManager exportManager;
	private IPartnerUserManager partnerService;
	private IWOScheduler woScheduler;
	private ISitesDepCacheService sitesDepSvc;
	private IRuleManager ruleManager;
	private ITitleSearchService searchService;
	
	/**
	 * Extra permissions checked together with Sites_View: the work order one guards
	 * getTemplateNames, the resource one guards getResourcesInGroup.
	 */
	private static final String WORKORDER_VIEW_PERMISSION = "WorkOrderManagement_View";
	private static final String RESOURCE_VIEW_PERMISSION = "ResourceManagement_View";
	/**
	 * Value reported by getRelativePath.
	 */
	private static final String RELATIVE_PATH = "service/sites/IUISiteService";
    
    /**
     * Column attribute that marks a site activity column as title metadata. getTitleColumns and
     * translateModel both key on it, so both see the same columns in the same order.
     */
    private static final String COLUMN_ATTR_TITLE_SECTION = "TitleSection";
    /**
     * Prefixes for the hyperlink targets built in translateModel, completed with a site id or a
     * title id.
     */
    private static final String ANCHOR_SITE_VIEW = "Sites.View?id=";
    private static final String ANCHOR_CONTENT_SEARCH = "Content.Search.Id=";
    /**
     * Field name of the extra search column appended in getSiteTitleStatusData; the same name is
     * matched again when that method reads rows back.
     */
    private static final String FIELD_NAME_DIST_STATUS_DETAIL = "distributionStatusDetail";
    private static final String COLUMN_NAME_STATUS = "status";
    private static final String COLUMN_NAME_ID = "id";
    private static final String COLUMN_NAME_DIST_FAILURE_REASON = "distributionFailureReason";
    /**
     * Default sort column name that getSortingInfo rewrites into TABLE_COLUMN_STATUS_UPDATED_TIME;
     * translateModel also uses it as the method name of the status time column.
     */
    private static final String COLUMN_DIST_STATUS_UPDATE_TIME = "distributionStatusUpdatedTime";
    private static final String TABLE_COLUMN_STATUS_UPDATED_TIME = "status_updated_time";
    /**
     * Cell text used for any activity column whose method name translateModel does not handle.
     */
    private static final String TABLE_COLUMN_UNSUPPORTED = "Unsupported column";
    
    private static final Logger logger = Logger.getLogger(UISiteService.class);

	public String getRelativePath() {
		return RELATIVE_PATH;
	}

	/**
	 * Returns the runtime class, so a subclass reports itself rather than UISiteService.
	 */
	public Class<? extends UISiteService> getServiceImplementation() {
		return getClass();
	}

	/* (non-Javadoc)
	 * @see com.ericsson.cms.sites.ui.client.IUISiteService#getSiteTree()
	 */
	@Override
	@Transactional
	public List<UISiteTreeNode> getSiteTree() throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("Sites_View");
		// The two error sets start empty, so a user with no partners gets every active node with
		// error false. Otherwise they are filled before any node is converted, because
		// convertToUISiteTreeNode reads them while it recurses.
		Set<Integer> errorDistSites = new HashSet<Integer>();
		Set<String> errorTrackingSites = new HashSet<String>();
		
		String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
		List<Partner> partners = getPartnerService().getPartnersByUserName(userName);
		
		if(!partners.isEmpty()) {
			// filterParnterIds returns an empty list when any partner is of type SELF, so that
			// case still reaches the site manager, with no ids, instead of being skipped like the
			// no-partner case.
			List<Long> partnerIds = filterParnterIds(partners);
			errorDistSites = getSiteManager().getActiveDistributionSitesInError(partnerIds);
			errorTrackingSites = getSiteManager().getActiveTrackingSitesInError(partnerIds);
		}
		
		List<UISiteTreeNode> tree = new ArrayList<UISiteTreeNode>();
		// Only the roots are fetched here; children are reached through getSiteChildren inside
		// convertToUISiteTreeNode. A null root list yields an empty tree.
		List<Site> topLevelSites = getSiteManager().getTopLevelSites();
		if (topLevelSites != null) {
			// Each root is converted with a null parent; only tracking nodes use the parent, for
			// their error key.
			for (Site site : topLevelSites) {
				tree.add(convertToUISiteTreeNode(null, site, errorDistSites, errorTrackingSites));
			}
		}
		
		return tree;
	}

	/* (non-Javadoc)
	 * @see com.ericsson.cms.sites.ui.client.IUISiteService#getAllSites()
	 */
	@Override
	@Transactional
	public List<UISite> getAllSites() throws NeptuneException {
		// Flat list of every site with id, type and name only, in the order the site manager
		// returns them; unlike getAllDistributionSites it does not sort.
		NeptuneAuthorizationManager.isAuthorized("Sites_View");
		List<UISite> uiSites = new ArrayList<UISite>(100);
		List<Site> sites = getSiteManager().getAllSites();
		if (sites != null) {
			for (Site site: sites) {
				UISite uiSite = new UISite();
				uiSite.setId(site.getId());
				// The UI type is chosen by the core type's constant name, so every SiteType
				// constant needs a UISiteType constant of the same name or valueOf throws
				// IllegalArgumentException.
				uiSite.setType(UISiteType.valueOf(site.getType().name()));
				uiSite.setName(site.getName());
				uiSites.add(uiSite);
			}
		}

		return uiSites;
	}

	/* (non-Javadoc)
	 * @see com.ericsson.cms.sites.ui.client.IUISiteService#getAllDistributionSites()
	 */
	@Override
	@Transactional(readOnly = true)
	public List<UISite> getAllDistributionSites() throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("Sites_View");
	    List<UISite> uiSites = new ArrayList<UISite>(100);
	    List<DistributionSite> sites = getSiteManager().getAllDistributionSites();
	    if (sites != null) {
	        for (DistributionSite site: sites) {
	            UISite uiSite = new UISite();
	            uiSite.setId(site.getId());
	            // Type is set to DISTRIBUTION for every entry without checking for the mediapath
	            // subclass, unlike convertToUISite.
	            uiSite.setType(UISiteType.DISTRIBUTION);
	            uiSite.setName(site.getName());
	            uiSites.add(uiSite);
	        }
	    }
	    // Sorted by UISite's natural ordering. fillAllLists reuses this method, so the
	    // distribution site choices on the edit form come in the same order.
	    Collections.sort(uiSites);
	    return uiSites;
	}

	/* (non-Javadoc)
	 * @see com.ericsson.cms.sites.ui.client.IUISiteService#getAllTrackingSites(java.lang.Integer)
	 */
	@Override
	@Transactional(readOnly = true)
	public List<UISite> getAllTrackingSites(Integer parentDistSiteId) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("Sites_View");
	    List<UISite> uiSites = new ArrayList<UISite>(100);
	    // The parent id goes to the site manager unchanged, null included; each tracking site is
	    // reduced to id, the fixed TRACKING type and name.
	    List<TrackingSite> sites = getSiteManager().getAllTrackingSites(parentDistSiteId);
	    if (sites != null) {
	        for (TrackingSite site: sites) {
	            UISite uiSite = new UISite();
	            uiSite.setId(site.getId());
	            uiSite.setType(UISiteType.TRACKING);
	            uiSite.setName(site.getName());
	            uiSites.add(uiSite);
	        }
	    }
	    return uiSites;
	}
	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.sites.ui.client.IUISiteService#getShareableTrackingSites(int)
	 */
	@Override
	@Transactional
	public List<UISite> getShareableTrackingSites(int distributionSiteId) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("Sites_View");
		List<UISite> uiTrackingSites = new ArrayList<UISite>();	
		
		// Unlike getAllTrackingSites, each entry goes through convertToUISite, so it also carries
		// the active flag, external id, description, alert delay and shared flag.
		List<TrackingSite> trackingSites = getSiteManager().getShareableTrackingSites(distributionSiteId);
		if (trackingSites != null) {
			for (TrackingSite ts : trackingSites) {
				uiTrackingSites.add(convertToUISite(ts));
			}
		}
		
		return uiTrackingSites;
	}
	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.sites.ui.client.IUISiteService#getAllLogicalSites()
	 */
	@Override
	@Transactional
	public List<UISite> getAllLogicalSites() throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("Sites_View");
		List<UISite> logicalSites = new ArrayList<UISite>();		
		// Logical sites go through convertToUISite, whose LOGICAL branch adds nothing beyond the
		// common fields.
		List<LogicalSite> allLogicalSites = getSiteManager().getAllLogicalSites();		
		if (allLogicalSites != null) {
			for (LogicalSite ls : allLogicalSites) {
				logicalSites.add(convertToUISite(ls));
			}
		}
		return logicalSites; 
	}
	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.sites.ui.client.IUISiteService#getNew()
	 */
	@Override
	public UISite getNew() throws NeptuneException {
	    // Builds an empty site for the create form. Only the choice lists are filled and the id
	    // stays unset, so a later save takes the create path.
	    NeptuneAuthorizationManager.isAuthorized("Sites_View", "Sites_Create");
		UISite uiSite = new UISite();
		fillAllLists(uiSite);
		return uiSite;
	}

	/* (non-Javadoc)
	 * @see com.ericsson.cms.sites.ui.client.IUISiteService#get(int, java.lang.Integer)
	 */
	@Override
	@Transactional
	public UISite get(int siteId, Integer parentSiteId) throws NeptuneException {
		// Loads one site for viewing or editing. When parentSiteId is given it must be one of the
		// site's parents, which matters for tracking sites that can sit under several distribution
		// sites; a mismatch fails in the same way as a missing site.
		NeptuneAuthorizationManager.isAuthorized("Sites_View");
		Site site = getSiteManager().getSite(siteId);
		if (site == null) {
			throw new NeptuneException(MessageFormat.format("No site found for id: {0}", siteId));
		}
		
		SiteType siteType = site.getType();
		
		// The timer job is attached before convertToUISite because that method reads
		// distSite.getTimerJob() when the option is TIMED. This branch runs only when getType()
		// reports DISTRIBUTION.
		if (SiteType.DISTRIBUTION.equals(siteType)) {
			DistributionSite distSite = (DistributionSite)site;
			Job timerJob = getSiteManager().getTimerJob(distSite);
			distSite.setTimerJob(timerJob);
		}
		
		SitePartner sitePartner = null;
		
		// Tracking sites have no partner record here, so for them sitePartner stays null.
		if (!SiteType.TRACKING.equals(siteType))
			sitePartner = getSitePartnerManager().get(siteId);
		
		// Without a parent id the site is returned whatever its parents are.
		if (parentSiteId != null) {
		    boolean parentFound = false;
		    if (site.getSiteParents() != null) {
		    	for (Site parent: site.getSiteParents()) {
		    		if (parent.getId().equals(parentSiteId)) {
		    			parentFound = true;
		    			break;
		    		}
		    	}
		    }
		    if (!parentFound)
		        throw new NeptuneException(MessageFormat.format("No site found for id: {0} and parentId: {1}", siteId, parentSiteId));
		}
		UISite uiSite = convertToUISite(site);
		// convertToUISitePartner returns null for a null partner, so tracking sites reach the UI
		// without a partner.
		UISitePartner uiSitePartner = convertToUISitePartner(sitePartner);
        uiSite.setSitePartner(uiSitePartner);
        uiSite.setParentId(parentSiteId);
        
        // Choice lists, depends-on ids and the ids that may not be picked as dependencies belong
        // to the distribution edit form, so other site types skip these extra lookups.
        if (uiSite.getType() == UISiteType.DISTRIBUTION || uiSite.getType() == UISiteType.MEDIAPATH_DISTRIBUTION) {
            fillAllLists(uiSite);
            setDependsOnSites(uiSite);
            setNonSelectableSites(uiSite);
        }
      
        return uiSite;
	}

	/* (non-Javadoc)
	 * @see com.ericsson.cms.sites.ui.client.IUISiteService#save(com.ericsson.cms.sites.ui.client.entities.UISite)
	 */
	@Override
	@Transactional
	public UISite save(UISite uiSite) throws NeptuneException {
		// An id that is null or not positive is checked as a create. The branch below keys only on
		// the converted entity's id being null, so an id of zero or less passes the create check
		// but takes the update path.
		if(uiSite.getId() != null && uiSite.getId() > 0) {
			NeptuneAuthorizationManager.isAuthorized("Sites_View", "Sites_Modify");
		}else {
			NeptuneAuthorizationManager.isAuthorized("Sites_View", "Sites_Create");
		}
		
		try {
			// convertToSite copies the UI id into the entity, so site.getId() below is null
			// exactly when uiSite.getId() is null.
			Site site = convertToSite(uiSite);
			SitePartner sitePartner = convertToSitePartner(uiSite.getSitePartner());
			Site savedSite = null;
			SitePartner savedSitePartner = null;
		
			if (site.getId() == null) {
				// New sites are created through the manager method for their kind: logical and
				// distribution ones with the partner, tracking ones without it but under the given
				// parent. The partner is then read back for every non-tracking site, so the
				// response shows what was stored.
				switch (uiSite.getType()) {
				case LOGICAL:
					savedSite = getSiteManager().createLogicalSite((LogicalSite)site, sitePartner);
					break;
				case DISTRIBUTION :
				case MEDIAPATH_DISTRIBUTION :
					savedSite = getSiteManager().createDistributionSite((DistributionSite)site, uiSite.getParentId(), sitePartner);
					break;
				case TRACKING :
					// Tracking sites are created under uiSite.getParentId(); with no parent id the
					// manager receives null.
					savedSite = getSiteManager().createTrackingSite((TrackingSite)site, uiSite.getParentId());
					break;
				default : // do nothing
					break;
				}
				if (!SiteType.TRACKING.equals(savedSite.getType())) {
					savedSitePartner = getSitePartnerManager().get(savedSite.getId());
				}
			} else {
				// Existing sites update properties and partner in two calls; the partner returned
				// by the second call is what the response carries.
				savedSite = getSiteManager().updateSiteProperties(site);
				savedSitePartner = getSiteManager().updateSitePartnerProperties(site, sitePartner);
			}
			
			// Same reason as in get: the saved entity needs its timer job before conversion so a
			// TIMED site shows its schedule.
			if (SiteType.DISTRIBUTION.equals(savedSite.getType())) {
				DistributionSite distSite = (DistributionSite)savedSite;
				Job timerJob = getSiteManager().getTimerJob(distSite);
				distSite.setTimerJob(timerJob);
			}
			
			UIStatusPlugin distUiStatusPlugin = uiSite.getDistUiStatusPlugin();
			UIStatusPlugin deplUiStatusPlugin = uiSite.getDeplUiStatusPlugin();
			// Monitoring is started together with the association only when the saved site is
			// active.
			boolean startMonitoring = false;
			if (savedSite.isActive())
				startMonitoring = true;
			// A distribution-status plugin is associated only for distribution and mediapath
			// sites, a deployment-status plugin also for tracking sites; logical sites get
			// neither.
			if (distUiStatusPlugin != null && (UISiteType.MEDIAPATH_DISTRIBUTION.equals(uiSite
					.getType()) || UISiteType.DISTRIBUTION.equals(uiSite.getType())))
				associate(savedSite, distUiStatusPlugin, startMonitoring);
			if (deplUiStatusPlugin != null && (UISiteType.DISTRIBUTION.equals(uiSite.getType()) 
					|| UISiteType.MEDIAPATH_DISTRIBUTION.equals(uiSite.getType()) 
					|| UISiteType.TRACKING.equals(uiSite.getType())))
				associate(savedSite, deplUiStatusPlugin, startMonitoring);
		
			// The response is rebuilt from the saved entity rather than the request; the parent id
			// is copied back because the entity conversion does not carry it.
			UISite savedUISite = convertToUISite(savedSite);
			savedUISite.setParentId(uiSite.getParentId());
			
			if (savedUISite.getType() == UISiteType.DISTRIBUTION || savedUISite.getType() == UISiteType.MEDIAPATH_DISTRIBUTION) {
	            fillAllLists(savedUISite);
	            setDependsOnSites(savedUISite);
	            setNonSelectableSites(savedUISite);
	        }

			UISitePartner uiSitePartner = convertToUISitePartner(savedSitePartner);
	        savedUISite.setSitePartner(uiSitePartner);
			return savedUISite;
		} catch (Exception e) {
			// Any failure is rewrapped, including a NeptuneException thrown by associate. When the
			// direct cause is a SiteManagementException its message is shown, otherwise the caught
			// exception's own message; the original exception is not chained as a cause.
			if (e.getCause() != null && e.getCause() instanceof SiteManagementException) {
				throw new NeptuneException(e.getCause().getLocalizedMessage());
			} else {
				throw new NeptuneException(e.getLocalizedMessage());
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ericsson.cms.sites.ui.client.IUISiteService#delete(int)
	 */
	@Override      
	public void delete(int siteId) throws NeptuneException {
		// Delete, activate and inactivate use the same rewrapping as save: a
		// SiteManagementException cause supplies the message seen in the UI.
		NeptuneAuthorizationManager.isAuthorized("Sites_Delete");
		try {
			getSiteManager().delete(siteId);
		} catch (Exception e) {
			if (e.getCause() != null && e.getCause() instanceof SiteManagementException) {
				throw new NeptuneException(e.getCause().getLocalizedMessage());
			} else {
				throw new NeptuneException(e.getLocalizedMessage());
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.sites.ui.client.IUISiteService#activate(int)
	 */
	@Override
	public void activate(int siteId) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("Sites_Modify");
		try {
			getSiteManager().activate(siteId);
		} catch (Exception e) {
			if (e.getCause() != null && e.getCause() instanceof SiteManagementException) {
				throw new NeptuneException(e.getCause().getLocalizedMessage());
			} else {
				throw new NeptuneException(e.getLocalizedMessage());
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.sites.ui.client.IUISiteService#inactivate(int)
	 */
	@Override
	public void inactivate(int siteId) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("Sites_Modify");
		try {
			getSiteManager().inactivate(siteId);
		} catch (Exception e) {
			if (e.getCause() != null && e.getCause() instanceof SiteManagementException) {
				throw new NeptuneException(e.getCause().getLocalizedMessage());
			} else {
				throw new NeptuneException(e.getLocalizedMessage());
			}
		}
	}
	
    /* (non-Javadoc)
     * @see com.ericsson.cms.sites.ui.client.IUISiteService#export(int, java.util.List)
     */
    @Override
    public String export(int siteId, List<UIDistributionStatus> uiStatuses) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("Sites_View");
        try {
            // UI statuses are converted by constant name; a null list stays null and reaches the
            // export manager as null. The returned string is whatever exportTitles produces.
            return getExportManager().exportTitles(siteId, convertToDistributionStatusList(uiStatuses));
        } catch (Exception e) {
            if (e.getCause() != null && e.getCause() instanceof SiteManagementException) {
                throw new NeptuneException(e.getCause().getLocalizedMessage());
            } else {
                throw new NeptuneException(e.getLocalizedMessage());
            }
        }
    }
    
    
    /* (non-Javadoc)
     * @see com.ericsson.cms.sites.ui.client.IUISiteService#associateTrackingSites(java.util.Set, int)
     */
    @Override
    public void associateTrackingSites(Set<Integer> trackingSiteIds, int distributionSiteId) throws NeptuneException {
    	NeptuneAuthorizationManager.isAuthorized("Sites_Modify");
    	// Unlike delete and activate, the association methods let manager exceptions propagate
    	// without rewrapping.
    	getSiteManager().associateTrackingSites(trackingSiteIds, distributionSiteId);    	
    }
	    
    /* (non-Javadoc)
     * @see com.ericsson.cms.sites.ui.client.IUISiteService#associateLogicalSite(int, int)
     */
    @Override
    public void associateLogicalSite(int logicalSiteId, int distributionSiteId) throws NeptuneException {
    	NeptuneAuthorizationManager.isAuthorized("Sites_Modify"); 	
    	// The manager takes a set of distribution sites; a single-element set links the logical
    	// site to just this one.
    	getSiteManager().associateLogicalSite(logicalSiteId, Collections.singleton(distributionSiteId));
    }
    
    /* (non-Javadoc)
     * @see com.ericsson.cms.sites.ui.client.IUISiteService#dissociateTrackingSite(int, int)
     */
    @Override
    public void dissociateTrackingSite(int trackingSiteId, int distributionSiteId) throws NeptuneException {
    	NeptuneAuthorizationManager.isAuthorized("Sites_Modify");
    	getSiteManager().dissociateTrackingSite(trackingSiteId, distributionSiteId);
    }
    
	/**
	 * Retern all of the metadata formats as List<String>
	 * 
	 * @return A List<String> of all of the metadata formats
	 */
	private List<String> getAllMetadataFormats() {
		List<String> list = new ArrayList<String>();
		
		// Only specifications returned by getSpecsWithFromTTVTranslator are offered as metadata
		// formats, listed by name; null gives an empty list.
		Collection<Specification> specs = getSpecManager().getSpecsWithFromTTVTranslator();
		if (specs != null) {
			for (Specification spec : specs) {
				list.add(spec.getName());
			}
		}
		return list;
	}
	
	/**
	 * Retern all of  file lookup keys
	 * 
	 * @return A List<String> of all of the file lookup keys
	 */
	private List<String> getAllFileLookupKeys() throws NeptuneException{
		
		// Returned as the spec manager gives it, without a null check or copy.
		return getSpecManager().getAllLookupKeys();
	}
	
	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.sites.ui.client.IUISiteService#getRuleSetsBySiteAndPackage(int, com.sysavio.cms.rules.ui.client.data.Packages)
	 */
	@Override
	public List<UIRuleListItem> getRuleSetsBySiteAndPackage(int siteId, Packages packageType) throws NeptuneException{
		NeptuneAuthorizationManager.isAuthorized("Sites_View");
		List<UIRuleListItem> result  = new ArrayList<UIRuleListItem>();
		// The package enum is passed in its toString form. Each rule set becomes a list item with
		// its formatted update time and its UUID as text, or an empty string when it has none; the
		// fourth constructor argument is always null here.
		List<TreRuleSet> ruleSets = getRuleManager().getRuleSetBySitePackage(siteId, packageType.toString());
		if (ruleSets!=null){
			for (TreRuleSet ruleSet : ruleSets){
				int id = ruleSet.getRuleSetId();
				String name = ruleSet.getRuleName();
				boolean enabled = ruleSet.getEnabled();
				String updateDate = GlobalDateFormatUtil.formatDateTime(ruleSet.getUpdateDate());
				String uuid = ruleSet.getUuid()!=null? ruleSet.getUuid().toString():"";
				result.add(new UIRuleListItem(id, name, enabled, null, updateDate, uuid));
			}
		}
		return result;
	}
		
	/* (non-Javadoc)
	 * @see com.ericsson.cms.sites.ui.client.IUISiteService#dissociateRuleSets(int, java.util.List)
	 */
	@Override
	public void dissociateRuleSets(int siteId, List<Integer> ruleSetIds) throws NeptuneException {
		// Failures from dissociateHelper are turned into UI exception types: either a
		// comma-separated list of rule set ids not linked to the site, or one entry per rule set
		// still used by jobs. Any other RuntimeException is rethrown unchanged.
		NeptuneAuthorizationManager.isAuthorized("Sites_Modify");
        
		if (ruleSetIds == null)
			throw new NeptuneException(messageUtil.getMessageValue("errRuleSetIdsCannotBeNull"));
		
		try {
			dissociateHelper(siteId, ruleSetIds);
		} catch (RuntimeException re) {
			// the rule-set failure is nested two levels deep in the cause chain
			if (re.getCause() != null && re.getCause().getCause() instanceof RuleSetsNotAssocWSiteExpception) {
				// The cast is guarded by the instanceof check above; getRuleSets supplies the ids
				// that are not linked to the site.
				RuleSetsNotAssocWSiteExpception cause = (RuleSetsNotAssocWSiteExpception)re.getCause().getCause();
				StringBuilder sb = new StringBuilder();
				// The separator is added only when another id follows, e.g. ids 3 and 8 give "3,
				// 8" and a single id 3 gives "3".
				for (Iterator<Integer> iterator = cause.getRuleSets().iterator(); iterator.hasNext();) {
					Integer id = iterator.next();
					sb.append(id);
					if (iterator.hasNext())
						sb.append(", ");
				}
				throw new UiRuleSetsNotAssocWSiteExpception(sb.toString());
			} else if (re.getCause() != null && re.getCause().getCause() instanceof RuleSetsAssocWJobExpception) {
				RuleSetsAssocWJobExpception cause = (RuleSetsAssocWJobExpception)re.getCause().getCause();
				List<UiRuleSetsAssocWJobExpception.UiRuleSetJobsAssoc> issues = new ArrayList<UiRuleSetsAssocWJobExpception.UiRuleSetJobsAssoc>();
				for (RuleSetsAssocWJobExpception.RuleSetJobsAssoc issue : cause.getIssues()) {
					StringBuilder sb = new StringBuilder();
					// Here the separator is written before every name after the first, e.g. jobs
					// a, b, c give "a, b, c"; a rule set with no jobs gives an empty string.
					for (String jobName : issue.getJobNames()) {
						if (sb.length() > 0)
							sb.append(", ");
						sb.append(jobName);
					}
					// Each UI entry pairs the rule set id as text with its joined job names.
					issues.add(new UiRuleSetsAssocWJobExpception.UiRuleSetJobsAssoc(String.valueOf(issue.getRuleSetId()), sb.toString()));
				}
				throw new UiRuleSetsAssocWJobExpception(issues);
			} else
				throw re;
		}
	}

	/**
	 * Only the two checked rule set exceptions are wrapped; any other RuntimeException from the
	 * rule manager passes through as is. The wrapping depth must stay in step with the unwrapping
	 * in dissociateRuleSets.
	 */
	@Transactional
	private void dissociateHelper(int siteId, List<Integer> ruleSetIds) {
		try {
			getRuleManager().disassociateRuleSetsSite(ruleSetIds, siteId);
		} catch (RuleSetsNotAssocWSiteExpception | RuleSetsAssocWJobExpception e) {
			// dissociateRuleSets reads the rule-set failure two causes down
			throw new RuntimeException(new RuntimeException(e));
		}
	}
	
	/**
	 * Convert Resource Group entities into neptune lightweight UI entities
	 * @param rgs
	 * @return
	 */
	private Collection<UIResourceGroup> getUIGroups(Collection<ResourceGroup> rgs){
		// A null collection gives an empty list; each group keeps only its id and name.
		Collection<UIResourceGroup> uiGroups = new ArrayList<UIResourceGroup>();
		if(rgs != null)
		for(ResourceGroup group : rgs){
			UIResourceGroup uiGroup = new UIResourceGroup();
			uiGroup.setGroupId(group.getId());
			uiGroup.setGroupName(group.getName());
			uiGroups.add(uiGroup);
		}
		return uiGroups;
	}
	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.sites.ui.client.IUISiteService#getResourcesInGroup(java.lang.String)
	 */
	@Override
    public Map<Long, String> getResourcesInGroup(String resourceGroupName) throws NeptuneException{
		// Maps resource id to name, a duplicate id keeping the last name seen. An IOException
		// comes from fetching the list before any entry is added, so it is logged and an empty map
		// is returned.
		NeptuneAuthorizationManager.isAuthorized("Sites_View", RESOURCE_VIEW_PERMISSION);
		Map<Long, String> result = new HashMap<Long, String>();
		try {
			for (Resource resource : getResourcesList(resourceGroupName))
				result.put(resource.getId(), resource.getName());
		} catch (IOException e) {
			logger.warn("Failed to get resources for group: " + resourceGroupName, e);
		}
		return result;
	}

	
	/**
	 * Return all of the distribution templates configurations
	 * 
	 * @return A List<UITemplateInfo> of all of the templates configurations
	 */
	private List<UITemplateInfo> getAllTemplatesInfo() {
		// Reshapes the site manager's template descriptions: each template keeps name and id, and
		// each required variable keeps its name as key plus its mapped name and data type.
		List<UITemplateInfo> uiTemplatesInfo = new ArrayList<UITemplateInfo>();
		
		Collection<TemplateInfo> templatesInfo = getSiteManager().getDistributionTemplatesInfo();
		if (templatesInfo != null) {
			for (TemplateInfo templateInfo : templatesInfo) {
				UITemplateInfo uiTemplateInfo = new UITemplateInfo();
				uiTemplateInfo.setTemplateName(templateInfo.getTemplateName());
				uiTemplateInfo.setTemplateId(templateInfo.getTemplateId());
				// A template without required variables is still listed, just with no variables
				// added.
				Map<String, TemplateVariable> requiredVariables = templateInfo.getRequiredVariables();
				if (requiredVariables != null) {
					for (Map.Entry<String, TemplateVariable> requiredVariable : requiredVariables.entrySet()) {
						String variableName = requiredVariable.getKey();
						TemplateVariable templateVariable = requiredVariable.getValue();
						String mappedName = templateVariable.getMappedName();
						TemplateVariableDataType templateVariableDataType = templateVariable.getDataType();
						UITemplateVariable uiTemplateVariable = new UITemplateVariable();
						uiTemplateVariable.setMappedName(mappedName);
						// Data types map by constant name; a variable with no type keeps whatever
						// default UITemplateVariable has.
						if (templateVariableDataType != null)
							uiTemplateVariable.setDataType(UITemplateVariableDataType.valueOf(templateVariableDataType.toString()));
						uiTemplateInfo.addRequiredVariable(variableName, uiTemplateVariable);
					}
				}
				uiTemplatesInfo.add(uiTemplateInfo);
			}
		}
		return uiTemplatesInfo;
	}

	
	/**
     * Return all of the export plugins info
     * 
     * @return A List<UIExportPluginInfo> of all export plugins info
     */
	private List<UIExportPluginInfo> getAllExportPluginsInfo() {		
		List<UIExportPluginInfo> pluginsInfo = new ArrayList<UIExportPluginInfo>();
		
		// Each export plugin is listed by name with its parameter names, in the iteration order of
		// the returned set; null gives an empty list.
		Set<ExportPlugin> plugins = getExportManager().getAllPlugins();
		if (plugins != null) {
			for (ExportPlugin plugin : plugins) {
				pluginsInfo.add(new UIExportPluginInfo(plugin.getName(), plugin.getParamNames()));
			}		
		}		
		return pluginsInfo;
	}

	/* (non-Javadoc)
	 * @see com.ericsson.cms.sites.ui.client.IUISiteService#getStatusPlugins(com.ericsson.cms.sites.ui.client.entities.UIStatusPluginType)
	 */
	@Override
	public List<UIStatusPlugin> getStatusPlugins(UIStatusPluginType uiStatusPluginType) throws NeptuneException {
		// The first entry is always a blank plugin of the requested type, followed by one entry
		// per configuration of each plugin of that type; plugins without configurations add
		// nothing.
		NeptuneAuthorizationManager.isAuthorized("Sites_View");
		List<UIStatusPlugin> uiStatusPlugins = new ArrayList<UIStatusPlugin>();
		
		UIStatusPlugin blankUiStatusPlugin = getBlankUiStatusPlugin(uiStatusPluginType);
		uiStatusPlugins.add(blankUiStatusPlugin);
		
		// The UI type maps by constant name; a name with no StatusPluginType match throws
		// IllegalArgumentException before any plugin is read.
		StatusPluginType statusPluginType = StatusPluginType.valueOf(uiStatusPluginType.name());
		Collection<IStatusPlugin> statusPlugins = getStatusPluginManager().getPlugins(statusPluginType);
		for (IStatusPlugin statusPlugin : statusPlugins) {
			uiStatusPlugins.addAll(convertToUIStatusPlugins(statusPlugin));
		}
		
		return uiStatusPlugins;
	}
	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.sites.ui.client.IUISiteService#getAssociatedPluginForSite(int, com.ericsson.cms.sites.ui.client.entities.UIStatusPluginType)
	 */
	@Override
	public UIStatusPlugin getAssociatedPluginForSite(int siteId, UIStatusPluginType uiStatusPluginType) throws NeptuneException {
		// Never returns null: with no associated plugin the result is a blank plugin tagged with
		// the requested type, which is what associate compares the chosen plugin against.
		NeptuneAuthorizationManager.isAuthorized("Sites_View");
		UIStatusPlugin uiStatusPlugin = null;
		
		StatusPluginType statusPluginType = StatusPluginType.valueOf(uiStatusPluginType.name());
		IStatusPlugin statusPlugin = getStatusPluginManager().getAssociatedPluginForSite(siteId, statusPluginType);
		if (statusPlugin != null)
			uiStatusPlugin = convertToUIStatusPlugin(statusPlugin);
		
		if (uiStatusPlugin == null)
			uiStatusPlugin = getBlankUiStatusPlugin(uiStatusPluginType);
		
		return uiStatusPlugin;
	}
	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.sites.ui.client.IUISiteService#getBlankUiStatusPlugin(com.ericsson.cms.sites.ui.client.entities.UIStatusPluginType)
	 */
	@Override
	public UIStatusPlugin getBlankUiStatusPlugin(UIStatusPluginType statusPluginType) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("Sites_View");
		// Starts from the private blank plugin, whose type is UNKNOWN, and overwrites that type
		// with the one asked for.
		UIStatusPlugin uiStatusPlugin = getBlankUiStatusPlugin();
		uiStatusPlugin.setPluginType(statusPluginType);
		return uiStatusPlugin;
	}
	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.sites.ui.client.IUISiteService#updateStatusForAllPlugins(int)
	 */
	@Override
	public void updateStatusForAllPlugins(int siteId) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("Sites_Modify");
		// Delegates the status refresh for all plugins of the site; nothing is returned to the UI.
		getStatusPluginManager().updateStatusForAllPlugins(siteId);
	}	
	
	/**
	 * Get site information details 
	 * 
	 * @param uiTargetedTitlesRequest with siteId, site type, title status filter, 
	 * 			startIndex, maxRecordCount, sort column and SortOrder.
	 * 
	 * @return UISiteTitleStatusData with list of UISiteTitleStatusRecord and total count.
	 */
	@Override
	@Transactional
	public UISiteTitleStatusData getSiteTitleStatusData(UiTargetedTitlesRequest uiTargetedTitlesRequest) throws NeptuneException {
		// A user with no partners gets an empty result rather than an error; otherwise the partner
		// ids scope the title search below.
		NeptuneAuthorizationManager.isAuthorized("Sites_View");
		String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
		List<Partner> partners = getPartnerService().getPartnersByUserName(userName);
		
		//Returning empty record when user has no partner associated
		if (partners.isEmpty()) {
			return new UISiteTitleStatusData();
		}
				
		//Filter the partner ids using the helper function
		List<Long> partnerIds = filterParnterIds(partners);
		
		UISiteTitleStatusData uiSiteTitleStatusData = new UISiteTitleStatusData();
		// Paging values are handed to PagingInfo unchanged.
		int siteId = uiTargetedTitlesRequest.getSiteId();
		int startIndex = uiTargetedTitlesRequest.getStartIndex();
		int maxRecordCount = uiTargetedTitlesRequest.getMaxRecordCount();
		String sortColumnName = uiTargetedTitlesRequest.getSortColumnName(); //fieldName
		UiSortColumnType sortColumnType = uiTargetedTitlesRequest.getSortColumnType();
		String sortAssetType = uiTargetedTitlesRequest.getSortColumnAssetType();
		String sortOrder = uiTargetedTitlesRequest.getSortOrder(); //Ascending or Descending

		//Just getting the ids
		Collection<Integer> siteIds = new ArrayList<Integer>();
		siteIds.add(siteId);
		SiteType siteType;
		// Mediapath distribution sites are searched as plain distribution sites. A LOGICAL site
		// leaves tSiteType null below, and also leaves siteTitleStatus null.
		UISiteType uiSiteType = uiTargetedTitlesRequest.getSiteType(); //could be mediapath dist as well
		if (uiSiteType == UISiteType.MEDIAPATH_DISTRIBUTION) {
			siteType = SiteType.DISTRIBUTION;
		} else {
			siteType = SiteType.valueOf(uiTargetedTitlesRequest.getSiteType().name());
		}
		
		com.sysavio.cms.title.search.entities.SiteType tSiteType = null;
		
		if (SiteType.DISTRIBUTION == siteType) {
			tSiteType = com.sysavio.cms.title.search.entities.SiteType.DISTRIBUTION_SITE;
		} else if (SiteType.TRACKING == siteType) {
			tSiteType = com.sysavio.cms.title.search.entities.SiteType.TRACKING_SITE;
		}
		
		PagingInfo pagingInfo = new PagingInfo(startIndex, maxRecordCount);
		// The sort order string must be exactly a SortOrder constant name, or valueOf throws
		// IllegalArgumentException.
		SortOrder sortingOrder = SortOrder.valueOf(sortOrder);
		// ASSET is the default, so a sort column type that is null or matches none of the three
		// branches sorts as metadata.
		FieldType fieldType = FieldType.ASSET;

		//Only one of these sortable types can be sorted by at a time
		if (UiSortColumnType.TITLE == sortColumnType) {
			fieldType = FieldType.PMM_TITLE;
		} else if (UiSortColumnType.METADATA == sortColumnType) {
			fieldType = FieldType.ASSET;
		} else if (UiSortColumnType.SITE == sortColumnType) {
			fieldType = FieldType.SITE;
		}
		
		// Column name, order, asset type and field type travel together in one SortingInfo.
		SortingInfo sortInfo = new SortingInfo(sortColumnName, sortingOrder, sortAssetType, fieldType);
		
		//Populate search columns
		List<SearchColumn> searchCols = TitleSearchServiceImpl.convertSeachColumns(uiTargetedTitlesRequest.getColumns(), siteId);
		
		String srchTxt = uiTargetedTitlesRequest.getSrchTxt();
				
		// Extra integer column on the title itself, read back as the status detail of each row; it
		// is not one of the columns the UI asked for.
		SearchColumn distStatusDetCol = new SearchColumn(null, FIELD_NAME_DIST_STATUS_DETAIL, FieldType.PMM_TITLE, "integer", false);
		
		// Row values are read back by position, so this list's order must match the result:
		// converted UI columns first, then this status detail column last.
		searchCols.add(distStatusDetCol);
		
		Integer siteTitleStatus = null;
		
		// A non-empty status name becomes that enum constant's ordinal, the same kind of number
		// translateModel turns back into a status; an empty string leaves siteTitleStatus null, so
		// no status filter is passed.
		if (siteType.equals(SiteType.DISTRIBUTION) && !uiTargetedTitlesRequest.getSiteTitleStatus().isEmpty()) {
			siteTitleStatus = DistributionStatus.valueOf(uiTargetedTitlesRequest.getSiteTitleStatus()).ordinal();
		} else if (siteType.equals(SiteType.TRACKING) && !uiTargetedTitlesRequest.getSiteTitleStatus().isEmpty()) {
			siteTitleStatus = TrackingStatus.valueOf(uiTargetedTitlesRequest.getSiteTitleStatus()).ordinal();
		}
		
		//Do search
		TitleSearchResult searchResults = null;
		try {
			searchResults = getSearchService().getTargetedTitlesQuickSearch(srchTxt, partnerIds, pagingInfo, sortInfo, searchCols, tSiteType, siteId, siteTitleStatus);
		} catch (Exception ex) {
			// The search failure is reduced to its message in the UI exception.
			throw new TargetedTitleQuickSearchException(ex.getMessage());
		}
		
		//Add results to UIData
		for (TitleSearchResult.SearchRow row: searchResults.getRows()) {
			UISiteTitleStatusRecord uiSiteTitleStatusRecord = new UISiteTitleStatusRecord();

			//if site type is distribution then set the distribution flag
			uiSiteTitleStatusRecord.setDistributionTitle(SiteType.DISTRIBUTION.equals(siteType));
			
			uiSiteTitleStatusRecord.setTitleId(row.getId());
			String status = "";
			String failureReason = "";
			// Defaults used when the row has no matching column: empty status and reason, and the
			// NONE ordinal for the detail.
			int statusDetail = DistributionStatusDetail.NONE.ordinal();
			List<TitleMetadata> metaData = new ArrayList<TitleMetadata>();
			
			//Go through the row, assign the columns accordingly
			for (int i = 0; i < searchCols.size(); i++) {
				SearchColumn col = searchCols.get(i);
				// Values are read by column index and normalized for the column's data type before
				// they are classified.
				String fieldValue = UiColumnValueHelper.processColumnValue(col.getDataType(), row.getFirstValueAsString(i));
				String fieldName = col.getFieldName();
				String assetType = col.getSectionType();
				// Any field whose name contains updatedTime is renamed first, so the renamed name
				// is what metadata entries and the checks below see.
				if(fieldName.contains("updatedTime")){
					fieldName= "statusUpdateTime";
				}
				
				// Branch order decides where a value lands: a SITE column named status sets the
				// status, every other SITE or ASSET column becomes metadata, the PMM_TITLE status
				// detail column is parsed as an int, and only a column of another field type named
				// distributionFailureReason sets the reason. For example an ASSET column genre
				// with value X becomes metadata genre=X.
				if (col.getFieldType().equals(FieldType.SITE) && COLUMN_NAME_STATUS.equals(fieldName)) {
					//Status
					status = fieldValue;
				} else if (col.getFieldType().equals(FieldType.ASSET) || col.getFieldType().equals(FieldType.SITE)) {
					//Metadata
					metaData.add(new TitleMetadata(fieldName, fieldValue, assetType));
				} else if (col.getFieldType().equals(FieldType.PMM_TITLE) && FIELD_NAME_DIST_STATUS_DETAIL.equals(fieldName)) {
					//Status Detail
					if( (fieldValue != null) && !(fieldValue.isEmpty()))
						statusDetail = Integer.parseInt(fieldValue);
				} else if (COLUMN_NAME_DIST_FAILURE_REASON.equals(fieldName)) {
				  	//Status failure reason
					failureReason=fieldValue;
				}
			}
			
			uiSiteTitleStatusRecord.setMetadata(metaData);
			uiSiteTitleStatusRecord.setStatus(status);
			uiSiteTitleStatusRecord.setStatusDetail(statusDetail);
			uiSiteTitleStatusRecord.setFailureReason(failureReason);
			//Add the model to the UISiteTitleStatusData
			uiSiteTitleStatusData.addUISiteTitleStatusRecord(uiSiteTitleStatusRecord);
		}

		// The search count is a long and is narrowed to int for the UI.
		uiSiteTitleStatusData.setTotalCount((int)searchResults.getCount());
				
		return uiSiteTitleStatusData;
	}

	/**
	 * Returns the given partners' ids, or an empty list as soon as a SELF partner is met. For
	 * example partners 5 and 7 of other types give [5, 7], while 5, a SELF partner, 7 give [].
	 * Every caller checks for an empty partner list first, so an empty result here only comes from
	 * SELF.
	 */
	private List<Long> filterParnterIds(Collection<Partner> partners) {
		// Extract the partner ids
		List<Long> partnerIds = new ArrayList<Long>();
		for (Partner p : partners) {
			// If there is a self partner entry associated with this user then there is no restriction
			// on the partners the user is associated with.
			if (p.getType().equals(PartnerType.SELF))
				return new ArrayList<Long> ();
			partnerIds.add(p.getId());
		}
		
		return partnerIds;
	}

	@Override
	public List<String> getTemplateNames() throws NeptuneException {
		// The template provider is looked up from the service registry on every call rather than
		// cached, and only templates in the LocalContentProcessing category are named.
		NeptuneAuthorizationManager.isAuthorized("Sites_View", WORKORDER_VIEW_PERMISSION);
		ITitleTemplateProvider service = ServiceRegistry.getDefault().lookup(ITitleTemplateProvider.class);
		return service.getTemplateNamesByCategory("LocalContentProcessing");
	}

	@Override
	public boolean isSiteNameAlreadyUsed(String siteName) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("Sites_View");
		return getSiteManager().isSiteNameAlreadyUsed(siteName);
	}

	@Override
	public boolean isExternalSiteIdAlreadyUsed(String externalSiteId, UISiteType uiSiteType) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("Sites_View");
		SiteType siteType;
		// mediapath distribution sites share the distribution site type
		if (UISiteType.MEDIAPATH_DISTRIBUTION.equals(uiSiteType)) {
			siteType = SiteType.DISTRIBUTION;
		} else {
			siteType = SiteType.valueOf(uiSiteType.toString());
		}
		return getSiteManager().isExternalSiteIdAlreadyUsed(externalSiteId, siteType);
	}

	
	/**
	 * Lazy getter: injects the rule manager on first use and keeps it in the field. The getters
	 * below follow the same pattern, each with its own injection name.
	 */
	private IRuleManager getRuleManager(){
		if(ruleManager == null){
			ruleManager = InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class);
		}
		return ruleManager;
	}

	
    /**
     * Finds and returns the site manager.
     * 
     * @return Reference to site manager
     */
    private ISiteManager getSiteManager() {
        if (siteManager == null) {
            siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
        }
        return siteManager;
    }
    
    /**
     * Finds and returns the reference to SitesActivityService.
     * 
     * @return Reference to site activity service
     */
    private ISitesActivityService getSitesActivityService() {
        if (sitesActivityService == null) {
        	sitesActivityService = InjectionUtil.injectInstance("cms/SitesActivityService/local", ISitesActivityService.class);
        }
        return sitesActivityService;
    }
    
    /**
     * Finds and returns the site partner manager.
     * 
     * @return Reference to Site Partner manager
     */
    private ISitePartnerManager getSitePartnerManager() {
    	if (sitePartnerManager == null) {
    		sitePartnerManager = InjectionUtil.injectInstance("cms/SitePartnerManager/local", ISitePartnerManager.class);
    	}
    	return sitePartnerManager;
    }
    
    /**
     * Finds and returns the IAssetSpecificationManager manager.
     * 
     * @return Reference to IAssetSpecificationManager manager
     */
    private IAssetSpecificationManager getSpecManager()
    {
    	if (specManager == null) {
    		specManager = InjectionUtil.injectInstance("cms/AssetSpecificationManager/local", IAssetSpecificationManager.class);
    	}
    	return specManager;
    }

    /**
     * Finds and returns the status plugin manager.
     * 
     * @return Reference to status plugin manager
     */
    private IStatusPluginManager getStatusPluginManager()
    {
    	if (statusPluginManager == null) {
    		statusPluginManager = InjectionUtil.injectInstance("cms/StatusPluginManager/local", IStatusPluginManager.class);
    	}
    	return statusPluginManager;
    }

    /**
     * Finds and returns the reference to site export manager.
     * 
     * @return Reference to site export manager
     */
    private ISiteExportManager getExportManager() {
        if (exportManager == null) {
        	exportManager = InjectionUtil.injectInstance("cms/SiteExportManager/local", ISiteExportManager.class);
        }
        return exportManager;
    }
    
    /**
     * Find and return the PartnerService
     * 
     * @return IPartnerUserManager
     */
    private IPartnerUserManager getPartnerService() {
    	if (partnerService == null) {
    		partnerService = InjectionUtil.injectInstance("cms/PartnerUserManager/local", IPartnerUserManager.class);
    	}
    	
    	return partnerService;
    }
    
    /**
     * Get the worrkorder scheduler manager object
     * 
     * @return The worrkorder scheduler manager object
     */
    private IWOScheduler getWoScheduler() {
		if (woScheduler == null) {
			woScheduler = InjectionUtil.injectInstance("cms/WOScheduler/local", IWOScheduler.class);
		}
		return woScheduler;
	}
    
    private ISitesDepCacheService getSitesDepSvc() {
		if (sitesDepSvc == null) {
			sitesDepSvc = InjectionUtil.injectInstance("cms/SitesDepCacheService/local", ISitesDepCacheService.class);
		}
		return sitesDepSvc;
	}
    
    private ITitleSearchService getSearchService() {
		if (searchService == null) {
			// Unlike the other getters, this one comes from the service registry instead of
			// InjectionUtil.
			searchService = ServiceRegistry.getDefault().lookup(ITitleSearchService.class);
		}
		return searchService;
	}

    
    /**
     * Converts the site type, type and sub-type to UISiteTreeNode UI entity 
     * 
     * @param parentSite      The parent site, null for top level sites
     * @param site            The site entity
     * @param errorDistSites  a list of dist site which has unresolved errors
     * @param errorTrackingSites a list of tracking site which has unresolved errors    
     * 
     * @return The UI site entity
     * */
    private UISiteTreeNode convertToUISiteTreeNode(Site parentSite, Site site, Set<Integer> errorDistSites, Set<String> errorTrackingSites) {
        // Builds one node and, depth first, its whole subtree. The error flag is set only for
        // active sites, so inactive nodes keep the UISiteTreeNode default. Shared means more than
        // one parent, so getSiteParents must not be null here. A null child aborts the whole tree
        // with IllegalArgumentException.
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
                if (childSite == null)
                    throw new IllegalArgumentException("child cannot be null");
                siteNode.addChild(convertToUISiteTreeNode(site, childSite, errorDistSites, errorTrackingSites));
            }
        }
        return siteNode;
    }
    
    /**
     * Set the error property on the site tree node.
     * 
     * @param siteNode	  The site tree node
     * @param parentSite  The parent site
     * @param site		  The site whose node is built
     * @param errorDistSites  a list of dist site which has unresolved errors
     * @param errorTrackingSites a list of tracking site which has unresolved errors    
     */
    private void setErrorProperty(UISiteTreeNode siteNode, Site parentSite, Site site, Set<Integer> errorDistSites, Set<String> errorTrackingSites) {
    	// Distribution sites are looked up by site id, tracking sites by the text parentId_siteId:
    	// tracking site 40 under distribution site 12 looks up "12_40", so a shared tracking site
    	// can be flagged under one parent and not another. The tracking case needs a non-null
    	// parentSite.
    	switch (site.getType()) {
    	case LOGICAL: 
    		siteNode.setError(false);
	        break;
    	case DISTRIBUTION:
	        siteNode.setError(errorDistSites.contains(site.getId()));
	        break;
    	case TRACKING:
	        siteNode.setError(errorTrackingSites.contains(parentSite.getId() +"_"+ site.getId()));
	        break;
    	default: // do nothing
	        break;
    	}
    }
    
    /**
     * Converts the site type, type and sub-type to UISite UI entity 
     * 
     * @param site 		The site entity
     * 
     * @return The UI site entity
     * */
    private UISite convertToUISite(Site site) {
		// Common fields are set first, then the type-specific ones. The UI type is set by name and
		// changed to MEDIAPATH_DISTRIBUTION when the entity is a MediapathDistributionSite.
		UISite uiSite = new UISite();
		SiteType siteType = site.getType();
		uiSite.setId(site.getId());
		uiSite.setName(site.getName());
		uiSite.setType(UISiteType.valueOf(siteType.name()));
		uiSite.setActive(site.isActive());
		uiSite.setExternalId(site.getExternalId());
		uiSite.setDescription(site.getDescription());
		// hasChildren is false for both a null and an empty child list.
		uiSite.setHasChildren(site.getSiteChildren() != null && !site.getSiteChildren().isEmpty());
		uiSite.setPartialOfferDistribution(site.isPartialOfferDistribution());
		switch (site.getType()) {
		case LOGICAL: // do nothing
			break;
		case DISTRIBUTION: 
			DistributionSite distSite = (DistributionSite)site;
			uiSite.setFileLookupKeys(distSite.getFileLookupKeys());
			uiSite.setMetadataFormat(distSite.getMetadataFormat());
			// The UI option is set only when the entity has one; the TIMED check then reads the UI
			// value, so a site without an option skips the timer conversion.
			if (distSite.getDistributionOption() != null && distSite.getDistributionOption().name() != null)
			uiSite.setDistributionOption(UIDistributionOption.valueOf(distSite.getDistributionOption().name()));
			if (UIDistributionOption.TIMED.equals(uiSite.getDistributionOption())) {
				// The timer job must already be on the entity; get and save attach it from the
				// site manager before calling this.
				Job timerJob = distSite.getTimerJob();
				ScheduleConvertor scheduleConvertor = new ScheduleConvertor();
				UIJob uiTimerJob = scheduleConvertor.convertJob(timerJob);
				uiSite.setTimerJob(uiTimerJob);
			}
			uiSite.setDistTemplateName(distSite.getDistTemplateName());
			uiSite.setAssociatedGroupName(distSite.getAssociatedGroupName());
			// Both parameter maps go through getACopy, so later edits to the UI maps do not reach
			// the entity, and a null map arrives as an empty one.
			uiSite.setDistConfParams(getACopy(distSite.getDistConfParams()));
			uiSite.setExportPluginName(distSite.getExportPluginName());
			uiSite.setExportConfParams(getACopy(distSite.getExportConfParams()));
			uiSite.setAssociatedResourceId(distSite.getAssociatedResourceId());
			uiSite.setAlertDelayPeriod(distSite.getAlertDelayPeriod());
			uiSite.setDependsOnSites(distSite.getDependsOnSites());
			if (distSite instanceof MediapathDistributionSite) {
				uiSite.setType(UISiteType.MEDIAPATH_DISTRIBUTION);
			}
			// Retry count and wait time are copied only together with an action on failure;
			// populateDistributionSite keeps the same rule in the other direction.
			if(distSite.getActionOnFailure() != null) {
				uiSite.setActionOnFailure(UIActionOnFailureOption.valueOf(distSite.getActionOnFailure().name()));
				uiSite.setRetryAttempt(distSite.getRetryAttempt());
				uiSite.setRetryWaitTime(distSite.getRetryWaitTime());
			}
			if(distSite.getCisMode() != null) {
				uiSite.setCisMode(UICISMode.valueOf(distSite.getCisMode().name()));
			}
			break;
		case TRACKING:
			TrackingSite trackingSite = (TrackingSite) site;
			// Tracking sites report sharing from getParents, whereas the tree node uses
			// getSiteParents.
			uiSite.setShared(trackingSite.getParents().size() > 1);
			uiSite.setAlertDelayPeriod(trackingSite.getAlertDelayPeriod());
			break;
		}
		return uiSite;
	}
	
    /**
     * Converts the siteParther to UISitePartner UI entity
     * 
     * @param sitePartner
     * 
     * @return uiSitePartner
     * */
	private UISitePartner convertToUISitePartner(SitePartner sitePartner) {
		UISitePartner uiSitePartner = null;
		if(sitePartner != null) {
			uiSitePartner = SitePartnerUtils.convert(sitePartner);
		}
		return uiSitePartner;
	}
    
    /**
     * Returns a new HashMap with the same entries, or an empty one for null, e.g. {a=1} gives a
     * separate {a=1}.
     */
    private Map<String, String> getACopy(Map<String, String> map) {
    	return map == null ? new HashMap<String, String>() : new HashMap<String, String>(map);
    }
	
	
	/**
	 * Reverse of convertToUISite for saving. The concrete class follows the UI type,
	 * MEDIAPATH_DISTRIBUTION giving a MediapathDistributionSite; the common fields, including a
	 * null id for a new site, are set after the switch. Parent id and partner are not part of the
	 * entity and are passed to the manager separately.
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
		case TRACKING :
			TrackingSite trackingSite = new TrackingSite();
			site = trackingSite;
			// Tracking sites carry only the alert delay beyond the common fields.
			trackingSite.setAlertDelayPeriod(uiSite.getAlertDelayPeriod());
			break;
		}
		site.setId(uiSite.getId());
		site.setName(uiSite.getName());
		site.setExternalId(uiSite.getExternalId());
		site.setDescription(uiSite.getDescription());
		site.setPartialOfferDistribution(uiSite.isPartialOfferDistribution());
		return site;
	}
	
	private SitePartner convertToSitePartner(UISitePartner uiSitePartner) {
		SitePartner sitePartner = null;
		if(uiSitePartner != null) {
			sitePartner = SitePartnerUtils.convert(uiSitePartner);
		}
		return sitePartner;
	}
	
	/**
	 * The distribution option must be set, since its name is read without a null check. The timer
	 * job is converted only for TIMED sites, and unlike convertToUISite the parameter maps are
	 * passed on without copying.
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
			if(uiSite.getCisMode() != null) {
				distSite.setCisMode(CISMode.valueOf(uiSite.getCisMode().name()));
			}
		}
	}
	
	/**
	 * Maps each UI status to the core constant of the same name; null gives null and an empty list
	 * an empty list.
	 */
	private List<DistributionStatus> convertToDistributionStatusList(List<UIDistributionStatus> uiStatuses) {
		if (uiStatuses == null)
			return null;
		
		List<DistributionStatus> statuses = new ArrayList<DistributionStatus>();
		for (UIDistributionStatus uiStatus : uiStatuses)
			statuses.add(DistributionStatus.valueOf(uiStatus.name()));
		return statuses;
	}
	
    /**
     * Expands one plugin into one entry per configuration. The id is the plugin's base id,
     * anything after # dropped, joined to the config key: plugin mon#c1 with configs c1 and c2
     * gives mon#c1 and mon#c2. Each entry carries its own properties as its configuration.
     */
    private List<UIStatusPlugin> convertToUIStatusPlugins(IStatusPlugin statusPlugin) {
		List<UIStatusPlugin> uiStatusPlugins = new ArrayList<UIStatusPlugin>();
		if (statusPlugin != null) {
			Map<String, Map<String, String>> multiConfiguration = statusPlugin.getMultiConfiguration();
			if (multiConfiguration != null && !multiConfiguration.isEmpty()) {
				for (String configId : multiConfiguration.keySet()) {
					Map<String, String> properties = multiConfiguration.get(configId);
					UIStatusPlugin uiStatusPlugin = new UIStatusPlugin();
					String pluginId = getPluginId(statusPlugin.getId());
					String uiStatusPluginID = pluginId;
					uiStatusPluginID += "#";
					uiStatusPluginID += configId;				
					uiStatusPlugin.setId(uiStatusPluginID); // PluginId#ConfigId
					uiStatusPlugin.setName(statusPlugin.getName());
					uiStatusPlugin.setLoaded(statusPlugin.isLoaded());
					UIStatusPluginType uiStatusPluginType = null;
					StatusPluginType statusPluginType = statusPlugin.getPluginType();
					// A core plugin type without a UI constant of the same name is logged and
					// shown as UNKNOWN instead of failing the whole list.
					try {
						uiStatusPluginType = UIStatusPluginType.valueOf(statusPluginType.name());
					} catch (Exception e) {
						logger.warn("UNKNOWN pluginType. ", e);
						uiStatusPluginType = UIStatusPluginType.UNKNOWN;
					}
					uiStatusPlugin.setPluginType(uiStatusPluginType);
					uiStatusPlugin.setConfiguration(properties);
					// Every expanded entry also carries the whole multi-configuration map, not
					// only its own part.
					uiStatusPlugin.setMultiConfiguration(statusPlugin.getMultiConfiguration());
					uiStatusPlugins.add(uiStatusPlugin);
				}
			}
		}
		return uiStatusPlugins;
	}
	
	/**
	 * Keeps the plugin's stored id. When that id names a config key after # and the
	 * multi-configuration holds properties for it, those become the shown configuration; otherwise
	 * the plugin's own configuration stays. For example id mon#c2 with configs c1 and c2 shows
	 * c2's properties. A null plugin gives an empty UI plugin.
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
				logger.warn("UNKNOWN pluginType. ", e);
				uiStatusPluginType = UIStatusPluginType.UNKNOWN;
			}
			uiStatusPlugin.setPluginType(uiStatusPluginType);
			Map<String, Map<String, String>> multiConfiguration = statusPlugin.getMultiConfiguration();
			uiStatusPlugin.setMultiConfiguration(multiConfiguration);
			Map<String, String> configuration = statusPlugin.getConfiguration();
			if (multiConfiguration != null && !multiConfiguration.isEmpty()) {
				String configId = getConfigId(uiStatusPluginID);
				Map<String, String> props = multiConfiguration.get(configId);
				if (props != null)
					configuration = props;
			}
			uiStatusPlugin.setConfiguration(configuration);
		}
		return uiStatusPlugin;
	}

	//Extract the pluginId from Id
	protected String getPluginId(final String id) {
		// Returns the text before the first #, or the whole id when there is none: mon#c2 gives
		// mon, mon gives mon, null gives null.
		String pluginId = null;
		if(id != null) {
			pluginId = id;
			if(id.contains("#")) {
				String[] idArray = id.split("#");
				pluginId = idArray[0];
			}
		}
		return pluginId;
	}

	//Extract the configid from Id
	protected String getConfigId(final String id) {
		// Returns the text after the first # up to any next #, an empty string when nothing
		// follows, and null when there is no #. Examples: mon#c2 gives c2, mon#c2#x gives c2, mon#
		// gives an empty string because split drops trailing empty parts, mon gives null.
		String configId = null;
		if(id != null &&  id.contains("#")) {
			String[] idArray = id.split("#");
			if(idArray.length>1) {
				configId = idArray[1];
			} else {
				configId = "";
			}
		}
		return configId;
	}
	
    /**
     * Placeholder plugin with an empty id, not loaded, type UNKNOWN and an empty configuration;
     * the public overload then sets the requested type.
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
	 * Fills the five choice lists of the edit form. getAllDistributionSites is the public method,
	 * so it checks Sites_View again and returns the sorted list.
	 */
	private void fillAllLists(UISite site) throws NeptuneException {
		site.setAllMetadataFormats(getAllMetadataFormats());
		site.setAllFileLookupKeys(getAllFileLookupKeys());
		site.setAllDistributionSites(getAllDistributionSites());
		site.setAllTemplatesInfo(getAllTemplatesInfo());
		site.setAllExportPluginsInfo(getAllExportPluginsInfo());
		
	}
	
	/**
	 * Get immediate dependent sites and immediate depends-on sites
	 * @param siteId
	 * @return names keyed by "dependentSites" and "dependsOnSites"
	 */
	@Override
    public Map<String, List<String>> getDependencyInfo(Integer siteId){
	    // Looks up direct neighbours in both directions and returns their names under the keys
	    // dependentSites and dependsOnSites; for example if only site 7 depends on site 5,
	    // dependentSites for 5 holds the name of site 7.
	    List<Integer> dependentSites = getSitesDepSvc().getImmediateDependentSites(siteId);
	    List<Integer> dependsOnSites = getSitesDepSvc().getImmediateDependOnSites(siteId);
	    Map<String, List<String>> dependencyInfo = new HashMap<String, List<String>>();
	    dependencyInfo.put("dependentSites", getSiteManager().getSiteNamesBySiteIds(dependentSites));
	    dependencyInfo.put("dependsOnSites", getSiteManager().getSiteNamesBySiteIds(dependsOnSites));
	    return dependencyInfo;
	}
	
	private void setDependsOnSites(UISite site){
	    // Replaces the depends-on ids that convertToUISite copied from the entity with those read
	    // from the site manager.
	    site.setDependsOnSites(getSiteManager().getDependsOnSites(site.getId()));
	}
	
	/**
	 * A site without an id, as on the create form, gets an empty list, as does a null answer from
	 * the dependency service.
	 */
	private List<Integer> getNonSelectableSites(Integer siteId) {
	    List<Integer> disableSites = new ArrayList<Integer>();
	    if(siteId!=null){
	         disableSites= getSitesDepSvc().getNonUsableSitesForDependOn(siteId);
	         if(disableSites==null)
	               return new ArrayList<Integer>();
	     } 
	    return disableSites;
	    }

	private void setNonSelectableSites(UISite site) {
	    site.setNonSelectableSites(getNonSelectableSites(site.getId()));
	}

	/**
	 * Provide timer trigger metadata parameters tree format
	 */
    @Override
	@Transactional
	public UiMetadataTree getSiteTimerMetadataTree() {
		// Parameters for the Sites filter come from the work order scheduler as a raw list and are
		// turned into a UI tree.
		List filterParameters = getWoScheduler().getParametersForFilter("Sites");
		MetadataTreeConvertor metadataTreeConvertor = new MetadataTreeConvertor();

		return metadataTreeConvertor.convertMetadataTree(filterParameters);
	}
    
	/* (non-Javadoc)
	 * @see com.ericsson.cms.sites.ui.client.IUISiteService#getDistSiteActivity(java.lang.Integer, com.sysavio.cms.portal.ui.title.client.model.title.UIDistributionStatus, java.lang.String, java.lang.String, java.lang.Integer)
	 */
	@Override
	@Transactional(readOnly = true)
	public SiteActivityTables getDistSiteActivity(Integer distSiteId, UIDistributionStatus status, 
			String fromDateStr, String toDateStr, Integer trackSiteId) {
		// The from date is taken at the start of its day and the to date at LocalTime.MAX, so the
		// whole last day is included. Both strings must be yyyy-MM-dd; a parse failure becomes an
		// unchecked exception.
		Date fromDate;
		Date toDate;
		try {
		    fromDate = GlobalDateFormatUtil.fromLocalDate(GlobalDateFormatUtil.parseDate(fromDateStr, "yyyy-MM-dd"));
		    toDate = GlobalDateFormatUtil.fromLocalDateTime(GlobalDateFormatUtil.parseDate(toDateStr, "yyyy-MM-dd").atTime(LocalTime.MAX));
		} catch (DateTimeParseException e) {
		    throw new RuntimeException("Failed to parse search date range", e);
		}
	    // Headers are filled even when the user has no partners, so the UI still gets its columns
	    // with no data tables.
	    SiteActivityTables uiTables = new SiteActivityTables();
		List<SiteActivity> activities;
		// One spec table drives header, search columns, sort and row layout, which keeps their
		// column orders aligned.
		Table specTable = getSpecManager().getTableConfiguration(SITES_ACTIVITY_TABLE_NAME);
		// 1. fill in table header
		addHeaderColumns(specTable, uiTables);
		// 2. construct list of search columns and sorting info
		List<SearchColumn> searchColumns = getTitleColumns(specTable);
		SortingInfo si = getSortingInfo(specTable);
		// 3. call site activity service
		String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
		List<Partner> partners = getPartnerService().getPartnersByUserName(userName);
		if(partners.isEmpty()) {
			activities = new ArrayList<SiteActivity>(0);
		}else {
			List<Long> partnerIds = filterParnterIds(partners);
			// The status maps by constant name; partner ids, title columns and sorting info go to
			// the activity service with the date range.
			activities = getSitesActivityService().getDistributionSiteActivity(distSiteId, DistributionStatus.valueOf(status.name()), fromDate, toDate, trackSiteId, 
					partnerIds, searchColumns, si);
		}
		// 4. translate returned activity list into UI model
		translateModel(activities, uiTables, specTable, UISiteType.DISTRIBUTION);
		return uiTables;		
	}
	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.sites.ui.client.IUISiteService#getTrackSiteActivity(java.lang.Integer, com.sysavio.cms.portal.ui.title.client.model.title.UITrackingStatus, java.lang.String, java.lang.String, java.lang.Integer)
	 */
	@Override
	@Transactional(readOnly = true)
	public SiteActivityTables getTrackSiteActivity(Integer trackSiteId, UITrackingStatus status, 
			String fromDateStr, String toDateStr, Integer distSiteId) {
		Date fromDate;
		Date toDate;
		try {
		        // Same date range handling as getDistSiteActivity.
		        fromDate = GlobalDateFormatUtil.fromLocalDate(GlobalDateFormatUtil.parseDate(fromDateStr, "yyyy-MM-dd"));
			toDate = GlobalDateFormatUtil.fromLocalDateTime(GlobalDateFormatUtil.parseDate(toDateStr, "yyyy-MM-dd").atTime(LocalTime.MAX));
		} catch (DateTimeParseException e) {
		    throw new RuntimeException("Failed to parse search date range", e);
		}
		SiteActivityTables uiTables = new SiteActivityTables();
		List<SiteActivity> activities;
		Table specTable = getSpecManager().getTableConfiguration(SITES_ACTIVITY_TABLE_NAME);
		// 1. fill in table header
		addHeaderColumns(specTable, uiTables);
		// 2. construct list of search columns and sorting info
		List<SearchColumn> searchColumns = getTitleColumns(specTable);
		SortingInfo si = getSortingInfo(specTable);
		// 3. call site activity service
		String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
		List<Partner> partners = getPartnerService().getPartnersByUserName(userName);
		
		if(partners.isEmpty()) {
			activities = new ArrayList<SiteActivity>(0);
		}else {
			List<Long> partnerIds = filterParnterIds(partners);
			activities = getSitesActivityService().getTrackingSiteActivity(trackSiteId, TrackingStatus.valueOf(status.name()), fromDate, toDate, distSiteId, 
					partnerIds, searchColumns, si);
		}
		
		// 4. translate returned activity list into UI model
		translateModel(activities, uiTables, specTable, UISiteType.TRACKING);
		return uiTables;		
	}
	
	/**
	 * Adds header columns of UI site activity table to corresponding model
	 * @param specTable
	 * @param uiTables
	 */
	private void addHeaderColumns(Table specTable, SiteActivityTables uiTables) {
		// One header per configured column in configuration order; translateModel fills each row
		// in the same order.
		for (Column col : specTable.getColumns()) {
			uiTables.addHeaderColumn(col.getColumnName());
		}
	}
	
	/**
	 * Collects column specifications for Title metadata put in the configuration table. Such
	 * columns are identified by existence of columnAttribute TitleSection.
	 */
	private List<SearchColumn> getTitleColumns(Table specTable) {
		// Only columns with a TitleSection attribute become search columns, as ASSET string fields
		// named by the column parameter. Their order is the order in which translateModel consumes
		// each activity's title metadata.
		List<SearchColumn> searchColumns = new ArrayList<SearchColumn>(); 
		for (Column col : specTable.getColumns()) {
			if (col.getColumnAttribute(COLUMN_ATTR_TITLE_SECTION) != null) {
				String sectionName = col.getColumnAttribute(COLUMN_ATTR_TITLE_SECTION);
				String fieldName = col.getParameter();
				searchColumns.add(new SearchColumn(sectionName, fieldName, FieldType.ASSET, "string", false));
			}
		}
		return searchColumns;
	}
	
	/**
	 * Builds SortingInfo object for site activity base on specification table.
	 * @param specTable
	 */
	private SortingInfo getSortingInfo(Table specTable) {
		// Ascending unless the spec says DESCENDING in any letter case. Two column names are
		// rewritten, id to titleid and distributionStatusUpdatedTime to status_updated_time; any
		// other name, null included, passes on unchanged.
		SortOrder sortOrder = SortOrder.ASCENDING; 
		if (specTable.getDefaultSortingOrder() != null
				&& "DESCENDING".equalsIgnoreCase(specTable.getDefaultSortingOrder())) {
			sortOrder = SortOrder.DESCENDING;
		}
		String sortColumn = specTable.getDefaultSortingColumn(); 
		if (COLUMN_NAME_ID.equals(sortColumn)) {
			sortColumn = "titleid";
		} else if (COLUMN_DIST_STATUS_UPDATE_TIME.equals(sortColumn)) {
			sortColumn = TABLE_COLUMN_STATUS_UPDATED_TIME;
		}
		return new SortingInfo(sortColumn, sortOrder, null, FieldType.PMM_TITLE);
	}
	
	/**
	 * This method performs transformation of a list of <code>SiteActivity</code> returned by service layer
	 * into UI model <code>SiteActivityTables</code>. 
	 */
	private void translateModel(List<SiteActivity> activities, SiteActivityTables uiTables, Table specTable, UISiteType uiSiteType) {
		// Groups activities into one table per site by watching for a change of site id, so each
		// site's activities must arrive together; a site whose activities are split gets a second
		// table. The start value -1 forces a new table for the first activity.
		int lastSiteId = -1;
		SiteActivityTable uiTable = null;
		for (SiteActivity activity : activities) {
			if (lastSiteId != activity.getSiteId()) {
				// site ID has been changed
				lastSiteId = activity.getSiteId();
				uiTable = new SiteActivityTable(activity.getSiteId(), activity.getSiteName());
				uiTables.addTable(uiTable);
			}
			// One cell per configured column. TitleSection columns take the next value from the
			// activity's title metadata, so that list needs one value per such column in spec
			// order, or next() throws NoSuchElementException.
			List<SiteActivityTable.Column> dataRow = new ArrayList<SiteActivityTable.Column>(specTable.getColumns().size()); 
			Iterator<String> activityMetadataIter = activity.getTitleMetadata().iterator();
			for (Column col : specTable.getColumns()) {
				if (col.getColumnAttribute(COLUMN_ATTR_TITLE_SECTION) != null) {
					// take it from titleMetaData list
					dataRow.add(new SiteActivityTable.TextColumn(activityMetadataIter.next()));
				} else if ("siteId".equals(col.getMethodName())) {
					// Site id and name cells link to the site view, the id cell to a content
					// search for the title; for example site 12 links to Sites.View?id=12.
					dataRow.add(new SiteActivityTable.HyperlinkColumn(String.valueOf(activity.getSiteId()), 
							ANCHOR_SITE_VIEW + activity.getSiteId()));
				} else if ("siteName".equals(col.getMethodName())) {
					dataRow.add(new SiteActivityTable.HyperlinkColumn(activity.getSiteName(), ANCHOR_SITE_VIEW + activity.getSiteId()));
				} else if (COLUMN_NAME_ID.equals(col.getMethodName())) {
					dataRow.add(new SiteActivityTable.HyperlinkColumn(String.valueOf(activity.getTitleId()), 
							ANCHOR_CONTENT_SEARCH + activity.getTitleId()));
				} else if ("thumbnail".equals(col.getMethodName())) {
					dataRow.add(new SiteActivityTable.TitleThumbnailColumn(activity.getTitleId()));
				} else if (COLUMN_NAME_STATUS.equals(col.getMethodName())) {
					// The stored status is an ordinal, turned into the core enum by index and into
					// the UI enum by name; ordinal 2 gives the third DistributionStatus constant.
					// Any UI site type other than distribution or tracking is rejected.
					if (uiSiteType == UISiteType.DISTRIBUTION) {
						DistributionStatus distStatus = DistributionStatus.values()[activity.getStatus()];
						UIDistributionStatus uiDistStatus = UIDistributionStatus.valueOf(distStatus.name());
						dataRow.add(new SiteActivityTable.DistTitleStatusColumn(uiDistStatus));
					} else if (uiSiteType == UISiteType.TRACKING) {
						TrackingStatus trackStatus = TrackingStatus.values()[activity.getStatus()];
						UITrackingStatus uiTrackStatus = UITrackingStatus.valueOf(trackStatus.name());
						dataRow.add(new SiteActivityTable.TrackTitleStatusColumn(uiTrackStatus));					
					} else
						throw new IllegalArgumentException("uiSiteType can be only distribution or tracking");
				} else if(COLUMN_DIST_STATUS_UPDATE_TIME.equals(col.getMethodName())) {
					// Status update time is formatted as yyyy-MM-dd HH:mm:ss.
					dataRow.add(new SiteActivityTable.TextColumn(GlobalDateFormatUtil.formatDateTime(activity.getStatusUpdatedTime(), "yyyy-MM-dd HH:mm:ss")));				
				} else {
					dataRow.add(new SiteActivityTable.TextColumn(TABLE_COLUMN_UNSUPPORTED));
				}
			}
			// uiTable is never null here, because the -1 start forces a table for the first
			// activity.
			uiTable.addDataRow(dataRow);
		}
	}
	
	@Override	
	public Collection<UIResourceGroup> getAllGroupsByTemplateId(String id) throws NeptuneException{
		// A missing template and a workflow communication failure both give an empty group list;
		// the failure is only logged.
		Collection<ResourceGroup> groups = new ArrayList<ResourceGroup>();
		try {
			Template template = getTemplate(id);
			if (template != null)
				groups = template.getGroups();
		} catch (IOException e) {
			// group is left empty
			logger.warn("Failed to get resource groups. ", e);
		}
		// Groups are reduced to id and name for the UI.
		return getUIGroups(groups);
	}

	/**
	  * Returns Template entity for the WorkFlow Engine by the template id.
	  * @param id Template id
	  * @return Template entity or null
	  * @throws IOException In case communication with WorkFlow engine failed
	  */
	private Template getTemplate(final String id) throws IOException {
	     // Queries the workflow engine by template id and uses the first match, or null when none
	     // matches.
	     Templates request = requestTemplates();
	     request.query().id(id);
	     TemplateListResponse response = request.execute();
	     if (response.getItems().isEmpty())
	    	 return null;
	     else
	    	 return response.getItems().get(0);
	}
	 
	/**
	 * Crates Template Object request to WorkFlow engine.
	 */
	private Templates requestTemplates() {
	    // Builds a new API client for every request.
	    API api = new API.Builder().build();
	    return api.templates();
	}
	
	/**
	 * Asks for the named group together with its resources and returns the first group's
	 * resources, or an empty list when no group matches.
	 */
	private List<Resource> getResourcesList(String groupName) throws IOException {
		ResourceGroups request = requestGroups();
		request.query().name(groupName).resources().count(100);
		// Items come back untyped, so the first one is cast to ResourceGroup.
		List<?> items = request.execute().getItems();
		if (items.isEmpty())
			return Collections.emptyList();
		return ((ResourceGroup) items.get(0)).getResources();
	}
	
	private ResourceGroups requestGroups() {
	    API api = new API.Builder().build();
	    return api.resourceGroups();
	}
	
	/**
	 * Both licence checks always return false, so no limit on distribution or tracking sites is
	 * reported.
	 */
	@Override 
	public boolean hasReachedMaxLicensedDistributionSites(){
		return false;
	}
	
	@Override
	public boolean hasReachedMaxLicensedTrackingSites(){
		return false;
	}
	
	/**
	 * Associates status plugin to the site.
	 * 
	 * @param site The site
	 * @param uiStatusPlugin The status plugin
	 * @param startMonitoring Whether monitoring starts after association
	 * 
	 * @throws NeptuneException
	 */
	private void associate(Site site, UIStatusPlugin uiStatusPlugin, boolean startMonitoring) throws NeptuneException {
		// A null site, plugin or plugin id does nothing. The comparison uses UIStatusPlugin.equals
		// against the current plugin, which is a blank one of the same type when none is bound;
		// getAssociatedPluginForSite is the public method, so Sites_View is checked again.
		if (site == null || uiStatusPlugin == null)
			return;
		int siteId = site.getId();
		String pluginId = uiStatusPlugin.getId();
		if (pluginId != null) {
			UIStatusPluginType uiStatusPluginType = uiStatusPlugin.getPluginType();
			StatusPluginType statusPluginType = StatusPluginType.valueOf(uiStatusPlugin.getPluginType().name());
			UIStatusPlugin currentlyAssociatedPlugin = getAssociatedPluginForSite(siteId, uiStatusPluginType);
			if (!uiStatusPlugin.equals(currentlyAssociatedPlugin)) {
				// Associate only when the selected plugin differs from the current one
				getStatusPluginManager().startMasterAssociate(pluginId, statusPluginType, siteId, startMonitoring);
			}
		}
	}
}
