/*
 * Server-side remote service that lets the UI client work with sites: it builds the site tree,
 * loads, creates, updates, activates, deactivates and deletes sites, links tracking sites and
 * status plugins to them, lists rule sets, resource groups and templates, searches titles targeted
 * at a site, and reports site activity. Most public methods begin with a permission check through
 * NeptuneAuthorizationManager, then call the injected managers held in fields. Private helpers
 * convert between core site entities and UI objects in both directions. Results that depend on the
 * user are scoped by the user's partners, turned into ids by filterParnterIds. Several methods
 * rethrow manager failures as NeptuneException, preferring the message of a
 * SiteManagementException cause.
 */
package com.ericsson.cms.sites.ui.server;

import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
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
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.ISitePartnerManager;
import com.ericsson.cms.sites.core.SiteManagementException;
import com.ericsson.cms.sites.core.entities.DistributionOption;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteActivity;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.ericsson.cms.sites.core.entities.mediapath.MediapathDistributionSite;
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
import com.sysavio.cms.title.search.entities.TitleSearchResult;
import com.sysavio.cms.title.search.entities.TitleSearchResult.SearchRow;
import com.sysavio.cms.titlefilter.TitleFilter;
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
import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.comm.routing.RoutingServiceFactory;
import com.sysavio.workflow.core.ResourceGroupAware;
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.WPCLConverter;
import com.sysavio.workflow.resourcemanager.FinderException;
import com.sysavio.workflow.resourcemanager.ResourceManagement;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;
import com.sysavio.workflow.web.table.Column;
import com.sysavio.workflow.web.table.Table;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.jbpm.graph.def.Node;

/**
 * The service implementation class for the Sites.
 */
public class UISiteService implements IUISiteService, NeptuneRemoteService {

    /**
     * Name of the table configuration read from the specification manager; its columns set the
     * headers, the title search columns, the default sort and the cell layout of both site
     * activity views.
     */
    private static final String SITES_ACTIVITY_TABLE_NAME = "sitesActivityColumns";

    /**
     * Each manager field is resolved by its registry name through InjectionUtil once, when the
     * service instance is built, and is then reused by every call on that instance.
     */
    private ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
    private ISitesActivityService sitesActivityService =
            InjectionUtil.injectInstance("cms/SitesActivityService/local", ISitesActivityService.class);
    private ISitePartnerManager sitePartnerManager =
            InjectionUtil.injectInstance("cms/SitePartnerManager/local", ISitePartnerManager.class);
    private IAssetSpecificationManager specManager =
            InjectionUtil.injectInstance("cms/AssetSpecificationManager/local", IAssetSpecificationManager.class);

    private IStatusPluginManager statusPluginManager =
            InjectionUtil.injectInstance("cms/StatusPluginManager/local", IStatusPluginManager.class);
    private ISiteExportManager exportManager =
            InjectionUtil.injectInstance("cms/SiteExportManager/local", ISiteExportManager.class);

    /**
     * Static, so it is resolved once when the class is initialized and shared by all instances; it
     * maps the logged-in user name to the partners that scope tree errors, title searches and
     * activity reports.
     */
    private static final IPartnerUserManager parnterService = InjectionUtil.injectInstance(
            "PartnerServices/PartnerUserManager", IPartnerUserManager.class);
    private IWOScheduler woScheduler =
            InjectionUtil.injectInstance("cms/WOScheduler/local", IWOScheduler.class);

    /**
     * Formats timestamps down to the second for display: rule set update dates and activity status
     * update times.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Parses the day-only strings of the activity searches, so each parsed Date falls at the start
     * of that day in the formatter's time zone.
     */
    private SimpleDateFormat sitesActivitySearchDateFormatter = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Extra permission names checked together with the Sites permissions: title deletion, running
     * a workflow template, viewing work orders and viewing resources.
     */
    private static String TITLE_DELETE_PERMISSION = "AssetManagement_Delete";
    private static String RUN_TEMPLATE_PERMISSION = "WorkOrderManagement_Create";
    private static String WORKORDER_VIEW_PERMISSION = "WorkOrderManagement_View";
    private static String RESOURCE_VIEW_PERMISSION = "ResourceManagement_View";

    /** {@inheritDoc} */
    public String getRelativePath() {
        return "service/sites/IUISiteService";
    }

    /** {@inheritDoc} */
    public Class<? extends UISiteService> getServiceImplementation() {
        return getClass();
    }

    /** {@inheritDoc} */
    @Override
    @Transactional
    public List<UISiteTreeNode> getSiteTree() throws NeptuneException {

        NeptuneAuthorizationManager.isAuthorized("Sites_View");
        // The error sets start empty, so when the user has no partners no tree node is marked as
        // in error.
        Set<Integer> errorDistSites = new HashSet<Integer>();
        Set<String> errorTrackingSites = new HashSet<String>();
        String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
        List<Partner> partners = parnterService.getPartnersByUserName(userName);
        if (!partners.isEmpty()) {
            // Both in-error lookups are scoped to the filtered partner ids, which are an empty
            // list when any of the user's partners is of type SELF.
            List<Long> partnerIds = filterParnterIds(partners);
            errorDistSites = siteManager.getActiveDistributionSitesInError(partnerIds);
            errorTrackingSites = siteManager.getActiveTrackingSitesInError(partnerIds);
        }
        List<UISiteTreeNode> tree = new ArrayList<UISiteTreeNode>();
        // Top-level sites are the roots of the returned forest; each is converted recursively with
        // a null parent because a root has none.
        List<Site> topLevelSites = siteManager.getTopLevelSites();
        if (topLevelSites != null) {
            for (Site site : topLevelSites) {
                tree.add(convertToUISiteTreeNode(null, site, errorDistSites, errorTrackingSites));
            }
        }

        return tree;
    }

    /** {@inheritDoc} */
    @Override
    @Transactional
    public List<UISite> getAllSites() throws NeptuneException {

        NeptuneAuthorizationManager.isAuthorized("Sites_View");
        // 100 is only the initial capacity of the list, not a limit on the number of sites
        // returned.
        List<UISite> uiSites = new ArrayList<UISite>(100);
        List<Site> sites = siteManager.getAllSites();
        if (sites != null) {
            for (Site site : sites) {
                UISite uiSite = new UISite();
                uiSite.setId(site.getId());
                // The type is mapped by enum constant name, so every SiteType constant needs a
                // UISiteType constant of the same name or valueOf throws IllegalArgumentException.
                uiSite.setType(UISiteType.valueOf(site.getType().name()));
                uiSite.setName(site.getName());
                uiSites.add(uiSite);
            }
        }

        return uiSites;
    }

    /** {@inheritDoc} */
    @Override
    @Transactional(readOnly = true)
    public List<UISite> getAllDistributionSites() throws NeptuneException {

        NeptuneAuthorizationManager.isAuthorized("Sites_View");
        List<UISite> uiSites = new ArrayList<UISite>(100);
        List<DistributionSite> sites = siteManager.getAllDistributionSites();
        if (sites != null) {
            for (DistributionSite site : sites) {
                UISite uiSite = new UISite();
                uiSite.setId(site.getId());
                // The type is set to DISTRIBUTION directly, without checking the entity's subclass
                // as convertToUISite does.
                uiSite.setType(UISiteType.DISTRIBUTION);
                uiSite.setName(site.getName());
                uiSites.add(uiSite);
            }
        }

        return uiSites;
    }

    /** {@inheritDoc} */
    @Override
    @Transactional(readOnly = true)
    public List<UISite> getAllTrackingSites(Integer parentDistSiteId) throws NeptuneException {

        NeptuneAuthorizationManager.isAuthorized("Sites_View");
        List<UISite> uiSites = new ArrayList<UISite>(100);
        // The parent id is passed through unchanged, so how a null id is handled depends on the
        // site manager.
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

    /** {@inheritDoc} */
    @Override
    @Transactional
    public List<UISite> getShareableTrackingSites(int distributionSiteId) throws NeptuneException {

        NeptuneAuthorizationManager.isAuthorized("Sites_View");
        List<UISite> uiTrackingSites = new ArrayList<UISite>();
        // Uses the full convertToUISite conversion, so the shared flag and the alert delay are
        // filled in, unlike the id-name-type lists above.
        List<TrackingSite> trackingSites = siteManager.getShareableTrackingSites(distributionSiteId);
        if (trackingSites != null) {
            for (TrackingSite ts : trackingSites) {
                uiTrackingSites.add(convertToUISite(ts));
            }
        }

        return uiTrackingSites;
    }

    /** {@inheritDoc} */
    @Override
    public UISite getNew() throws NeptuneException {

        // Needs both view and create permission; the new site carries the option lists from
        // fillAllLists so a creation form can offer formats, lookup keys, templates and export
        // plugins.
        NeptuneAuthorizationManager.isAuthorized("Sites_View", "Sites_Create");
        UISite uiSite = new UISite();
        fillAllLists(uiSite);

        return uiSite;
    }

    /** {@inheritDoc} */
    @Override
    @Transactional
    public UISite get(int siteId, Integer parentSiteId) throws NeptuneException {

        NeptuneAuthorizationManager.isAuthorized("Sites_View");
        // A missing site is reported as a NeptuneException that carries the requested id.
        Site site = siteManager.getSite(siteId);
        if (site == null) {
            throw new NeptuneException("No site found for id: " + siteId);
        }
        SiteType siteType = site.getType();
        // The timer job is fetched separately and attached to the entity before conversion,
        // because convertToUISite reads it from the entity when the distribution option is TIMED.
        if (SiteType.DISTRIBUTION.equals(siteType)) {
            DistributionSite distSite = (DistributionSite) site;
            Job timerJob = siteManager.getTimerJob(distSite);
            distSite.setTimerJob(timerJob);
        }
        SitePartner sitePartner = null;
        // Tracking sites are never asked for a partner record, so their UI site gets a null
        // partner.
        if (!SiteType.TRACKING.equals(siteType)) {
            sitePartner = sitePartnerManager.get(siteId);
        }
        // With a parent id given, the site must list that id among its own parents; otherwise the
        // call fails instead of returning the site under a parent it does not have.
        if (parentSiteId != null) {
            boolean parentFound = false;
            if (site.getSiteParents() != null) {
                for (Site parent : site.getSiteParents()) {
                    // Integer.equals compares values, so ids above the small-integer cache still
                    // match correctly.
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
        // Only the two distribution kinds get the option lists; other types are returned without
        // them.
        if (uiSite.getType() == UISiteType.DISTRIBUTION || uiSite.getType() == UISiteType.MEDIAPATH_DISTRIBUTION) {
            fillAllLists(uiSite);
        }

        return uiSite;
    }

    /** {@inheritDoc} */
    @Override
    @Transactional
    public UISite save(UISite uiSite) throws NeptuneException {

        // A positive id is treated as an existing site and needs modify permission; a null, zero
        // or negative id needs create permission, so an id of 0 is checked as a create.
        if (uiSite.getId() != null && uiSite.getId() > 0) {
            NeptuneAuthorizationManager.isAuthorized("Sites_View", "Sites_Modify");
        } else {
            NeptuneAuthorizationManager.isAuthorized("Sites_View", "Sites_Create");
        }

        try {
            // Conversion happens inside the try, so a failure while building the entity, such as a
            // missing distribution option, is rethrown as a NeptuneException like any manager
            // failure.
            Site site = convertToSite(uiSite);
            SitePartner sitePartner = convertToSitePartner(uiSite.getSitePartner());
            Site savedSite = null;
            SitePartner savedSitePartner = null;
            // The create-or-update choice uses the id copied onto the entity: null means create,
            // any other value is sent to the update path.
            if (site.getId() == null) {
                // Mediapath distribution sites go through the same create call as plain
                // distribution sites; tracking sites are created under their parent with no
                // partner, and logical sites with no parent.
                switch (uiSite.getType()) {
                    case LOGICAL:
                        savedSite = siteManager.createLogicalSite((LogicalSite) site, sitePartner);
                        break;
                    case DISTRIBUTION:
                    case MEDIAPATH_DISTRIBUTION:
                        savedSite =	siteManager.createDistributionSite((DistributionSite) site, uiSite.getParentId(), sitePartner);
                        break;
                    case TRACKING:
                        savedSite =	siteManager.createTrackingSite((TrackingSite) site, uiSite.getParentId());
                        break;
                }
                // After a create, the partner is read back from the partner manager for every
                // non-tracking site, so the returned partner matches what was stored.
                if (!SiteType.TRACKING.equals(savedSite.getType())) {
                    savedSitePartner = sitePartnerManager.get(savedSite.getId());
                }
            } else {
                // The update path runs both property updates for every type and passes the
                // converted partner, which is null when the client sent none.
                savedSite = siteManager.updateSiteProperties(site);
                savedSitePartner = siteManager.updateSitePartnerProperties(site, sitePartner);
            }
            // The timer job is attached again, as in get, so convertToUISite can convert it for
            // timed distribution sites.
            if (SiteType.DISTRIBUTION.equals(savedSite.getType())) {
                DistributionSite distSite = (DistributionSite) savedSite;
                Job timerJob = siteManager.getTimerJob(distSite);
                distSite.setTimerJob(timerJob);
            }
            UIStatusPlugin distUiStatusPlugin = uiSite.getDistUiStatusPlugin();
            UIStatusPlugin deplUiStatusPlugin = uiSite.getDeplUiStatusPlugin();
            // A new status plugin association starts monitoring only when the saved site is
            // active.
            boolean startMonitoring = false;
            if (savedSite.isActive()) {
                startMonitoring = true;
            }
            // The plugin from getDistUiStatusPlugin is applied only to the two distribution kinds,
            // while the one from getDeplUiStatusPlugin is also applied to tracking sites;
            // associate skips a plugin with a null id or one that is already associated.
            if ((distUiStatusPlugin != null) &&
                    (UISiteType.MEDIAPATH_DISTRIBUTION.equals(uiSite.getType()) ||
                     UISiteType.DISTRIBUTION.equals(uiSite.getType())) ) {
                associate(savedSite, distUiStatusPlugin, startMonitoring);
            }
            if (deplUiStatusPlugin != null &&
                    (UISiteType.DISTRIBUTION.equals(uiSite.getType()) ||
                     UISiteType.MEDIAPATH_DISTRIBUTION.equals(uiSite.getType()) ||
                     UISiteType.TRACKING.equals(uiSite.getType())) ) {
                associate(savedSite, deplUiStatusPlugin, startMonitoring);
            }
            // The result is rebuilt from the saved entity; the parent id comes from the request
            // because the entity conversion does not carry it.
            UISite savedUISite = convertToUISite(savedSite);
            savedUISite.setParentId(uiSite.getParentId());
            if (savedUISite.getType() == UISiteType.DISTRIBUTION || savedUISite.getType() == UISiteType.MEDIAPATH_DISTRIBUTION) {
                fillAllLists(savedUISite);
            }
            UISitePartner uiSitePartner = convertToUISitePartner(savedSitePartner);
            savedUISite.setSitePartner(uiSitePartner);

            return savedUISite;

        } catch (Exception e) {
            if (e.getCause() != null && e.getCause() instanceof SiteManagementException) {
                throw new NeptuneException(e.getCause().getLocalizedMessage());
            } else {
                throw new NeptuneException(e.getLocalizedMessage());
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void delete(int siteId) throws NeptuneException {

        NeptuneAuthorizationManager.isAuthorized("Sites_Delete");

        try {
            // Deletion is left entirely to the site manager; failures are rewrapped with the same
            // cause-first message rule as save.
            siteManager.delete(siteId);
        } catch (Exception e) {
            if (e.getCause() != null && e.getCause() instanceof SiteManagementException) {
                throw new NeptuneException(e.getCause().getLocalizedMessage());
            } else {
                throw new NeptuneException(e.getLocalizedMessage());
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void activate(int siteId) throws NeptuneException {

        NeptuneAuthorizationManager.isAuthorized("Sites_Modify");

        try {
            // Activation and deactivation below go straight to the site manager and report
            // failures with the cause-first message rule used by save.
            siteManager.activate(siteId);
        } catch (Exception e) {
            if (e.getCause() != null && e.getCause() instanceof SiteManagementException) {
                throw new NeptuneException(e.getCause().getLocalizedMessage());
            } else {
                throw new NeptuneException(e.getLocalizedMessage());
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void inactivate(int siteId) throws NeptuneException {

        NeptuneAuthorizationManager.isAuthorized("Sites_Modify");

        try {
            siteManager.inactivate(siteId);
        } catch (Exception e) {
            if (e.getCause() != null && e.getCause() instanceof SiteManagementException) {
                throw new NeptuneException(e.getCause().getLocalizedMessage());
            } else {
                throw new NeptuneException(e.getLocalizedMessage());
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public String export(int siteId, List<UIDistributionStatus> uiStatuses) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("Sites_View");
        try {
            // UI statuses are mapped by name onto core statuses, and a null list reaches the
            // export manager as null; the export manager's string is returned unchanged.
            return exportManager.exportTitles(siteId, convertToDistributionStatusList(uiStatuses));
        } catch (Exception e) {
            if (e.getCause() != null && e.getCause() instanceof SiteManagementException) {
                throw new NeptuneException(e.getCause().getLocalizedMessage());
            } else {
                throw new NeptuneException(e.getLocalizedMessage());
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void associateTrackingSites(Set<Integer> trackingSiteIds, int distributionSiteId) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("Sites_Modify");
        // The id set is passed as given, and exceptions from the site manager are not rewrapped
        // here or in dissociateTrackingSite.
        siteManager.associateTrackingSites(trackingSiteIds, distributionSiteId);
    }

    /** {@inheritDoc} */
    @Override
    public void dissociateTrackingSite(int trackingSiteId, int distributionSiteId) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("Sites_Modify");
        siteManager.dissociateTrackingSite(trackingSiteId, distributionSiteId);
    }

    /**
     * Each format offered is the name of a specification that getSpecsWithFromTTVTranslator
     * returns; a null collection gives an empty list.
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

    private List<String> getAllFileLookupKeys() throws NeptuneException {

        // The lookup keys are returned exactly as the specification manager provides them.
        return specManager.getAllLookupKeys();
    }

    /** {@inheritDoc} */
    @Override
    public List<UIRuleListItem> getRuleSetsBySiteAndPackage(int siteId, Packages packageType) throws NeptuneException {

        NeptuneAuthorizationManager.isAuthorized("Sites_View");
        List<UIRuleListItem> result = new ArrayList<UIRuleListItem>();
        // The package is passed to the rule manager as its toString form.
        List<TreRuleSet> ruleSets = getRuleManager().getRuleSetBySitePackage(siteId, packageType.toString());
        if (ruleSets != null) {
            for (TreRuleSet ruleSet : ruleSets) {
                int id = ruleSet.getRuleSetId();
                String name = ruleSet.getRuleName();
                boolean enabled = ruleSet.getEnabled();
                // The update date is formatted with dateFormatter, and a rule set without a UUID
                // gets an empty string instead of null.
                String updateDate = dateFormatter.format(ruleSet.getUpdateDate());
                String uuid = ruleSet.getUuid() != null ? ruleSet.getUuid().toString() : "";
                result.add(new UIRuleListItem(id, name, enabled, null, updateDate, uuid));
            }
        }

        return result;
    }

    /** {@inheritDoc} */
    @Override
    public void dissociateRuleSets(int siteId, List<Integer> ruleSetIds) throws NeptuneException {

        NeptuneAuthorizationManager.isAuthorized("Sites_Modify");
        // A null id list is rejected up front, while an empty list is still passed to the rule
        // manager.
        if (ruleSetIds == null) {
            throw new NeptuneException("ruleSetIds cannot be null");
        }
        try {
            // The rule manager's checked rule exceptions arrive two causes deep inside a
            // RuntimeException; the two known kinds become client exceptions, and anything else is
            // rethrown unchanged.
            dissociateHelper(siteId, ruleSetIds);
        } catch (RuntimeException re) {
            if (re.getCause() != null && re.getCause().getCause() instanceof RuleSetsNotAssocWSiteExpception) {
                RuleSetsNotAssocWSiteExpception e = (RuleSetsNotAssocWSiteExpception)re.getCause().getCause();
                StringBuffer sb = new StringBuffer();
                // The iterator puts separators only between ids, so rule sets 3 and 7 that are not
                // linked to the site produce the message "3, 7".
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
                List<UiRuleSetsAssocWJobExpception.UiRuleSetJobsAssoc> issues =
                        new ArrayList<UiRuleSetsAssocWJobExpception.UiRuleSetJobsAssoc>();
                for (RuleSetsAssocWJobExpception.RuleSetJobsAssoc issue : e.getIssues()) {
                    StringBuilder sb = new StringBuilder();
                    for (String jobName : issue.getJobNames()) {
                        // The separator is added before every job name except the first, so jobs A
                        // and B of one rule set become "A, B".
                        if (sb.length() > 0) {
                            sb.append(", ");
                        }
                        sb.append(jobName);
                    }
                    // One client entry is created per rule set still used by jobs, holding the
                    // rule set id as a string and its job names joined.
                    issues.add(new UiRuleSetsAssocWJobExpception.UiRuleSetJobsAssoc(String.valueOf(issue.getRuleSetId()), sb.toString()));
                }
                throw new UiRuleSetsAssocWJobExpception(issues);
            } else {
                throw re;
            }
        }
    }

    /**
     * Removes the site link for all listed rule sets in one rule manager call; dissociateRuleSets
     * catches and translates what this throws.
     */
    @Transactional
    private void dissociateHelper(int siteId, List<Integer> ruleSetIds) {
        getRuleManager().disassociateRuleSetsSite(ruleSetIds, siteId);
    }

    /** {@inheritDoc} */
    @Override
    public Collection<UIResourceGroup> getAllResourceGroups() throws NeptuneException {

        NeptuneAuthorizationManager.isAuthorized("Sites_View", RESOURCE_VIEW_PERMISSION);
        // The resource manager is looked up in the service registry on each call; the raw
        // collection it returns is passed to getUIGroups unchecked.
        ResourceManagement rm = (ResourceManagement) ServiceRegistry.getDefault().lookup(ResourceManagement.class);
        Collection rgs = rm.getAllResourceGroups();
        Collection<UIResourceGroup> uiGroups = getUIGroups(rgs);

        return uiGroups;
    }

    /** {@inheritDoc} */
    @Override
    public Collection<UIResourceGroup> getAllGroupsByTemplateName(String name) throws NeptuneException {

        // Collects resource groups used by nodes of every distribution template whose name matches
        // the argument ignoring case, keeping one group per name ignoring case.
        Collection<ResourceGroup> rgs = new ArrayList<ResourceGroup>();
        ResourceManagement rm = (ResourceManagement) ServiceRegistry.getDefault().lookup(ResourceManagement.class);
        ITitleTemplateProvider service = (ITitleTemplateProvider) ServiceRegistry.getDefault().lookup(ITitleTemplateProvider.class);
        if (service == null) {
            throw new RuntimeException("Unable to get ITitleTemplateProvider service");
        }
        // Only templates annotated with Category set to Distribution are searched.
        Collection allTitleTemplates = service.getTemplatesWithAnnotation("Category", "Distribution");

        for (WorkflowTemplate template : (Collection<WorkflowTemplate>) allTitleTemplates) {
            if (template.getName().equalsIgnoreCase(name)) {
                List<Node> nodes = template.getNodes();
                for (Node node : nodes) {
                    // Only nodes that implement ResourceGroupAware and carry a non-null group id
                    // add a group.
                    if (node instanceof ResourceGroupAware) {
                        ResourceGroupAware rG = (ResourceGroupAware) node;
                        Long id = rG.getResourceGroupID();
                        if (id != null) {
                            ResourceGroup group;
                            try {
                                group = rm.getResourceGroup(id);
                                // Deduplication is by name ignoring case, so a group used by
                                // several nodes is returned once.
                                if (!exists(rgs, group)) {
                                    rgs.add(group);
                                }
                            } catch (FinderException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            }
        }

        Collection<UIResourceGroup> uiGroups = getUIGroups(rgs);

        return uiGroups;
    }

    /**
     * Returns true when some collected group has the same name ignoring case; a group whose name
     * is null never matches, so each null-named group is added.
     */
    private boolean exists(Collection<ResourceGroup> rgs, ResourceGroup group) {
        for (ResourceGroup groupR : rgs) {
            if (groupR.getName() != null && group.getName() != null && groupR.getName().equalsIgnoreCase(group.getName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Copies only id and name into each UI group; a null collection yields an empty one.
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

    /** {@inheritDoc} */
    @Override
    public Map<Long, String> getResourcesInGroup(
            String resourceGroupName) throws NeptuneException {

        NeptuneAuthorizationManager.isAuthorized("Sites_View", RESOURCE_VIEW_PERMISSION);
        // Groups are matched by name ignoring case; if more than one group matches, their
        // resources merge into one map, and a later resource with an id already present replaces
        // the earlier name.
        Map<Long, String> result = new HashMap<Long, String>();
        ResourceManagement rm = (ResourceManagement) ServiceRegistry.getDefault().lookup(ResourceManagement.class);
        Collection<ResourceGroup> rgs = rm.getAllResourceGroups();
        if (rgs != null) {
            for (ResourceGroup rg : rgs) {
                if (rg.getName().equalsIgnoreCase(resourceGroupName) && rg.getResources() != null) {
                    for (Resource resource : rg.getResources()) {
                        // Resources without a name are left out; an unknown group name gives an
                        // empty map.
                        if (resource.getName() != null) {
                            result.put(resource.getId(), resource.getName());
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Converts each distribution template's info into its UI form, keeping the required variables
     * keyed by variable name.
     */
    private List<UITemplateInfo> getAllTemplatesInfo() {
        List<UITemplateInfo> uiTemplatesInfo = new ArrayList<UITemplateInfo>();
        Collection<TemplateInfo> templatesInfo = siteManager.getDistributionTemplatesInfo();
        if (templatesInfo != null) {
            for (TemplateInfo templateInfo : templatesInfo) {
                UITemplateInfo uiTemplateInfo = new UITemplateInfo();
                uiTemplateInfo.setTemplateName(templateInfo.getTemplateName());
                uiTemplateInfo.setAssociatedResourceGroupName(templateInfo.getAssociatedResourceGroupName());
                Map<String, TemplateVariable> requiredVariables = templateInfo.getRequiredVariables();
                if (requiredVariables != null) {
                    for (Entry<String, TemplateVariable> requiredVariable : requiredVariables.entrySet()) {
                        String variableName = requiredVariable.getKey();
                        TemplateVariable templateVariable = requiredVariable.getValue();
                        String mappedName = templateVariable.getMappedName();
                        TemplateVariableDataType templateVariableDataType = templateVariable.getDataType();
                        UITemplateVariable uiTemplateVariable = new UITemplateVariable();
                        uiTemplateVariable.setMappedName(mappedName);
                        // The data type is mapped by its toString name and is left unset when the
                        // template variable has none.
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
     * Reduces each export plugin to its name and parameter names; a null plugin set gives an empty
     * list.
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

    /** {@inheritDoc} */
    @Override
    public List<UIStatusPlugin> getStatusPlugins(UIStatusPluginType uiStatusPluginType) throws NeptuneException {

        NeptuneAuthorizationManager.isAuthorized("Sites_View");
        List<UIStatusPlugin> uiStatusPlugins = new ArrayList<UIStatusPlugin>();
        // The blank entry, typed with the requested type, is added first, so the returned list is
        // never empty.
        UIStatusPlugin blankUiStatusPlugin = getBlankUiStatusPlugin(uiStatusPluginType);
        uiStatusPlugins.add(blankUiStatusPlugin);
        // The UI type is mapped by constant name; a UI type with no StatusPluginType of the same
        // name makes valueOf throw.
        StatusPluginType statusPluginType = StatusPluginType.valueOf(uiStatusPluginType.name());
        Collection<IStatusPlugin> statusPlugins = statusPluginManager.getPlugins(statusPluginType);
        // A plugin can add several entries, one per configuration, or none when it has no
        // multi-configuration.
        for (IStatusPlugin statusPlugin : statusPlugins) {
            uiStatusPlugins.addAll(convertToUIStatusPlugins(statusPlugin));
        }

        return uiStatusPlugins;
    }

    /** {@inheritDoc} */
    @Override
    public UIStatusPlugin getAssociatedPluginForSite(int siteId, UIStatusPluginType uiStatusPluginType) throws NeptuneException {

        NeptuneAuthorizationManager.isAuthorized("Sites_View");
        UIStatusPlugin uiStatusPlugin = null;
        StatusPluginType statusPluginType = StatusPluginType.valueOf(uiStatusPluginType.name());
        // When no plugin is associated, or the lookup returns null, a blank plugin of the
        // requested type is returned, so callers always receive a non-null value.
        IStatusPlugin statusPlugin = statusPluginManager.getAssociatedPluginForSite(siteId, statusPluginType);
        if (statusPlugin != null) {
            uiStatusPlugin = convertToUIStatusPlugin(statusPlugin);
        }
        if (uiStatusPlugin == null) {
            uiStatusPlugin = getBlankUiStatusPlugin(uiStatusPluginType);
        }

        return uiStatusPlugin;
    }

    /** {@inheritDoc} */
    @Override
    public UIStatusPlugin getBlankUiStatusPlugin(UIStatusPluginType statusPluginType) throws NeptuneException {

        NeptuneAuthorizationManager.isAuthorized("Sites_View");
        // Starts from the private blank plugin (empty id, not loaded, empty configuration) and
        // replaces its UNKNOWN type with the requested one.
        UIStatusPlugin uiStatusPlugin = getBlankUiStatusPlugin();
        uiStatusPlugin.setPluginType(statusPluginType);

        return uiStatusPlugin;
    }

    /** {@inheritDoc} */
    @Override
    public void updateStatusForAllPlugins(int siteId) throws NeptuneException {

        NeptuneAuthorizationManager.isAuthorized("Sites_Modify");
        // Status refresh for every plugin linked to the site is left entirely to the status plugin
        // manager.
        statusPluginManager.updateStatusForAllPlugins(siteId);
    }

    /** {@inheritDoc} */
    @Override
    @Transactional
    public UISiteTitleStatusData getSiteTitleStatusData(UiTargetedTitlesRequest uiTargetedTitlesRequest) throws NeptuneException {

        NeptuneAuthorizationManager.isAuthorized("Sites_View");
        String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
        // A user with no partners gets an empty result and no search is run.
        List<Partner> partners =  parnterService.getPartnersByUserName(userName);
        if (partners.isEmpty()) {
            return new UISiteTitleStatusData();
        }
        // The ids are an empty list when any partner is of type SELF; that list is passed on to
        // the search service as it is.
        List<Long> partnerIds = filterParnterIds(partners);
        UISiteTitleStatusData uiSiteTitleStatusData = new UISiteTitleStatusData();

        int siteId = uiTargetedTitlesRequest.getSiteId();
        int startIndex = uiTargetedTitlesRequest.getStartIndex();
        int maxRecordCount = uiTargetedTitlesRequest.getMaxRecordCount();
        String sortColumnName = uiTargetedTitlesRequest.getSortColumnName();
        UiSortColumnType sortColumnType = uiTargetedTitlesRequest.getSortColumnType();
        String sortAssetType = uiTargetedTitlesRequest.getSortColumnAssetType();
        String sortOrder = uiTargetedTitlesRequest.getSortOrder();
        ITitleSearchService searchService = (ITitleSearchService) ServiceRegistry.getDefault().lookup(ITitleSearchService.class);
        Collection<Integer> siteIds = new ArrayList<Integer>();
        siteIds.add(siteId);
        SiteType siteType;
        UISiteType uiSiteType = uiTargetedTitlesRequest.getSiteType();
        // Mediapath distribution sites are searched as plain distribution sites; every other UI
        // type is mapped by constant name.
        if (uiSiteType.equals(UISiteType.MEDIAPATH_DISTRIBUTION)) {
           siteType = SiteType.DISTRIBUTION;
        } else {
        	siteType = SiteType.valueOf(uiTargetedTitlesRequest.getSiteType().name());
        }
        com.sysavio.cms.title.search.entities.SiteType tSiteType = null;
        // For a type other than distribution or tracking, the search site type stays null.
        if (SiteType.DISTRIBUTION.equals(siteType)) {
            tSiteType = com.sysavio.cms.title.search.entities.SiteType.DISTRIBUTION_SITE;
        } else if (SiteType.TRACKING.equals(siteType)) {
            tSiteType = com.sysavio.cms.title.search.entities.SiteType.TRACKING_SITE;
        }
        PagingInfo pagingInfo = new PagingInfo(startIndex, maxRecordCount);
        // The sort order string must be exactly the name of a SortOrder constant, or valueOf
        // throws IllegalArgumentException.
        SortOrder sortingOrder = SortOrder.valueOf(sortOrder);
        // The field type defaults to ASSET, which is what the METADATA branch also sets; only
        // TITLE and SITE change it.
        FieldType fieldType = FieldType.ASSET;
        if (UiSortColumnType.TITLE.equals(sortColumnType)) {
            fieldType = FieldType.PMM_TITLE;
        } else if (UiSortColumnType.METADATA.equals(sortColumnType)) {
            fieldType = FieldType.ASSET;
        } else if (UiSortColumnType.SITE.equals(sortColumnType)) {
            fieldType = FieldType.SITE;
        }
        SortingInfo sortInfo = new SortingInfo(sortColumnName, sortingOrder, sortAssetType, fieldType);
        // The order of these columns matters: each result row's fields are later read by the same
        // index.
        List<SearchColumn> searchCols =
                TitleSearchServiceImpl.convertSeachColumns(uiTargetedTitlesRequest.getColumns());
        String srchTxt = uiTargetedTitlesRequest.getSrchTxt();
        Integer siteTitleStatus = null;
        // A status name is turned into the ordinal of the core enum, and an empty string means no
        // status filter. Example: a name equal to the third DistributionStatus constant gives a
        // filter value of 2.
        if (siteType.equals(SiteType.DISTRIBUTION) && !uiTargetedTitlesRequest.getSiteTitleStatus().isEmpty()) {
            // Distribution status
            siteTitleStatus = DistributionStatus.valueOf(uiTargetedTitlesRequest.getSiteTitleStatus()).ordinal();
        } else if (siteType.equals(SiteType.TRACKING) && !uiTargetedTitlesRequest.getSiteTitleStatus().isEmpty()) {
            // Tracking status
            siteTitleStatus = TrackingStatus.valueOf(uiTargetedTitlesRequest.getSiteTitleStatus()).ordinal();
        }

        TitleSearchResult searchResults;
        // Non-empty search text switches to the quick search, which receives the status filter
        // directly; any failure there becomes a TargetedTitleQuickSearchException with no cause
        // attached.
        if (srchTxt != null && !srchTxt.isEmpty()) {
            try {
                searchResults = searchService.
                        getTargetedTitlesQuickSearch(srchTxt, partnerIds, pagingInfo, sortInfo, searchCols, tSiteType, siteId, siteTitleStatus);
            } catch(Exception e) {
                throw new TargetedTitleQuickSearchException();
            }
        } else {
            ExpValue ev = null;
            // Without search text, a filter expression is built only when a status was given: the
            // site field "status" must equal the ordinal, compared as an integer.
            if (siteTitleStatus != null) {
                ev = new ExpValue(
                        new PredicateRightValue(
                                "status", "",  FieldType.SITE,
                                    Arrays.asList(new String[] { siteTitleStatus.toString() }),
                                    LogicalOperator.EQUAL,
                                    "integer",
                                    false)
                                    );
            }
            searchResults = searchService.
                    getSiteTitleIds(new TitleFilter(ev, sortInfo, pagingInfo), searchCols, siteIds, tSiteType, partnerIds);
        }

        // Each row's fields line up with searchCols by position; the site "status" field is turned
        // from an ordinal back into a status name, other asset and site fields become metadata,
        // and title fields are dropped.
        for (SearchRow row : searchResults.getRows()) {
            UISiteTitleStatusRecord uiSiteTitleStatusRecord = new UISiteTitleStatusRecord();
            uiSiteTitleStatusRecord.setDistributionTitle(SiteType.DISTRIBUTION.equals(siteType));
            uiSiteTitleStatusRecord.setTitleId(row.getId());
            String status = "";
            List<TitleMetadata> metaData = new ArrayList<TitleMetadata>();
            for (int i = 0; i < searchCols.size(); i++) {
                SearchColumn col = searchCols.get(i);
                String fieldValue = row.getFields().get(i);
                String fieldName = col.getFieldName();
                String assetType = col.getSectionType();
                if (col.getFieldType().equals(FieldType.SITE) && fieldName.equals("status")) {
                    if (SiteType.DISTRIBUTION.equals(siteType)) {
                        // Example: a field value of "1" on a distribution site becomes the name of
                        // DistributionStatus.values()[1]; a value outside the enum range throws
                        // ArrayIndexOutOfBoundsException.
                        status = DistributionStatus.values()[Integer.parseInt(fieldValue)].toString();
                    } else if (SiteType.TRACKING.equals(siteType)) {
                        status = TrackingStatus.values()[Integer.parseInt(fieldValue)].toString();
                    }
                } else if (col.getFieldType().equals(FieldType.ASSET) || col.getFieldType().equals(FieldType.SITE)) {
                    metaData.add(new TitleMetadata(fieldName, fieldValue, assetType));
                }
            }
            uiSiteTitleStatusRecord.setMetadata(metaData);
            uiSiteTitleStatusRecord.setStatus(status);
            uiSiteTitleStatusData.addUISiteTitleStatusRecord(uiSiteTitleStatusRecord);
        }
        // The total is the search result's count, not the number of rows in this page.
        uiSiteTitleStatusData.setTotalCount(searchResults.getCount());

        return uiSiteTitleStatusData;
    }

    /**
     * Returns an empty list as soon as a SELF partner is found, whatever the other partners are.
     * Example: partners with ids 4, a SELF partner and 9 give an empty list; partners 4 and 9
     * alone give [4, 9].
     */
    private List<Long> filterParnterIds(Collection<Partner> partners) {
        List<Long> partnerIds = new ArrayList<Long>();
        for (Partner p : partners) {
            if (p.getType().equals(PartnerType.SELF)) {
                return new ArrayList<Long>();
            }
            partnerIds.add(Long.valueOf(p.getId()));
        }

        return partnerIds;
    }

    /** {@inheritDoc} */
    @Override
    public List<String> getTemplateNames(int siteId) throws NeptuneException {

        NeptuneAuthorizationManager.isAuthorized("Sites_View", WORKORDER_VIEW_PERMISSION);
        List<String> templateNames = new ArrayList<String>();
        ITitleTemplateProvider service = (ITitleTemplateProvider) ServiceRegistry.getDefault().lookup(ITitleTemplateProvider.class);

        // Every template annotated with Category set to LocalContentProcessing is offered; the
        // list does not vary with the site id.
        for (WorkflowTemplate template :
            (Collection<WorkflowTemplate>) service.getTemplatesWithAnnotation("Category", "LocalContentProcessing")) {
            templateNames.add(template.getName());
        }

        return templateNames;
    }

    /** {@inheritDoc} */
    @Override
    public void deleteLocalTitles(int siteId, List<Long> localTitleIds) throws NeptuneException {

        NeptuneAuthorizationManager.isAuthorized("Sites_Modify", TITLE_DELETE_PERMISSION);
        try {
            // The site is fetched again for each title; distribution sites delete the title by id
            // alone, tracking sites delete it for this site only, and logical sites delete
            // nothing.
            for(Long localTitleId : localTitleIds) {
                Site site = siteManager.getSite(siteId);
                SiteType siteType = site.getType();
                if (SiteType.DISTRIBUTION.equals(siteType)) {
                    siteManager.deleteTitle(localTitleId);
                } else if (SiteType.TRACKING.equals(siteType)) {
                    siteManager.deleteTrackingSiteTitle(localTitleId, siteId);
                }
            }
        } catch (Exception e) {
            throw new NeptuneException(e.getMessage());
        }
    }

    /** {@inheritDoc} */
    @Override
    public void distributeImmediately(int siteId, List<Long> localTitleIds) throws NeptuneException {

        NeptuneAuthorizationManager.isAuthorized("Sites_Distribute");
        try {
            // Distribution is left to the site manager; any failure is reported with its message
            // in a NeptuneException.
            siteManager.distributeImmediately(siteId, localTitleIds);
        } catch (Exception e) {
            throw new NeptuneException(e.getMessage());
        }
    }

    /** {@inheritDoc} */
    @Override
    public void runTemplate(int siteId, List<Long> localTitleIds, String templateName) throws NeptuneException {

        NeptuneAuthorizationManager.isAuthorized(RUN_TEMPLATE_PERMISSION);
        // Sends one control message per title, carrying a create command with the template name
        // and the title id in its payload; a new routing service is created for each title.
        for(Long localTitleId : localTitleIds) {
            WorkflowMessage message = WorkflowMessageFactory.createControlMessage("SM0109");
            WPCLCommand command = new WPCLCommand("create");
            command.addParameter("_template", templateName);
            message.setCommand(command);
            message.getPayload().putValue("titleId", String.valueOf(localTitleId));
            IRoutingService router = RoutingServiceFactory.newInstance().createRoutingService();
            try {
                router.send(new WPCLConverter().convert(message));
            } catch (Exception e) {
                throw new NeptuneException(e.getMessage());
            }
        }
    }

    @Override
    /** {@inheritDoc} */
    public boolean isSiteNameAlreadyUsed(String siteName) throws NeptuneException {

        NeptuneAuthorizationManager.isAuthorized("Sites_View");
        return siteManager.isSiteNameAlreadyUsed(siteName);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isExternalSiteIdAlreadyUsed(String externalSiteId, UISiteType uiSiteType) throws NeptuneException {

        NeptuneAuthorizationManager.isAuthorized("Sites_View");
        SiteType siteType = null;
        // Mediapath distribution is checked as DISTRIBUTION; other UI types are mapped by their
        // toString name.
        if (UISiteType.MEDIAPATH_DISTRIBUTION.equals(uiSiteType)) {
            siteType = SiteType.DISTRIBUTION;
        } else {
            siteType = SiteType.valueOf(uiSiteType.toString());
        }

        return siteManager.isExternalSiteIdAlreadyUsed(externalSiteId, siteType);
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasReachedMaxLicensedDistributionSites() {
        // The licence limit checks here and in the next method are passed straight to the site
        // manager.
        return siteManager.hasReachedMaxLicensedDistributionSites();
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasReachedMaxLicensedTrackingSites() {
        return siteManager.hasReachedMaxLicensedTrackingSites();
    }

    /**
     * Does nothing for a null site, null plugin or null plugin id; otherwise it changes the
     * association only when the requested plugin does not equal the one currently linked, or the
     * blank plugin when none is.
     */
    private void associate(Site site, UIStatusPlugin uiStatusPlugin, boolean startMonitoring) throws NeptuneException {

        if (site == null || uiStatusPlugin == null) {
            return;
        }
        int siteId = site.getId();
        String pluginId = uiStatusPlugin.getId();
        if (pluginId == null) {
           return;
        }
        UIStatusPluginType uiStatusPluginType = uiStatusPlugin.getPluginType();
        // The plugin's own type, mapped by name, decides which kind of association is replaced.
        StatusPluginType statusPluginType = StatusPluginType.valueOf(uiStatusPlugin.getPluginType().name());
        // This goes through the public lookup, so the view permission is checked again during
        // save.
        UIStatusPlugin currentlyAssociatedPlugin = getAssociatedPluginForSite(siteId, uiStatusPluginType);
        if (!uiStatusPlugin.equals(currentlyAssociatedPlugin)) {
            statusPluginManager.associate(pluginId, statusPluginType, siteId, startMonitoring);
        }
    }

    /**
     * The blank plugin has an empty string id rather than null, so associate does not skip it on
     * its null-id check.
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
     * Builds the tree depth-first; a site with more than one parent is marked shared and appears,
     * converted again, under each parent that lists it as a child.
     */
    private UISiteTreeNode convertToUISiteTreeNode(Site parentSite, Site site,
            Set<Integer> errorDistSites, Set<String> errorTrackingSites) {

        UISiteTreeNode siteNode = new UISiteTreeNode();
        siteNode.setId(site.getId());
        siteNode.setName(site.getName());
        siteNode.setType(UISiteType.valueOf(site.getType().name()));
        siteNode.setActive(site.isActive());
        siteNode.setShared(site.getSiteParents().size() > 1);
        // The error flag is set only for active sites; inactive ones keep the node's default.
        if (site.isActive()) {
            setErrorProperty(siteNode, parentSite, site, errorDistSites, errorTrackingSites);
        }
        if (site.getSiteChildren() != null) {
            for (Site childSite : site.getSiteChildren()) {
                siteNode.addChild(convertToUISiteTreeNode(site, childSite, errorDistSites, errorTrackingSites));
            }
        }

        return siteNode;
    }

    /**
     * Logical sites are never in error, and distribution sites are looked up by id; a type with no
     * case leaves the flag unchanged.
     */
    private void setErrorProperty(UISiteTreeNode siteNode, Site parentSite, Site site,
            Set<Integer> errorDistSites, Set<String> errorTrackingSites) {

        switch (site.getType()) {
            case LOGICAL:
                siteNode.setError(false);
                break;
            case DISTRIBUTION:
                siteNode.setError(errorDistSites.contains(site.getId()));
                break;
            case TRACKING:
                // Tracking errors are keyed by parent and child id, so a shared tracking site can
                // show an error under one distribution site and not another. Example: parent 12
                // and site 40 are looked up as "12_40".
                siteNode.setError(errorTrackingSites.contains(parentSite.getId() + "_" + site.getId()));
                break;
        }
    }

    /**
     * Copies the common fields, then the fields of each subtype; the type is mapped by name and
     * switched to MEDIAPATH_DISTRIBUTION when the entity is a MediapathDistributionSite.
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
                DistributionSite distSite = (DistributionSite) site;
                uiSite.setFileLookupKeys(distSite.getFileLookupKeys());
                uiSite.setMetadataFormat(distSite.getMetadataFormat());
                // The distribution option is mapped by name only when present; the timer job is
                // converted only for TIMED, so other options leave it unset.
                if (distSite.getDistributionOption() != null && distSite.getDistributionOption().name() != null) {
                    uiSite.setDistributionOption( UIDistributionOption.valueOf(distSite.getDistributionOption().name()));
                }
                if (UIDistributionOption.TIMED.equals(uiSite.getDistributionOption())) {
                    Job timerJob = distSite.getTimerJob();
                    ScheduleConvertor scheduleConvertor = new ScheduleConvertor();
                    UIJob uiTimerJob = scheduleConvertor.convertJob(timerJob);
                    uiSite.setTimerJob(uiTimerJob);
                }
                uiSite.setDistTemplateName(distSite.getDistTemplateName());
                uiSite.setAssociatedGroupName(distSite.getAssociatedGroupName());
                // The parameter maps are copied, so changes made on the UI object do not reach the
                // entity's maps, and a null map becomes an empty one.
                uiSite.setDistConfParams(getACopy(distSite.getDistConfParams()));
                uiSite.setExportPluginName(distSite.getExportPluginName());
                uiSite.setExportConfParams(getACopy(distSite.getExportConfParams()));
                uiSite.setAssociatedResourceId(distSite.getAssociatedResourceId());
                uiSite.setAlertDelayPeriod(distSite.getAlertDelayPeriod());
                if (distSite instanceof MediapathDistributionSite) {
                    uiSite.setType(UISiteType.MEDIAPATH_DISTRIBUTION);
                }
                break;
            case TRACKING:
                TrackingSite trackingSite = (TrackingSite) site;
                // A tracking site is marked shared when it has more than one parent.
                uiSite.setShared(trackingSite.getParents().size() > 1);
                uiSite.setAlertDelayPeriod(trackingSite.getAlertDelayPeriod());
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
     * Always returns a new HashMap, empty when the input is null, never the input itself.
     */
    private Map<String, String> getACopy(Map<String, String> map) {

        return (map == null ? new HashMap<String, String>() : new HashMap<String, String>(map));
    }

    /**
     * Builds a new entity of the class matching the UI type, then copies the common fields; the
     * copied id is what makes save choose update over create.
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
                // Tracking sites take only the alert delay beyond the common fields.
                trackingSite.setAlertDelayPeriod(uiSite.getAlertDelayPeriod());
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
     * Does nothing for null arguments; the distribution option is read through name(), so the UI
     * site must carry one.
     */
    private void populateDistributionSite(DistributionSite distSite, UISite uiSite) {
        if (distSite == null || uiSite == null) {
            return;
        }
        distSite.setMetadataFormat(uiSite.getMetadataFormat());
        distSite.setFileLookupKeys(uiSite.getFileLookupKeys());
        distSite.setDistributionOption(DistributionOption.valueOf(uiSite.getDistributionOption().name()));
        // A timer job is converted only for the TIMED option; with any other option the entity's
        // timer job is left unset.
        if (UIDistributionOption.TIMED.equals(uiSite.getDistributionOption())) {
            UIJob uiTimerJob = uiSite.getTimerJob();
            ScheduleConvertor scheduleConvertor = new ScheduleConvertor();
            Job timerJob = scheduleConvertor.convertUIJob(uiTimerJob);
            distSite.setTimerJob(timerJob);
        }
        distSite.setDistTemplateName(uiSite.getDistTemplateName());
        distSite.setAssociatedGroupName(uiSite.getAssociatedGroupName());
        // Unlike the reverse conversion, the parameter maps are assigned, not copied, so entity
        // and UI site share them.
        distSite.setDistConfParams(uiSite.getDistConfParams());
        distSite.setExportPluginName(uiSite.getExportPluginName());
        distSite.setExportConfParams(uiSite.getExportConfParams());
        distSite.setAssociatedResourceId(uiSite.getAssociatedResourceId());
        distSite.setAlertDelayPeriod(uiSite.getAlertDelayPeriod());
    }

    /**
     * A null list gives null, not an empty list; each status is mapped by constant name.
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
     * Returns one UI entry per configuration id, each sharing the plugin's name, loaded flag, type
     * and the whole multi-configuration map.
     */
    private List<UIStatusPlugin> convertToUIStatusPlugins(IStatusPlugin statusPlugin) {
         List<UIStatusPlugin> uiStatusPlugins = new ArrayList<UIStatusPlugin>();
         if (statusPlugin != null) {
             Map<String, Map<String, String>> multiConfiguration = statusPlugin.getMultiConfiguration(); // get the multiple configuration
             // if the multiple configuration is null or empty return an empty list since there is nothing to return
             if (multiConfiguration == null || multiConfiguration.isEmpty()) {
                 return uiStatusPlugins;
             }
             // for each configuration, convert to corresponding status plugin
             for (String configId : multiConfiguration.keySet()) {
                 Map<String, String> properties = multiConfiguration.get(configId);
                 UIStatusPlugin uiStatusPlugin = new UIStatusPlugin();
                 // Any suffix already on the plugin id is dropped before the configuration id is
                 // added. Example: plugin id "p#x" with configuration "c2" gives "p#c2".
                 String pluginId = getPluginId(statusPlugin.getId());
                 String uiStatusPluginID = pluginId;
                 uiStatusPluginID += "#";
                 uiStatusPluginID += configId; // the plugin id will be the plugin id + the configuration id
                 uiStatusPlugin.setId(uiStatusPluginID); // set the plugin id
                 uiStatusPlugin.setName(statusPlugin.getName());
                 uiStatusPlugin.setLoaded(statusPlugin.isLoaded());
                 UIStatusPluginType uiStatusPluginType = null;
                 StatusPluginType statusPluginType = statusPlugin.getPluginType(); // get the type
                 // try to get the match from UIStatusPluginType, otherwise set to be UnKnown
                 try {
                     uiStatusPluginType = UIStatusPluginType.valueOf(statusPluginType.name());
                 } catch (Exception e) {
                     uiStatusPluginType = UIStatusPluginType.UNKNOWN;
                 }
                 uiStatusPlugin.setPluginType(uiStatusPluginType);
                 uiStatusPlugin.setConfiguration(properties);
                 uiStatusPlugin.setMultiConfiguration(statusPlugin.getMultiConfiguration()); // set the multiple configuration
                 uiStatusPlugins.add(uiStatusPlugin);
             }
         }

         return uiStatusPlugins;
    }

    /**
     * Keeps the plugin id as given and picks the configuration named by the part after '#' when
     * the multi-configuration has it; otherwise the plugin's plain configuration is used. A null
     * plugin gives an empty UI plugin rather than null.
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
            Map<String, Map<String, String>> multiConfiguration = statusPlugin.getMultiConfiguration(); // get the multiple configuration
            uiStatusPlugin.setMultiConfiguration(multiConfiguration);
            Map<String, String> configuration = statusPlugin.getConfiguration();
            if (multiConfiguration != null && !multiConfiguration.isEmpty()) {
                // Example: id "p#c2" uses the properties under "c2"; an id with no '#' gives a
                // null configuration id, and when that lookup finds nothing the plain
                // configuration stays.
                String configId = getConfigId(uiStatusPluginID);
                Map<String, String> props = multiConfiguration.get(configId);
                if (props != null) {
                    configuration = props;
                }
            }
            uiStatusPlugin.setConfiguration(configuration);
        }
        return uiStatusPlugin;
    }

    /**
     * Returns the text before the first '#', or the whole id when there is none; null stays null.
     * Examples: "p#c2" gives "p", "abc" gives "abc", "#c2" gives an empty string.
     */
    protected String getPluginId(String id) {
        String pluginId = null;
        if (id != null) {
            pluginId = id; //just in case the id has not the format we want
            if (id.contains("#")) {
                String[] idArray = id.split("#");
                pluginId = idArray[0];
            }
        }

        return pluginId;
    }

    /**
     * Returns the second '#'-separated part, null when the id has no '#', and an empty string when
     * nothing follows the '#'. Examples: "p#c2" gives "c2", "p#a#b" gives "a", and "p#" gives ""
     * because split drops the trailing empty part.
     */
    protected String getConfigId(String id) {
        String configId = null;
        if (id != null) {
            if (id.contains("#")) {
                String[] idArray = id.split("#");
                if (idArray.length > 1) {
                    configId = idArray[1]; // the configuration must be the 2nd element in the array
                } else {
                    configId = "";
                }
            }
        }

        return configId;
    }

    /**
     * Runs four lookups on each call, so every get or save of a distribution site queries
     * specifications, templates and export plugins again.
     */
    private void fillAllLists(UISite site) throws NeptuneException {
        site.setAllMetadataFormats(getAllMetadataFormats());
        site.setAllFileLookupKeys(getAllFileLookupKeys());
        site.setAllTemplatesInfo(getAllTemplatesInfo());
        site.setAllExportPluginsInfo(getAllExportPluginsInfo());
    }

    private IRuleManager getRuleManager() {
        // The rule manager is resolved on every call rather than held in a field like the other
        // managers.
        return InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class);
    }

    /** {@inheritDoc} */
    @Override
    @Transactional
    public UiMetadataTree getSiteTimerMetadataTree() {
        UiMetadataTree uiMetadataTree = null;
        // Filter parameters for the "Sites" category come from the scheduler and are converted
        // into the client's metadata tree.
        List filterParameters = woScheduler.getParametersForFilter("Sites");
        MetadataTreeConvertor metadataTreeConvertor = new MetadataTreeConvertor();
        uiMetadataTree = metadataTreeConvertor.convertMetadataTree(filterParameters);

        return uiMetadataTree;
    }

    /** {@inheritDoc} */
    @Override
    @Transactional(readOnly = true)
    public SiteActivityTables getDistSiteActivity(Integer distSiteId,
            UIDistributionStatus status, String fromDateStr, String toDateStr,
            Integer trackSiteId) {

        Date fromDate, toDate;
        try {
            // An unparsable from or to string fails the whole request with an unchecked exception
            // that keeps the parse error as its cause.
            fromDate = sitesActivitySearchDateFormatter.parse(fromDateStr); // get beginning of day
            toDate = sitesActivitySearchDateFormatter.parse(toDateStr);
            // Tweak to allow easy inclusive end date
            toDate = new Date(toDate.getTime() + 86399999); // Advance the date just less than a day
        } catch (ParseException e) {
            throw new RuntimeException("Failed to parse search date range", e);
        }
        SiteActivityTables uiTables = new SiteActivityTables();

        // Set up the columns
        Table specTable = specManager.getTableConfiguration(SITES_ACTIVITY_TABLE_NAME);
        // Headers are set before any activity is read, so an empty result still carries the
        // configured columns.
        addHeaderColumns(specTable, uiTables);

        // Only columns tagged with a TitleSection attribute are requested as title metadata.
        List<SearchColumn> searchColumns = getTitleColumns(specTable);

        SortingInfo si = getSortingInfo(specTable);

        List<SiteActivity> activities;

        String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
        List<Partner> partners =  parnterService.getPartnersByUserName(userName);

        // Without partners no activity is fetched, and the tables object keeps only its headers.
        if (partners.isEmpty()) {
            activities = new ArrayList<SiteActivity>(0);
        } else {
            List<Long> partnerIds = filterParnterIds(partners);
            // The UI status is mapped by constant name onto the core DistributionStatus.
            activities =
                    sitesActivityService.getDistributionSiteActivity(distSiteId, DistributionStatus.valueOf(status.name()),
                            fromDate, toDate, trackSiteId, partnerIds, searchColumns, si);
        }
        // The site type tells translateModel which status enum the activity status ordinals index.
        translateModel(activities, uiTables, specTable, UISiteType.DISTRIBUTION);

        return uiTables;
    }

    /** {@inheritDoc} */
    @Override
    @Transactional(readOnly = true)
    public SiteActivityTables getTrackSiteActivity(Integer trackSiteId, UITrackingStatus status,
            String fromDateStr, String toDateStr, Integer distSiteId) {

        Date fromDate, toDate;
        try {
            // Date handling, column setup and partner scoping match the distribution report; only
            // the status enum and the service call differ.
            fromDate = sitesActivitySearchDateFormatter.parse(fromDateStr); // get beginning of day
            toDate = sitesActivitySearchDateFormatter.parse(toDateStr);
            // Tweak to allow easy inclusive end date
            toDate = new Date(toDate.getTime() + 86399999); // Advance the date just less than a day
        } catch (ParseException e) {
            throw new RuntimeException("Failed to parse search date range", e);
        }
        SiteActivityTables uiTables = new SiteActivityTables();

        // Set up the columns
        Table specTable = specManager.getTableConfiguration(SITES_ACTIVITY_TABLE_NAME);
        addHeaderColumns(specTable, uiTables);

        List<SearchColumn> searchColumns = getTitleColumns(specTable);

        SortingInfo si = getSortingInfo(specTable);

        List<SiteActivity> activities;

        String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
        List<Partner> partners =  parnterService.getPartnersByUserName(userName);

        if (partners.isEmpty()) {
            activities = new ArrayList<SiteActivity>(0);
        } else {
            List<Long> partnerIds = filterParnterIds(partners);
            // The UI tracking status is mapped by constant name onto the core TrackingStatus.
            activities =
                sitesActivityService.getTrackingSiteActivity(trackSiteId, TrackingStatus.valueOf(status.name()),
                            fromDate, toDate, distSiteId, partnerIds, searchColumns, si);
        }
        translateModel(activities, uiTables, specTable, UISiteType.TRACKING);

        return uiTables;
    }

    /**
     * Headers keep the table configuration's column order, which is also the cell order
     * translateModel builds for each row.
     */
    private void addHeaderColumns(Table specTable, SiteActivityTables uiTables) {
        for (Column col : specTable.getColumns()) {
            uiTables.addHeaderColumn(col.getColumnName());
        }
    }

    /**
     * Each TitleSection column becomes an asset string search column, with the section as its
     * section and the column parameter as its field; their order is the order in which
     * translateModel reads each activity's metadata.
     */
    private List<SearchColumn> getTitleColumns(Table specTable) {

        List<SearchColumn> searchColumns = new ArrayList<SearchColumn>();

        for(Column col : specTable.getColumns()) {
            if (col.getColumnAttribute("TitleSection") != null) {
                String sectionName = col.getColumnAttribute("TitleSection");
                String fieldName = col.getParameter();
                searchColumns.add(new SearchColumn(sectionName, fieldName, FieldType.ASSET, "string", false));
            }
        }

        return searchColumns;
    }

    /**
     * The order is ascending unless the configuration says DESCENDING, ignoring case; the
     * configured names "id" and "statusUpdateTime" become "titleid" and "status_updated_time",
     * other names pass unchanged, and the sort is on a PMM_TITLE field.
     */
    private SortingInfo getSortingInfo(Table specTable) {
        SortOrder sortOrder = SortOrder.ASCENDING;
        if (specTable.getDefaultSortingOrder() != null &&
                specTable.getDefaultSortingOrder().equalsIgnoreCase("DESCENDING")) {
            sortOrder = SortOrder.DESCENDING;
        }
        String sortColumn = specTable.getDefaultSortingColumn();
        // map the configured column names to their internal names
        if (sortColumn.equals("id")) {
            sortColumn = "titleid";
        } else if (sortColumn.equals("statusUpdateTime")) {
            sortColumn = "status_updated_time";
        }
        SortingInfo si = new SortingInfo(sortColumn, sortOrder, null, FieldType.PMM_TITLE);

        return si;
    }

    /**
     * Starts a new table whenever an activity's site id differs from the previous one, so one
     * table per site needs activities ordered by site. Example: site ids 5, 5, 8, 5 give three
     * tables, two of them for site 5.
     */
    private void translateModel(List<SiteActivity> activities,
            SiteActivityTables uiTables, Table specTable, UISiteType uiSiteType) {
        // -1 differs from any real site id, so the first activity always creates a table and
        // uiTable is set before the first row is added.
        int lastSiteId = -1;
        SiteActivityTable uiTable = null;
        for (SiteActivity activity:activities) {
            if (lastSiteId != activity.getSiteId()) {
                lastSiteId = activity.getSiteId();
                uiTable = new SiteActivityTable(activity.getSiteId(), activity.getSiteName());
                uiTables.addTable(uiTable);
            }

            // Start building row
            List<Object> dataRow = new ArrayList<Object>(specTable.getColumns().size());

            // The metadata iterator advances once per TitleSection column, so each activity must
            // carry at least that many values in column order, or next() throws
            // NoSuchElementException.
            Iterator<String> activityMetadataIter = activity.getTitleMetadata().iterator();
            for (Column col : specTable.getColumns()) {
                if (col.getColumnAttribute("TitleSection") != null) {
                    // Add as string
                    dataRow.add(new SiteActivityTable.TextColumn(activityMetadataIter.next()));
                } else {
                    // Non-title columns are chosen by method name: site id and name link to the
                    // site view, the title id links to a content search, and names not listed get
                    // a placeholder text cell.
                    if (col.getMethodName().equals("siteId")) {
                        dataRow.add(new SiteActivityTable.HyperlinkColumn(
                            String.valueOf(activity.getSiteId()), "Sites.View?id=" + activity.getSiteId()));
                    } else if (col.getMethodName().equals("siteName")) {
                        dataRow.add(new SiteActivityTable.HyperlinkColumn(
                            activity.getSiteName(), "Sites.View?id=" + activity.getSiteId()));
                    } else if (col.getMethodName().equals("id")) {
                        dataRow.add(new SiteActivityTable.HyperlinkColumn(
                            String.valueOf(activity.getTitleId()), "Content.Search.Id=" + activity.getTitleId()));
                    } else if (col.getMethodName().equals("thumbnail")) {
                        dataRow.add(new SiteActivityTable.TitleThumbnailColumn(activity.getTitleId()));
                    } else if (col.getMethodName().equals("status")) {
                        if (uiSiteType == UISiteType.DISTRIBUTION) {
                        	// The stored status is an ordinal into the core enum, and the UI enum
                        	// is then matched by name, so both enums must share constant names.
                        	DistributionStatus distStatus = DistributionStatus.values()[activity.getStatus()];
                        	UIDistributionStatus uiDistStatus = UIDistributionStatus.valueOf(distStatus.name());
                            dataRow.add(new SiteActivityTable.DistTitleStatusColumn(uiDistStatus));
                        } else if (uiSiteType == UISiteType.TRACKING) {
                        	TrackingStatus trackStatus = TrackingStatus.values()[activity.getStatus()];
                        	UITrackingStatus uiTrackStatus = UITrackingStatus.valueOf(trackStatus.name());
                            dataRow.add(new SiteActivityTable.TrackTitleStatusColumn(uiTrackStatus));
                        } else {
                            // Only the distribution and tracking types can fill a status column;
                            // any other type fails at the first row that has one.
                            throw new IllegalArgumentException("uiSiteType can be only distribution or tracking");
                        }
                    } else if (col.getMethodName().equals("statusUpdateTime")) {
                        dataRow.add(new SiteActivityTable.
                            TextColumn(dateFormatter.format(activity.getStatusUpdatedTime())));
                    } else {
                        dataRow.add(new SiteActivityTable.TextColumn("Unsupported column"));
                    }
                }
            }

            // The finished row is added to the table of the current site, with one cell per
            // configured column.
            uiTable.addDataRow(dataRow);
        }
    }

}
