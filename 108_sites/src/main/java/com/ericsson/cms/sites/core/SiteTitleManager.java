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
import com.hazelcast.core.ILock;
import com.sysavio.cms.portal.util.transaction.TransactionalRegister;
import com.sysavio.cms.rules.service.category.IRuleExecutionHandler;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.ITitleCopyService;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.TitleCopyException;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * The SiteTitleManager entity is responsible for creating, updating and deleting
 * site titles locally.
 * 
 */
@Stateless
@TransactionAttribute
public class SiteTitleManager implements ISiteTitleManager {

	@EJB
	private ITitleCopyService titleCopyService;
	@EJB
	private ITitleManager titleManager;
	@EJB
	private ISiteManager siteManager;
	@EJB
	private IRuleExecutionHandler ruleExecHandler;

	private static final String MASTER_TITLE_ID = "masterTitleId";
	private static final String ENTITY_SITES = "Sites";
	private static final String DISTRIBUTION_SITE_ID = "distributionSiteId";
	
	private static final String SITE_ID = "siteId";

	private static final Logger logger = Logger
			.getLogger(SiteTitleManager.class);

	private HazelcastInstance haz;

	protected HazelcastInstance getHazelcastInstance() {
		if(haz == null) { 
			haz = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH).getInstance();
		}
		return haz;
	}

	/**
	 * Creates a site copy of a master title. This method checks whether if the
	 * master title is offer or not and creates a site copy accordingly. For an
	 * offer title, additionally, if the membership information is available and
	 * finds a site copy for each of the offer-package title, then creates a
	 * site-copy for offer referencing site copies of it's package titles.
	 * 
	 * @throws SiteManagementException
	 * 
	 * @see com.ericsson.cms.sites.core.ISiteTitleManager#createSiteCopy(long, int)
	 */
	public Title createSiteCopy(long masterTitleId, int distributionSiteId) {
		// check site is available and active
		
		ILock lock = getDistLock(masterTitleId, distributionSiteId);

		try {
			// The lock is held for the whole check-copy-save sequence, so two concurrent targets
			// of the same title and site cannot both see no local copy and both create one.
			lock.lock();

			logger.info(lock.getPartitionKey() + " is starting to lock");
			
			DistributionSite distSite = siteManager.getDistributionSite(distributionSiteId);
			if (!distSite.isActive()) {
				throw new InactiveSiteException(distSite);
			}
	
			boolean isOffer = false;
			try {
				isOffer = titleManager.isOffer(masterTitleId);
			} catch (TitleValidationException tex) {
				throw new SiteManagementException(tex);
			}
	
			try {
				if (isOffer) {
					return createSiteOfferTitleCopy(masterTitleId, distSite);
				} else {
					return createMasterTitleSiteCopy(masterTitleId, distSite);
				}
			} catch (Exception ex) {
				throw new SiteManagementException(ex);
			}
		} finally {
			// The unlock runs in finally, so the lock is released even when the site is inactive,
			// the title is not valid or copying fails.
			lock.unlock();
			logger.info(lock.getPartitionKey() + " is unlocked");
		}
	}

	/**
	 * Finds and returns list of siteTitleIds that are already copied to the
	 * distribution sites, and referenced by the offerTitle whose id indicated
	 * by offerTitleId. if there are referenced titles which has no site copy,
	 * then following behavior followed;
	 * <ul>
	 * <li>if partialOfferDistribution flag of the site is set to TRUE then those
	 * site-title references will be removed from the original from the site
	 * offer title that is less by a factor of count of those referenced titles
	 * not available as site copy.</li>
	 * <li>if partialOfferDistribution flag of the site is set to FALSE then
	 * {@link SiteManagementException} is thrown.</li>
	 * </ul>
	 * 
	 * @param offerTitleId
	 * 
	 * @param distributionSiteId
	 * 
	 * @param partialOfferDistribution
	 * 
	 * @return
	 * 
	 * @throws SiteManagementException
	 */
	private List<Long> getReferencedTitleIdsCopied(long offerTitleId,
			int distributionSiteId, boolean partialOfferDistribution)
			throws TitleValidationException {
		logger.debug("offerTitleId="+offerTitleId + " | distributionSiteId=" + distributionSiteId
										 + " | partialOfferDistribution="+partialOfferDistribution);
		List<Long> siteOfferReferencedSiteTitleIds = new ArrayList<Long>();
		Set<Long> noSiteCopyMasterRefTitleIdSet = new HashSet<Long>();
		List<Long> referencedTitleIds = titleManager
				.getReferencedTitleIdsFromOffer(offerTitleId);
		logger.debug("referencedTitleIds==="+referencedTitleIds);
		// An offer with no references returns an empty list without the check below, so it is
		// copied with no referenced titles.
		if (referencedTitleIds.isEmpty()) {
			return siteOfferReferencedSiteTitleIds;
		}

		Set<Long> referencedTitleIdsValueSet = new HashSet<Long>(
				referencedTitleIds);
		Map<Long, Long> masterSiteTitleIdMap = siteManager
				.getMasterTitleIdAndSiteTitleIdMapForMasterTitleIdsAndSiteId(
						referencedTitleIdsValueSet, distributionSiteId);
		logger.debug("masterSiteTitleIdMap==="+masterSiteTitleIdMap);

		Long siteTitleId;
		// The loop walks the original list rather than the set, so the site title ids keep the
		// order in which the offer references its packages.
		for (Long refTitleId : referencedTitleIds) {
			siteTitleId = masterSiteTitleIdMap.get(refTitleId);
			if (siteTitleId != null) {
				siteOfferReferencedSiteTitleIds.add(siteTitleId);
			} else {
				noSiteCopyMasterRefTitleIdSet.add(refTitleId);
			}
		}
		logger.debug("siteOfferReferencedSiteTitleIds==="+siteOfferReferencedSiteTitleIds);
		logger.debug("noSiteCopyMasterRefTitleIdSet==="+noSiteCopyMasterRefTitleIdSet);

		// When no referenced title has a site copy, this always fails, whatever the partial
		// distribution flag says.
		if (siteOfferReferencedSiteTitleIds.isEmpty()) {
			throw new SiteManagementException(
					"Cannot create site Offer for Offer with offerTitleId: "
							+ offerTitleId
							+ ", none of referenced titles"
							+ " has a site copy. ");
		}

		// Site titles that do exist are still returned when partial distribution is allowed. For
		// example, with three referenced packages of which two have site copies, the site offer
		// ends up referencing those two site titles only.
		if (!partialOfferDistribution && !noSiteCopyMasterRefTitleIdSet.isEmpty()) {
			throw new SiteManagementException(
					"Cannot create site Offer for Offer with offerTitleId: "
							+ offerTitleId + ", not all referenced"
							+ " titles have a site copy. "
							+ noSiteCopyMasterRefTitleIdSet
							+ " does not have a site copy. ");
		}

		return siteOfferReferencedSiteTitleIds;
	}

	private Title createSiteOfferTitleCopy(long offerTitleId,
			DistributionSite distSite) throws TitleValidationException {

		// The referenced site copies are resolved before anything is copied or written, so a
		// missing package stops the offer before a copy exists.
		List<Long> siteOfferRefrencedSiteTitleIds = getReferencedTitleIdsCopied(
				offerTitleId, distSite.getId(),
				distSite.isPartialOfferDistribution());
		Title offerTitle = getMasterTitle(offerTitleId);
		if (offerTitle.getStatus() == TitleStatus.DRAFT) {
			throw new SiteManagementException(
					"Cannot target. Can target only an Offer title that is not in "
							+ "DRAFT status. ");
		}

		Title copyOfferTitle = getLocalTitle(offerTitleId, distSite.getId());
		boolean newTarget = copyOfferTitle == null;

		try {
			if (newTarget) {
				copyOfferTitle = titleCopyService.createTitleCopy(
						offerTitleId, true);
			} else {
				copyOfferTitle = titleCopyService
						.overwriteTitleCopy(copyOfferTitle.getId());
			}
		} catch (TitleCopyException e) {
			throw new SiteManagementException(e);
		}

		// get the selected FLKs
		Map<String, Set<String>> siteAssetTypeFLKsMap = getSiteAssetTypeFLKsMap(distSite
				.getFileLookupKeys());

		// filter the selected files
		Collection<Asset> assets = copyOfferTitle.getAllAssets(false);
		filterAndUpdateWithFileLookupKey(siteAssetTypeFLKsMap, assets);

		Group asset = (Group) copyOfferTitle.getAsset();
		// Update offer title with package titles which are copied earlier
		asset.setReferencedTitleIds(siteOfferRefrencedSiteTitleIds);

		Title savedTitle;
		ITitleActionSource source = new TitleActionSource(
				SiteTitleManager.ENTITY_SITES, "",
				Integer.toString(distSite.getId()));
		DistributionSiteTitle dst;
		if (newTarget) {
			try {
				savedTitle = titleManager.create(copyOfferTitle, false, source)
						.getTitle();
			} catch (TitleValidationException e) {
				logger.error("Create error. Saving as draft. ", e);
				// When validation fails the copy is saved again as a draft rather than dropped,
				// and the distribution site title is still recorded as TARGETED.
				try {
					savedTitle = titleManager.update(copyOfferTitle, true,
							source).getTitle();
				} catch (TitleValidationException e1) {
					throw new SiteManagementException(e1);
				}
			}
			// Every tracking site under this distribution site gets a TARGETED tracking title row,
			// but only on a first target. Retargeting leaves those rows as they are.
			dst = new DistributionSiteTitle(distSite, copyOfferTitle,
					DistributionStatus.TARGETED);
			getSession().saveOrUpdate(dst);
			
			Set<TrackingSite> trackingSites = distSite.getChildren();
			if(trackingSites != null) {
				for(TrackingSite trackingSite : trackingSites) {
					getSession().saveOrUpdate(new TrackingSiteTitle(trackingSite,copyOfferTitle,TrackingStatus.TARGETED));
				}
			}
		} else {
			try {
				savedTitle = titleManager.update(copyOfferTitle, false, source)
						.getTitle();
			} catch (TitleValidationException e) {
				logger.error("Update error. Saving as draft. ", e);
				try {
					savedTitle = titleManager.update(copyOfferTitle, true,
							source).getTitle();
				} catch (TitleValidationException e1) {
					throw new SiteManagementException(e1);
				}
			}
			dst = siteManager.getDistributionSiteTitle(copyOfferTitle.getId());
			// Retargeting during an in-progress distribution is only logged, and the status is
			// reset to TARGETED anyway.
			if (dst.getStatus() == DistributionStatus.IN_PROGRESS) {
				logger.warn("Retargeting a title whose distribution is in progress."
									+ " Distribution Site: "+ dst.getDistributionSite().getId()
									+ " | Local Title Id: " + copyOfferTitle.getId());
			}
			dst.setStatus(DistributionStatus.TARGETED);
			getSession().saveOrUpdate(dst);
		}
		
		siteManager.updateAggregatedDistributionStatus(dst);
		saveSiteTitleInElasticSearch(savedTitle);

		return copyOfferTitle;
	}

	protected ILock getDistLock(long masterTitleId, int siteId) {
		// The lock name combines the master title id and the site id, so all callers that target
		// the same master title to the same site share one cluster-wide lock, while different
		// titles or sites never block each other.
		return getHazelcastInstance().getLock("distLock_"+masterTitleId+"_"+siteId);
	}
	
	/**
	 * Builds a map from each asset type to the lookup keys chosen for it. Each entry reads
	 * "assetType-lookupKey", so "Movie-HD" and "Movie-SD" give "Movie" mapped to {HD, SD}. A null
	 * list gives an empty map, so no asset is narrowed to a lookup key.
	 */
	private Map<String, Set<String>> getSiteAssetTypeFLKsMap(List<String> fileLookupKeysList) {
		Map<String, Set<String>> siteAssetTypeFLKsMap = new HashMap<String, Set<String>>();
		if (fileLookupKeysList != null) {
			String assetType;
			String[] flkSplitArray;

			for (String fileLookupKey : fileLookupKeysList) {
				// assetType-fileLookupKey
				flkSplitArray = fileLookupKey.split("-");

				assetType = flkSplitArray[0].trim();
				Set<String> fileLookupKeys = siteAssetTypeFLKsMap.get(assetType);
				if (fileLookupKeys == null) {
					fileLookupKeys = new HashSet<String>();
					siteAssetTypeFLKsMap.put(assetType, fileLookupKeys);
				}
				// An entry with no "-" has no second element, so this line throws. Only the text
				// before the first "-" and between the first and second "-" is used.
				fileLookupKeys.add(flkSplitArray[1].trim());
			}

			return siteAssetTypeFLKsMap;
		}
		return siteAssetTypeFLKsMap;
	}

	/**
	 * Creates a site copy of master title, like
	 * {@link ITitleCopyService#createTitleCopy(long, boolean)}. An extra step of
	 * single file selection for asset/file lookup keys derived from site
	 * configuration for each asset is done.
	 * 
	 * @see com.sysavio.watchpoint.pmm.title.ITitleCopyService#createTitleCopy(long, boolean)
	 * 
	 * @param masterTitleId
	 * @param distSite
	 * @return
	 * @throws SiteManagementException
	 */
	private Title createMasterTitleSiteCopy(long masterTitleId,
			DistributionSite distSite) {
		Title masterTitle = getMasterTitle(masterTitleId);
		// Non-offer titles in PLANNED status are also refused here, unlike offers, which are
		// refused only in DRAFT.
		if (masterTitle.getStatus() == TitleStatus.DRAFT
				|| masterTitle.getStatus() == TitleStatus.PLANNED)
			throw new SiteManagementException(
					"Cannot target. Can target only a title that is not in "
							+ "DRAFT or PLANNED status. ");

		// get site copy of master title
		Title copyTitle = getLocalTitle(masterTitleId, distSite.getId());
		boolean isNewTarget = copyTitle == null;
		try {
			if (isNewTarget) {
				copyTitle = titleCopyService.createTitleCopy(masterTitleId,
						true);
			} else {
				copyTitle = titleCopyService.overwriteTitleCopy(copyTitle
						.getId());
			}
		} catch (TitleCopyException e) {
			throw new SiteManagementException(e);
		}

		// get the selected FLKs
		Map<String, Set<String>> siteAssetTypeFLKsMap = getSiteAssetTypeFLKsMap(distSite
				.getFileLookupKeys());

		// filter the selected Files
		Collection<Asset> assets = copyTitle.getAllAssets(false);
		filterAndUpdateWithFileLookupKey(siteAssetTypeFLKsMap, assets);

		Title savedTitle = null;
		ITitleActionSource source = new TitleActionSource(
				SiteTitleManager.ENTITY_SITES, "",
				Integer.toString(distSite.getId()));
		DistributionSiteTitle dst;
		// update target status
		if (isNewTarget) {
			// A create failure is logged and stops the target before any distribution or
			// tracking row is saved.
			try {
				savedTitle = titleManager.create(copyTitle, true, source)
						.getTitle();
			} catch (TitleValidationException e) {
				logger.error("Failed to create saved title. ", e);
				throw new SiteManagementException(e);
			}
			dst = new DistributionSiteTitle(distSite, copyTitle,
					DistributionStatus.TARGETED);
			getSession().saveOrUpdate(dst);
						
			Set<TrackingSite> trackingSites = distSite.getChildren();
			if(trackingSites != null) {
				for(TrackingSite trackingSite : trackingSites) {
					getSession().saveOrUpdate(new TrackingSiteTitle(trackingSite,copyTitle,TrackingStatus.TARGETED));
				}
			}
			
		} else {
			dst = siteManager.getDistributionSiteTitle(copyTitle.getId());
			if (dst.getStatus() == DistributionStatus.IN_PROGRESS) {
				logger.warn("Retargeting a title whose distribution is in progress."
									+ " Distribution Site: "+ dst.getDistributionSite().getId()
									+ " | Local Title Id: " + copyTitle.getId());
			}
			dst.setStatus(DistributionStatus.TARGETED);
			// Only the non-offer retarget clears the status detail. The offer retarget path keeps
			// the old detail.
			dst.setStatusDetail(DistributionStatusDetail.NONE.ordinal());
			getSession().saveOrUpdate(dst);
		}

		try {
			// This update runs for both new and existing targets and replaces savedTitle. If it
			// fails, the target stops before anything is indexed.
			savedTitle = titleManager.update(copyTitle, source).getTitle();
		} catch (TitleValidationException e) {
			logger.warn("Title update exception. ", e);
			throw new SiteManagementException(e);
		}
		
		siteManager.updateAggregatedDistributionStatus(dst);
		
		saveSiteTitleInElasticSearch(savedTitle);

		return copyTitle;
	}

	/**
	 * @param siteAssetTypeFLKsMap
	 *            file lookup keys chosen for the site, by asset type.
	 * @param assets
	 *            assets whose files are filtered and updated.
	 * @throws SiteManagementException
	 */
	private void filterAndUpdateWithFileLookupKey(
			Map<String, Set<String>> siteAssetTypeFLKsMap, Collection<Asset> assets) {
		// For each asset, the site's chosen keys are intersected with the keys the asset really
		// has. More than one match fails the whole copy, and zero matches, or no keys chosen for
		// that asset type, pass a null lookup key.
		for (Asset asset : assets) {
			String assetType = asset.getAssetType();
			String lookupKey = null;
			Set<String> chosenFLKs = siteAssetTypeFLKsMap.get(assetType);
			if (chosenFLKs != null) {
				Set<String> availableFLKs = titleManager.getFileLookupKeys(asset);
				Set<String> matchingFLKs = new HashSet<String>();
				matchingFLKs.addAll(chosenFLKs);
				matchingFLKs.retainAll(availableFLKs);
				if (matchingFLKs.size() > 1) {
					throw new SiteManagementException(
							"More than one file matched to be copied for the asset: "
									+ asset + ". Matched lookup keys: "
									+ matchingFLKs + ". ");
				} else if (matchingFLKs.size() == 1) {
					lookupKey = matchingFLKs.iterator().next();
				}
			}

			// Filtering and the metadata update run for every asset, including those with a null
			// lookup key.
			titleManager.filterFiles(asset, lookupKey);
			try {
				titleManager.updateWithFileMetadata(asset, lookupKey);
			} catch (Exception e) {
				throw new SiteManagementException(
						"Failed to update asset with file metadata. ", e);
			}
		}
	}

	/**
	 * Passes the title to elastic search. If an exception is thrown, just
	 * catches and logs it.
	 * 
	 * @param title
	 */
	private void saveSiteTitleInElasticSearch(Title title) {
		// Search indexing failures are logged and never rolled back into the caller, so the
		// database and the index can differ.
		try {
			ServiceRegistry registry = ServiceRegistry.getDefault();
			IElasticSearchService esService = (IElasticSearchService) registry
					.lookup(IElasticSearchService.class);
			esService.saveTitle(title);
		} catch (Exception ex) {
			// Silently eat this and simply log
			logger.error("Could not save site title", ex);
		}
	}

	/**
	 * Finds and returns the master title identified by titleId.
	 * 
	 * @param titleId
	 *            id of the master title to be returned.
	 * @return -- the master title whose id is titleId.
	 * @throws SiteManagementException
	 *             If there is no such master title exists.
	 */
	@Override
	public Title getMasterTitle(long titleId) {
		// A title qualifies as a master title only if it exists, is active and is not a copy. Each
		// failure raises its own message.
		Title title = titleManager.get(titleId);
		if (title == null)
			throw new SiteManagementException(
					"No master title found for the given id: " + titleId
							+ ". ");
		if (!title.getIsActive())
			throw new SiteManagementException("The master title for id: "
					+ titleId + " is inactive. ");
		if (title.isCopy())
			throw new SiteManagementException(
					"Failed to get master title for id: " + titleId
							+ ", title with given id is not a master title. ");

		return title;
	}

	protected Session getSession() {
		return HibernateContext.getContext().getCurrentSession();
	}

	/**
	 * Gets the title entry pointed by the column originalId = masterTitleId and
	 * a {@link DistributionSite} with id distSiteId.
	 * 
	 * @param masterTitleId
	 *            -- the original id of the site title to be searched.
	 * @param distSiteId
	 *            -- the distribution site id to which title was targeted.
	 * @return -- the targeted title.
	 */
	private Title getLocalTitle(long masterTitleId, int distSiteId) {
		String queryStr = "SELECT dst.title FROM DistributionSiteTitle dst "
				+ "WHERE dst.distributionSite.id = :"
				+ "distSiteId" + " AND "
				+ "dst.title.originalId = :"
				+ SiteTitleManager.MASTER_TITLE_ID;
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("distSiteId", distSiteId);
		query.setParameter(SiteTitleManager.MASTER_TITLE_ID, masterTitleId);
		// This expects at most one local copy per master title and site. uniqueResult throws if
		// more than one row matches.
		return (Title) query.uniqueResult();
	}

	/**
	 * @see ISiteTitleManager#deleteDistributionSiteTitles(int)
	 */
	@Override
	public void deleteDistributionSiteTitles(int distributionSiteId) {
		StringBuilder sb = new StringBuilder();
		// Delete all tracking site titles first
		sb.append("DELETE TrackingSiteTitle tst WHERE tst.title.id IN ");
		sb.append("(SELECT dst.title.id FROM DistributionSiteTitle dst ");
		sb.append("WHERE dst.distributionSite.id = :distributionSiteId)");
		Session session = getSession();
		Query query = session.createQuery(sb.toString());
		query.setParameter("distributionSiteId", distributionSiteId);
		query.executeUpdate();

		// Now delete the distribution site titles
		StringBuilder sb2 = new StringBuilder();
		sb2.append("DELETE DistributionSiteTitle WHERE ");
		sb2.append("distributionSite.id = :distributionSiteId");
		Query query2 = getSession().createQuery(sb2.toString());
		query2.setParameter("distributionSiteId", distributionSiteId);
		// The row count from this bulk delete is handed to the background processor, which then
		// runs outside this request's thread.
		int updateSize = query2.executeUpdate();

		// Hand off the remaining cleanup to a background processor once the deletes have committed
		Thread thread = new Thread(new DistributionSiteTitleDeleteProcessor(
				distributionSiteId, updateSize, titleManager));
		TransactionalRegister.getInstance().registerCommitCallback(t -> thread.start());
	}

	public void deleteTrackingSiteTitle(long localTitleId, int trackingSiteId) {
		TrackingSiteTitle tst = siteManager.getTrackingSiteTitle(localTitleId, trackingSiteId);
		if (tst == null) {
			throw new SiteManagementException("No title found with Id: "
					+ localTitleId + " in Tracking Site: " + trackingSiteId
					+ ". ");
		}

		getSession().delete(tst);

		// Must delete site title from elastic search
		try {
			ServiceRegistry registry = ServiceRegistry.getDefault();
			IElasticSearchService esService = (IElasticSearchService) registry
					.lookup(IElasticSearchService.class);
			esService.deleteTrackingSiteTitle(localTitleId, trackingSiteId);
		} catch (Exception ex) {
			// Silently eat this and simply log
			logger.error("Could not delete tracking site title", ex);
		}
	}

	/**
	 * @see ISiteTitleManager#deleteTrackingSiteTitles(int, int)
	 */
	@Override
	public void deleteTrackingSiteTitles(int trackingSiteId,
			int distributionSiteId) {
		String queryStr = "DELETE TrackingSiteTitle WHERE trackingSite.id = :"
				+ "trackingSiteId";
		Session session = getSession();
		Query query = session.createQuery(queryStr);
		query.setParameter("trackingSiteId", trackingSiteId);
		query.executeUpdate();

		// Must delete site titles from elastic search
		try {
			ServiceRegistry registry = ServiceRegistry.getDefault();
			IElasticSearchService esService = (IElasticSearchService) registry
					.lookup(IElasticSearchService.class);
			esService.deleteTrackingSiteTitles(trackingSiteId,
					distributionSiteId);
		} catch (Exception ex) {
			// Silently eat this and simply log
			logger.error("Could not delete tracking site title", ex);
		}
	}

	/**
	 * @see ISiteTitleManager#deleteTitle(long)
	 */
	@Override
	public void deleteTitle(long localTitleId) {

		// Packages still referenced by a site offer cannot be deleted. This check runs before any
		// row is removed.
		checkReferencesForDelete(localTitleId);

		// Must get the distribution site title of the given title, whose site
		// holds the tracking sites linked to it
		DistributionSiteTitle dst = siteManager
				.getDistributionSiteTitle(localTitleId);
		if (dst == null) {
			throw new SiteManagementException("No title found with id: "
					+ localTitleId + " in any Distribution Site. ");
		}
		Collection<TrackingSite> trackingSites = dst.getDistributionSite()
				.getChildren();

		// delete all tracking site titles
		for (TrackingSite ts : trackingSites) {
			TrackingSiteTitle tst = siteManager.getTrackingSiteTitle(localTitleId, ts.getId());
			// The rows are removed one by one for each tracking site of the owning distribution
			// site. Tracking sites with no row for this title are skipped.
			if(tst != null) getSession().delete(tst);;
		}

		// Cleaning done. We can now delete the distribution site title instance
		// and the actual title finally.
		// Notify the Rules Engine that the title is deleted
		RulesEngineFacade.sendDeletedEvent(localTitleId);

		// now delete the distribution site title instance from the database
		getSession().delete(dst); 
		titleManager.delete(localTitleId);
		// The aggregate status is recomputed from the already deleted distribution site title,
		// after the title itself is gone.
		siteManager.updateAggregatedDistributionStatus(dst);
	}

	private void checkReferencesForDelete(long localTitleId) {
		boolean isPackage;
		try {
			isPackage = titleManager.isPackage(localTitleId);
		} catch (TitleValidationException e) {
			throw new SiteManagementException(e);
		}
		if (!isPackage) {
			return;
		}

		List<Long> siteOfferIds = null;
		try {
			siteOfferIds = titleManager.getOfferIds(localTitleId);
		} catch (TitleValidationException e) {
			throw new SiteManagementException(e);
		}
		// If the local title is in a site offer, then cannot be removed as long
		// as the linkage exists.
		if (siteOfferIds != null && !siteOfferIds.isEmpty()) {
			String message = ". Cannot delete a site title that is referenced in "
					+ "site offers: " + siteOfferIds.toString() + ". ";
			throw new SiteManagementException("SITE_OFFER_EX", message);
		}
	}

	/**
	 * Delete title from rules engine
	 */
	public Map<Title, Exception> purgeSiteTitles(long masterTitleId) {
		Map<Title, Exception> failedTitles = new HashMap<Title, Exception>();
		// Each site copy is purged on its own, so one failure does not stop the rest. Failures are
		// collected and returned, keyed by title.
		for (Title localTitle : siteManager.getSiteCopies(masterTitleId)) {
			try {
				ruleExecHandler.runRuler(localTitle, TreEvent.PURGE, new TrePackage("PROCESSING"));
			} catch (Exception e) {
				failedTitles.put(localTitle, e);
			}
		}
		return failedTitles;
	}
	
	public Long getTargetedTitlesCount(Set<Long> masterTitleIds, Integer siteId) {		
		StringBuilder queryBuilder = new StringBuilder();
		
		queryBuilder
		.append("SELECT COUNT(t.id) FROM com.sysavio.watchpoint.pmm.entities.Title t, DistributionSiteTitle dst ")
		.append("WHERE t.id=dst.title.id AND t.originalId IN( :masterTitleIds ) AND dst.distributionSite.id = :siteId ");
		
		Session session = getSession();
		
		Query query = session.createQuery(queryBuilder.toString());

		// An empty id set gives "IN ()", which many databases reject.
		query.setParameterList("masterTitleIds", masterTitleIds);
		query.setParameter(SITE_ID, siteId);

		return (Long) query.uniqueResult();
	}
	
	@Override
	public Long getDistributedReferencedSiteTitleCount(Set<Long> referenceSiteTitleIds, Integer siteId) {
		long start = System.currentTimeMillis();
		StringBuilder queryBuilder = new StringBuilder();
		
		queryBuilder
		
		.append("SELECT COUNT(dst.title.id) FROM DistributionSiteTitle dst ")
		.append("WHERE dst.title.id IN( ") 
		.append(StringUtils.join(referenceSiteTitleIds,","))
		.append(" ) AND dst.distributionSite.id = :siteId AND dst.status = :status");
		
		Session session = getSession();
		
		Query query = session.createQuery(queryBuilder.toString());

		query.setParameter(SITE_ID, siteId);
		// Only site titles whose status is DISTRIBUTED are counted.
		query.setParameter("status", DistributionStatus.DISTRIBUTED);

		Long count = (Long)query.uniqueResult();
		
		logger.debug("Time taken to get distributed referenced site title count, time:"
				+ (System.currentTimeMillis() - start)
				+ ", count: " + count 
				+ ", siteId: " + siteId);
		
		return count;
	}
}
