/*
 * Applies distribution and deployment status results from a JMS queue to the matching local titles
 * on each site that shares an external id. onMessage reads the plugin type, then takes one of two
 * paths. An ObjectMessage holding StatusUpdates gives per-update search criteria; any other
 * message gives indexed string properties. For each result it resolves the sites for the external
 * id and builds an AND search condition. It asks the title search service for the single matching
 * title on those sites, then calls the site manager's distribution or tracking update once per
 * site. Errors are logged at the level of one result or one site update so the rest continue, and
 * the outer catch means onMessage always returns normally.
 */
package com.ericsson.cms.sites.monitoring;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.ericsson.cms.sites.monitoring.plugins.StatusPluginType;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.metadatamanager.util.FieldAliasMappingReader;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.ejb.ActivationConfigProperty;
import javax.ejb.DependsOn;
import javax.ejb.EJB;
import javax.ejb.MessageDriven;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.annotation.PreDestroy;

import org.apache.log4j.Logger;
import org.jboss.ejb3.annotation.Pool;

/**
 * Bean for distribution status and deployment status updates.
 *
 */
@MessageDriven(name = "TitleStatusManager", activationConfig = {
    @ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Queue"),
    @ActivationConfigProperty(propertyName = "destination", propertyValue = "queue/TitleStatusQueue"),
    @ActivationConfigProperty(propertyName = "acknowledgeMode", propertyValue = "Auto-acknowledge"),
    @ActivationConfigProperty(propertyName = "maxSession", propertyValue = "5")
})
@Pool("TitleStatusManagerInstancePool") 
@TransactionManagement(TransactionManagementType.BEAN) 
@DependsOn("ContentManagement:service=com.sysavio.cms.contentmgmt.activation.IServiceActivator")
public class TitleStatusManager implements MessageListener {
    private static final Logger logger = Logger.getLogger(TitleStatusManager.class.getName());
    // Injected by the container. Every use in onMessage goes through getSiteManager, so a value
    // passed to setSiteManager replaces it.
    @EJB
    ISiteManager siteManager;
    // Looked up from the service registry when the instance is constructed, not injected. Both
    // getTitleId overloads search through it.
    ITitleSearchService titleSearchService = ServiceRegistry.getDefault().lookup(ITitleSearchService.class);
    
    /**
     * JMS message listener.
     *
     * @param message  jms message
     */
    @Override
    public void onMessage(Message message) {
        // Anything not caught by the inner handlers is logged here, and the rest of the message is
        // abandoned. This includes an unknown plugin type or a null external id.
        try {
            logger.debug("message : " + message);
            String strStatusPluginType = message.getStringProperty("status_plugin_type");
            // valueOf throws for an unknown name and for a missing property, so such a message
            // ends in the outer catch before any update.
            StatusPluginType statusPluginType = StatusPluginType.valueOf(strStatusPluginType);
            String extId = null;
            String lastExtId = null;
            Collection<Site> sites = null;
            int resultsCount = message.getIntProperty("results_count");
            // Set only when the payload is StatusUpdates. An ObjectMessage with any other payload
            // falls through to the indexed-property path below.
            boolean hasSearchCriteria = false;
            if(message instanceof ObjectMessage) {
                ObjectMessage objectMessage = (ObjectMessage) message;
                Serializable object = objectMessage.getObject();
                if(object instanceof StatusUpdates) {
                    hasSearchCriteria = true;
                    StatusUpdates statusUpdates = (StatusUpdates)object;
                    List<StatusUpdate> statusUpdatesList = statusUpdates.getStatusUpdates();
                    for(StatusUpdate statusUpdate : statusUpdatesList) {
                        extId = statusUpdate.getExternalId();
                        // Reuses the site lookup only for consecutive updates with the same
                        // external id. lastExtId starts null, so the first update always looks up.
                        // Ids A, B, A cause three lookups.
                        if(!extId.equals(lastExtId)) {
                            sites = getSiteManager().getSitesByExternalId(extId);
                            lastExtId = extId;
                        }
                        // With no sites the list is empty, the search is skipped, and the update
                        // lands in the warning branch below.
                        List<Integer> siteIds = getSiteIds(sites);
                        List<SearchCriterion> searchCriteriaList = statusUpdate.getSearchCriteriaList();
                        Long localTitleId = null;
                        try {
                            // Any exception from the search is logged and skips only this update.
                            // That includes the multiple-title case.
                            localTitleId = siteIds.size() == 0 ? null : getTitleId(siteIds, searchCriteriaList, statusPluginType);
                        }catch(Exception ex) {
                            logger.error("TitleStatusManager.onMessage() [calling getTitleId()] error", ex);
                            continue;
                        }
                        if (localTitleId != null) {
                            // The same title id is updated once per site, so one result can cause
                            // several updates.
                            for(int siteId: siteIds) {
                                // The two checks are independent; a plugin type matching neither
                                // updates nothing for these sites.
                                if(statusPluginType == StatusPluginType.DISTRIBUTION_STATUS) {
                                    DistributionStatus status = statusUpdate.getDistStatus();
                                    try {
                                        // The site id is recorded as text. The label tells this
                                        // object path apart from the "Monitoring Plugin" label
                                        // used on the indexed path.
                                        ITitleActionSource source = new TitleActionSource("Sites", "Distribution Status Plugin", Integer.toString(siteId));
                                        getSiteManager().updateDistributionStatus(localTitleId, status, source);
                                    }catch(Exception e) {
                                        logger.error("TitleStatusManager.onMessage() [calling getSiteManager().updateDistributionStatus()] error", e);
                                    }
                                }
                                if(statusPluginType == StatusPluginType.DEPLOYMENT_STATUS) {
                                    TrackingStatus status = statusUpdate.getTrackingStatus();
                                    try {
                                        getSiteManager().updateTrackingStatus(siteId, localTitleId, status);
                                    }catch(Exception e) {
                                        logger.error("TitleStatusManager.onMessage() [calling getSiteManager().updateTrackingStatus()] error", e);
                                    }
                                }
                            }
                        } else {
                            // getSiteIds always returns a list. Sites 3 and 7 print as "[3, 7]",
                            // and no sites print as an empty string.
                            String strSitesIds = (siteIds != null && siteIds.size() != 0) ? Arrays.toString(siteIds.toArray()) : "";
                            String msg = String.format("No titleId for: SearchCriteriaList: %s, Sites: %s", searchCriteriaList, strSitesIds);
                            logger.warn(msg);
                        }
                    }
                }
            }
            if(!hasSearchCriteria) {
                // Results are numbered from 0. A results_count of 2 reads ext_id_0, asset_id_0,
                // provider_id_0, status_0 and then the _1 set. A count of zero or less processes
                // nothing.
                for(int i = 0; i < resultsCount; i++) {
                    extId = message.getStringProperty("ext_id_" + Integer.toString(i));
                    // A missing ext_id_N property gives null, and equals then throws into the
                    // outer catch. That stops every later result in the message.
                    if(!extId.equals(lastExtId)) {
                        sites = getSiteManager().getSitesByExternalId(extId);
                        lastExtId = extId;
                    }
                    List<Integer> siteIds = getSiteIds(sites);
                    String assetId = message.getStringProperty("asset_id_" + Integer.toString(i));
                    String providerId = message.getStringProperty("provider_id_" + Integer.toString(i));
                    // The raw string is parsed inside the per-site loop, so an invalid value is
                    // logged once for each site.
                    String statusString = message.getStringProperty("status_" + Integer.toString(i));
                    Long localTitleId = null;
                    // A failed title lookup, including the multiple-match case, skips only this
                    // indexed result. The object path skips a failed update in the same way.
                    try {
                        localTitleId = siteIds.size() == 0 ? null : getTitleId(siteIds, assetId, providerId, statusPluginType);
                    }catch(Exception ex) {
                        logger.error("TitleStatusManager.onMessage() [calling getTitleId()] error", ex);
                        continue;
                    }
                    if (localTitleId != null) {
                        for(int siteId:siteIds) {
                            if(statusPluginType == StatusPluginType.DISTRIBUTION_STATUS) {
                                // valueOf throws on an unknown or null status string, which is
                                // logged and skips only this update.
                                try {
                                    DistributionStatus status = DistributionStatus.valueOf(statusString);
                                    ITitleActionSource source = new TitleActionSource("Sites", "Monitoring Plugin", Integer.toString(siteId));
                                    getSiteManager().updateDistributionStatus(localTitleId, status, source);
                                }catch(Exception e) {
                                    logger.error("TitleStatusManager.onMessage() [calling getSiteManager().updateDistributionStatus()] error", e);
                                }
                            }
                            if(statusPluginType == StatusPluginType.DEPLOYMENT_STATUS) {
                                try {
                                    TrackingStatus status = TrackingStatus.valueOf(statusString);
                                    getSiteManager().updateTrackingStatus(siteId, localTitleId, status);
                                }catch(Exception e) {
                                    logger.error("TitleStatusManager.onMessage() [calling getSiteManager().updateTrackingStatus()] error", e);
                                }
                            }
                        }
                    } else {
                        String strSitesIds = (siteIds != null && siteIds.size() != 0) ? Arrays.toString(siteIds.toArray()) : "";
                        String msg = String.format("No titleId for: AssetId: %s, ProviderId: %s, Sites: %s", assetId, providerId, strSitesIds);
                        logger.warn(msg);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("TitleStatusManager.onMessage() error", e);
        }
    }
    
    // Matches titles whose Package asset has an identifier id equal to assetId and a provider
    // identifier id equal to providerId. The search covers only the given sites. For asset "A1"
    // and provider "P1", a title needs both values to match. Returns null on no match and throws
    // on more than one.
    private Long getTitleId(List<Integer> siteIds, String assetId, String providerId, StatusPluginType statusPluginType) {
        // construct condition
        List<ExpNode> condList = new ArrayList<ExpNode>();
        ExpList        condition = new ExpList("AND", condList);
        List<String> values1 = new ArrayList<String>();
        values1.add(assetId);
        PredicateRightValue prv1 = new PredicateRightValue("/Fields/Identifier/Id", "Package", FieldType.ASSET, values1, LogicalOperator.EQUAL, false);
        ExpValue eval1 = new ExpValue(prv1);
        condList.add(eval1);
        List<String> values2 = new ArrayList<String>();
        values2.add(providerId);
        PredicateRightValue prv2 = new PredicateRightValue("/Fields/ProviderInfo/Identifier/Id", "Package", FieldType.ASSET, values2, LogicalOperator.EQUAL, false);
        ExpValue eval2 = new ExpValue(prv2);
        condList.add(eval2);
        //get title id using the condition above
        List<Long> titleIds = null;
        // Any plugin type other than DISTRIBUTION_STATUS searches tracking sites.
        SiteType type = (statusPluginType == StatusPluginType.DISTRIBUTION_STATUS) ? SiteType.DISTRIBUTION_SITE : SiteType.TRACKING_SITE;
        titleIds = titleSearchService.getSiteTitleIds(condition, siteIds, type);
        //should never happen, but if it does there is no controlling what is in the search results
        if (titleIds.size() > 1) {
            throw new RuntimeException("Site cannot have multiple titles with the same keys.");
        }
        // Zero matches gives null, which the caller reports as a warning rather than an error.
        Long titleId = (titleIds.size() == 0)?null:new Long(titleIds.get(0));
        return titleId;
    }
    
    // Builds one equality predicate per criterion, all joined by AND. Each criterion supplies its
    // own asset type and a single value. The search, site type and result rules are the same as in
    // the asset/provider overload.
    private Long getTitleId(List<Integer> siteIds, List<SearchCriterion> searchCriteriaList, StatusPluginType statusPluginType) {
        // construct condition
        List<ExpNode> condList = new ArrayList<ExpNode>();
        ExpList        condition = new ExpList("AND", condList);
        for(SearchCriterion searchCriterion : searchCriteriaList) {
            String xPath = searchCriterion.getxPath();
            // A path beginning with "/Fields" is used as is. Any other string is treated as a
            // field alias and mapped to its path.
            if(!isXPath(xPath)) {
                // An alias missing from the map yields null, and that null is passed on as the
                // predicate's path.
                xPath = getFieldXPathForAlias(xPath);
            }
            String assetType = searchCriterion.getAssetType();
            List<String> values = new ArrayList<String>();
            values.add(searchCriterion.getValue());
            PredicateRightValue prv = new PredicateRightValue(xPath, assetType, FieldType.ASSET, values, LogicalOperator.EQUAL, false);
            ExpValue eval = new ExpValue(prv);
            condList.add(eval);
        }
        //get title id using the condition
        List<Long> titleIds = null;
        SiteType type = (statusPluginType == StatusPluginType.DISTRIBUTION_STATUS) ? SiteType.DISTRIBUTION_SITE : SiteType.TRACKING_SITE;
        titleIds = titleSearchService.getSiteTitleIds(condition, siteIds, type);
        //should never happen, but if it does there is no controlling what is in the search results
        if (titleIds.size() > 1) {
            throw new RuntimeException("Site cannot have multiple titles with the same keys.");
        }
        Long titleId = (titleIds.size() == 0)?null:new Long(titleIds.get(0));
        return titleId;
    }
    
    private boolean isXPath(String str) {
        boolean isXPath = false;
        // Null is not a path, so a null criterion path goes to the alias lookup, which also
        // returns null.
        if((str != null) && (str.startsWith("/Fields"))) {
            isXPath = true;
        }
        return isXPath;
    }
    private String getFieldXPathForAlias(String alias) {
        String xPath = null;
        // Null or blank aliases return null without reading the mapping.
        if((alias != null) && (alias.trim().length() > 0)) {
            FieldAliasMappingReader fieldAliasMappingReader = FieldAliasMappingReader.getInstance();
            Map<String, String> aliasMap = fieldAliasMappingReader.getAliasMap();
            if(aliasMap != null) {
                // The alias is trimmed before lookup, so " Title " and "Title" find the same
                // entry.
                xPath = aliasMap.get(alias.trim());
            }
        }
        return xPath;
    }
    
    // Keeps the iteration order of the collection. sites must not be null, because its size is
    // read first.
    private List<Integer> getSiteIds(Collection<Site> sites) {
        List<Integer> siteIds = new ArrayList<Integer>(sites.size());
        for (Site site : sites) {
            siteIds.add(site.getId());
        }
        return siteIds;
    }
    
    // Lifecycle hooks that only log, so an instance holds no state set up here.
    @PostConstruct
    public void init() {
        logger.debug("In init()");
    }
    
    @PreDestroy
    public void destroy() {
        logger.info("In destroy()");
    }

    // Replaces the site manager used by every update path.
    public void setSiteManager(ISiteManager siteManager) {
        this.siteManager = siteManager;
    }

    public ISiteManager getSiteManager() {
        return siteManager;
    }
}
