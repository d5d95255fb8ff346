package com.sysavio.watchpoint.pmm.title;

import com.ericsson.cms.criteria.info.PagingInfo;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.Title;
import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import com.sysavio.workflow.core.service.Service;

/**
 * Persistence of titles: save, read, roll back, delete and retire them with their assets, and the title queries.
 */
public interface ITitlePersistenceService extends Service {

	void save(Title t);

	void save(Title t, boolean createAssetRevision);

	void rollback(Title title, String revision);

	Title get(Serializable id);

	Title get(Serializable id, boolean ignoreDraft);

	Asset getAsset(Long assetId);

	Title get(Serializable id, String version);

	Title getWithHistory(Serializable id);

	Title getTitleForUpdate(Serializable id);

	boolean delete(Serializable id);

	Title retire(Title title);

	boolean isActiveTitle(Serializable id);

	boolean isExistingTitle(Serializable id);

	Collection<Long> getCopyIds(Serializable id);

	Long getOriginalId(Serializable id);

	Long getIdByAssetId(long assetId);

	Long getPartnerId(Serializable id);

	Map<String, String> getSiteDistributionStatusMap(Serializable id);

	List<Long> getByUsername(String username);

	boolean isOriginalTitle(Serializable id);

	/** Adds the titles to the offer's referenced titles (a title already in it stays once). */
	void addTitleAssociation(List<Long> titleIds, Long offerId);

	void addTitleAssociation(Long titleId, Long offerId);

	/** Takes the title out of every offer. */
	void removeAllAssociatedOffer(Long titleId);

	void removeAllAssociatedOffer(Long titleId, Long offerId);

	void removeAllAssociatedOffer(List<Long> titleIds, Long offerId);

	/** Empties the offer. */
	void removeAllReferencedTitles(Long offerId);

	Long getTotalRefTitleCountByOfferId(Long offerId);

	List<Long> getReferencedTitleListByOfferId(Long offerId);

	List<Long> getReferencedTitleListByOfferId(PagingInfo pagingInfo, Long offerId);

	List<Long> getAssociatedOfferListByTitleId(Long titleId);

	/** The title's active progress items, newest first, one page from the offset. */
	Collection<ProgressItem> getTitleHistory(Long titleId, Long offset);

	Integer getTotalItemsCount(Long titleId);
}
