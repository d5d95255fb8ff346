/*
 * Serves a remote UI service for one site, chosen by id. It reports paged counts of distribution
 * and tracking statuses for each master title, and lists the local titles and site names behind
 * one master title in one status. Both public methods call the "Sites_View" check, turn the
 * current user's partners into an id filter, and branch on whether the site is logical or
 * distribution before asking the site manager for data. Count rows are folded into items held in a
 * map keyed by master title id, and each item carries title metadata read through a metadata
 * helper.
 */
package com.ericsson.cms.sites.ui.server;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.TrackingSiteTitle;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.ericsson.cms.sites.ui.client.aggregatedview.IUIAgggregatedViewService;
import com.ericsson.cms.sites.ui.client.entities.TitleMetadata;
import com.ericsson.cms.sites.ui.client.entities.UIStatusCount;
import com.ericsson.cms.sites.ui.client.entities.UIStatusCountItem;
import com.ericsson.cms.sites.ui.client.entities.UITitleSiteList;
import com.ericsson.cms.sites.ui.client.entities.UITitleSiteListItem;
import com.sysavio.cms.portal.ui.title.server.specification.ITitleMetadataHelper;
import com.sysavio.cms.portal.ui.title.server.specification.TitleMetadataHelper;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UIAgggregatedViewService implements
		IUIAgggregatedViewService, NeptuneRemoteService {
	/**
	 * Each service instance gets its own site manager reference.
	 */
	private ISiteManager siteManager = InjectionUtil.injectInstance(
			"cms/SiteManager/local", ISiteManager.class);
	/**
	 * Static, so one partner manager reference is shared by every instance of the service.
	 */
	private static final IPartnerUserManager parnterService = (IPartnerUserManager)InjectionUtil.injectInstance("PartnerServices/PartnerUserManager", IPartnerUserManager.class);

	@Override
	@Transactional
	public UIStatusCount getPagedStatusCount(int siteId, int startIndex,
			int pageSize, boolean isAscending) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("Sites_View");
		UIStatusCount statusCount = new UIStatusCount(siteId);
		
		// get current user's name
		String userName = (NeptuneAuthorizationManager
				.getAuthorizationService()).getUserName();
		
		// get current user's accessible partner ids list
		List<Partner> partners = parnterService.getPartnersByUserName(userName);
		// A user with no partners gets an empty result whose total count was never set.
		if (partners.isEmpty()) {
			return statusCount;
		}
		
		// An empty list here means the user has a SELF partner; see getPartnerIds.
		List<Long> partnerIds = getPartnerIds(partners);
		
		Site site = siteManager.getSite(siteId);
		// A null comparator gives the TreeMap its natural ascending Long order, and reverseOrder
		// flips it. Items therefore come out in the same id order as the requested page.
		Map<Long, UIStatusCountItem> itemLookup = new TreeMap<Long, UIStatusCountItem>(
				isAscending ? null : Collections.<Long>reverseOrder());

		List<List<Object>> aggDistStatusCounts = null;
		List<List<Object>> aggTrackStatusCounts = null;
		int totalTitleCount = 0;

		if (site.getType() == SiteType.LOGICAL) {
			totalTitleCount = siteManager
					.getMasterTitleCountOfLogicalSite(siteId, partnerIds);
			// update status count
			if (totalTitleCount > 0) {
				List<Long> masterTitleIds = siteManager
						.getMasterTitleIdsOfLogicalSite(siteId, startIndex,
								pageSize, isAscending, partnerIds);
				// startId always ends up as the page's smallest id and endId as its largest.
				// Ascending [5, 8, 12] gives 5..12, and descending [12, 8, 5] also gives start 5,
				// end 12.
				if (masterTitleIds != null && masterTitleIds.size() > 0) {
					int size = masterTitleIds.size();
					long startId, endId;
					if (isAscending) {
						startId = masterTitleIds.get(0);
						endId = masterTitleIds.get(size - 1);
					} else {
						endId = masterTitleIds.get(0);
						startId = masterTitleIds.get(size - 1);
					}
					// The aggregate queries receive the page's id range rather than the id list
					// itself.
					aggDistStatusCounts = siteManager
							.getAggDistStatusCountsOfLogicalSite(siteId,
									isAscending, startId, endId, partnerIds);
					aggTrackStatusCounts = siteManager
							.getAggTrackStatusCountsOfLogicalSite(siteId,
									isAscending, startId, endId, partnerIds);
				}
			}
		} else if (site.getType() == SiteType.DISTRIBUTION) {
			totalTitleCount = siteManager
					.getMasterTitleCountOfDistributionSite(siteId, partnerIds);
			// update status count
			if (totalTitleCount > 0) {
				// Same paging and range logic as the logical branch, using the distribution-site
				// queries.
				List<Long> masterTitleIds = siteManager
						.getMasterTitleIdsOfDistributionSite(siteId, startIndex,
								pageSize, isAscending, partnerIds);
				if (masterTitleIds != null && masterTitleIds.size() > 0) {
					int size = masterTitleIds.size();
					long startId, endId;
					if (isAscending) {
						startId = masterTitleIds.get(0);
						endId = masterTitleIds.get(size - 1);
					} else {
						endId = masterTitleIds.get(0);
						startId = masterTitleIds.get(size - 1);
					}
					aggDistStatusCounts = siteManager
							.getAggDistStatusCountsOfDistributionSite(siteId,
									isAscending, startId, endId, partnerIds);
					aggTrackStatusCounts = siteManager
							.getAggTrackStatusCountsOfDistributionSite(siteId,
									isAscending, startId, endId, partnerIds);
				}
			}
		}
		// The total is set before the early return so the caller learns the full title count even
		// when no rows were fetched for the page.
		statusCount.setTotalCount(totalTitleCount);
		// no titles on the requested page leaves the counts unset
		if (totalTitleCount == 0 || aggDistStatusCounts == null) {
			return statusCount;
		}
		for (List<Object> aggDistStatusCount : aggDistStatusCounts) {
			// Each row is read as [master title id, status, count]. A null count becomes 0, and
			// intValue keeps only the low 32 bits of the long.
			Long masterTitleId = (Long) aggDistStatusCount.get(0);
			DistributionStatus ds = (DistributionStatus) aggDistStatusCount
					.get(1);
			Long count = (Long) aggDistStatusCount.get(2);
			if (count == null) {
				count = 0l;
			}
			setDistributionStatusCountForMasterTitle(itemLookup, masterTitleId,
					ds, count.intValue());
		}
		// This list is assigned in the same branch as the distribution list, so the null check
		// above covers it too.
		for (List<Object> aggTrackStatusCount : aggTrackStatusCounts) {
			Long masterTitleId = (Long) aggTrackStatusCount.get(0);
			TrackingStatus ts = (TrackingStatus) aggTrackStatusCount.get(1);
			Long count = (Long) aggTrackStatusCount.get(2);
			if (count == null) {
				count = 0l;
			}
			setTrackingStatusCountForMasterTitle(itemLookup, masterTitleId, ts,
					count.intValue());
		}
		
		// The TreeMap keys the items by master title id, so they are returned in the requested id
		// order.
		statusCount.setItems(new ArrayList<UIStatusCountItem>(itemLookup
				.values()));
		return statusCount;

	}

	/**
	 * Collects partner ids in list order until a SELF partner appears, at which point it returns
	 * an empty list. For example, [id 3, id 9] gives [3, 9], while [id 3, id 7 of type SELF] gives
	 * []. The SELF check calls getType().equals, so a partner with a null type would throw
	 * NullPointerException.
	 */
	private List<Long> getPartnerIds(List<Partner> partners) {
		List<Long> result = new ArrayList<Long>();
		for(Partner p : partners) {
			if (p.getType().equals(PartnerType.SELF)) {
				result = new ArrayList<Long>();
				break;
			} else {
				result.add(p.getId());
			}
		}
		
		return result;
	}

	@Override
	public String getRelativePath() {
		return "service/sites/IUIAgggregatedViewService";
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends UIAgggregatedViewService> getServiceImplementation() {

		// getClass returns the runtime class, so a subclass reports itself; the unchecked cast is
		// suppressed above.
		return (Class<? extends UIAgggregatedViewService>) this.getClass();
	}

	/**
	 * Creates the item for a title on its first row and fetches its metadata then, once per title
	 * per call. The distribution and tracking paths share the same map, so a title that appears
	 * only in tracking rows still gets an item.
	 */
	private void setDistributionStatusCountForMasterTitle(
			Map<Long, UIStatusCountItem> itemLookup, Long masterTitleId,
			DistributionStatus ds, int count) {
		UIStatusCountItem item = itemLookup.get(masterTitleId);
		if (item == null) {
			item = new UIStatusCountItem();
			item.setTitleId(masterTitleId);
			item.setMetadata(getTitleMetadata(masterTitleId,
					UIStatusCountItem.METADATA_TABLE_NAME));
			itemLookup.put(masterTitleId, item);
		}
		// A later row with the same title and status passes the same status name to the item
		// again.
		setDistributionStatusCount(ds, item, count);
	}

	private void setTrackingStatusCountForMasterTitle(
			Map<Long, UIStatusCountItem> itemLookup, Long masterTitleId,
			TrackingStatus ts, int count) {
		UIStatusCountItem item = itemLookup.get(masterTitleId);
		if (item == null) {
			item = new UIStatusCountItem();
			item.setTitleId(masterTitleId);
			item.setMetadata(getTitleMetadata(masterTitleId,
					UIStatusCountItem.METADATA_TABLE_NAME));
			itemLookup.put(masterTitleId, item);
		}
		setTrackingStatusCount(ts, item, count);
	}

	/**
	 * Records the count under the enum constant's name. A status outside the five cases leaves the
	 * item unchanged, and a null status makes the switch throw NullPointerException.
	 */
	private void setDistributionStatusCount(DistributionStatus ds,
			UIStatusCountItem item, int count) {
		switch (ds) {
		case TARGETED:
			item.setDistStatusCount(DistributionStatus.TARGETED.name(), count);
			break;
		case READY_FOR_DISTRIBUTION:
			item.setDistStatusCount(
					DistributionStatus.READY_FOR_DISTRIBUTION.name(), count);
			break;
		case IN_PROGRESS:
			item.setDistStatusCount(DistributionStatus.IN_PROGRESS.name(),
					count);
			break;
		case DISTRIBUTED:
			item.setDistStatusCount(DistributionStatus.DISTRIBUTED.name(),
					count);
			break;
		case FAILED:
			item.setDistStatusCount(DistributionStatus.FAILED.name(), count);
			break;
		}
	}

	private void setTrackingStatusCount(TrackingStatus ts,
			UIStatusCountItem item, int count) {
		// Same mapping for tracking statuses, keyed by the TrackingStatus constant's name.
		switch (ts) {
		case TARGETED:
			item.setTrackStatusCount(TrackingStatus.TARGETED.name(), count);
			break;
		case DEPLOYMENT_IN_PROGRESS:
			item.setTrackStatusCount(
					TrackingStatus.DEPLOYMENT_IN_PROGRESS.name(), count);
			break;
		case DEPLOYMENT_FAILED:
			item.setTrackStatusCount(TrackingStatus.DEPLOYMENT_FAILED.name(),
					count);
			break;
		case DEPLOYED:
			item.setTrackStatusCount(TrackingStatus.DEPLOYED.name(), count);
			break;
		case NOT_DEPLOYED:
			item.setTrackStatusCount(TrackingStatus.NOT_DEPLOYED.name(), count);
			break;
		}
	}

	@Override
	@Transactional
	public UITitleSiteList getLocalTitleSiteList(int siteId, long masterTitleId,
			boolean isDistributionStatus, String statusType) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized("Sites_View");
		UITitleSiteList titleSiteList = new UITitleSiteList(siteId);
		
		// get current user's name
		String userName = (NeptuneAuthorizationManager
				.getAuthorizationService()).getUserName();
		
		// get current user's accessible partner ids list
		List<Partner> partners = parnterService.getPartnersByUserName(userName);
		// As in the paged count, a user without partners gets an empty list.
		if (partners.isEmpty()) {
			return titleSiteList;
		}
		
		List<Long> partnerIds = getPartnerIds(partners);
		
		Site site = siteManager.getSite(siteId);
		List<DistributionSiteTitle> distSiteTitles = new ArrayList<DistributionSiteTitle>();
		// Fetches every distribution-site title of the site for the partner filter; the master
		// title and status filters are applied afterwards in memory.
		if (site.getType() == SiteType.LOGICAL) {
			distSiteTitles = siteManager.getDistributionSiteTitlesOfLogicalSite(
					siteId, partnerIds);
		} else if (site.getType() == SiteType.DISTRIBUTION) {
			distSiteTitles = siteManager.getDistributionSiteTitles(siteId, partnerIds);
		} else {
			// Any other site type yields a list with no items set.
			return titleSiteList;
		}

		List<UITitleSiteListItem> items = new ArrayList<UITitleSiteListItem>();
		// Distribution statuses are matched directly on the fetched titles. Tracking statuses need
		// a tracking lookup for each distribution-site title's local title id, which means one
		// site manager call per entry.
		if (isDistributionStatus) {
			DistributionStatus status = getDistributionStatus(statusType);
			setLocalTitleDistributionSites(masterTitleId, status,
					distSiteTitles, items);
		} else {
			// statusType is parsed once before the loop, and the same status is used for every
			// distribution-site title.
			TrackingStatus status = getTrackingStatus(statusType);
			for (DistributionSiteTitle distSiteTitle : distSiteTitles) {
				List<TrackingSiteTitle> trackSiteTitles = siteManager
						.getTrackingSiteTitles(distSiteTitle.getTitle().getId());
				setLocalTitleTrackingSites(masterTitleId, status,
						trackSiteTitles, items);
			}

		}
		titleSiteList.setItems(items);
		return titleSiteList;
	}

	private void setLocalTitleDistributionSites(long masterTitleId,
			DistributionStatus status,
			List<DistributionSiteTitle> distSiteTitles,
			List<UITitleSiteListItem> itemList) {
		for (DistributionSiteTitle distSiteTitle : distSiteTitles) {
			// An entry matches when its local title's original id equals the master id and its
			// status is the same enum constant. A null status from an unrecognised type matches
			// only entries whose status is null.
			if ((masterTitleId == distSiteTitle.getTitle().getOriginalId())
					&& (status == distSiteTitle.getStatus())) {
				UITitleSiteListItem item = new UITitleSiteListItem();
				Long titleId = distSiteTitle.getTitle().getId();
				item.setLocalTitleId(titleId);
				item.setSiteName(distSiteTitle.getDistributionSite().getName());
				// Metadata is fetched separately for every matching local title.
				item.setMetadata(getTitleMetadata(titleId,
						UITitleSiteListItem.METADATA_TABLE_NAME));
				itemList.add(item);
			}
		}

	}

	private void setLocalTitleTrackingSites(long masterTitleId,
			TrackingStatus status, List<TrackingSiteTitle> trackSiteTitles,
			List<UITitleSiteListItem> itemList) {
		for (TrackingSiteTitle trackSiteTitle : trackSiteTitles) {
			// Applies the same master-id and status match to tracking-site titles and takes the
			// site name from the tracking site.
			if ((masterTitleId == trackSiteTitle.getTitle().getOriginalId())
					&& (status == trackSiteTitle.getStatus())) {
				UITitleSiteListItem item = new UITitleSiteListItem();
				Long titleId = trackSiteTitle.getTitle().getId();
				item.setLocalTitleId(titleId);
				item.setSiteName(trackSiteTitle.getTrackingSite().getName());
				item.setMetadata(getTitleMetadata(titleId,
						UITitleSiteListItem.METADATA_TABLE_NAME));
				itemList.add(item);
			}
		}

	}

	/**
	 * Matches the type case-insensitively against each constant's name, so "in_progress" gives
	 * IN_PROGRESS. An unknown string returns null, and a null type throws NullPointerException on
	 * the first equalsIgnoreCase call.
	 */
	private DistributionStatus getDistributionStatus(String type) {
		if (type.equalsIgnoreCase(DistributionStatus.TARGETED.name())) {
			return DistributionStatus.TARGETED;
		} else if (type.equalsIgnoreCase(DistributionStatus.READY_FOR_DISTRIBUTION.name())) {
			return DistributionStatus.READY_FOR_DISTRIBUTION;
		} else if (type.equalsIgnoreCase(DistributionStatus.IN_PROGRESS.name())) {
			return DistributionStatus.IN_PROGRESS;
		} else if (type.equalsIgnoreCase(DistributionStatus.DISTRIBUTED.name())) {
			return DistributionStatus.DISTRIBUTED;
		} else if (type.equalsIgnoreCase(DistributionStatus.FAILED.name())) {
			return DistributionStatus.FAILED;
		}
		return null;
	}

	/**
	 * Same case-insensitive lookup for tracking statuses, with the same null behaviour.
	 */
	private TrackingStatus getTrackingStatus(String type) {
		if (type.equalsIgnoreCase(TrackingStatus.TARGETED.name())) {
			return TrackingStatus.TARGETED;
		} else if (type.equalsIgnoreCase(TrackingStatus.DEPLOYMENT_IN_PROGRESS.name())) {
			return TrackingStatus.DEPLOYMENT_IN_PROGRESS;
		} else if (type.equalsIgnoreCase(TrackingStatus.DEPLOYMENT_FAILED.name())) {
			return TrackingStatus.DEPLOYMENT_FAILED;
		} else if (type.equalsIgnoreCase(TrackingStatus.DEPLOYED.name())) {
			return TrackingStatus.DEPLOYED;
		} else if (type.equalsIgnoreCase(TrackingStatus.NOT_DEPLOYED.name())) {
			return TrackingStatus.NOT_DEPLOYED;
		}
		return null;
	}

	/**
	 * Builds a new helper on each call and turns each field, in order, into an entry holding its
	 * ttv XPath, its value and the path of its parent asset.
	 */
	private List<TitleMetadata> getTitleMetadata(long titleID, String tableName) {
		List<TitleMetadata> metadata = new ArrayList<TitleMetadata>();
		ITitleMetadataHelper metadataHelper = new TitleMetadataHelper();
		List<Field> fields = metadataHelper.getMetadataByTitleID(titleID,
				tableName);
		String ttvXPath;
		String value;
		String assetType;
		Field f;
		for (int i = 0; i < fields.size(); i++) {
			f = fields.get(i);
			ttvXPath = f.getTtvXPath();
			value = f.getValue();
			// Fields without a parent asset get an empty asset type instead of null.
			assetType = "";
			if (f.getParentAsset() != null) {
				assetType = f.getParentAsset().getPath();
			}
			metadata.add(new TitleMetadata(ttvXPath, value, assetType));
		}
		return metadata;
	}
}
