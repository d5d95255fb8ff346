/*
 * Copies master titles and offers onto distribution sites, keeps the site copies' database rows,
 * offer references and search index in step, and deletes or purges them again. A site copy is made
 * by copying the master title, narrowing each asset's files by the site's file lookup keys, saving
 * the copy with a TARGETED distribution row plus one row per child tracking site, normalizing it
 * and indexing it in Elasticsearch. Besides direct copying, offers can be targeted by sending a
 * workflow work order under a cluster-wide Hazelcast lock per offer and site. Requests that arrive
 * while that lock is held are parked in a shared Hazelcast set and replayed when the work order
 * reports back through notifyTargeted or notifyOfferTargetEvent. checkTargetedOffer re-targets
 * offers whose site copy holds a different number of references than the site has copies of the
 * master's referenced titles.
 */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.DistributionStatusDetail;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.ericsson.cms.sites.core.entities.TrackingSiteTitle;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;
import com.mirovio.neptune.common.http.TitleWorkOrderContext;
import com.mirovio.neptune.common.http.TitleWorkOrderContextHolder;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalRegister;
import com.sysavio.cms.rules.service.category.IRuleExecutionHandler;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.util.WorkflowRestAPI;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.ITitleCopyService;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.TitleCopyException;
import com.sysavio.watchpoint.pmm.title.TitleStatusService;
import com.sysavio.watchpoint.pmm.util.NormalizedItem;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.watchpoint.pmm.util.WorkflowCreationException;
import com.sysavio.watchpoint.pmm.util.WorkflowCreationSender;
import com.sysavio.watchpoint.pmm.util.lock.HazelcastLock;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.PreDestroy;
import javax.ejb.EJB;
import javax.ejb.EJBTransactionRolledbackException;
import javax.ejb.Stateless;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.query.NativeQuery;
import org.hibernate.query.Query;
import org.joda.time.DateTime;

/**
 * Stateless session bean; the thread pool and the lazily fetched Hazelcast instance belong to each
 * bean instance, while the lock, retry map and pending set live in the cluster.
 */
@Stateless
public class SiteTitleManager implements ISiteTitleManager {

    @EJB
    private ITitleCopyService titleCopyService;

    @EJB
    private ITitleManager titleManager;

    @EJB
    private ISiteManager siteManager;

    @EJB
    private IRuleExecutionHandler ruleExecHandler;

    @EJB
    private IConfigurationService configurationService;

    /**
     * Name of the cluster-wide set of "offerId_siteId" keys whose targeting was refused because
     * the lock was held, and which must run again once the lock is released.
     */
    private static final String HAZELCAST_OFFER_TO_UPDATE_SET = "OfferPendingForNextUpdateSet";

    private static final String MASTER_TITLE_ID = "masterTitleId";

    private static final String ENTITY_SITES = "Sites";

    private static final String DISTRIBUTION_SITE_ID = "distributionSiteId";

    private static final String SITE_ID = "siteId";

    private static final String OFFER_TITLE_ID = "offerTitleId";

    private static final String WORK_ORDER_EVENT_FAILED = "FAILED";

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(SiteTitleManager.class));
    
    private HazelcastInstance haz;
    
    /**
     * Resolved on first use and cached in the field, so each later call returns the same instance.
     */
    protected HazelcastInstance getHazelcastInstance() {
        if (this.haz == null) {
          this.haz = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH).getInstance();
        }
        return this.haz;
      }

    /**
     * Pool with one thread per available processor, used for the parallel offer checks and for the
     * post-commit delete processing; it is shut down when the container destroys the bean.
     */
    private final ExecutorService executorService = Executors
                    .newFixedThreadPool(Runtime.getRuntime().availableProcessors());

    @PreDestroy
    private void shutdownExecutorService() {
        executorService.shutdown();
    }

    private ITitleStatusService titleStatusService = new TitleStatusService();

    /**
     * Rejects inactive sites, then sends offers and non-offer titles down separate copy paths;
     * every exception, including the inactive-site one thrown inside the try, reaches the caller
     * wrapped in a SiteManagementException.
     */
    @Transactional
    public Title createSiteCopy(long masterTitleId, int distributionSiteId) {

        try {
            DistributionSite distSite = siteManager.getDistributionSite(distributionSiteId);

            if (!distSite.isActive()) {
                throw new InactiveSiteException(distSite);
            }

            // Check to see if masterTitle is offer title
            if (titleManager.isOffer(masterTitleId)) {
                return createOrUpdateSiteOfferTitleCopy(masterTitleId, distSite,
                                distSite.isPartialOfferDistribution());
            }
            else {
                // This executes for non-offer titles.
                return createOrUpdateMasterTitleSiteCopy(masterTitleId, distSite);
            }

        }
        catch (Exception e) {
            throw new SiteManagementException(e);
        }

    }
    
    
    /**
     * Checks, in parallel, every offer referencing the given title and targets each offer to the
     * distribution site when the site is in the offer's target site list.
     * 
     * @param referencedTitleId
     * @param distributionSiteId
     */
    @Override
    @Transactional
    public List<Title> createSiteOfferTitleCopyByRefTitle(long referencedTitleId, int distributionSiteId) {

        DistributionSite distSite = siteManager.getDistributionSite(distributionSiteId);

        // Unlike createSiteCopy, the inactive-site exception here is thrown as is, not wrapped.
        if (!distSite.isActive()) {
            throw new InactiveSiteException(distSite);
        }

        List<Long> associatedOfferTitleIds;

        try {
            associatedOfferTitleIds = titleManager.getOfferIds(referencedTitleId);
        }
        catch (EJBTransactionRolledbackException ejb) {
            Throwable cause = ejb.getCause();

            // An IllegalArgumentException cause from the offer lookup is treated as "no offers":
            // it is logged and the method goes on with an empty list, so it returns an empty
            // result; any other rollback cause is wrapped and rethrown.
            if (cause instanceof IllegalArgumentException) {
                logger.warn("Cannot get associated offer.", ejb);
                associatedOfferTitleIds = new ArrayList<>();
            }
            else {
                throw new SiteManagementException(ejb);
            }
        }
        catch (TitleValidationException e) {
            throw new SiteManagementException(e);
        }

        Map<Long, Future<?>> futureMap = new HashMap<>(associatedOfferTitleIds.size());
        // Read on the calling thread before submitting, because the tasks run on pool threads;
        // each task copies the title, work order, parent work order and provider ids into the
        // context it sees there.
        TitleWorkOrderContext context = TitleWorkOrderContextHolder.getTitleWorkOrderContext();

        for (Long offerTitleId : associatedOfferTitleIds) {
            Future<?> future = executorService.submit(() -> {
                TitleWorkOrderContext currentContext = TitleWorkOrderContextHolder.getTitleWorkOrderContext();
                currentContext.setTitleId(context.getTitleId());
                currentContext.setWorkOrderId(context.getWorkOrderId());
                currentContext.setParentWorkOrderId(context.getParentWorkOrderId());
                currentContext.setProviderId(context.getProviderId());
                // Each task re-reads the offer's target site rules; an offer whose rules do not
                // list this site is only logged. The checks and any targeting run concurrently
                // across offers.
                if(!shouldTargetOfferToSite(offerTitleId, distSite.getId())) {
                    logger.warn(String.format("the offer title %d should not target to site %d", offerTitleId, distSite.getId()));
                } else {
                    targetOffer(offerTitleId, distSite, true);
                }
                
            });
            futureMap.put(offerTitleId, future);
        }

        List<Title> siteOfferTitles = new ArrayList<>();
        // Waiting on each future in turn means the method returns only after every task has ended;
        // a task that threw surfaces here as an exception from get, is logged with its offer id
        // and leaves that offer out of the result.
        for (Entry<Long, Future<?>> entry : futureMap.entrySet()) {
            try {
                entry.getValue().get();
                // the offer's copy on the site, if the site holds one now
                DistributionSiteTitle offerSiteTitle = siteManager.getDistributionSiteTitle(entry.getKey().longValue(),
                                distSite.getId());
                // Targeting sends a work order instead of copying, so this lookup may find a copy
                // from an earlier run or none at all; offers without a copy are left out of the
                // result.
                if (offerSiteTitle != null) {
                    siteOfferTitles.add(offerSiteTitle.getTitle());
                }
            }
            catch (Exception e) {
                logger.error(String.format("Fail to check offer %d target to site %d.",
                                entry.getKey(),
                                distSite.getId()), e);
            }
        }
        return siteOfferTitles;
    }

    /**
     * Target the offer title to a site.
     */
    @Override
    @Transactional
    public void targetOffer(Long offerTitleId, int siteId) {
        // Entry point for direct requests, which pass isTriggeredTargetByRefTitle as false, while
        // the parallel path in createSiteOfferTitleCopyByRefTitle passes true; the flag travels in
        // the work order payload.
        DistributionSite site = siteManager.getDistributionSite(siteId);
        targetOffer(offerTitleId, site, false);
    }

    /**
     * Target the offer title to a site.
     */
    @Transactional
    public void targetOffer(Long offerTitleId, DistributionSite site, boolean isTriggeredTargetByRefTitle) {

        int siteId = site.getId();

        // For sites without partial offer distribution the offer is targeted only when every title
        // it references already has a copy on the site; the query returns at most one missing id,
        // which is enough to decide. Such a refusal is only logged and is not parked for a later
        // run.
        if (!site.isPartialOfferDistribution()) {
            // all referenced titles must be targeted to the site first
            List<Long> notTargetedTitleIds = getNotTargetedTitleIds(offerTitleId, siteId);
            if (notTargetedTitleIds != null && !notTargetedTitleIds.isEmpty()) {
                logger.warn(String.format(
                                "Not trigger offer %d target to site %d, since not all ref title targeted.",
                                offerTitleId,
                                siteId));
                return;
            }
        }

        HazelcastLock targetOfferLock = HazelcastLock.getTargetOfferLock(offerTitleId, siteId);

        // The lock stays held from here until the work order reports back, so a second request for
        // the same offer and site finds it locked and is parked in the pending set instead of
        // sending a duplicate work order. A tryLock that loses a race after the check is parked
        // the same way.
        if (!targetOfferLock.isLocked() && !targetOfferLock.isLockedByCurrentThread()) {
            if (targetOfferLock.tryLock()) {
                triggerTargetTitleToOneSiteTemplate(offerTitleId, siteId, isTriggeredTargetByRefTitle);
            }
            else {
                logger.info(String.format(
                                "Could not get the lock to target Offer %d to site %d",
                                offerTitleId,
                                siteId));
                targetOfferNextTime(offerTitleId, siteId);
            }
        }
        else {
            logger.info(String.format("Could not target Offer %d to site %d, the lock is locked",
                            offerTitleId,
                            siteId));
            targetOfferNextTime(offerTitleId, siteId);
        }
    }

    /**
     * Handles the result event of a target offer work order.
     * If the event is not "failed", the lock is released and a pending target of the offer to the site is
     * triggered again. A failed work order is retried up to the configured number of attempts; once that
     * limit is exceeded, or the retry cannot be sent, the lock is released and a pending target is triggered.
     */
    @Transactional
    public void notifyOfferTargetEvent(Long workOrderId, Long offerId, Integer siteId, String eventType) {
        try {
            // Any event other than FAILED ends the work order, so the lock is released and a
            // parked request, if there is one, is replayed.
            if (!WORK_ORDER_EVENT_FAILED.equalsIgnoreCase(eventType)) {
                targetOfferIfExistInCache(offerId, siteId);
                return;
            }

            Map<?, ?> siteSettings = configurationService
                            .getProperties("com.ericsson.cms.sites.ui");

            // The retry limit is read from the site settings as a string; a missing or non-numeric
            // value throws, and the outer catch then releases the lock.
            int maxAttempts = Integer.parseInt((String) siteSettings.get("site.target.offer.retry"));

            IMap<Long, Integer> retryMap = getHazelcastInstance()
                            .getMap("RetryFailedTargetOfferWOMap");

            // Attempts are counted per work order id in a cluster map, and computeIfAbsent stores
            // 0 on the first failure. With a limit of 3, failures seen at counts 0, 1 and 2 send a
            // retry and raise the count to 1, 2 and 3; the fourth failure finds 3, drops the entry
            // and releases the lock.
            int retryCount = retryMap.computeIfAbsent(workOrderId, k -> 0);

            if (retryCount < maxAttempts) {
                int status = WorkflowRestAPI.getInstance()
                                .sendProcessAction(workOrderId.toString(), "Retry");

                // On a 2xx answer the lock stays held, since the retried work order will report
                // its own event; any other status releases the lock and replays a parked request,
                // and the count is still raised below.
                if (status >= 200 && status < 300) {
                    logger.info("Retry failed target offer WO " + workOrderId +
                                    ", retry count: " + retryCount);
                }
                else {
                    targetOfferIfExistInCache(offerId, siteId);
                    logger.error("Fail to retry failed target offer WO " + workOrderId +
                                    ", retry count: " + retryCount + ", response status: " + status);
                }

                retryMap.put(workOrderId, ++retryCount);
            }
            else {
                retryMap.remove(workOrderId);
                logger.info("Stop retry failed target offer WO " + workOrderId +
                                ", exceed max retry count: " + retryCount);
                targetOfferIfExistInCache(offerId, siteId);
            }

        }
        catch (Exception e) {
            // Whatever fails in this handler, the lock is released so the offer and site are not
            // left blocked.
            logger.error("Retry failed target offer WO failed.", e);
            targetOfferIfExistInCache(offerId, siteId);
        }
    }

    /**
     * Releases the lock of target offer(offerId) to site(siteId) and, if that target is pending in cache
     * for next time, targets the offer again.
     */
    private void targetOfferIfExistInCache(Long offerId, Integer siteId) {
        // The unlock comes first so that the replayed targetOffer can take the lock again; because
        // the pending set holds one key per pair, many parked requests for the same offer and site
        // lead to a single replay.
        HazelcastLock.getTargetOfferLock(offerId, siteId).unlock();
        if (shouldReTriggerTargetOffer(offerId, siteId)) {
            targetOffer(offerId, siteId);
        }
    }

    private void triggerTargetTitleToOneSiteTemplate(Long titleId, Integer siteId, boolean isTriggeredTargetByRefTitle) {
        // Builds an "SM0110" create message carrying the title id, site id, an offer marker and
        // the by-reference flag, and hands it to the workflow sender while the caller holds the
        // target-offer lock.
        WorkflowMessage message = WorkflowMessageFactory
                        .createControlMessage("SM0110");
        message.setCommand(new WPCLCommand("create"));
        message.getPayload().putValue("titleId", titleId.toString());
        message.getPayload().putValue(SITE_ID, siteId.toString());
        message.getPayload().putValue("isOffer", "true");
        message.getPayload().putValue("isTriggeredTargetByRefTitle", isTriggeredTargetByRefTitle);
        try {
            WorkflowCreationSender.send(message);
            logger.info(String.format("Create WO to target offer %d to site %d", titleId, siteId));
        }
        catch (WorkflowCreationException e) {
            // A failed send is logged and the lock taken by the caller is released, since no work
            // order will report back.
            logger.error(String.format("trigger WO to target title %d to site %d failed",
                            titleId,
                            siteId), e);
            HazelcastLock.getTargetOfferLock(titleId, siteId).unlock();
        }
    }

    @Transactional
    public void notifyTargeted(Long titleId, Long siteId) throws TitleValidationException {
        // For an offer the work order is done, so its lock is released and a parked request
        // replayed. For any other title a new site copy may complete some offers, so every offer
        // referencing it is checked again against this site.
        boolean isOffer = titleManager.isOffer(titleId);
        if (isOffer) {
            HazelcastLock.getTargetOfferLock(titleId, siteId.intValue()).unlock();
            if (shouldReTriggerTargetOffer(titleId, siteId.intValue())) {
                targetOffer(titleId, siteId.intValue());
            }
        }
        else {
            createSiteOfferTitleCopyByRefTitle(titleId, siteId.intValue());
        }
    }

    private void targetOfferNextTime(long offerId, int siteId) {
        // The key is the offer id, an underscore and the site id, so offer 42 and site 7 give
        // "42_7"; parking the same pair again leaves one entry.
        getHazelcastInstance().getSet(HAZELCAST_OFFER_TO_UPDATE_SET).add(offerId + "_" + siteId);
        logger.info(String.format("Target offer %d to site %d next time", offerId, siteId));
    }

    private boolean shouldReTriggerTargetOffer(long offerId, int siteId) {
        // Returns true only when the key was present, removing it in the same call.
        return getHazelcastInstance().getSet(HAZELCAST_OFFER_TO_UPDATE_SET).remove(offerId + "_" + siteId);
    }

    private boolean shouldTargetOfferToSite(Long offerTitleId, Integer siteId) {
        // getMasterTitle throws for a missing, inactive or copied title; inside the parallel task
        // that exception fails the task and is logged when its future is read.
        Title offerTitle = getMasterTitle(offerTitleId);
        Set<Integer> targetSiteIds = ruleExecHandler.getTargetedSites(offerTitle);
        if (!targetSiteIds.contains(siteId)) {
            logger.warn("The site[" + siteId + "] is not in the target site list, cannot target offer[" + offerTitleId
                            + "] to this site.");
            return false;
        }
        return true;
    }

    /**
     * Get the site copies, in the distribution site, of the titles referenced in the offer.
     * Fails if the offer references titles but none of them has a site copy.
     * 
     * @param offerTitleId
     * @param distributionSiteId
     * @return the ids of the referenced site titles.
     */
    private List<Long> getReferencedTitleIdsCopied(long offerTitleId, int distributionSiteId)
                    throws TitleValidationException {

        // Three outcomes: an empty list when the offer references nothing, the ids of the site
        // copies when at least one referenced title is on the site, and an exception when
        // references exist but none is copied. References without a site copy are simply absent
        // from the list.
        List<Long> refSiteTitleIds = new ArrayList<>();
        List<Long> referencedTitleIds = titleManager.getReferencedTitleIdsFromOffer(offerTitleId);

        if (referencedTitleIds.isEmpty()) {
            return refSiteTitleIds;
        }

        refSiteTitleIds = getRefSiteTitleIdListByMasterOfferIdAndSiteId(offerTitleId, distributionSiteId);

        if (refSiteTitleIds.isEmpty()) {
            throw new SiteManagementException("Cannot create site Offer : "
                            + offerTitleId + ", none of referenced titles has a site copy. ");
        }

        return refSiteTitleIds;
    }

    /**
     * Create or update an Offer site copy.
     * 
     * @param offerTitleId is master Offer Title Id.
     * @param distSite is the site for which the site title copy is to be created.
     * @param isPartial whether the site accepts partial offer distribution.
     * @return The local site offer title.
     */
    @Transactional
    private Title createOrUpdateSiteOfferTitleCopy(long offerTitleId, DistributionSite distSite, boolean isPartial)
                    throws TitleValidationException {
        // Only DRAFT offers are refused here, whereas the non-offer path also refuses PLANNED
        // titles.
        Title offerTitle = getMasterTitle(offerTitleId);

        if (offerTitle.getStatus() == TitleStatus.DRAFT) {
            throw new SiteManagementException(
                            "Cannot target. Can target only an Offer title that is not in DRAFT status. ");
        }

        Title copyOfferTitle = null;
        Title savedTitle = null;

        // An existing copy on this site is found through its originalId; none means a first
        // targeting, and that flag decides between creating and overwriting the copy and between
        // new and updated site rows below.
        copyOfferTitle = getLocalTitle(offerTitleId, distSite.getId());
        boolean isNewTarget = copyOfferTitle == null;

        try {

            if (isNewTarget) {
                copyOfferTitle = titleCopyService.createTitleCopy(offerTitleId, true);
            }
            else {
                // Re-target to Site
                copyOfferTitle = titleCopyService.overwriteTitleCopy(copyOfferTitle.getId());
            }

        }
        catch (TitleCopyException e) {
            throw new SiteManagementException(e);
        }

        // Asset files are narrowed to the site's lookup keys before the copy is saved, so the
        // saved title carries only the chosen files.
        Map<String, Set<String>> siteAssetTypeFLKsMap = getSiteAssetTypeFLKsMap(distSite.getFileLookupKeys());

        Collection<Asset> assets = copyOfferTitle.getAllAssets(false);

        filterAndUpdateWithFileLookupKey(siteAssetTypeFLKsMap, assets);

        ITitleActionSource source = new TitleActionSource(
                        ENTITY_SITES,
                        "",
                        Integer.toString(distSite.getId()));

        DistributionSiteTitle dst;

        if (isNewTarget) {

            try {
                savedTitle = titleManager.create(copyOfferTitle, false, source).getTitle();
            }
            catch (TitleValidationException e) {
                logger.error("Failed to create saved title. ", e);
                throw new SiteManagementException(e);
            }

            // A new target gets a TARGETED distribution row and one TARGETED tracking row per
            // child tracking site; a null children set means no tracking rows.
            dst = new DistributionSiteTitle(distSite, copyOfferTitle, DistributionStatus.TARGETED);
            getSession().saveOrUpdate(dst);
           

            Set<? extends TrackingSite> trackingSites = distSite.getChildren();
            if (trackingSites != null) {
                for (TrackingSite trackingSite : trackingSites) {
                    getSession()
                                    .saveOrUpdate(new TrackingSiteTitle(trackingSite,
                                                    copyOfferTitle,
                                                    TrackingStatus.TARGETED));
                }
            }
        }
        else {

            dst = siteManager.getDistributionSiteTitle(copyOfferTitle.getId());

            // A retarget while distribution is IN_PROGRESS keeps the row's status and only logs;
            // otherwise the row goes back to TARGETED, leaving its status detail as it was.
            if (dst.getStatus() == DistributionStatus.IN_PROGRESS) {
                logger.warn("Retargeting a title whose distribution is in progress. " +
                                "Distribution Site: " + dst.getDistributionSite().getId() + " | "
                                + "Local Title Id: " + copyOfferTitle.getId());
            }
            else {
                dst.setStatus(DistributionStatus.TARGETED);

                getSession().saveOrUpdate(dst);
            }
        }

        // Runs after the copy and its rows are saved so the site offer's references match the site
        // copies now present; it throws when the offer references titles and none of them is on
        // the site.
        updateSiteOfferReferencedTitleList(offerTitleId, copyOfferTitle.getId(), distSite, isNewTarget);

        NormalizedItem normalizedItem = titleManager.normalizeTitle(copyOfferTitle, TreEvent.TARGETED.name());

        try {
            // A failed update is only logged here and the method carries on, whereas the non-offer
            // path rethrows.
            savedTitle = titleManager.update(copyOfferTitle, source).getTitle();
        }
        catch (TitleValidationException e) {
            logger.warn("Title update exception. ", e);
        }

        titleStatusService.sendStatus(savedTitle, "NORMALIZED", normalizedItem
                        .getNormalizationChangeInfo(),
                        true,
                        source.getComponentName(),
                        source.getEntityName(),
                        source.getID());

        // The aggregated distribution status is recomputed from the new or updated row, then the
        // saved title is indexed; an indexing failure is logged and does not fail the copy.
        siteManager.updateAggregatedDistributionStatus(dst);

        saveSiteTitleInElasticSearch(savedTitle);
        return copyOfferTitle;
    }

    private void updateSiteOfferReferencedTitleList(Long masterOfferId,
                    Long siteOfferId,
                    DistributionSite distSite,
                    boolean newTarget)
                    throws TitleValidationException {

        List<Long> finalReferencedSiteTitleIds = getReferencedTitleIdsCopied(masterOfferId,
                        distSite.getId());

        // A new site offer has no references yet, so all are added; on a retarget an empty final
        // list clears every reference.
        if (newTarget) {
            titleManager.addTitleAssociation(finalReferencedSiteTitleIds, siteOfferId);
        }
        else {

            if (finalReferencedSiteTitleIds.isEmpty()) {
                titleManager.removeAllReferencedTitles(siteOfferId);
            }
            else {
                // We have few existing, add/remove referenced titles.
                List<Long> hasBeenAssociatedList = titleManager
                                .getReferencedTitleIdsFromOffer(siteOfferId);

                // Set difference in both directions: existing [10, 11] and final [11, 12] remove
                // 10 and add 12, leaving 11 untouched.
                List<Long> needDeleteList = new ArrayList<>(hasBeenAssociatedList);

                needDeleteList.removeAll(finalReferencedSiteTitleIds);

                titleManager.removeAssociation(needDeleteList, siteOfferId);

                List<Long> needCreateList = new ArrayList<>(finalReferencedSiteTitleIds);

                needCreateList.removeAll(hasBeenAssociatedList);
                titleManager.addTitleAssociation(needCreateList, siteOfferId);
            }
        }
    }

    private Map<String, Set<String>> getSiteAssetTypeFLKsMap(List<String> fileLookupKeysList) {

        // Maps each asset type to the lookup keys chosen for it. Each entry is split at hyphens:
        // the trimmed text before the first hyphen is the asset type and the trimmed text after
        // it, up to any second hyphen, is the key, so "movie - HD" adds HD under movie and "movie
        // - SD" adds SD to the same set. An entry must contain a hyphen; a null list gives an
        // empty map.
        Map<String, Set<String>> siteAssetTypeFLKsMap = new HashMap<String, Set<String>>();

        if (fileLookupKeysList != null) {
            for (String fileLookupKey : fileLookupKeysList) {

                String[] flkSplitArray = fileLookupKey.split("-");

                String assetType = flkSplitArray[0].trim();

                Set<String> fileLookupKeys = siteAssetTypeFLKsMap.computeIfAbsent(assetType,
                                k -> new HashSet<>());

                fileLookupKeys.add(flkSplitArray[1].trim());
            }
        }
        else {
            return siteAssetTypeFLKsMap;
        }

        return siteAssetTypeFLKsMap;
    }

    /**
     * Create or update the master Title Site Copy.
     * 
     * @param masterTitleId is the id of the Title which needs to be copied to site.
     * @param distSite is the site to which the copy is made.
     * 
     * @return The local site title.
     */
    private Title createOrUpdateMasterTitleSiteCopy(long masterTitleId, DistributionSite distSite) {

        // Follows the same steps as the offer path, except that DRAFT and PLANNED titles are
        // refused, a retarget also resets the status detail, a failed update is rethrown and no
        // offer references are synchronized.
        Title masterTitle = getMasterTitle(masterTitleId);

        if (masterTitle.getStatus() != TitleStatus.DRAFT && masterTitle.getStatus() != TitleStatus.PLANNED) {
            Title copyTitle = getLocalTitle(masterTitleId, distSite.getId());
            boolean isNewTarget = copyTitle == null;
            Title savedTitle = null;

            try {
                if (isNewTarget) {
                    copyTitle = titleCopyService.createTitleCopy(masterTitleId, true);
                }
                else {
                    copyTitle = titleCopyService.overwriteTitleCopy(copyTitle.getId());
                }
            }
            catch (TitleCopyException e) {
                throw new SiteManagementException(e);
            }

            Map<String, Set<String>> siteAssetTypeFLKsMap = getSiteAssetTypeFLKsMap(distSite.getFileLookupKeys());

            Collection<Asset> assets = copyTitle.getAllAssets(false);

            filterAndUpdateWithFileLookupKey(siteAssetTypeFLKsMap, assets);

            ITitleActionSource source = new TitleActionSource(
                            ENTITY_SITES,
                            "",
                            Integer.toString(distSite.getId()));

            DistributionSiteTitle dst;

            if (isNewTarget) {

                try {
                    savedTitle = titleManager.create(copyTitle, true, source).getTitle();
                }
                catch (TitleValidationException e) {
                    logger.error("Failed to create saved title. ", e);
                    throw new SiteManagementException(e);
                }

                dst = new DistributionSiteTitle(distSite, copyTitle, DistributionStatus.TARGETED);
                getSession().saveOrUpdate(dst);

                Set<? extends TrackingSite> trackingSites = distSite.getChildren();
                if (trackingSites != null) {
                    for (TrackingSite trackingSite : trackingSites) {
                        getSession().saveOrUpdate(new TrackingSiteTitle(trackingSite, copyTitle, TrackingStatus.TARGETED));
                    }

                }
            }
            else {

                dst = siteManager.getDistributionSiteTitle(copyTitle.getId());

                if (dst.getStatus() == DistributionStatus.IN_PROGRESS) {
                    logger.warn("Retargeting a title whose distribution is in progress. " +
                                    "Distribution Site: " + dst.getDistributionSite().getId() + " | "
                                    + "Local Title Id: " + copyTitle.getId());
                }
                else {
                    dst.setStatus(DistributionStatus.TARGETED);
                    // The detail is stored as the enum's ordinal, so reordering the
                    // DistributionStatusDetail constants would change what stored values mean.
                    dst.setStatusDetail(DistributionStatusDetail.NONE.ordinal());
                    getSession().saveOrUpdate(dst);
                }

            }

            NormalizedItem normalizedItem = titleManager.normalizeTitle(copyTitle, TreEvent.TARGETED.name());

            try {
                savedTitle = titleManager.update(copyTitle, source).getTitle();
            }
            catch (TitleValidationException e) {
                logger.warn("Title update exception. ", e);
                throw new SiteManagementException(e);
            }

            titleStatusService.sendStatus(savedTitle, "NORMALIZED", normalizedItem
                            .getNormalizationChangeInfo(),
                            true,
                            source.getComponentName(),
                            source.getEntityName(),
                            source.getID());

            siteManager.updateAggregatedDistributionStatus(dst);

            saveSiteTitleInElasticSearch(savedTitle);

            return copyTitle;

        }
        else {
            throw new SiteManagementException(
                            "Cannot target. Can target only a title that is not in DRAFT or PLANNED status. ");
        }

    }

    private void filterAndUpdateWithFileLookupKey(Map<String, Set<String>> siteAssetTypeFLKsMap,
                    Collection<Asset> assets) {
        // For each asset, lookupKey stays null when its type has no chosen keys or none of them is
        // available; exactly one match becomes the key, and more than one aborts the whole copy.
        // Chosen {HD, SD} and available {SD, UHD} leave {SD}, so SD is used.
        for (Asset asset : assets) {
            String assetType = asset.getAssetType();
            String lookupKey = null;
            Set<String> chosenFLKs = siteAssetTypeFLKsMap.get(assetType);
            if (chosenFLKs != null) {
                // get the set of fileLookupKeys available for the asset
                Set<String> availableFLKs = titleManager.getFileLookupKeys(asset);
                Set<String> matchingFLKs = new HashSet<>(chosenFLKs);
                matchingFLKs.retainAll(availableFLKs);
                if (matchingFLKs.size() > 1) {
                    throw new SiteManagementException(
                                    "More than one file matched to be copied for the asset: "
                                                    + asset
                                                    + ". Matched lookup keys: "
                                                    + matchingFLKs
                                                    + ". ");
                }
                else if (matchingFLKs.size() == 1) {
                    lookupKey = matchingFLKs.iterator().next();
                }
            }
            // Files are filtered and metadata updated for every asset, including with a null key;
            // a metadata failure aborts the copy.
            titleManager.filterFiles(asset, lookupKey);
            try {
                titleManager.updateWithFileMetadata(asset, lookupKey);
            }
            catch (Exception e) {
                throw new SiteManagementException(
                                "Failed to update asset with file metadata. ",
                                e);
            }
        }
    }

    private void saveSiteTitleInElasticSearch(Title title) {
        try {
            // The search service is looked up on each call; lookup or save failures are only
            // logged, so the database change stands even when the index misses it.
            ServiceRegistry registry = ServiceRegistry.getDefault();
            IElasticSearchService esService = registry
                            .lookup(IElasticSearchService.class);
            esService.saveTitle(title);

        }
        catch (Exception ex) {
            logger.error("Could not save site title", ex);
        }
    }

    /**
     * Accepts only titles that exist, are active and are originals rather than copies; each failed
     * check throws its own SiteManagementException.
     */
    @Override
    @Transactional
    public Title getMasterTitle(long titleId) {
        Title title = titleManager.get(titleId);

        if (title == null) {
            throw new SiteManagementException("No master title found for the given id: "
                            + titleId + ". ");
        }
        else if (!titleManager.isActive(titleId)) {
            throw new SiteManagementException("The master title for id: " + titleId
                            + " is inactive. ");
        }
        else if (title.isCopy()) {
            throw new SiteManagementException("Failed to get master title for id: "
                            + titleId + ", title with given id is not a master title. ");
        }

        return title;
    }

    protected Session getSession() {
        return HibernateContext.getContext().getCurrentSession();
    }

    /**
     * Finds the copy of the master title on the site by matching originalId; returns null when
     * there is none, and uniqueResult throws if more than one matches.
     */
    protected Title getLocalTitle(long masterTitleId, int distSiteId) {

        String queryStr = "SELECT dst."
                        + "title"
                        + " FROM DistributionSiteTitle dst"
                        + " WHERE dst.distributionSite.id = :distSiteId AND dst.title.originalId = :masterTitleId";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("distSiteId", distSiteId);
        query.setParameter(MASTER_TITLE_ID, masterTitleId);
        return (Title) query.uniqueResult();
    }

    @Override
    @Transactional
    public void deleteDistributionSiteTitles(int distributionSiteId) {
        // Tracking rows go first because they are selected through the site's distribution rows;
        // deleting those first would leave the subquery empty and the tracking rows in place.
        StringBuilder sb = new StringBuilder();
        sb.append("DELETE TrackingSiteTitle tst");
        sb.append(" WHERE tst.title.id IN ");
        sb.append("(SELECT dst.title.id ");
        sb.append("FROM DistributionSiteTitle dst ");
        sb.append("WHERE dst.distributionSite.id = :distributionSiteId)");

        Session session = getSession();
        Query query = session.createQuery(sb.toString());
        query.setParameter(DISTRIBUTION_SITE_ID, distributionSiteId);
        query.executeUpdate();

        StringBuilder sb2 = new StringBuilder();
        sb2.append("DELETE DistributionSiteTitle WHERE distributionSite.id = :distributionSiteId");

        Query query2 = getSession().createQuery(sb2.toString());
        query2.setParameter(DISTRIBUTION_SITE_ID, distributionSiteId);
        int updateSize = query2.executeUpdate();

        // The number of deleted distribution site titles is handed to a processor that runs on the
        // pool once the deletes have committed.
        TransactionalRegister.getInstance().registerCommitCallback(t -> executorService.execute(
                        new DistributionSiteTitleDeleteProcessor(distributionSiteId,
                        updateSize,
                        titleManager,
                        siteManager)));
    }

    @Transactional
    public void deleteTrackingSiteTitle(long localTitleId, int trackingSiteId) {
        // Unlike the bulk delete, a missing row is an error here. The row is deleted before the
        // index is updated, and an index failure is only logged.
        TrackingSiteTitle tst = siteManager.getTrackingSiteTitle(localTitleId, trackingSiteId);

        if (tst == null) {
            throw new SiteManagementException("No title found with Id: " + localTitleId
                            + " in Tracking Site: " + trackingSiteId + ". ");
        }
        else {
            getSession().delete(tst);
            try {
                ServiceRegistry registry = ServiceRegistry.getDefault();
                IElasticSearchService esService = registry
                                .lookup(IElasticSearchService.class);
                esService.deleteTrackingSiteTitle(localTitleId, trackingSiteId);

            }
            catch (Exception ex) {
                logger.error("Could not delete tracking site title", ex);
            }

        }
    }

    @Override
    @Transactional
    public void deleteTrackingSiteTitles(int trackingSiteId, int distributionSiteId) {
        // The index removal for the tracking site within the distribution site follows the
        // database delete and only logs its failures.
        String queryStr = "DELETE TrackingSiteTitle WHERE trackingSite.id = :trackingSiteId";

        Query query = getSession().createQuery(queryStr);
        query.setParameter("trackingSiteId", trackingSiteId);
        query.executeUpdate();
        try {
            ServiceRegistry registry = ServiceRegistry.getDefault();
            IElasticSearchService esService = registry
                            .lookup(IElasticSearchService.class);
            esService.deleteTrackingSiteTitles(trackingSiteId, distributionSiteId);

        }
        catch (Exception ex) {
            logger.error("Could not delete tracking site title", ex);
        }
    }

    @Override
    @Transactional
    public void deleteTitle(long localTitleId) {
        // Defaults to the checked delete, which refuses content titles still referenced by offers.
        deleteTitle(localTitleId, false);
    }

    @Transactional
    public void deleteTitle(long localTitleId, boolean isForceDelete) {
        DistributionSiteTitle dst;

        // A forced delete skips the reference check and passes the force flag on to the title
        // delete.
        if (!isForceDelete) {
            checkReferencesForDelete(localTitleId);
        }

        dst = siteManager.getDistributionSiteTitle(localTitleId);

        if (dst == null) {
            throw new SiteManagementException("No title found with id: " + localTitleId
                            + " in any Distribution Site. ");
        }

        // Tracking rows are removed for each tracking child of the title's distribution site, then
        // the rules engine is told of the deletion before the distribution row and the title
        // itself are deleted.
        Collection<? extends TrackingSite> trackingSites = dst.getDistributionSite().getChildren();

        for (TrackingSite ts : trackingSites) {
            TrackingSiteTitle tst = siteManager.getTrackingSiteTitle(localTitleId, ts.getId());
            if (tst != null) {
                getSession().delete(tst);
            }
        }

        RulesEngineFacade.sendDeletedEvent(localTitleId);

        // Delete distribution site title
        getSession().delete(dst);

        // Delete title
        titleManager.delete(localTitleId, isForceDelete);

        // The aggregated status is recomputed from the row just deleted, using its in-memory data.
        siteManager.updateAggregatedDistributionStatus(dst);

    }

    private void checkReferencesForDelete(long localTitleId) {

        boolean isPackage;

        // Only content titles are checked; any other title passes. A content title referenced by
        // at least one offer is refused with the offer ids in the message.
        isPackage = titleManager.isContent(localTitleId);

        if (isPackage) {
            List<Long> siteOfferIds;
            try {
                siteOfferIds = titleManager.getOfferIds(localTitleId);
            }
            catch (TitleValidationException e) {
                throw new SiteManagementException(e);
            }

            if (siteOfferIds != null && !siteOfferIds.isEmpty()) {
                String message = (". Cannot delete a site title that is referenced in site offers: "
                                + siteOfferIds.toString() + ". ");

                throw new SiteManagementException("SITE_OFFER_EX", message);
            }
        }
    }

    @Transactional
    public Map<Title, Exception> purgeSiteTitles(long masterTitleId) {
        // Runs the PURGE rule on every site copy and collects failures instead of stopping; an
        // empty map means every copy was processed without an exception.
        Collection<Title> localTitles = siteManager.getSiteCopies(masterTitleId);

        Map<Title, Exception> failedTitles = new HashMap<>();

        for (Title localTitle : localTitles) {
            try {

                ruleExecHandler.runRuler(localTitle, TreEvent.PURGE, new TrePackage("PROCESSING"));
            }
            catch (Exception e) {
                failedTitles.put(localTitle, e);
            }
        }

        return failedTitles;
    }

    @Transactional
    public Long getTargetedTitlesCount(Long offerTitleId, Integer siteId) {
        long start = System.currentTimeMillis();
        // Counts the site's distribution rows whose master title is referenced by the master
        // offer; the start time serves only the debug log.
        String queryStr = "SELECT COUNT(dst.title.id) FROM DistributionSiteTitle dst, TitleAssociation ta "
                        + "WHERE dst.masterTitleId = ta.titleId "
                        + "AND ta.offerId = :offerTitleId AND dst.distributionSite.id = :siteId ";

        Session session = getSession();
        Query query = session.createQuery(queryStr);

        query.setParameter("siteId", siteId);
        query.setParameter("offerTitleId", offerTitleId);

        Long count = (Long) query.uniqueResult();
        logger.debug("Time taken to get targeted referenced title count, time:"
                        + (System.currentTimeMillis() - start) + ", count: " + count + ", siteId: "
                        + siteId);
        return count;
    }

    @Override
    @Transactional
    public Long getTargetedTitlesCount(List<Long> titleIds, Integer siteId) {
        // the given master titles that have a copy on the site, each counted once
        Query query = getSession().createQuery("SELECT COUNT(DISTINCT dst.masterTitleId) FROM DistributionSiteTitle dst "
                        + "WHERE dst.masterTitleId IN (:titleIds) AND dst.distributionSite.id = :siteId");
        query.setParameterList("titleIds", titleIds);
        query.setParameter("siteId", siteId);
        return (Long) query.uniqueResult();
    }

    /**
     * Returns the ids of referenced titles that have no copy on the site, capped at one result, so
     * callers can only learn whether any is missing.
     */
    @Transactional
    private List<Long> getNotTargetedTitleIds(long offerTitleId, Integer siteId) {
        String queryStr = "SELECT ta.titleId FROM TitleAssociation ta where ta.offerId = :offerTitleId"
                        + " and ta.titleId not in (select dst.masterTitleId from DistributionSiteTitle dst WHERE dst.distributionSite.id = :siteId)";

        Session session = getSession();

        Query query = session.createQuery(queryStr).setMaxResults(1);

        query.setParameter("siteId", siteId);

        query.setParameter("offerTitleId", offerTitleId);
        return query.list();
    }

    @Transactional
    public List<Long> getRefSiteTitleIdListByMasterOfferIdAndSiteId(long offerTitleId, Integer siteId) {
        // Native SQL over the site title and association tables, giving the site copy ids of the
        // titles the master offer references. The id column is read as BigDecimal and converted to
        // Long, and a null result list yields an empty list.
        String queryStr = "select sds.titleid from sites_distsitetitle sds, pmm_title_association pta "
                        + "where sds.master_title_id = pta.title_id and pta.offer_id = :offerTitleId "
                        + "and sds.siteid = :siteId";

        Session session = getSession();

        NativeQuery query = session.createSQLQuery(queryStr);

        query.setParameter("siteId", siteId);

        query.setParameter("offerTitleId", offerTitleId);

        List<BigDecimal> resultList = query.list();

        if (resultList != null) {
            List<Long> siteTitleList = new ArrayList<>(resultList.size());
            for (int i = 0; i < resultList.size(); i++) {
                siteTitleList.add(Long.valueOf(resultList.get(i).longValue()));
            }
            return siteTitleList;
        }
        else {
            return new ArrayList<>(0);
        }

    }

    @Override
    @Transactional
    public Long getRefSiteTitleCountByOfferSiteTitleAndDistStatus(long offerSiteTitleId,
                    Set<DistributionStatus> status) {
        // The association is joined on the site title id here, so offerSiteTitleId must be a site
        // offer's id whose references point at site copies; status is an IN list.
        String hql = "SELECT COUNT(dst.title.id) FROM DistributionSiteTitle dst, TitleAssociation ta"
                        + " WHERE dst.title.id = ta.titleId AND dst.status IN (:status) AND ta.offerId = :offerSiteTitleId";
        Session session = getSession();
        Query query = session.createQuery(hql);
        query.setParameter("offerSiteTitleId", offerSiteTitleId);
        query.setParameterList("status", status);
        return (Long) query.uniqueResult();
    }

    @Transactional
    public void checkTargetedOffer() {

        // The lookback window in hours comes from the site settings; 24, for example, limits the
        // scan to offer copies whose status changed in the last 24 hours.
        Map<?, ?> siteSettings = configurationService
                        .getProperties("com.ericsson.cms.sites.ui");

        int checkAfter = Integer.parseInt((String) siteSettings.get("site.target.offer.check.time"));

        IContentClassService ccService = ServiceRegistry
                        .getDefault().lookup(IContentClassService.class);

        Long offerContentClassId;

        // Without the offer content class id the scan cannot select offers, so it stops after
        // logging.
        try {
            offerContentClassId = ccService.getOfferContentClassId();
        }
        catch (Exception e) {
            logger.error("Could not get the offer content class id.", e);
            return;
        }

        // Selects the site copy id, master offer id and site id of each recently updated offer
        // copy.
        String hql = "SELECT dst.title.id, dst.masterTitleId, dst.distributionSite.id FROM DistributionSiteTitle dst "
                        + "left join Title t on dst.title.id = t.id "
                        + "WHERE t.contentClassId = :offerContentClassId "
                        + "and dst.masterTitleId is not null "
                        + "and dst.statusUpdatedTime >= :time";
        Session session = getSession();
        Query query = session.createQuery(hql);
        query.setParameter("offerContentClassId", offerContentClassId);
        query.setParameter("time", new DateTime().minusHours(checkAfter).toDate());

        List<Object[]> resultList = query.getResultList();

        for (Object[] ids : resultList) {
            Long siteTitleId = Long.valueOf(ids[0].toString());
            Long masterTitleId = Long.valueOf(ids[1].toString());
            Long siteId = Long.valueOf(ids[2].toString());

            try {
                // Offers without references are skipped. For the rest, the count of site copies of
                // the master's referenced titles is compared with the references the site offer
                // holds, and any difference re-targets the offer through the lock and pending set.
                // Three referenced titles on the site but two references on the site offer trigger
                // a retarget.
                List<Long> masterReferencedTitleIds = titleManager.getReferencedTitleIdsFromOffer(masterTitleId);
                if (masterReferencedTitleIds.isEmpty()) {
                    continue;
                }
                List<Long> siteReferencedTitleIds = titleManager.getReferencedTitleIdsFromOffer(siteTitleId);
                Long targetedRefTitlesCount = getTargetedTitlesCount(masterTitleId, siteId.intValue());
                if (targetedRefTitlesCount != siteReferencedTitleIds.size()) {
                    targetOffer(masterTitleId, siteId.intValue());
                    logger.info(String.format(
                                    "Retarget offer %d to site %d. Not all site ref titles added to site offer",
                                    masterTitleId,
                                    siteId));
                }
            }
            catch (Exception e) {
                // A failure for one offer is logged and the loop moves on to the next.
                logger.error(String.format("Fail to retarget offer %d to site %d.",
                                masterTitleId,
                                siteId), e);
            }
        }

    }

}
