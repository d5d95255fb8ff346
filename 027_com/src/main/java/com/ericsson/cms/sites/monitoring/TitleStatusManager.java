/*
 * Receives status reports from a JMS queue, finds the local title each report refers to, and
 * records a distribution or tracking status for it through the site manager. The message's
 * status_plugin_type property picks which status kind is written and which site type is searched.
 * The reports arrive in one of two forms. One is an object body of StatusUpdates, each update
 * carrying its own search criteria. The other is a set of numbered string properties giving
 * external id, asset id, provider id and status. For each report, the sites sharing its external
 * id are looked up, getTitleId searches those sites for exactly one matching title, and the status
 * is then written for that title.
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
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.ejb.ActivationConfigProperty;
import javax.ejb.EJB;
import javax.ejb.MessageDriven;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.annotation.PreDestroy;

import org.apache.log4j.Logger;
import org.jboss.ejb3.annotation.Depends;
import org.jboss.ejb3.annotation.Pool;

/**
 * Consumes queue/TitleStatusQueue with at most five sessions and a strict pool of five instances.
 * Transactions are bean-managed, so the container wraps no transaction around onMessage.
 */
@MessageDriven(
        name = "TitleStatusManager",
        activationConfig = {
            @ActivationConfigProperty(propertyName = "destinationType", propertyValue = "javax.jms.Queue"),
            @ActivationConfigProperty(propertyName = "destination", propertyValue = "queue/TitleStatusQueue"),
            @ActivationConfigProperty(propertyName = "acknowledgeMode", propertyValue = "Auto-acknowledge"),
            @ActivationConfigProperty(propertyName = "maxSession", propertyValue = "5")
        }
)
@Pool(value = "StrictMaxPool", maxSize = 5, timeout = 1800000L)
@TransactionManagement(TransactionManagementType.BEAN)
@Depends("ContentManagement:service=com.sysavio.cms.contentmgmt.activation.IServiceActivator")
public class TitleStatusManager implements MessageListener {

    private static final Logger logger = Logger.getLogger(TitleStatusManager.class.getName());

    @EJB
    ISiteManager siteManager;

    // A field initializer, so each pooled instance looks the search service up from the registry
    // when it is constructed.
    ITitleSearchService titleSearchService
            = (ITitleSearchService) ServiceRegistry.getDefault().lookup(ITitleSearchService.class);

    // A failure inside one report's title search or status update is logged, and processing moves
    // on to the next report. Any other exception ends the whole message at the outer catch, where
    // it is logged and not rethrown.
    public void onMessage(Message message) {

        try {
            logger.debug("message : " + message);

            // From message get plugin type
            String strStatusPluginType = message.getStringProperty("status_plugin_type");
            // An unknown or missing plugin type name makes valueOf throw, so nothing in the
            // message is processed.
            StatusPluginType statusPluginType = StatusPluginType.valueOf(strStatusPluginType);

            // These three are shared across loop iterations so that consecutive reports with the
            // same external id reuse one site lookup.
            String extId = null;
            String lastExtId = null;
            Collection<Site> sites = null;

            // Read before the body is inspected, so this property is needed even when the body
            // holds StatusUpdates. A missing int property makes JMS throw, which ends the message.
            int resultsCount = message.getIntProperty("results_count");

            boolean hasSearchCriteria = false;

            if (message instanceof ObjectMessage) {
                ObjectMessage objectMessage = (ObjectMessage)message;
                Serializable object = objectMessage.getObject();
                // Only a StatusUpdates body selects the criteria path. Any other message type or
                // object falls through to the numbered-property path below.
                if (object instanceof StatusUpdates) {
                    hasSearchCriteria = true;

                    StatusUpdates statusUpdates = (StatusUpdates) object;

                    List<StatusUpdate> statusUpdatesList = statusUpdates.getStatusUpdates();

                    for (StatusUpdate statusUpdate : statusUpdatesList) {

                        // from the update's ext id get list of sites
                        extId = statusUpdate.getExternalId();

                        // Only consecutive duplicates are cached. For external ids A, A, B, A the
                        // sites are fetched three times. A null external id throws here and
                        // abandons the remaining updates.
                        if (!extId.equals(lastExtId)) {
                            sites = getSiteManager().getSitesByExternalId(extId);
                            lastExtId = extId;
                        }

                        List<Integer> siteIds = getSiteIds(sites);

                        List<SearchCriterion> searchCriteriaList = statusUpdate.getSearchCriteriaList();

                        Long localTitleId = null;
                        // With no sites for this external id the search is skipped and the update
                        // falls through to the "No titleId" warning. As in the property path, an
                        // exception from getTitleId skips only this update.
                        try {
                            localTitleId = (siteIds.size() == 0) ? null : getTitleId(siteIds, searchCriteriaList, statusPluginType);
                        } catch (Exception ex) {
                            logger.error("TitleStatusManager.onMessage() [calling getTitleId()] error", ex);
                            continue;
                        }

                        // A null title means no sites were found, or no title matched.
                        if (localTitleId != null) {
                            for (int siteId : siteIds) {
                            	// updateDistributionStatus takes no site id. With three sites it
                            	// is therefore called three times with the same title and status.
                            	if (statusPluginType == StatusPluginType.DISTRIBUTION_STATUS) {
	                                DistributionStatus status = statusUpdate.getDistStatus();
	                                try {
	                                    getSiteManager().updateDistributionStatus(localTitleId, status);
	                                } catch (Exception e) {
	                                    logger.error("TitleStatusManager.onMessage() [calling getSiteManager().updateDistributionStatus()] error", e);
	                                }
                            	}

                            	if (statusPluginType == StatusPluginType.DEPLOYMENT_STATUS) {
	                                TrackingStatus status = statusUpdate.getTrackingStatus();
	                                try {
	                                    getSiteManager().updateTrackingStatus(siteId, localTitleId, status);
	                                } catch (Exception e) {
	                                    logger.error("TitleStatusManager.onMessage() [calling getSiteManager().updateTrackingStatus()] error", e);
	                                }
                            	}
                            }
                        } else {
                            // An empty site list is logged as an empty string rather than "[]".
                            String strSitesIds = (siteIds == null || siteIds.size() == 0) ? "" : Arrays.toString(siteIds.toArray());
                            String msg = String.format("No titleId for: SearchCriteriaList: %s, Sites: %s", searchCriteriaList, strSitesIds);
                            logger.warn(msg);
                        }
                    }
                }
            }

            // Runs only when the body did not carry StatusUpdates. Each numbered group of
            // properties then describes one report.
            if (!hasSearchCriteria) {

                // Keys are numbered from zero. With results_count 2, ext_id_0 and ext_id_1 are
                // read, along with the matching asset_id_, provider_id_ and status_ keys.
                for (int i = 0; i < resultsCount; ++i) {
                    // from string property ext id get list of sites
                    extId = message.getStringProperty("ext_id_" + Integer.toString(i));

                    // getStringProperty returns null for an absent key. In that case this equals
                    // call throws, and the remaining entries are abandoned.
                    if (!extId.equals(lastExtId)) {
                        sites = getSiteManager().getSitesByExternalId(extId);
                        lastExtId = extId;
                    }

                    List<Integer> siteIds = getSiteIds(sites);

                    String assetId = message.getStringProperty("asset_id_" + Integer.toString(i));
                    String providerId = message.getStringProperty("provider_id_" + Integer.toString(i));
                    String statusString = message.getStringProperty("status_" + Integer.toString(i));

                    Long localTitleId = null;
                    try {
                        // The search runs only when at least one site shares the external id. An
                        // exception from it skips just this entry.
                        localTitleId = (siteIds.size() == 0) ? null : getTitleId(siteIds, assetId, providerId, statusPluginType);
                    } catch (Exception ex) {
                        logger.error("TitleStatusManager.onMessage() [calling getTitleId()] error", ex);
                        continue;
                    }

                    if (localTitleId != null) {
                        for (int siteId : siteIds) {
                            if (statusPluginType == StatusPluginType.DISTRIBUTION_STATUS) {
                                // The status text must match a constant name exactly; otherwise
                                // valueOf throws, which is logged and skips only this update.
                                try {
                                    DistributionStatus status = DistributionStatus.valueOf(statusString);
                                    getSiteManager().updateDistributionStatus(localTitleId, status);
                                } catch (Exception e) {
                                    logger.error("TitleStatusManager.onMessage() [calling getSiteManager().updateDistributionStatus()] error", e);
                                }
                            }

                            if (statusPluginType == StatusPluginType.DEPLOYMENT_STATUS) {
                                try {
                                    TrackingStatus status = TrackingStatus.valueOf(statusString);
                                    getSiteManager().updateTrackingStatus(siteId, localTitleId, status);
                                } catch (Exception e) {
                                    logger.error("TitleStatusManager.onMessage() [calling getSiteManager().updateTrackingStatus()] error", e);
                                }
                            }
                        }
                    } else {
                        String strSitesIds = (siteIds == null || siteIds.size() == 0) ? "" : Arrays.toString(siteIds.toArray());
                        String msg = String.format("No titleId for: AssetId: %s, ProviderId: %s, Sites: %s", assetId, providerId, strSitesIds);
                        logger.warn(msg);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("TitleStatusManager.onMessage() error", e);
        }
    }

    // Builds an AND of two equality predicates on the Package asset: its identifier id equals
    // assetId, and its provider identifier id equals providerId. The search is limited to the
    // given sites and to the site type of the plugin. It returns null when nothing matches. It
    // throws when more than one title matches, which onMessage logs before skipping the report.
    private Long getTitleId(List<Integer> siteIds, String assetId, String providerId, StatusPluginType statusPluginType) {

        List<ExpNode> condList = new ArrayList<ExpNode>();
        ExpList condition = new ExpList("AND", condList);

        List<String> values1 = new ArrayList<String>();
        values1.add(assetId);
        PredicateRightValue prv1 = new PredicateRightValue("/Fields/Identifier/Id", "Package", FieldType.ASSET, values1, LogicalOperator.EQUAL, false);
        condList.add(new ExpValue(prv1));

        List<String> values2 = new ArrayList<String>();
        values2.add(providerId);
        PredicateRightValue prv2 = new PredicateRightValue("/Fields/ProviderInfo/Identifier/Id", "Package", FieldType.ASSET, values2, LogicalOperator.EQUAL, false);
        condList.add(new ExpValue(prv2));

        // Any plugin type other than DISTRIBUTION_STATUS searches tracking sites.
        SiteType type = statusPluginType == StatusPluginType.DISTRIBUTION_STATUS ? SiteType.DISTRIBUTION_SITE : SiteType.TRACKING_SITE;
        List<Long> titleIds = titleSearchService.getSiteTitleIds(condition, siteIds, type);

        if (titleIds.size() > 1) {
            throw new RuntimeException("Site cannot have multiple titles with the same keys.");
        }
        Long titleId = (titleIds.size() == 0) ? null : new Long(titleIds.get(0));
        return titleId;
    }

    // Turns each criterion into an equality predicate on its xPath and asset type, and ANDs them
    // all together. Criteria may name a field by alias instead of by xPath. The one-or-none result
    // rule is the same as in the asset/provider overload.
    private Long getTitleId(List<Integer> siteIds, List<SearchCriterion> searchCriteriaList, StatusPluginType statusPluginType) {

        List<ExpNode> condList = new ArrayList<ExpNode>();

        ExpList condition = new ExpList("AND", condList);

        for (SearchCriterion searchCriterion : searchCriteriaList) {

            String xPath = searchCriterion.getxPath();
            // A criterion whose path does not start with /Fields is treated as an alias. If the
            // alias is blank or unmapped, the resolved xPath is null, and that null is placed into
            // the predicate.
            if (!isXPath(xPath)) {
                xPath = getFieldXPathForAlias(xPath);
            }

            String assetType = searchCriterion.getAssetType();
            List<String> values = new ArrayList<String>();
            values.add(searchCriterion.getValue());
            PredicateRightValue prv = new PredicateRightValue(xPath, assetType, FieldType.ASSET, values, LogicalOperator.EQUAL, false);
            condList.add(new ExpValue(prv));
        }

        SiteType type = statusPluginType == StatusPluginType.DISTRIBUTION_STATUS ? SiteType.DISTRIBUTION_SITE : SiteType.TRACKING_SITE;

        List<Long> titleIds = titleSearchService.getSiteTitleIds(condition, siteIds, type);

        if (titleIds.size() > 1) {
            throw new RuntimeException("Site cannot have multiple titles with the same keys.");
        }
        Long titleId = (titleIds.size() == 0) ? null : new Long(titleIds.get(0));
        return titleId;
    }

    // The test is a prefix check only. Null counts as not an xPath, so a null path is sent to
    // alias lookup, which also returns null.
    private boolean isXPath(String text) {
        boolean isXPath = false;
        if (text != null && text.startsWith("/Fields")) {
            isXPath = true;
        }
        return isXPath;
    }

    // The alias is trimmed before lookup, so " title " looks up "title". A null, blank or unmapped
    // alias, or an unavailable alias map, all yield null.
    private String getFieldXPathForAlias(String alias) {
        String xPath = null;
        Map<String, String> aliasMap;
        if (alias != null && alias.trim().length() > 0) {
            FieldAliasMappingReader fieldAliasMappingReader = FieldAliasMappingReader.getInstance();
            aliasMap = fieldAliasMappingReader.getAliasMap();
            if (aliasMap != null) {
                xPath = aliasMap.get(alias.trim());
            }
        }
        return xPath;
    }

    // Keeps the collection's iteration order. The collection must be non-null, because its size is
    // read before the loop.
    private List<Integer> getSiteIds(Collection<Site> sites) {

        List<Integer> siteIds = new ArrayList<Integer>(sites.size());

        for (Site site : sites) {
            siteIds.add(site.getId());
        }

        return siteIds;
    }

    // Lifecycle callbacks that only log; no state is set up or released.
    @PostConstruct
    public void init() {
        logger.debug("In init()");
    }

    @PreDestroy
    public void destroy() {
        logger.info("In destroy()");
    }

    /**
     * @return the siteManager
     */
    public ISiteManager getSiteManager() {
        return siteManager;
    }

    /**
     * @param siteManager the siteManager to set
     */
    public void setSiteManager(ISiteManager siteManager) {
        this.siteManager = siteManager;
    }

}
