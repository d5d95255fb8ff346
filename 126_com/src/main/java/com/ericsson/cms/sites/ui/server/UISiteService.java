/*
 * Server-side remote service behind the sites screens: it checks the caller's permissions,
 * converts UI site objects into core site entities and back, and hands the real work to site,
 * partner, status-plugin, export, rule, scheduler and resource managers. Most public methods start
 * with a NeptuneAuthorizationManager check, call one or more managers, and pass results through
 * the private convertTo* helpers. Saving runs in a fixed order: convert the UI site, create or
 * update it, re-read the timer job, associate status plugins, then convert back and attach choice
 * lists. Shared state is only the injected managers and one date formatter. Manager failures are
 * usually rewrapped as NeptuneException, preferring the message of a SiteManagementException
 * cause.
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
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.ISitePartnerManager;
import com.ericsson.cms.sites.core.SiteManagementException;
import com.ericsson.cms.sites.core.entities.DistributionOption;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.LogicalSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.ericsson.cms.sites.core.entities.mediapath.MediapathDistributionSite;
import com.ericsson.cms.sites.distribution.TemplateInfo;
import com.ericsson.cms.sites.distribution.TemplateVariable;
import com.ericsson.cms.sites.distribution.TemplateVariableDataType;
import com.ericsson.cms.sites.export.ExportPlugin;
import com.ericsson.cms.sites.export.ISiteExportManager;
import com.ericsson.cms.sites.monitoring.plugins.IStatusPlugin;
import com.ericsson.cms.sites.monitoring.plugins.IStatusPluginManager;
import com.ericsson.cms.sites.monitoring.plugins.StatusPluginType;
import com.ericsson.cms.sites.ui.client.IUISiteService;
import com.ericsson.cms.sites.ui.client.UiRuleSetsAssocWJobExpception;
import com.ericsson.cms.sites.ui.client.UiRuleSetsNotAssocWSiteExpception;
import com.ericsson.cms.sites.ui.client.UiSortColumnType;
import com.ericsson.cms.sites.ui.client.UiTargetedTitlesRequest;
import com.ericsson.cms.sites.ui.client.entities.TitleMetadata;
import com.ericsson.cms.sites.ui.client.entities.UIDistributionOption;
import com.ericsson.cms.sites.ui.client.entities.UIExportPluginInfo;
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
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.cms.rules.service.category.RuleSetsAssocWJobExpception;
import com.sysavio.cms.rules.service.category.RuleSetsNotAssocWSiteExpception;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.entities.TitleSearchResult;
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
import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.WPCLConverter;
import com.sysavio.workflow.resourcemanager.ResourceManagement;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Class UISiteService.
 */
public class UISiteService implements IUISiteService, NeptuneRemoteService {

    /** The site manager. */
    private ISiteManager siteManager = InjectionUtil.injectInstance(
            "cms/SiteManager/local", ISiteManager.class);

    /** The site partner manager. */
    private ISitePartnerManager sitePartnerManager = InjectionUtil
            .injectInstance("cms/SitePartnerManager/local",
                    ISitePartnerManager.class);

    /** The spec manager. */
    private IAssetSpecificationManager specManager = InjectionUtil
            .injectInstance("cms/AssetSpecificationManager/local",
                    IAssetSpecificationManager.class);

    /** The status plugin manager. */
    private IStatusPluginManager statusPluginManager = InjectionUtil
            .injectInstance("cms/StatusPluginManager/local",
                    IStatusPluginManager.class);

    /** The export manager. */
    private ISiteExportManager exportManager = InjectionUtil
            .injectInstance("cms/SiteExportManager/local",
                    ISiteExportManager.class);
    /** The parnter service. */
    final private static IPartnerUserManager parnterService = InjectionUtil
            .injectInstance("PartnerServices/PartnerUserManager",
                    IPartnerUserManager.class);

    /** The wo scheduler. */
    private IWOScheduler woScheduler = InjectionUtil.injectInstance(
            "cms/WOScheduler/local", IWOScheduler.class);

    /** The date formatter. */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    /** The title delete permission. */
    private static String TITLE_DELETE_PERMISSION = "AssetManagement_Delete";

    /** The run template permission. */
    private static String RUN_TEMPLATE_PERMISSION = "WorkOrderManagement_Create";

    /** The workorder view permission. */
    private static String WORKORDER_VIEW_PERMISSION = "WorkOrderManagement_View";

    /** The resource view permission. */
    private static String RESOURCE_VIEW_PERMISSION = "ResourceManagement_View";

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getRelativePath()
     */
    public String getRelativePath() {
        // The remote-service framework publishes this service under this path, so the client side
        // has to request the same string.
        return "service/sites/IUISiteService";
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getServiceImplementation()
     */
    public Class<? extends UISiteService> getServiceImplementation() {
        // getClass gives the runtime class, so a subclass would report itself as the
        // implementation.
        return getClass();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ericsson.cms.sites.ui.client.IUISiteService#getSiteTree()
     */
    @Override
    @Transactional
    public List<UISiteTreeNode> getSiteTree() throws NeptuneException {
        // Sites_View is checked before any partner or site data is read.
        NeptuneAuthorizationManager.isAuthorized("Sites_View");

        // Both sets start empty, so a user with no partners still gets a tree, and every
        // contains() check in setErrorProperty returns false. Distribution errors are keyed by
        // site id, tracking errors by a "parentId_siteId" string.
        Set<Integer> errorDistSites = new HashSet<Integer>();
        Set<String> errorTrackingSites = new HashSet<String>();

        String userName = NeptuneAuthorizationManager.getAuthorizationService()
                .getUserName();
        // Partners linked to the logged-in user decide which error sites are reported.
        List<Partner> partners = parnterService.getPartnersByUserName(userName);
        if (!partners.isEmpty()) {
            // filterParnterIds returns an empty id list when any of the user's partners is of type
            // SELF, and the managers receive that empty list.
            List<Long> partnerIds = filterParnterIds(partners);

            errorDistSites = siteManager
                    .getActiveDistributionSitesInError(partnerIds);
            errorTrackingSites = siteManager
                    .getActiveTrackingSitesInError(partnerIds);
        }

        List<UISiteTreeNode> tree = new ArrayList<UISiteTreeNode>();
        // Each top-level site is converted recursively with a null parent, because it sits at the
        // root of the tree.
        List<Site> topLevelSites = siteManager.getTopLevelSites();
        if (topLevelSites != null) {
            for (Site site : topLevelSites) {

                tree.add(convertToUISiteTreeNode(null, site, errorDistSites,
                        errorTrackingSites));
            }
        }
        return tree;
    }

    /**
     * Gets the shareable tracking sites.
     * 
     * @param distributionSiteId
     *            the distribution site id
     * @return the shareable tracking sites
     * @throws NeptuneException
     *             the neptune exception
     */
    @Override
    @Transactional
    public List<UISite> getShareableTrackingSites(int distributionSiteId)
            throws NeptuneException {
        // Only the Sites_View permission is needed to list tracking sites that can be shared with
        // the given distribution site.
        NeptuneAuthorizationManager.isAuthorized("Sites_View");
        List<UISite> uiTrackingSites = new ArrayList<UISite>();

        List<TrackingSite> trackingSites = siteManager
                .getShareableTrackingSites(distributionSiteId);
        // A null result from the manager gives an empty list instead of null.
        if (trackingSites != null) {
            for (TrackingSite ts : trackingSites) {
                uiTrackingSites.add(convertToUISite(ts));
            }
        }
        return uiTrackingSites;

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ericsson.cms.sites.ui.client.IUISiteService#getNew()
     */
    @Override
    public UISite getNew() throws NeptuneException {
        // Creating a blank site form needs both view and create rights.
        NeptuneAuthorizationManager.isAuthorized("Sites_View", "Sites_Create");

        UISite uiSite = new UISite();
        // The form for a new site gets the same choice lists as an existing distribution site:
        // metadata formats, lookup keys, templates and export plugins.
        fillAllLists(uiSite);

        return uiSite;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ericsson.cms.sites.ui.client.IUISiteService#get(int,
     * java.lang.Integer)
     */
    @Override
    @Transactional
    public UISite get(int siteId, Integer parentSiteId) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("Sites_View");

        Site site = siteManager.getSite(siteId);
        // An unknown id fails here, before any conversion, so convertToUISite never receives null.
        if (site == null) {
            throw new NeptuneException("No site found for id: " + siteId);
        }

        SiteType siteType = site.getType();
        // Mediapath sites also report the DISTRIBUTION core type (see convertToUISite), so they
        // get their timer job here too. convertToUISite needs it when the option is TIMED.
        if (SiteType.DISTRIBUTION.equals(siteType)) {
            DistributionSite distSite = (DistributionSite) site;
            Job timerJob = siteManager.getTimerJob(distSite);
            distSite.setTimerJob(timerJob);

        }

        SitePartner sitePartner = null;
        // Partner data is loaded only for non-tracking sites, so tracking sites always come back
        // with a null UI partner.
        if (!SiteType.TRACKING.equals(siteType)) {
            sitePartner = sitePartnerManager.get(siteId);
        }

        // if parentId specified, make sure exists a parent with having given id
        boolean parentFound = false;
        // When a parent id is given, it must be one of this site's parents. Example: parentSiteId
        // 7 with parents 3 and 5 throws, while 5 passes.
        if (parentSiteId != null) {
            if (site.getSiteParents() != null) {
                for (Site parent : site.getSiteParents()) {
                    if (parent.getId().equals(parentSiteId)) {
                        parentFound = true;
                        break;
                    }
                }
            }
            if (!parentFound) {
                throw new NeptuneException("No site found for id: " + siteId
                        + " and parentId: " + parentSiteId);
            }
        }

        UISite uiSite = convertToUISite(site);

        UISitePartner uiSitePartner = convertToUISitePartner(sitePartner);
        uiSite.setSitePartner(uiSitePartner);

        // convertToUISite does not set the parent id, so the requested one, which may be null, is
        // copied over.
        uiSite.setParentId(parentSiteId);

        // Only the two distribution kinds carry the template, export and metadata choices, so
        // logical and tracking sites skip these lookups.
        if (uiSite.getType() == UISiteType.DISTRIBUTION
                || uiSite.getType() == UISiteType.MEDIAPATH_DISTRIBUTION) {
            fillAllLists(uiSite);
        }

        return uiSite;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ericsson.cms.sites.ui.client.IUISiteService#save(com.ericsson.cms.sites.ui.client.entities.
     * UISite)
     */
    @Override
    @Transactional
    public UISite save(UISite uiSite) throws NeptuneException {
        // A positive id means an existing site and needs Sites_Modify. A null, zero or negative id
        // is checked against Sites_Create.
        if (uiSite.getId() != null && uiSite.getId() > 0) {
            NeptuneAuthorizationManager.isAuthorized("Sites_View",
                    "Sites_Modify");
        } else {
            NeptuneAuthorizationManager
                    .isAuthorized("Sites_View", "Sites_Create");
        }
        try {
            // The UI site becomes a new entity of the matching subclass. Its id stays null for a
            // new site, and that null chooses the create branch below.
            Site site = convertToSite(uiSite);
            SitePartner sitePartner = convertToSitePartner(uiSite
                    .getSitePartner());

            Site savedSite = null;
            SitePartner savedSitePartner = null;
            // Mediapath sites go through the same distribution creation call. Tracking sites are
            // created without partner data. A type outside these cases leaves savedSite null.
            if (site.getId() == null) {
                switch (uiSite.getType()) {
                case LOGICAL:
                    savedSite = siteManager.createLogicalSite(
                            (LogicalSite) site, sitePartner);
                    break;
                case DISTRIBUTION:
                case MEDIAPATH_DISTRIBUTION:
                    savedSite = siteManager.createDistributionSite(
                            (DistributionSite) site, uiSite.getParentId(),
                            sitePartner);
                    break;
                case TRACKING:
                    savedSite = siteManager.createTrackingSite(
                            (TrackingSite) site, uiSite.getParentId());
                    break;
                default:
                    break;
                }
            } else {
                // For an existing site, properties and partner are updated as two calls.
                // savedSitePartner is set only on this branch, so a newly created site returns
                // with a null partner.
                savedSite = siteManager.updateSiteProperties(site);

                savedSitePartner = siteManager.updateSitePartnerProperties(
                        site, sitePartner);
            }

            // get timer job
            if (SiteType.DISTRIBUTION.equals(savedSite.getType())) {
                DistributionSite distSite = (DistributionSite) savedSite;
                Job timerJob = siteManager.getTimerJob(distSite);
                distSite.setTimerJob(timerJob);
            }

            // Associate the status plugin after the site is created. Associate
            // only in case the status plugin is modified.
            UIStatusPlugin distUiStatusPlugin = uiSite.getDistUiStatusPlugin();
            UIStatusPlugin deplUiStatusPlugin = uiSite.getDeplUiStatusPlugin();
            // Monitoring starts with the association only when the saved site is active.
            boolean startMonitoring = false;
            if (savedSite.isActive()) {
                startMonitoring = true;
            }

            // The first plugin (distUiStatusPlugin) applies only to distribution kinds. The second
            // (deplUiStatusPlugin) also applies to tracking sites. associate() skips a plugin that
            // matches the one already linked.
            if (distUiStatusPlugin != null
                    && (UISiteType.MEDIAPATH_DISTRIBUTION.equals(uiSite
                            .getType()) || UISiteType.DISTRIBUTION
                                .equals(uiSite.getType()))) {
                associate(savedSite, distUiStatusPlugin, startMonitoring);
            }
            if (deplUiStatusPlugin != null
                    && (UISiteType.DISTRIBUTION.equals(uiSite.getType())
                            || UISiteType.MEDIAPATH_DISTRIBUTION.equals(uiSite
                                    .getType()) || UISiteType.TRACKING
                                .equals(uiSite.getType()))) {
                associate(savedSite, deplUiStatusPlugin, startMonitoring);
            }

            UISite savedUISite = convertToUISite(savedSite);
            // The parent id the client sent is echoed back, because the saved entity conversion
            // does not carry it.
            savedUISite.setParentId(uiSite.getParentId());

            if (savedUISite.getType() == UISiteType.DISTRIBUTION
                    || savedUISite.getType() == UISiteType.MEDIAPATH_DISTRIBUTION) {
                fillAllLists(savedUISite);
            }

            UISitePartner uiSitePartner = convertToUISitePartner(savedSitePartner);
            savedUISite.setSitePartner(uiSitePartner);

            return savedUISite;
        } catch (Exception e) {
            // Errors from the creation, update, association or conversion steps all end up here. A
            // SiteManagementException cause gives its own message; anything else, including a
            // NeptuneException from associate, is rewrapped with the outer message.
            if (e.getCause() != null
                    && e.getCause() instanceof SiteManagementException) {
                throw new NeptuneException(e.getCause().getLocalizedMessage());
            }
            throw new NeptuneException(e.getLocalizedMessage());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ericsson.cms.sites.ui.client.IUISiteService#delete(int)
     */
    @Override
    public void delete(int siteId) throws NeptuneException {
        // Deleting needs only Sites_Delete, without Sites_View.
        NeptuneAuthorizationManager.isAuthorized("Sites_Delete");
        try {
            siteManager.delete(siteId);
        } catch (Exception e) {
            // This unwrapping matches save: a SiteManagementException cause supplies the
            // client-facing message.
            if (e.getCause() != null
                    && e.getCause() instanceof SiteManagementException) {
                throw new NeptuneException(e.getCause().getLocalizedMessage());
            }
            throw new NeptuneException(e.getLocalizedMessage());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ericsson.cms.sites.ui.client.IUISiteService#activate(int)
     */
    @Override
    public void activate(int siteId) throws NeptuneException {
        // Activation and inactivation both need Sites_Modify and use the same error unwrapping.
        NeptuneAuthorizationManager.isAuthorized("Sites_Modify");
        try {
            siteManager.activate(siteId);
        } catch (Exception e) {
            if (e.getCause() != null
                    && e.getCause() instanceof SiteManagementException) {
                throw new NeptuneException(e.getCause().getLocalizedMessage());
            }
            throw new NeptuneException(e.getLocalizedMessage());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ericsson.cms.sites.ui.client.IUISiteService#inactivate(int)
     */
    @Override
    public void inactivate(int siteId) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("Sites_Modify");
        try {
            siteManager.inactivate(siteId);
        } catch (Exception e) {
            if (e.getCause() != null
                    && e.getCause() instanceof SiteManagementException) {
                throw new NeptuneException(e.getCause().getLocalizedMessage());
            }
            throw new NeptuneException(e.getLocalizedMessage());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ericsson.cms.sites.ui.client.IUISiteService#export(int,
     * java.util.List)
     */
    @Override
    public String export(int siteId, List<UIDistributionStatus> uiStatuses)
            throws NeptuneException {
        // Export needs only view rights. A null status list becomes a null list for the export
        // manager, and other names are mapped to core statuses by enum name.
        NeptuneAuthorizationManager.isAuthorized("Sites_View");
        try {
            return exportManager.exportTitles(siteId,
                    convertToDistributionStatusList(uiStatuses));
        } catch (Exception e) {
            if (e.getCause() != null
                    && e.getCause() instanceof SiteManagementException) {
                throw new NeptuneException(e.getCause().getLocalizedMessage());
            }
            throw new NeptuneException(e.getLocalizedMessage());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ericsson.cms.sites.ui.client.IUISiteService#associateTrackingSites(java.util.Set, int)
     */
    @Override
    public void associateTrackingSites(Set<Integer> trackingSiteIds,
            int distributionSiteId) throws NeptuneException {
        // No try/catch here, so manager exceptions reach the remote layer unchanged, unlike save
        // and delete.
        NeptuneAuthorizationManager.isAuthorized("Sites_View", "Sites_Create");
        siteManager.associateTrackingSites(trackingSiteIds, distributionSiteId);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ericsson.cms.sites.ui.client.IUISiteService#dissociateTrackingSite(int, int)
     */
    @Override
    public void dissociateTrackingSite(int trackingSiteId,
            int distributionSiteId) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("Sites_Modify");
        // Exceptions are not rewrapped here either.
        siteManager.dissociateTrackingSite(trackingSiteId, distributionSiteId);
    }

    /**
     * Gets the all metadata formats.
     * 
     * @return the all metadata formats
     */
    private List<String> getAllMetadataFormats() {
        List<String> list = new ArrayList<String>();
        // Only specification names are sent to the UI. A null collection gives an empty list.
        Collection<Specification> specs = specManager.getAllSpecifications();
        if (specs != null) {
            for (Specification spec : specs) {
                list.add(spec.getName());
            }
        }
        return list;
    }

    /**
     * Gets the all file lookup keys.
     * 
     * @return the all file lookup keys
     * @throws NeptuneException
     *             the neptune exception
     */
    private List<String> getAllFileLookupKeys() throws NeptuneException {
        // The lookup keys list is passed straight through from the specification manager, and its
        // exceptions propagate.
        return specManager.getAllLookupKeys();
    }

    @Override
    public List<UIRuleListItem> getRuleSetsBySiteAndPackage(int siteId,
            Packages packageType) throws NeptuneException {
        // The package enum's toString value is the key used to select rule sets for the site.
        NeptuneAuthorizationManager.isAuthorized("Sites_View");
        List<UIRuleListItem> result = new ArrayList<UIRuleListItem>();

        List<TreRuleSet> ruleSets = getRuleManager()
                .getRuleSetBySitePackage(siteId, packageType.toString());
        // A null result gives an empty list. Each rule set keeps its id, name and enabled flag,
        // its update date is formatted as "yyyy-MM-dd HH:mm:ss" with the shared formatter, and the
        // fourth constructor argument is always null.
        if (ruleSets != null)
            for (TreRuleSet ruleSet : ruleSets) {
                int id = ruleSet.getRuleSetId();
                String name = ruleSet.getRuleName();
                boolean enabled = ruleSet.getEnabled();
                String updateDate = dateFormatter.format(ruleSet
                        .getUpdateDate());
                result.add(new UIRuleListItem(id, name, enabled, null,
                        updateDate));
            }
        return result;
    }

    @Override
    public void dissociateRuleSets(int siteId, List<Integer> ruleSetIds)
            throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("Sites_Modify");
        // A null list is rejected before any transaction starts.
        if (ruleSetIds == null) {
            throw new NeptuneException("ruleSetIds cannot be null");
        }

        try {
            // The actual removal runs in dissociateHelper, so the domain exception reaches this
            // method wrapped inside runtime exceptions.
            dissociateHelper(siteId, ruleSetIds);
        } catch (RuntimeException re) {
            // The domain exception is looked for exactly two causes down. If the runtime exception
            // has no cause, rootCause is null and the original exception is rethrown unchanged.
            Throwable rootCause = re.getCause() != null ? re.getCause().getCause() : null;
            if (rootCause instanceof RuleSetsNotAssocWSiteExpception) {
                RuleSetsNotAssocWSiteExpception e = (RuleSetsNotAssocWSiteExpception) re
                        .getCause().getCause();
                // The offending rule set ids are joined with ", " with no trailing separator.
                // Example: ids 4 and 9 give "4, 9".
                StringBuffer sb = new StringBuffer();
                Iterator<Integer> iterator = e.getRuleSets().iterator();
                while (iterator.hasNext()) {
                    Integer id = iterator.next();
                    sb.append(id);
                    if (iterator.hasNext()) {
                        sb.append(", ");
                    }
                }
                throw new UiRuleSetsNotAssocWSiteExpception(sb.toString());
            } else if (rootCause instanceof RuleSetsAssocWJobExpception) {
                RuleSetsAssocWJobExpception e = (RuleSetsAssocWJobExpception) re
                        .getCause().getCause();
                // Each rule set still used by jobs becomes a UI entry holding the id as text and
                // the job names joined with ", ". Example: jobs "A" and "B" give "A, B".
                List<UiRuleSetsAssocWJobExpception.UiRuleSetJobsAssoc> issues = new ArrayList<UiRuleSetsAssocWJobExpception.UiRuleSetJobsAssoc>();
                for (RuleSetsAssocWJobExpception.RuleSetJobsAssoc issue : e
                        .getIssues()) {
                    StringBuilder sb = new StringBuilder();
                    for (String jobName : issue.getJobNames()) {
                        if (sb.length() > 0) {
                            sb.append(", ");
                        }
                        sb.append(jobName);
                    }
                    issues.add(new UiRuleSetsAssocWJobExpception.UiRuleSetJobsAssoc(
                            String.valueOf(issue.getRuleSetId()), sb
                                    .toString()));
                }
                throw new UiRuleSetsAssocWJobExpception(issues);
            } else {
                // Any other runtime failure passes through as is.
                throw re;
            }

        }

    }

    /**
     * Dissociates the rule sets from the site within a transaction.
     * 
     * @param siteId
     * @param ruleSetIds
     */
    @Transactional
    private void dissociateHelper(int siteId, List<Integer> ruleSetIds) {
        // The arguments are passed to the rule manager in reverse order: rule set ids first, then
        // the site id.
        getRuleManager().disassociateRuleSetsSite(ruleSetIds, siteId);
    }

    @Override
    public Map<Long, String> getResourcesInGroup(String resourceGroupName)
            throws NeptuneException {
        // Listing resources needs site view rights plus resource view rights.
        NeptuneAuthorizationManager.isAuthorized("Sites_View",
                RESOURCE_VIEW_PERMISSION);
        // ResourceManagement is looked up from the service registry on every call, not injected
        // like the other managers.
        ResourceManagement rm = ServiceRegistry.getDefault().lookup(
                ResourceManagement.class);
        Collection<ResourceGroup> rgs = rm.getAllResourceGroups();
        if (rgs != null) {
            for (ResourceGroup rg : rgs) {
                // The first group whose name matches exactly is used. Its resources go into an
                // id-to-name map, where a repeated id keeps the last name.
                if (rg.getName().equals(resourceGroupName)) {
                    Map<Long, String> result = new HashMap<Long, String>();
                    for (Resource resource : rg.getResources()) {
                        result.put(resource.getId(), resource.getName());
                    }
                    return result;
                }
            }
        }
        // An unknown name, a null name or a null group collection all end here with an exception,
        // never an empty map.
        throw new NeptuneException("Unable to find resource group with name: "
                + resourceGroupName);
    }

    /**
     * Gets the all templates info.
     * 
     * @return the all templates info
     */
    private List<UITemplateInfo> getAllTemplatesInfo() {
        // Each distribution template becomes a UI object with its name, resource group and
        // required variables, keyed by variable name.
        List<UITemplateInfo> uiTemplatesInfo = new ArrayList<UITemplateInfo>();
        Collection<TemplateInfo> templatesInfo = siteManager
                .getDistributionTemplatesInfo();
        if (templatesInfo != null) {
            for (TemplateInfo templateInfo : templatesInfo) {
                UITemplateInfo uiTemplateInfo = new UITemplateInfo();
                uiTemplateInfo.setTemplateName(templateInfo.getTemplateName());
                uiTemplateInfo.setAssociatedResourceGroupName(templateInfo
                        .getAssociatedResourceGroupName());

                Map<String, TemplateVariable> requiredVariables = templateInfo
                        .getRequiredVariables();
                if (requiredVariables != null) {
                    for (Map.Entry<String, TemplateVariable> requiredVariable : requiredVariables
                            .entrySet()) {
                        String variableName = requiredVariable.getKey();
                        TemplateVariable templateVariable = requiredVariable
                                .getValue();
                        String mappedName = templateVariable.getMappedName();
                        TemplateVariableDataType templateVariableDataType = templateVariable
                                .getDataType();

                        UITemplateVariable uiTemplateVariable = new UITemplateVariable();
                        uiTemplateVariable.setMappedName(mappedName);
                        // The data type is mapped by constant name and left unset when null. A
                        // name with no UI counterpart makes valueOf throw
                        // IllegalArgumentException.
                        if (templateVariableDataType != null) {
                            uiTemplateVariable
                                    .setDataType(UITemplateVariableDataType
                                            .valueOf(templateVariableDataType
                                                    .toString()));
                        }

                        uiTemplateInfo.addRequiredVariable(variableName,
                                uiTemplateVariable);
                    }
                }

                uiTemplatesInfo.add(uiTemplateInfo);
            }
        }
        return uiTemplatesInfo;
    }

    /**
     * Gets the all export plugins info.
     * 
     * @return the all export plugins info
     */
    private List<UIExportPluginInfo> getAllExportPluginsInfo() {
        List<UIExportPluginInfo> pluginsInfo = new ArrayList<UIExportPluginInfo>();

        // Each export plugin contributes its name and parameter names. A null set gives an empty
        // list.
        Set<ExportPlugin> plugins = exportManager.getAllPlugins();
        if (plugins != null) {
            for (ExportPlugin plugin : plugins) {
                pluginsInfo.add(new UIExportPluginInfo(plugin.getName(), plugin
                        .getParamNames()));
            }
        }
        return pluginsInfo;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ericsson.cms.sites.ui.client.IUISiteService#getStatusPlugins (UIStatusPluginType)
     */
    @Override
    public List<UIStatusPlugin> getStatusPlugins(UIStatusPluginType uiStatusPluginType)
            throws NeptuneException {
        // Authorize the user
        NeptuneAuthorizationManager.isAuthorized("Sites_View");

        // A blank entry of the requested type always comes first, so the client can offer "no
        // plugin" as a choice.
        List<UIStatusPlugin> uiStatusPlugins = new ArrayList<UIStatusPlugin>();
        UIStatusPlugin blankUiStatusPlugin = getBlankUiStatusPlugin(uiStatusPluginType);
        uiStatusPlugins.add(blankUiStatusPlugin);

        // The UI and core enums are matched by constant name, so both must declare the same names.
        StatusPluginType statusPluginType = StatusPluginType
                .valueOf(uiStatusPluginType.name());

        Collection<IStatusPlugin> statusPlugins = statusPluginManager
                .getPlugins(statusPluginType);
        for (IStatusPlugin statusPlugin : statusPlugins) {
            // One plugin can add several entries, one per configuration, and a plugin with no
            // multi-configuration adds none.
            List<UIStatusPlugin> tempStatusPlugins = convertToUIStatusPlugins(statusPlugin);
            uiStatusPlugins.addAll(tempStatusPlugins);
        }

        return uiStatusPlugins;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ericsson.cms.sites.ui.client.IUISiteService#getAssociatedPluginForSite(int, UIStatusPluginType)
     */
    @Override
    public UIStatusPlugin getAssociatedPluginForSite(int siteId,
            UIStatusPluginType uiStatusPluginType) throws NeptuneException {
        // Authorize the user
        NeptuneAuthorizationManager.isAuthorized("Sites_View");

        // The site's associated plugin is converted with the configuration picked by its id. When
        // none is associated, a blank plugin of the requested type is returned, so the result is
        // never null.
        UIStatusPlugin uiStatusPlugin = null;
        StatusPluginType statusPluginType = StatusPluginType
                .valueOf(uiStatusPluginType.name());
        IStatusPlugin statusPlugin = statusPluginManager
                .getAssociatedPluginForSite(siteId, statusPluginType);
        if (statusPlugin != null) {
            uiStatusPlugin = convertToUIStatusPlugin(statusPlugin);
        }

        if (uiStatusPlugin == null) {
            uiStatusPlugin = getBlankUiStatusPlugin(uiStatusPluginType);
        }
        return uiStatusPlugin;
    }

    @Override
    public UIStatusPlugin getBlankUiStatusPlugin(
            UIStatusPluginType statusPluginType) throws NeptuneException {
        // Authorize the user
        NeptuneAuthorizationManager.isAuthorized("Sites_View");

        // The private builder gives an unloaded plugin with an empty configuration, and this
        // overload replaces its UNKNOWN type with the requested one.
        UIStatusPlugin uiStatusPlugin = getBlankUiStatusPlugin();
        uiStatusPlugin.setPluginType(statusPluginType);
        return uiStatusPlugin;
    }

    @Override
    public void updateStatusForAllPlugins(int siteId) throws NeptuneException {
        // Authorize the user
        NeptuneAuthorizationManager.isAuthorized("Sites_Modify");
        // Triggering a status refresh for every plugin of the site needs modify rights.
        statusPluginManager.updateStatusForAllPlugins(siteId);
    }

    @Override
    @Transactional
    public UISiteTitleStatusData getSiteTitleStatusData(
            UiTargetedTitlesRequest uiTargetedTitlesRequest)
            throws NeptuneException {
        // Site title status needs only view rights, but results are limited to the user's
        // partners.
        NeptuneAuthorizationManager.isAuthorized("Sites_View");
        String userName = NeptuneAuthorizationManager
                .getAuthorizationService().getUserName();
        List<Partner> partners = parnterService.getPartnersByUserName(userName);
        // A user with no partners gets an empty result without any search.
        if (partners.isEmpty()) {
            return new UISiteTitleStatusData();
        }
        List<Long> partnerIds = filterParnterIds(partners);

        UISiteTitleStatusData uiSiteTitleStatusData = new UISiteTitleStatusData();
        int siteId = uiTargetedTitlesRequest.getSiteId();
        int startIndex = uiTargetedTitlesRequest.getStartIndex();
        int maxRecordCount = uiTargetedTitlesRequest.getMaxRecordCount();

        String sortColumnName = uiTargetedTitlesRequest.getSortColumnName();
        UiSortColumnType sortColumnType = uiTargetedTitlesRequest
                .getSortColumnType();
        String sortAssetType = uiTargetedTitlesRequest.getSortColumnAssetType();
        String sortOrder = uiTargetedTitlesRequest.getSortOrder();

        ITitleSearchService searchService = ServiceRegistry.getDefault().lookup(
                ITitleSearchService.class);

        // The search API takes a collection, so the single requested site is wrapped in a
        // one-element list.
        Collection<Integer> siteIds = new ArrayList<Integer>();
        siteIds.add(siteId);

        // A LOGICAL site leaves tSiteType null, and only distribution and tracking sites map to
        // search site types.
        Site site = siteManager.getSite(siteId);
        SiteType siteType = site.getType();

        com.sysavio.cms.title.search.entities.SiteType tSiteType = null;
        if (SiteType.DISTRIBUTION.equals(siteType)) {
            tSiteType = com.sysavio.cms.title.search.entities.SiteType.DISTRIBUTION_SITE;
        } else if (SiteType.TRACKING.equals(siteType)) {
            tSiteType = com.sysavio.cms.title.search.entities.SiteType.TRACKING_SITE;
        }

        PagingInfo pagingInfo = new PagingInfo(startIndex, maxRecordCount);

        // valueOf requires the request's sort order string to match a SortOrder constant name
        // exactly, or it throws.
        SortOrder sortingOrder = SortOrder.valueOf(sortOrder);

        // The sort field type defaults to ASSET. TITLE maps to PMM_TITLE and SITE to SITE.
        // METADATA and any other value stay ASSET.
        FieldType fieldType = FieldType.ASSET;
        if (UiSortColumnType.TITLE.equals(sortColumnType)) {
            fieldType = FieldType.PMM_TITLE;
        } else if (UiSortColumnType.METADATA.equals(sortColumnType)) {
            fieldType = FieldType.ASSET;
        } else if (UiSortColumnType.SITE.equals(sortColumnType)) {
            fieldType = FieldType.SITE;
        }

        SortingInfo sortInfo = new SortingInfo(
                sortColumnName, sortingOrder, sortAssetType, fieldType);

        // The converted columns are reused below to read each row, because row field i belongs to
        // search column i.
        List<SearchColumn> searchCols = TitleSearchServiceImpl
                .convertSeachColumns(uiTargetedTitlesRequest.getColumns());
        TitleSearchResult searchResults = searchService.getSiteTitleIds(
                new TitleFilter(null, sortInfo, pagingInfo), searchCols,
                siteIds, tSiteType, partnerIds);

        for (TitleSearchResult.SearchRow row : searchResults.getRows()) {
            UISiteTitleStatusRecord uiSiteTitleStatusRecord = new UISiteTitleStatusRecord();

            // The record is flagged as distribution only for distribution sites, so tracking rows
            // are marked false.
            uiSiteTitleStatusRecord
                    .setDistributionTitle(SiteType.DISTRIBUTION
                            .equals(siteType));
            uiSiteTitleStatusRecord.setTitleId(row.getId());
            String status = "";
            List<TitleMetadata> metaData = new ArrayList<TitleMetadata>();
            for (int i = 0; i < searchCols.size(); i++) {
                SearchColumn col = searchCols.get(i);
                // Each row field is read as a String by position, matching the column order sent
                // in the request.
                String fieldValue = (String) row.getFields().get(i);
                String fieldName = col.getFieldName();
                String assetType = col.getSectionType();
                // The site "status" column holds an enum ordinal as text. Example: "2" becomes the
                // third DistributionStatus (or TrackingStatus) constant. Text that is not a
                // number, or is out of range, throws.
                if (col.getFieldType().equals(FieldType.SITE)
                        && fieldName.equals("status")) {
                    if (SiteType.DISTRIBUTION.equals(siteType)) {
                        status = DistributionStatus.values()[Integer
                                .parseInt(fieldValue)].toString();
                    } else if (SiteType.TRACKING.equals(siteType)) {
                        status = TrackingStatus.values()[Integer
                                .parseInt(fieldValue)].toString();
                    }
                } else if (col.getFieldType().equals(FieldType.ASSET)) {
                    metaData.add(new TitleMetadata(fieldName, fieldValue,
                            assetType));
                }
            }

            uiSiteTitleStatusRecord.setMetadata(metaData);
            // status stays an empty string when the columns include no site status field, or when
            // the site is LOGICAL.
            uiSiteTitleStatusRecord.setStatus(status);

            uiSiteTitleStatusData.addUISiteTitleStatusRecord(uiSiteTitleStatusRecord);
        }
        // The total comes from the search, not from this page's rows, so the client can page
        // through all matches.
        uiSiteTitleStatusData.setTotalCount(searchResults.getCount());
        return uiSiteTitleStatusData;
    }

    /**
     * Filter parnter ids.
     * 
     * @param partners
     *            the partners
     * @return the list
     */
    private List<Long> filterParnterIds(Collection<Partner> partners) {
        // Partner ids are collected in order, but meeting a SELF partner returns an empty list at
        // once and drops the ids gathered so far. Example: partners 3 and 5 give [3, 5]; partners
        // 3, SELF, 5 give [].
        List<Long> partnerIds = new ArrayList<Long>();
        for (Partner p : partners) {
            if (p.getType().equals(PartnerType.SELF)) {
                return new ArrayList<Long>();
            }
            partnerIds.add(Long.valueOf(p.getId()));
        }
        return partnerIds;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> getTemplateNames(int siteId) throws NeptuneException {
        // Listing templates needs site view and work-order view rights.
        NeptuneAuthorizationManager.isAuthorized("Sites_View",
                WORKORDER_VIEW_PERMISSION);
        List<String> templateNames = new ArrayList<String>();
        ITitleTemplateProvider service = ServiceRegistry.getDefault().lookup(
                ITitleTemplateProvider.class);

        // Only workflow templates annotated with Category = LocalContentProcessing are offered,
        // and just their names are returned.
        for (WorkflowTemplate template : service.getTemplatesWithAnnotation(
                "Category", "LocalContentProcessing")) {
            templateNames.add(template.getName());
        }

        return templateNames;
    }

    @Override
    public void deleteLocalTitles(int siteId, List<Long> localTitleIds)
            throws NeptuneException {
        // Deleting local titles needs site modify rights and asset delete rights.
        NeptuneAuthorizationManager.isAuthorized("Sites_Modify",
                TITLE_DELETE_PERMISSION);
        try {
            for (Long localTitleId : localTitleIds) {
                // The site is loaded again for every title. A distribution title is deleted by id
                // alone, a tracking title is removed for this site only, and logical sites delete
                // nothing.
                Site site = siteManager.getSite(siteId);
                SiteType siteType = site.getType();
                if (SiteType.DISTRIBUTION.equals(siteType)) {
                    siteManager.deleteTitle(localTitleId);
                } else if (SiteType.TRACKING.equals(siteType)) {
                    siteManager.deleteTrackingSiteTitle(localTitleId, siteId);
                }
            }
        } catch (Exception e) {
            // Only the message of the failure is kept. Titles handled before it are not revisited
            // by this method.
            throw new NeptuneException(e.getMessage());
        }
    }

    @Override
    public void distributeImmediately(int siteId, List<Long> localTitleIds)
            throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("Sites_Distribute");
        try {
            // The whole id list goes to the manager in one call, and any failure becomes a
            // NeptuneException with its message.
            siteManager.distributeImmediately(siteId, localTitleIds);
        } catch (Exception e) {
            throw new NeptuneException(e.getMessage());
        }
    }

    @Override
    public void runTemplate(int siteId, List<Long> localTitleIds,
            String templateName) throws NeptuneException {
        // Running a template needs only the work-order create permission, with no site permission.
        NeptuneAuthorizationManager.isAuthorized(RUN_TEMPLATE_PERMISSION);
        // One workflow control message is built and sent per title: a "create" command naming the
        // template, with the title id as a text payload value.
        for (Long localTitleId : localTitleIds) {
            // Create WorkflowMessage
            WorkflowMessage message = WorkflowMessageFactory
                    .createControlMessage("SM0109");
            WPCLCommand command = new WPCLCommand("create");
            command.addParameter("_template", templateName);
            message.setCommand(command);
            message.getPayload().putValue("titleId", String.valueOf(localTitleId));
            // A new routing service is created for each message. The first send failure stops the
            // loop, and messages already sent for earlier titles stay sent.
            IRoutingService router = RoutingServiceFactory.newInstance()
                    .createRoutingService();
            try {
                router.send(new WPCLConverter().convert(message));
            } catch (Exception e) {
                throw new NeptuneException(e.getMessage());
            }
        }
    }

    /**
     * Checks if is site name already used.
     * 
     * @param siteName
     *            the site name
     * @return true, if is site name already used
     * @throws NeptuneException
     *             the neptune exception
     */
    @Override
    public boolean isSiteNameAlreadyUsed(String siteName)
            throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("Sites_View");
        // Duplicate-name checking is left to the site manager.
        return siteManager.isSiteNameAlreadyUsed(siteName);
    }

    /**
     * Checks if is site external id already used.
     * 
     * @param externalSiteId
     *            the external site id
     * @param uiSiteType
     *            the ui site type
     * @return true, if is external site id already used
     * @throws NeptuneException
     *             the neptune exception
     */
    @Override
    public boolean isExternalSiteIdAlreadyUsed(String externalSiteId,
            UISiteType uiSiteType) throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized("Sites_View");
        /*
         * UISiteTypes do not match Site Type enumeration
         */
        SiteType siteType = null;
        // The core has no mediapath site type, so mediapath external ids are checked against
        // distribution sites. Other UI types map by constant name.
        if (UISiteType.MEDIAPATH_DISTRIBUTION.equals(uiSiteType)) {
            siteType = SiteType.DISTRIBUTION;
        } else {
            siteType = SiteType.valueOf(uiSiteType.toString());
        }

        return siteManager.isExternalSiteIdAlreadyUsed(externalSiteId,
                siteType);
    }

    /**
     * The two license checks run without any authorization check and simply delegate to the site
     * manager.
     */
    public boolean hasReachedMaxLicensedDistributionSites() {
        return siteManager.hasReachedMaxLicensedDistributionSites();
    }

    public boolean hasReachedMaxLicensedTrackingSites() {
        return siteManager.hasReachedMaxLicensedTrackingSites();
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // Private Methods
    // ////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Associate.
     * 
     * @param site
     *            the site
     * @param uiStatusPlugin
     *            the ui status plugin
     * @throws NeptuneException
     *             the neptune exception
     */
    private void associate(Site site, UIStatusPlugin uiStatusPlugin,
            boolean startMonitoring) throws NeptuneException {
        // A missing site or plugin does nothing, and so does a plugin with a null id.
        if (site == null || uiStatusPlugin == null) {
            return;
        }
        int siteId = site.getId();
        String pluginId = uiStatusPlugin.getId();

        if (pluginId != null) {
            UIStatusPluginType uiStatusPluginType = uiStatusPlugin
                    .getPluginType();
            StatusPluginType statusPluginType = StatusPluginType
                    .valueOf(uiStatusPlugin.getPluginType().name());
            // The current association is read through the public method, which checks Sites_View
            // again. It returns a blank plugin when none is linked, so the comparison below never
            // sees null.
            UIStatusPlugin currentlyAssociatedPlugin = getAssociatedPluginForSite(
                    siteId, uiStatusPluginType);
            // The manager is called only when the chosen plugin differs by equals() from the one
            // already linked, so saving an unchanged plugin re-associates nothing.
            if (!uiStatusPlugin.equals(currentlyAssociatedPlugin)) {
                statusPluginManager.associate(pluginId, statusPluginType,
                        siteId, startMonitoring);
            }
        }
    }

    /**
     * Gets the blank ui status plugin.
     * 
     * @return the blank ui status plugin
     */
    private UIStatusPlugin getBlankUiStatusPlugin() {
        // Every blank plugin gets a fresh empty configuration map, so callers can change theirs
        // without affecting other instances.
        UIStatusPlugin uiStatusPlugin = new UIStatusPlugin();
        uiStatusPlugin.setId("");
        uiStatusPlugin.setLoaded(false);
        uiStatusPlugin.setPluginType(UIStatusPluginType.UNKNOWN);
        uiStatusPlugin.setConfiguration(new HashMap<String, String>());
        return uiStatusPlugin;
    }

    /**
     * @param errorDistSites
     * @param errorTrackingSites
     * @param site
     * @return
     */
    private UISiteTreeNode convertToUISiteTreeNode(Site parentSite, Site site,
            Set<Integer> errorDistSites, Set<String> errorTrackingSites) {
        // Nodes are built depth-first. The shared flag is true when the site has more than one
        // parent.
        UISiteTreeNode siteNode = new UISiteTreeNode();
        siteNode.setId(site.getId());
        siteNode.setName(site.getName());

        siteNode.setType(UISiteType.valueOf(site.getType().name()));
        siteNode.setActive(site.isActive());
        siteNode.setShared(site.getSiteParents().size() > 1);

        // Only active sites get an error flag from this method.
        if (site.isActive()) {
            setErrorProperty(siteNode, parentSite, site, errorDistSites,
                    errorTrackingSites);
        }

        if (site.getSiteChildren() != null) {
            for (Site childSite : site.getSiteChildren()) {
                // Each child is converted with this site as its parent. A tracking site under two
                // distribution sites appears twice, and each copy looks up its error under its own
                // parent.
                siteNode.addChild(convertToUISiteTreeNode(site, childSite,
                        errorDistSites, errorTrackingSites));
            }
        }

        return siteNode;
    }

    /**
     * @param errorDistSites
     * @param errorTrackingSites
     * @param site
     * @param siteNode
     */
    private void setErrorProperty(UISiteTreeNode siteNode, Site parentSite,
            Site site, Set<Integer> errorDistSites,
            Set<String> errorTrackingSites) {
        // Logical sites are never in error. Distribution sites are looked up by id. Tracking sites
        // are looked up by parent id and site id joined with "_", e.g. parent 12 and site 40 give
        // "12_40".
        switch (site.getType()) {
        case LOGICAL:
            siteNode.setError(false);
            break;
        case DISTRIBUTION:
            siteNode.setError(errorDistSites.contains(site.getId()));
            break;
        case TRACKING:
            siteNode.setError(errorTrackingSites.contains(parentSite.getId()
                    + "_" + site.getId()));
            break;
        default:
            break;
        }
    }

    /**
     * Convert to ui site.
     * 
     * @param site
     *            the site
     * @return the uI site
     */
    private UISite convertToUISite(Site site) {
        // The UI type comes from the core type's constant name. The children flag is false for
        // both a null and an empty child list.
        UISite uiSite = new UISite();
        SiteType siteType = site.getType();

        uiSite.setId(site.getId());
        uiSite.setName(site.getName());
        uiSite.setType(UISiteType.valueOf(siteType.name()));
        uiSite.setActive(site.isActive());
        uiSite.setExternalId(site.getExternalId());
        uiSite.setDescription(site.getDescription());
        uiSite.setHasChildren(
                site.getSiteChildren() != null
                && !site.getSiteChildren().isEmpty());

        // Extra fields are copied only for distribution and tracking sites. Logical sites keep
        // only the common ones.
        switch (site.getType()) {
        case DISTRIBUTION:
            DistributionSite distSite = (DistributionSite) site;
            uiSite.setFileLookupKeys(distSite.getFileLookupKeys());
            uiSite.setMetadataFormat(distSite.getMetadataFormat());
            uiSite.setDistributionOption(UIDistributionOption
                    .valueOf(distSite.getDistributionOption().name()));

            // A TIMED site's timer job is converted from whatever the entity holds, which is why
            // get() and save() attach the job before calling this.
            if (UIDistributionOption.TIMED.equals(uiSite
                    .getDistributionOption())) {
                // Let's check whether there is a timerjob
                // associated with this site.
                Job timerJob = distSite.getTimerJob();
                ScheduleConvertor scheduleConvertor = new ScheduleConvertor();
                UIJob uiTimerJob = scheduleConvertor.convertJob(timerJob);
                uiSite.setTimerJob(uiTimerJob);
            }

            uiSite.setDistTemplateName(distSite.getDistTemplateName());
            // Both parameter maps are copied, so edits to the UI object never change the entity's
            // maps, and a null map becomes an empty one.
            uiSite.setDistConfParams(getACopy(distSite.getDistConfParams()));
            uiSite.setExportPluginName(distSite.getExportPluginName());
            uiSite.setExportConfParams(getACopy(distSite.getExportConfParams()));
            uiSite.setAssociatedResourceId(distSite.getAssociatedResourceId());
            uiSite.setAlertDelayPeriod(distSite.getAlertDelayPeriod());

            // A mediapath entity is converted as a distribution site first, then its UI type is
            // overridden here.
            if (distSite instanceof MediapathDistributionSite) {
                uiSite.setType(UISiteType.MEDIAPATH_DISTRIBUTION);
            }
            break;
        case TRACKING:
            TrackingSite trackingSite = (TrackingSite) site;
            // A tracking site counts as shared when it has more than one parent, the same rule the
            // tree nodes use.
            uiSite.setShared(trackingSite.getParents().size() > 1);
            uiSite.setAlertDelayPeriod(trackingSite.getAlertDelayPeriod());
            break;
        default:
            break;
        }

        return uiSite;
    }

    /**
     * Convert to ui site partner.
     * 
     * @param sitePartner
     *            the site partner
     * @return the uI site partner
     */
    private UISitePartner convertToUISitePartner(SitePartner sitePartner) {
        UISitePartner uiSitePartner = null;
        // A null partner gives a null UI partner, which is how tracking sites and new sites end up
        // with none.
        if (sitePartner != null) {
            uiSitePartner = SitePartnerUtils.convert(sitePartner);
        }
        return uiSitePartner;
    }

    /**
     * Gets the a copy.
     * 
     * @param map
     *            the map
     * @return the a copy
     */
    private Map<String, String> getACopy(Map<String, String> map) {
        // The copy is shallow, but String keys and values cannot be changed, so the two maps are
        // independent.
        return map == null ? new HashMap<String, String>() : new HashMap<String, String>(
                map);
    }

    /**
     * Convert to site.
     * 
     * @param uiSite
     *            the ui site
     * @return the site
     */
    private Site convertToSite(UISite uiSite) {
        Site site = null;

        // The UI type picks the entity subclass. Both distribution kinds share
        // populateDistributionSite, and a tracking site copies only its alert delay.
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

        // These fields are common to every type and are set after the switch. Copying the UI id,
        // null or not, is what save uses to choose between create and update.
        site.setId(uiSite.getId());
        site.setName(uiSite.getName());
        site.setExternalId(uiSite.getExternalId());
        site.setDescription(uiSite.getDescription());

        return site;
    }

    /**
     * Convert to site partner.
     * 
     * @param uiSitePartner
     *            the ui site partner
     * @return the site partner
     */
    private SitePartner convertToSitePartner(UISitePartner uiSitePartner) {
        SitePartner sitePartner = null;
        // A null UI partner gives a null entity partner, which the manager calls receive as is.
        if (uiSitePartner != null) {
            sitePartner = SitePartnerUtils.convert(uiSitePartner);
        }
        return sitePartner;
    }

    /**
     * Populate distribution site.
     * 
     * @param distSite
     *            the dist site
     * @param uiSite
     *            the ui site
     */
    private void populateDistributionSite(DistributionSite distSite,
            UISite uiSite) {
        // Null arguments make this a no-op, so callers do not have to check.
        if (distSite == null || uiSite == null) {
            return;
        }
        distSite.setMetadataFormat(uiSite.getMetadataFormat());
        distSite.setFileLookupKeys(uiSite.getFileLookupKeys());
        // The distribution option is mapped by constant name, so the UI and core option enums must
        // match.
        distSite.setDistributionOption(DistributionOption.valueOf(uiSite
                .getDistributionOption().name()));

        // The timer job is converted only for the TIMED option. Other options leave the entity's
        // timer job unset.
        if (UIDistributionOption.TIMED.equals(uiSite.getDistributionOption())) {

            UIJob uiTimerJob = uiSite.getTimerJob();
            ScheduleConvertor scheduleConvertor = new ScheduleConvertor();
            Job timerJob = scheduleConvertor.convertUIJob(uiTimerJob);
            distSite.setTimerJob(timerJob);
        }
        distSite.setDistTemplateName(uiSite.getDistTemplateName());
        // Unlike convertToUISite, the UI maps are put on the entity as they are, not copied.
        distSite.setDistConfParams(uiSite.getDistConfParams());
        distSite.setExportPluginName(uiSite.getExportPluginName());
        distSite.setExportConfParams(uiSite.getExportConfParams());
        distSite.setAssociatedResourceId(uiSite.getAssociatedResourceId());
        distSite.setAlertDelayPeriod(uiSite.getAlertDelayPeriod());
    }

    /**
     * Convert to distribution status list.
     * 
     * @param uiStatuses
     *            the ui statuses
     * @return the list
     */
    private List<DistributionStatus> convertToDistributionStatusList(
            List<UIDistributionStatus> uiStatuses) {
        // A null list stays null rather than becoming empty, and each status is mapped by constant
        // name.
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
     * Convert to ui status plugins, one per configuration of the plugin.
     * 
     * @param statusPlugin
     *            the status plugin
     * @return the uI status plugins
     */
    private List<UIStatusPlugin> convertToUIStatusPlugins(IStatusPlugin statusPlugin) {
        // Each configuration of the plugin becomes its own UI entry. A null or empty
        // multi-configuration gives an empty list, so such a plugin is not offered.
        List<UIStatusPlugin> uiStatusPlugins = new ArrayList<UIStatusPlugin>();
        if (statusPlugin != null) {
            // Get the multi configuration
            Map<String, Map<String, String>> multiConfiguration = statusPlugin
                    .getMultiConfiguration();

            if (multiConfiguration != null && !multiConfiguration.isEmpty()) {
                Set<String> configIds = multiConfiguration.keySet();
                for (String configId : configIds) {
                    Map<String, String> properties = multiConfiguration
                            .get(configId);
                    UIStatusPlugin uiStatusPlugin = new UIStatusPlugin();
                    // Entry ids are built as base plugin id + "#" + configuration id. Example:
                    // plugin id "p1#x" with configuration "c2" gives "p1#c2", because getPluginId
                    // drops everything after the first "#".
                    String pluginId = getPluginId(statusPlugin.getId());
                    String uiStatusPluginID = pluginId;
                    uiStatusPluginID = uiStatusPluginID + "#";
                    uiStatusPluginID = uiStatusPluginID + configId;
                    uiStatusPlugin.setId(uiStatusPluginID);
                    uiStatusPlugin.setName(statusPlugin.getName());
                    uiStatusPlugin.setLoaded(statusPlugin.isLoaded());
                    UIStatusPluginType uiStatusPluginType = null;
                    StatusPluginType statusPluginType = statusPlugin
                            .getPluginType();
                    // A core plugin type with no UI constant of the same name makes valueOf throw,
                    // and the entry is then typed UNKNOWN.
                    try {
                        uiStatusPluginType = UIStatusPluginType
                                .valueOf(statusPluginType.name());
                    } catch (Exception e) {
                        // Plugin types without a UI counterpart map to UNKNOWN.
                        uiStatusPluginType = UIStatusPluginType.UNKNOWN;
                    }
                    uiStatusPlugin.setPluginType(uiStatusPluginType);
                    // The entry's own configuration is the one for its id, but it also carries the
                    // whole multi-configuration map.
                    uiStatusPlugin.setConfiguration(properties);
                    uiStatusPlugin.setMultiConfiguration(statusPlugin
                            .getMultiConfiguration());

                    uiStatusPlugins.add(uiStatusPlugin);
                }
            }
        }
        return uiStatusPlugins;
    }

    /**
     * Convert to ui status plugin.
     * 
     * @param statusPlugin
     *            the status plugin
     * @return the uI status plugin
     */
    private UIStatusPlugin convertToUIStatusPlugin(IStatusPlugin statusPlugin) {
        // A null plugin gives an empty UIStatusPlugin with no id, not null.
        UIStatusPlugin uiStatusPlugin = new UIStatusPlugin();
        if (statusPlugin != null) {

            // Initially the configuration is set to the single configuration we
            // have.
            Map<String, String> configuration = statusPlugin.getConfiguration();

            // This ID could be "configuration Id" or "plugin Id".
            // To begin with it could be plugin Id. The ui Id is mainly used to
            // show the configuration
            // of the UI model. So we need to show the right configuration based
            // on the right id.
            String uiStatusPluginID = statusPlugin.getId();
            uiStatusPlugin.setId(uiStatusPluginID);
            uiStatusPlugin.setName(statusPlugin.getName());
            uiStatusPlugin.setLoaded(statusPlugin.isLoaded());

            UIStatusPluginType uiStatusPluginType = null;
            StatusPluginType statusPluginType = statusPlugin.getPluginType();
            try {
                uiStatusPluginType = UIStatusPluginType
                        .valueOf(statusPluginType.name());
            } catch (Exception e) {
                // Plugin types without a UI counterpart map to UNKNOWN.
                uiStatusPluginType = UIStatusPluginType.UNKNOWN;
            }
            uiStatusPlugin.setPluginType(uiStatusPluginType);

            // Now try to get the new multi configuration.
            Map<String, Map<String, String>> multiConfiguration = statusPlugin
                    .getMultiConfiguration();
            // The multi-configuration is attached even when it is null or empty.
            uiStatusPlugin.setMultiConfiguration(multiConfiguration);

            // Now the ID sent from the UI could be "configuration Id" or
            // "plugin Id".
            if (multiConfiguration != null && !multiConfiguration.isEmpty()) {
                // Now try to get the configuration Id if there is one.
                String configId = getConfigId(uiStatusPluginID);
                // The configuration part of the plugin's id picks an entry in the
                // multi-configuration. Example: id "p1#c2" picks the "c2" entry. An id without "#"
                // gives a null key, and the single configuration is kept when the lookup finds
                // nothing.
                Map<String, String> props = multiConfiguration.get(configId);

                // use the configuration matching the configuration Id, if any
                if (props != null) {
                    configuration = props;
                }
            }
            uiStatusPlugin.setConfiguration(configuration);
        }
        return uiStatusPlugin;
    }

    /**
     * Gets the plugin id.
     * 
     * @param id
     *            the id
     * @return the plugin id
     */
    protected String getPluginId(String id) {
        // A null id gives null, and an id without "#" is returned whole. Otherwise the text before
        // the first "#" is returned: "abc#1" gives "abc", and "#1" gives an empty string.
        String pluginId = null;
        String[] idArray = null;
        if (id != null) {
            pluginId = id;
            if (id.contains("#")) {
                idArray = id.split("#");
                pluginId = idArray[0];
            }
        }
        return pluginId;
    }

    /**
     * Gets the config id.
     * 
     * @param id
     *            the id
     * @return the config id
     */
    protected String getConfigId(String id) {
        // Only the second "#"-separated part is returned: "abc#1" gives "1" and "a#b#c" gives "b".
        // split drops trailing empty parts, so "abc#" gives one element and the result is an empty
        // string. A null id or no "#" gives null.
        String configId = null;
        String[] idArray = null;
        if (id != null && id.contains("#")) {
            idArray = id.split("#");
            if (idArray.length > 1) {
                configId = idArray[1];
            } else {
                configId = "";
            }
        }
        return configId;
    }

    /**
     * Fill all lists.
     * 
     * @param site
     *            the site
     * @throws NeptuneException
     *             the neptune exception
     */
    private void fillAllLists(UISite site) throws NeptuneException {
        // All four choice lists are fetched fresh on every call. The file lookup keys step can
        // throw NeptuneException and stop the remaining fills.
        site.setAllMetadataFormats(getAllMetadataFormats());
        site.setAllFileLookupKeys(getAllFileLookupKeys());
        site.setAllTemplatesInfo(getAllTemplatesInfo());
        site.setAllExportPluginsInfo(getAllExportPluginsInfo());
    }

    /**
     * Returns rule manager.
     * 
     * @return rule manager
     */
    private IRuleManager getRuleManager() {
        // The rule manager is looked up on each call instead of being held in a field like the
        // other managers.
        return InjectionUtil.injectInstance("cms/RuleManagerImpl/local",
                IRuleManager.class);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ericsson.cms.sites.ui.client.IUISiteService#getSiteTimerMetadataTree ()
     */
    @Override
    @Transactional
    public UiMetadataTree getSiteTimerMetadataTree() {
        // No authorization check runs here. The scheduler's filter parameters for "Sites" are
        // turned into the metadata tree the timer-job editor uses.
        UiMetadataTree uiMetadataTree = null;

        // Get all the parameters related to Site Timer jobs.
        List filterParameters = woScheduler.getParametersForFilter("Sites");

        // Convert the parameters to a UI metadata tree.
        MetadataTreeConvertor metadataTreeConvertor = new MetadataTreeConvertor();
        uiMetadataTree = metadataTreeConvertor
                .convertMetadataTree(filterParameters);

        return uiMetadataTree;
    }

}
