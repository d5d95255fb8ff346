/*
 * Declares one service for content classes and for their pairing with partners. It covers reading,
 * saving and deleting both, reading raw and merged partner metadata, applying that metadata to a
 * title for ingest or for view, converting classes to and from XML strings, and updating a cache
 * by content class id. Most methods declare the checked ContentClassPersistenceException, which
 * TitlesAssociatedException extends, so a catch of the base type also catches that one.
 * getContentClassByName, the default, category, offer, series and title-group id getters, and
 * updateContentClassCache declare no checked exception.
 */
package com.sysavio.content.contentclass.service;

import com.sysavio.content.contentclass.entities.ContentClass.Type;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.entities.ContentClassPartnerList;
import com.sysavio.content.contentclass.entities.ContentClassType;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.watchpoint.pmm.entities.Title;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import com.sysavio.workflow.core.service.Service;

/**
 * The content class service: content classes, their partners and metadata.
 */
public interface IContentClassService extends Service {

	Date getContentClassLastUpdateDate() throws ContentClassPersistenceException;

	Map<String, Map<String, String>> getFieldsWithOptions() throws ContentClassPersistenceException;

	List<ContentClass> getAllContentClassesWithoutMetadata() throws ContentClassPersistenceException;

	List<ContentClassPartner> getAllContentClassPartnersWithoutMetadata() throws ContentClassPersistenceException;

	List<ContentClass> getPartnerContentClassesWithoutMetadata(long partnerId) throws ContentClassPersistenceException;

	List<Long> getPartnerContentClassIds(long partnerId) throws ContentClassPersistenceException;

	/**
	 * Takes a long content class id and returns the nested ContentClass.Type, whereas
	 * getContentClassType below takes an int and returns the separate ContentClassType entity; the
	 * two are not interchangeable.
	 */
	ContentClass.Type getContentClassTypeById(long id) throws ContentClassPersistenceException;

	ContentClassType getContentClassType(int id) throws ContentClassPersistenceException;

	ContentClass getContentClassById(long id) throws ContentClassPersistenceException;

	String getContentClassMetadataXml(long id) throws ContentClassPersistenceException;

	void saveContentClass(ContentClass contentClass) throws ContentClassPersistenceException;

	void deleteContentClassById(long id) throws ContentClassPersistenceException;

	/**
	 * Both ids name one content-class/partner pair; getContentClassPartnerMetadata and
	 * contentClassPartnerExists take the same pair in the same order, content class id first.
	 */
	ContentClassPartner getContentClassPartner(long contentClassId, long partnerId, boolean enforceCCPartnerAssociation) throws ContentClassPersistenceException;

	ContentClassPartner getContentClassPartnerMetadata(long contentClassId, long partnerId) throws ContentClassPersistenceException;

	void saveContentClassPartner(ContentClassPartner ccp) throws ContentClassPersistenceException;

	void deleteContentClassPartner(ContentClassPartner ccp) throws ContentClassPersistenceException;

	Map<Long, ContentClassPartnerList> getContentClassPartnerMap(String userName) throws ContentClassPersistenceException;

	Map<Long, ContentClassPartnerList> getCategoryContentClassPartnerMap(String userName) throws ContentClassPersistenceException;

	/**
	 * The boxed Long return type can hold null, and assigning a null result to a primitive long
	 * throws NullPointerException; the id getters below return Long as well.
	 */
	Long getContentClassIdByName(String name) throws ContentClassPersistenceException;

	ContentClass getContentClassByName(String name);

	Long getDefaultContentClassId();

	Long getCategoryContentClassId();

	Long getOfferContentClassId();

	List<Long> getTitleGroupContentClassesIds();

	Long getSeriesContentClassId();

	/**
	 * The ingest and view variants share one signature, while applyContentClassMetadataForIngest
	 * and applyContentClassMetadataForView below take a whole Title instead of the two ids.
	 */
	ContentClassPartner getMergedContentClassPartnerMetadataForIngest(long contentClassId, long partnerId) throws ContentClassPersistenceException;

	ContentClassPartner getMergedContentClassPartnerMetadataForView(long contentClassId, long partnerId) throws ContentClassPersistenceException;

	void deleteContentClassesById(Collection<Long> ids) throws ContentClassPersistenceException;

	void applyContentClassMetadataForIngest(Title title) throws ContentClassPersistenceException;

	void applyContentClassMetadataForView(Title title) throws ContentClassPersistenceException;

	boolean contentClassNameExists(String name) throws ContentClassPersistenceException;

	boolean contentClassAssociatedWithTitle(long contentClassId) throws ContentClassPersistenceException;

	boolean contentClassPartnerExists(long contentClassId, long partnerId) throws ContentClassPersistenceException;

	List<ContentClassPartner> getContentClassPartnersByContentClassId(long contentClassId, boolean isFetchMetadata, boolean isValidate) throws ContentClassPersistenceException;

	String marshalContentClass(ContentClass cc) throws ContentClassPersistenceException;

	ContentClass unmarshalContentClass(String xml) throws ContentClassPersistenceException;

	/**
	 * The partner list is an argument in both directions: unmarshalContentClassWithPartners
	 * returns only the ContentClass and takes the partner list from the caller rather than
	 * returning one.
	 */
	String marshalContentClassWithPartners(ContentClass cc, List<ContentClassPartner> partners) throws ContentClassPersistenceException;

	ContentClass unmarshalContentClassWithPartners(String xml, List<ContentClassPartner> partners) throws ContentClassPersistenceException;

	Long getPartnerIdByName(String name) throws ContentClassPersistenceException;

	boolean isCategoryPackage(long titleId) throws ContentClassPersistenceException;

	/**
	 * The flag pairs with a content class id exactly as the constructor arguments of
	 * ContentClassMessage do.
	 */
	void updateContentClassCache(long contentClassId, boolean isDelete);

	boolean isTitleAssociatedBetweenContentClasses(long parentContentClassId, long allowedContentClassId) throws ContentClassPersistenceException;
}
