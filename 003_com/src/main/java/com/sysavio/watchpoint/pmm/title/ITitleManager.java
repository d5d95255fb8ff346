/*
 * Declares the main title service: create, update and save with an ITitleActionSource, reads by
 * id, version or asset, per-title properties, processing and distribution status, normalization,
 * DOM documents, file lookup keys, offers with their referenced titles, and series membership.
 * Create, update, save, savePlannerTitle and rollback return ISavedTitle and declare
 * TitleValidationException. The two retire overloads also return ISavedTitle but declare no
 * checked exception.
 */
package com.sysavio.watchpoint.pmm.title;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;

import com.ericsson.cms.criteria.info.PagingInfo;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleProcessingStatus;
import com.sysavio.watchpoint.pmm.entities.TitleProperty;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.util.NormalizedItem;
import com.sysavio.workflow.core.service.Service;

/**
 * The title manager service: create, read, update, delete, roll back and retire titles, their
 * properties, offers and series, and the title documents.
 */
public interface ITitleManager extends Service {

	/**
	 * The draft flag appears again on one update overload and on rollback; save and
	 * savePlannerTitle take none.
	 */
	ISavedTitle create(Title title, boolean draft, ITitleActionSource source) throws TitleValidationException;

	ISavedTitle update(Title title, ITitleActionSource source) throws TitleValidationException;

	ISavedTitle update(Title title, boolean draft, ITitleActionSource source) throws TitleValidationException;

	ISavedTitle save(Title title, ITitleActionSource source) throws TitleValidationException;

	ISavedTitle savePlannerTitle(Title title, ITitleActionSource source) throws TitleValidationException;

	ISavedTitle rollback(Long titleId, String version, boolean draft, ITitleActionSource source)
			throws TitleValidationException;

	/**
	 * Unlike create, update, save and rollback, neither retire overload declares
	 * TitleValidationException.
	 */
	ISavedTitle retire(Long titleId, ITitleActionSource source);

	ISavedTitle retire(Long titleId, ITitleActionSource source, boolean collectFolderPathForEncryptedDerivedAsset);

	/**
	 * Returns the messages as a list and can still throw TitleValidationException, so a caller
	 * must handle both outcomes.
	 */
	List<TitleValidationMessage> validate(Title title, boolean draft) throws TitleValidationException;

	boolean delete(Long titleId);

	boolean delete(Long titleId, boolean isForceDelete);

	/**
	 * Ids are boxed Long here, but isOriginalTitle, saveProcessingStatus and
	 * updateDistributionStatus(long) take a primitive long, so passing them a null Long fails with
	 * NullPointerException on unboxing.
	 */
	Title get(Long titleId);

	Title get(Long titleId, String version);

	Title get(Long titleId, boolean ignoreDraft);

	Title getForUpdate(Long titleId);

	Title getWithHistory(Long titleId);

	Asset getAsset(Long id);

	Long getIDByAssetID(Long rootAssetId);

	Long getPartnerId(Long titleId);

	boolean isActive(Long titleId);

	boolean isExisting(Long titleId);

	boolean isContent(Long titleId);

	boolean isOriginalTitle(long titleId);

	void verifyTitleExists(Long titleId);

	Map<String, String> getProperties(Long titleId);

	List<TitleProperty> getProperties(List<Long> titleIdList, String name);

	String getProperty(Long titleId, String name);

	/**
	 * The four-argument form takes expectedValue between name and value, so the order is name,
	 * expected value, then new value.
	 */
	void setProperty(Long titleId, String name, String value);

	void setProperty(Long titleId, String name, String expectedValue, String value);

	String getPriority(Long titleId);

	void saveProcessingStatus(long titleId, TitleProcessingStatus processingStatus,
			ITitleActionSource titleActionSource) throws TitleValidationException;

	void updateProcessingStatus(Title title) throws TitleValidationException;

	void updateDistributionDate(Long id, Date distributionDate);

	void updateDistributionStatus(Long id, String distributionStatus);

	void updateDistributionStatus(long titleId);

	Title normalize(Title title, String contentEventName);

	Title normalizeWithMetadataEnhancement(Title title, String contentEventName, String meRequestKey);

	/** The same as normalizeWithMetadataEnhancement, under the name the workflow dispatchers call. */
	Title normalizeWithMetatadataEnhancement(Title title, String contentEventName, String meRequestKey);

	/**
	 * Takes the same arguments as normalize and normalizeWithMetadataEnhancement but returns a
	 * NormalizedItem instead of a Title.
	 */
	NormalizedItem normalizeTitle(Title title, String contentEventName);

	NormalizedItem normalizeTitleWithMetadataEnhancement(Title title, String contentEventName, String meRequestKey);

	void syncElasticSearch(Title title);

	/**
	 * These mirror ITitleDocumentManager, except that here every document method, including
	 * getDocument(Title) and getTTVDocument, declares TitleDocumentActionException.
	 */
	Document getDocument(Title title) throws TitleDocumentActionException;

	Document getDocument(Title title, Specification specification) throws TitleDocumentActionException;

	Document getECMFDocument(Title title) throws TitleDocumentActionException;

	Document getTTVDocument(Title title) throws TitleDocumentActionException;

	Title getTitle(Document document) throws TitleDocumentActionException;

	List<Long> getTitleIDs(Document document) throws TitleDocumentActionException;

	File createOriginalFile();

	File createDerivedFile();

	/**
	 * A file's lookup key is set and read one file at a time; getFileLookupKeys returns a Set,
	 * which holds no duplicate keys.
	 */
	void setLookupKey(File file, String key);

	String getFileLookupKey(File file);

	Set<String> getFileLookupKeys(Asset asset);

	File getFileWithLookupKey(Asset asset, String lookupKey);

	boolean isOffer(Long titleId);

	boolean isOffer(Title title);

	List<Long> getOfferIds(Long referenceTitleId) throws TitleValidationException;

	List<Long> getReferencedTitleIdsFromOffer(Long offerTitleId) throws TitleValidationException;

	List<Long> getReferencedTitleIdsFromOffer(PagingInfo pagingInfo, Long offerTitleId)
			throws TitleValidationException;

	Long getTotalRefTitleCountByOfferId(Long offerId);

	/**
	 * These four take an ITitleActionSource and declare TitleValidationException;
	 * addTitleAssociation, removeAssociation and removeAllReferencedTitles below take only ids and
	 * declare neither.
	 */
	void addTitleToOffer(Long titleId, Long offerTitleId, ITitleActionSource source) throws TitleValidationException;

	void addTitleListToOffer(List<Long> titleIdList, Long offerTitleId, ITitleActionSource source)
			throws TitleValidationException;

	void removeTitleFromOffer(Long titleId, Long offerTitleId, ITitleActionSource source)
			throws TitleValidationException;

	void removeTitleListFromOffer(List<Long> titleIdList, Long offerTitleId, ITitleActionSource source)
			throws TitleValidationException;

	void addTitleAssociation(List<Long> referencedTitleList, Long offerId);

	void removeAssociation(List<Long> referencedTitleList, Long offerId);

	void removeAllReferencedTitles(Long offerId);

	/**
	 * Associating returns an ISavedTitle and takes a source, while dissociateTitleFromSeries
	 * returns nothing and takes only the title id.
	 */
	ISavedTitle associateTitleToSeries(Long titleId, Long seriesDocumentId, Long seasonAssetId,
			ITitleActionSource source) throws TitleValidationException;

	void dissociateTitleFromSeries(Long titleId) throws TitleValidationException;

	/**
	 * Returns a primitive long count for a set of field names and one value.
	 */
	long getClusterWideSearchCount(Set<String> fields, String value) throws TitleValidationException;

	void filterFiles(Asset asset, String lookupKey);

	/**
	 * The parameter is named file but typed Asset.
	 */
	void updateWithFileMetadata(Asset file, String sourceLookupKey) throws MetadataException;
}
