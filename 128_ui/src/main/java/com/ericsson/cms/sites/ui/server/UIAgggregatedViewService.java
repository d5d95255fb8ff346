/*
 * Backs two remote calls for viewing sites. One returns a page of per-master-title distribution
 * and tracking status counts for a site. The other lists the local titles, with their site names,
 * that derive from one master title and are in one status. Both first resolve the caller's
 * partners: having none yields an empty result, and otherwise the partner ids go to every site
 * manager query. Status rows come back untyped and are folded into a sorted map keyed by master
 * title id, so each title's item is built once and carries metadata fetched through
 * TitleMetadataHelper.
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

public class UIAgggregatedViewService implements IUIAgggregatedViewService,
		NeptuneRemoteService {

	/**
	 * Looked up once per service instance; every site, title and status query in both calls goes
	 * through it.
	 */
	private ISiteManager siteManager = InjectionUtil
			.injectInstance("cms/SiteManager/local", ISiteManager.class);

	/**
	 * Static, so all instances share the one partner manager, which is looked up when the class is
	 * loaded.
	 */
	private final static IPartnerUserManager parnterService = InjectionUtil
			.injectInstance("PartnerServices/PartnerUserManager",
					IPartnerUserManager.class);

	@Override
	@Transactional
	public UIStatusCount getPagedStatusCount(int siteId, int startIndex,
			int pageSize, boolean isAscending) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(new String[] { "Sites_View" });
		// Created before any lookup so that each early return still hands back an object carrying
		// the requested site id.
		UIStatusCount statusCount = new UIStatusCount(siteId);
		// handle filter by partner.
		String userName = NeptuneAuthorizationManager.getAuthorizationService()
				.getUserName();
		List<Partner> partners = parnterService
				.getPartnersByUserName(userName);
		// If there are no associated partners found for the user, then there
		// should be no sites returned.
		if (partners.isEmpty()) {
			return statusCount;
		}
		// get accessible partner ids, if there is a self partner, then no
		// filter needs to be applied.
		List<Long> partnerIds = getPartnerIds(partners);
		//
		// Get distribution and tracking status counts
		//
		Site site = siteManager.getSite(siteId);
		// A null comparator makes the TreeMap use natural Long order, and reverseOrder flips it.
		// Master ids 5, 9, 7 come out as 5, 7, 9 when ascending and as 9, 7, 5 otherwise, matching
		// the order the page was requested in.
		Map<Long, UIStatusCountItem> itemLookup = new TreeMap<Long, UIStatusCountItem>(
				isAscending ? null : Collections.<Long>reverseOrder());
		// Both stay null unless a non-empty page of master ids is found, and the check after the
		// branches relies on that. For site types other than LOGICAL and DISTRIBUTION, the total
		// also stays 0.
		List aggDistStatusCounts = null;
		List aggTrackStatusCounts = null;
		// for total count
		int totalTitleCount = 0;
		if (site.getType() == SiteType.LOGICAL) {
			// number of master titles
			totalTitleCount = siteManager.getMasterTitleCountOfLogicalSite(
					siteId, partnerIds);
			// The id lookup is skipped when the partner-filtered count is zero.
			if (totalTitleCount > 0) {
				List<Long> masterTitleIds = siteManager
						.getMasterTitleIdsOfLogicalSite(siteId, startIndex,
								pageSize, isAscending, partnerIds);
				if (masterTitleIds != null && masterTitleIds.size() > 0) {
					int size = masterTitleIds.size();
					long startId;
					long endId;
					// The page ids arrive in the requested order, so the smaller id sits first
					// when ascending and last when descending. Ascending [3, 8, 12] and descending
					// [12, 8, 3] both give startId 3 and endId 12 for the aggregate queries.
					if (isAscending) {
						startId = masterTitleIds.get(0);
						endId = masterTitleIds.get(size - 1);
					} else {
						endId = masterTitleIds.get(0);
						startId = masterTitleIds.get(size - 1);
					}
					aggDistStatusCounts = siteManager
							.getAggDistStatusCountsOfLogicalSite(siteId,
									isAscending, startId, endId, partnerIds);
					aggTrackStatusCounts = siteManager
							.getAggTrackStatusCountsOfLogicalSite(siteId,
									isAscending, startId, endId, partnerIds);
				}
			}
		} else if (site.getType() == SiteType.DISTRIBUTION) {
			// Same steps as the logical branch, but using the distribution-site variants of the
			// count, id and aggregate queries.
			totalTitleCount = siteManager
					.getMasterTitleCountOfDistributionSite(siteId, partnerIds);
			if (totalTitleCount > 0) {
				List<Long> masterTitleIds = siteManager
						.getMasterTitleIdsOfDistributionSite(siteId, startIndex,
								pageSize, isAscending, partnerIds);
				if (masterTitleIds != null && masterTitleIds.size() > 0) {
					int size = masterTitleIds.size();
					long startId;
					long endId;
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
		// The total is set even when the requested page is empty, so the result still reports how
		// many titles exist.
		statusCount.setTotalCount(totalTitleCount);
		// no counts when there are no titles or the requested page is empty
		if (totalTitleCount == 0 || aggDistStatusCounts == null
				|| aggTrackStatusCounts == null) {
			return statusCount;
		}
		//
		// For each master title, determine dist and tracking status count
		//
		// aggregate status counts
		for (Object obj : aggDistStatusCounts) {
			// Each aggregate row is a list of master title id, status and count. A null count is
			// treated as 0, and intValue narrows the count to int.
			List<Object> elements = (List) obj;
			Long masterTitleId = (Long) elements.get(0);
			DistributionStatus ds = (DistributionStatus) elements.get(1);
			Long count = (Long) elements.get(2);
			if (count == null) {
				count = 0L;
			}
			setDistributionStatusCountForMasterTitle(itemLookup, masterTitleId,
					ds, count.intValue());
		}
		// Tracking rows go into the same map as distribution rows, so a master title that appears
		// only in tracking rows still gets an item.
		for (Object obj : aggTrackStatusCounts) {
			List<Object> elements = (List) obj;
			Long masterTitleId = (Long) elements.get(0);
			TrackingStatus ts = (TrackingStatus) elements.get(1);
			Long count = (Long) elements.get(2);
			if (count == null) {
				count = 0L;
			}
			setTrackingStatusCountForMasterTitle(itemLookup, masterTitleId, ts,
					count.intValue());
		}

		// build items from status count map
		statusCount.setItems(new ArrayList(itemLookup.values()));
		// Items keep the map's key order, which follows isAscending.
		return statusCount;
	}

	@Override
	@Transactional
	public UITitleSiteList getLocalTitleSiteList(int siteId,
			long masterTitleId, boolean isDistributionStatus, String statusType)
			throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(new String[] { "Sites_View" });
		UITitleSiteList titleSiteList = new UITitleSiteList(siteId);
		// handle filter by partner.
		String userName = NeptuneAuthorizationManager.getAuthorizationService()
				.getUserName();
		List<Partner> partners = parnterService
				.getPartnersByUserName(userName);
		// If there are no associated partners found for the user, then there
		// should be no sites returned.
		if (partners.isEmpty()) {
			return titleSiteList;
		}
		// get accessible partner ids, if there is a self partner, then no
		// filter needs to be applied.
		List<Long> partnerIds = getPartnerIds(partners);
		//
		// Get distribution site titles
		//
		Site site = siteManager.getSite(siteId);
		// The initial empty list is always replaced in the two handled branches; any other site
		// type returns before the list is read.
		List<DistributionSiteTitle> distSiteTitles = new ArrayList();
		if (site.getType() == SiteType.LOGICAL) {
			distSiteTitles = siteManager.getDistributionSiteTitlesOfLogicalSite(
					siteId, partnerIds);
		} else if (site.getType() == SiteType.DISTRIBUTION) {
			distSiteTitles = siteManager.getDistributionSiteTitles(siteId,
					partnerIds);
		} else {
			return titleSiteList;
		}

		// what distribution sites were associated with the given master titleid
		// and dist status
		List<UITitleSiteListItem> items = new ArrayList();
		// Tracking path: for each distribution site title, the tracking site titles of its local
		// title are fetched and then filtered by master id and status. This makes one site manager
		// call per distribution site title.
		if (!isDistributionStatus) {
			// An unrecognised statusType maps to null, and because the later test uses ==, only
			// tracking titles whose status is null would then match.
			TrackingStatus status = getTrackingStatus(statusType);
			for (DistributionSiteTitle distSiteTitle : distSiteTitles) {
				List<TrackingSiteTitle> trackSiteTitles = siteManager
						.getTrackingSiteTitles(distSiteTitle.getTitle().getId());
				setLocalTitleTrackingSites(masterTitleId, status,
						trackSiteTitles, items);
			}
		} else {
			// Distribution path: filtering is done in memory over the already loaded distribution
			// site titles, with no further queries.
			DistributionStatus status = getDistributionStatus(statusType);
			setLocalTitleDistributionSites(masterTitleId, status,
					distSiteTitles, items);
		}
		titleSiteList.setItems(items);
		return titleSiteList;
	}

	/**
	 * Collects partner ids in list order, but the first SELF partner discards any ids gathered so
	 * far and stops the loop. For example, [A id 4, B SELF, C id 6] yields an empty list, while [A
	 * id 4, C id 6] yields [4, 6].
	 */
	private List<Long> getPartnerIds(List<Partner> partners) {
		List<Long> partnerIds = new ArrayList<Long>();
		for (Partner p : partners) {
			if (p.getType().equals(PartnerType.SELF)) {
				partnerIds = new ArrayList<Long>();
				break;
			}
			partnerIds.add(p.getId());
		}
		return partnerIds;
	}

	@Override
	public String getRelativePath() {
		// Fixed path string handed to the remote service framework for this service.
		return "service/sites/IUIAgggregatedViewService";
	}

	@Override
	public Class<? extends UIAgggregatedViewService> getServiceImplementation() {
		// Returns the runtime class, so a subclass reports itself rather than this class.
		return this.getClass();
	}

	/**
	 * Get-or-create: the first row for a master title builds the item and fetches its metadata
	 * once, and later rows for that title reuse it.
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
	 * Stores the count under the status's enum name; any status not listed in these cases is
	 * dropped.
	 */
	private void setDistributionStatusCount(DistributionStatus ds,
			UIStatusCountItem item, int count) {
		switch (ds) {
		case TARGETED:
			item.setDistStatusCount(DistributionStatus.TARGETED.name(), count);
			break;
		case READY_FOR_DISTRIBUTION:
			item.setDistStatusCount(DistributionStatus.READY_FOR_DISTRIBUTION
					.name(), count);
			break;
		case IN_PROGRESS:
			item.setDistStatusCount(DistributionStatus.IN_PROGRESS.name(),
					count);
			break;
		case DISTRIBUTED:
			item.setDistStatusCount(DistributionStatus.DISTRIBUTED.name(), count);
			break;
		case FAILED:
			item.setDistStatusCount(DistributionStatus.FAILED.name(), count);
			break;
		default:
			break;
		}
	}

	/**
	 * Tracking counterpart of the distribution switch: the count is stored under the enum name,
	 * and statuses outside these cases are ignored.
	 */
	private void setTrackingStatusCount(TrackingStatus ts,
			UIStatusCountItem item, int count) {
		switch (ts) {
		case TARGETED:
			item.setTrackStatusCount(TrackingStatus.TARGETED.name(), count);
			break;
		case DEPLOYMENT_IN_PROGRESS:
			item.setTrackStatusCount(TrackingStatus.DEPLOYMENT_IN_PROGRESS
					.name(), count);
			break;
		case DEPLOYMENT_FAILED:
			item.setTrackStatusCount(
					TrackingStatus.DEPLOYMENT_FAILED.name(), count);
			break;
		case DEPLOYED:
			item.setTrackStatusCount(TrackingStatus.DEPLOYED.name(), count);
			break;
		case NOT_DEPLOYED:
			item.setTrackStatusCount(TrackingStatus.NOT_DEPLOYED.name(), count);
			break;
		default:
			break;
		}
	}

	/**
	 * A distribution site title is kept when its local title's original id equals the master id
	 * and its status is the same enum constant. Each kept title gets its own metadata lookup.
	 */
	private void setLocalTitleDistributionSites(long masterTitleId,
			DistributionStatus status,
			List<DistributionSiteTitle> distSiteTitles,
			List<UITitleSiteListItem> itemList) {
		for (DistributionSiteTitle distSiteTitle : distSiteTitles) {
			if (masterTitleId == distSiteTitle.getTitle().getOriginalId()
					.longValue()
					&& status == distSiteTitle.getStatus()) {
				UITitleSiteListItem item = new UITitleSiteListItem();
				Long titleId = distSiteTitle.getTitle().getId();
				item.setLocalTitleId(titleId);
				item.setSiteName(distSiteTitle.getDistributionSite().getName());
				item.setMetadata(getTitleMetadata(titleId,
						UITitleSiteListItem.METADATA_TABLE_NAME));
				itemList.add(item);
			}
		}
	}

	/**
	 * Same matching rule as the distribution variant, but the site name comes from the tracking
	 * site.
	 */
	private void setLocalTitleTrackingSites(long masterTitleId,
			TrackingStatus status, List<TrackingSiteTitle> trackSiteTitles,
			List<UITitleSiteListItem> itemList) {
		for (TrackingSiteTitle trackSiteTitle : trackSiteTitles) {
			if (masterTitleId == trackSiteTitle.getTitle().getOriginalId()
					.longValue()
					&& status == trackSiteTitle.getStatus()) {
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
	 * Matches case-insensitively against enum names, so "in_progress" gives IN_PROGRESS; any other
	 * string gives null, and a null type throws on equalsIgnoreCase.
	 */
	private DistributionStatus getDistributionStatus(String type) {
		if (type.equalsIgnoreCase(DistributionStatus.TARGETED.name()))
			return DistributionStatus.TARGETED;
		else if (type.equalsIgnoreCase(DistributionStatus.READY_FOR_DISTRIBUTION
				.name()))
			return DistributionStatus.READY_FOR_DISTRIBUTION;
		else if (type
				.equalsIgnoreCase(DistributionStatus.IN_PROGRESS.name()))
			return DistributionStatus.IN_PROGRESS;
		else if (type.equalsIgnoreCase(DistributionStatus.DISTRIBUTED
				.name()))
			return DistributionStatus.DISTRIBUTED;
		else if (type.equalsIgnoreCase(DistributionStatus.FAILED.name()))
			return DistributionStatus.FAILED;
		else
			return null;
	}

	/**
	 * Same case-insensitive lookup over TrackingStatus names, returning null when nothing matches.
	 */
	private TrackingStatus getTrackingStatus(String type) {
		if (type.equalsIgnoreCase(TrackingStatus.TARGETED.name()))
			return TrackingStatus.TARGETED;
		else if (type
				.equalsIgnoreCase(TrackingStatus.DEPLOYMENT_IN_PROGRESS.name()))
			return TrackingStatus.DEPLOYMENT_IN_PROGRESS;
		else if (type.equalsIgnoreCase(TrackingStatus.DEPLOYMENT_FAILED
				.name()))
			return TrackingStatus.DEPLOYMENT_FAILED;
		else if (type.equalsIgnoreCase(TrackingStatus.DEPLOYED.name()))
			return TrackingStatus.DEPLOYED;
		else if (type.equalsIgnoreCase(TrackingStatus.NOT_DEPLOYED.name()))
			return TrackingStatus.NOT_DEPLOYED;
		else
			return null;
	}
	
	/**
	 * A new helper is created on every call. Each returned Field becomes one TitleMetadata of
	 * xpath, value and asset type, in field order, and the asset type stays empty when the field
	 * has no parent asset.
	 */
	private List<TitleMetadata> getTitleMetadata(long titleID, String tableName) {
		List<TitleMetadata> metadata = new ArrayList<TitleMetadata>();
		ITitleMetadataHelper metadataHelper = new TitleMetadataHelper();
		List<Field> fields = metadataHelper.getMetadataByTitleID(titleID, tableName);
		for(int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			String ttvXPath = f.getTtvXPath();
			String value = f.getValue();
			String assetType = "";
			if(f.getParentAsset() != null) {
				assetType = f.getParentAsset().getPath();
			}
			metadata.add(new TitleMetadata(ttvXPath, value, assetType));
		}
		return metadata;
	}
}
