/*
 * Stateless EJB that implements IContentClassService by forwarding each call, with its arguments
 * unchanged, to the ContentClassServiceHibernate instance that target() gets from
 * TitleServices.registered. Every method except start and stop is a single delegation, so return
 * values and exceptions from the target reach the caller as they are. The bean adds no logging,
 * checks or conversion of its own. It has no fields, so all state, caching and persistence live in
 * the registered service, and the container can pool or discard bean instances freely.
 */
package com.sysavio.content.contentclass.service;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.entities.ContentClassPartnerList;
import com.sysavio.content.contentclass.entities.ContentClassType;
import com.sysavio.watchpoint.pmm.entities.Title;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import com.sysavio.content.contentclass.hibernate.ContentClassServiceHibernate;
import com.sysavio.watchpoint.pmm.title.TitleServices;

import javax.ejb.Stateless;

/**
 * The content class bean (cms/ContentClassService/local, which the partner manager, the content class
 * validator and the content message handlers look up): hands each call to the content class service that
 * TitleActivator registered in the service registry when the title services started. Starting and stopping
 * that service stays with the activator.
 */
@Stateless(name = "ContentClassService")
public class ContentClassServiceProxy implements IContentClassService {

    /**
     * The lookup runs on every method call and its result is not stored. The bean therefore holds
     * no reference to the service between calls, and each call reaches whatever is registered at
     * that moment.
     */
    private static IContentClassService target() {
        return TitleServices.registered(ContentClassServiceHibernate.class, "content class service");
    }

    /**
     * The name comes from the target, so this bean reports whatever name the registered service
     * gives itself.
     */
    public String getServiceName() {
        return target().getServiceName();
    }

    /**
     * Empty, so a caller that invokes start or stop through this bean leaves the registered
     * service untouched.
     */
    public void start() {
    }

    public void stop() {
    }

    public Date getContentClassLastUpdateDate() throws ContentClassPersistenceException {
        return target().getContentClassLastUpdateDate();
    }

    public Map<String, Map<String, String>> getFieldsWithOptions() throws ContentClassPersistenceException {
        return target().getFieldsWithOptions();
    }

    public List<ContentClass> getAllContentClassesWithoutMetadata() throws ContentClassPersistenceException {
        return target().getAllContentClassesWithoutMetadata();
    }

    public List<ContentClassPartner> getAllContentClassPartnersWithoutMetadata() throws ContentClassPersistenceException {
        return target().getAllContentClassPartnersWithoutMetadata();
    }

    public List<ContentClass> getPartnerContentClassesWithoutMetadata(long partnerId) throws ContentClassPersistenceException {
        return target().getPartnerContentClassesWithoutMetadata(partnerId);
    }

    public List<Long> getPartnerContentClassIds(long partnerId) throws ContentClassPersistenceException {
        return target().getPartnerContentClassIds(partnerId);
    }

    /**
     * Returns the ContentClass.Type enum for a content class id. getContentClassType below instead
     * takes an int type id and returns an object. The ContentClassType imported here is the
     * entities class, not the jaxb.model one of the same name.
     */
    public ContentClass.Type getContentClassTypeById(long id) throws ContentClassPersistenceException {
        return target().getContentClassTypeById(id);
    }

    public ContentClassType getContentClassType(int id) throws ContentClassPersistenceException {
        return target().getContentClassType(id);
    }

    public ContentClass getContentClassById(long id) throws ContentClassPersistenceException {
        return target().getContentClassById(id);
    }

    public String getContentClassMetadataXml(long id) throws ContentClassPersistenceException {
        return target().getContentClassMetadataXml(id);
    }

    public void saveContentClass(ContentClass contentClass) throws ContentClassPersistenceException {
        target().saveContentClass(contentClass);
    }

    public void deleteContentClassById(long id) throws ContentClassPersistenceException {
        target().deleteContentClassById(id);
    }

    /**
     * enforceCCPartnerAssociation is forwarded unchanged. The proxy itself does no check on the
     * pair of content class and partner.
     */
    public ContentClassPartner getContentClassPartner(long contentClassId, long partnerId, boolean enforceCCPartnerAssociation) throws ContentClassPersistenceException {
        return target().getContentClassPartner(contentClassId, partnerId, enforceCCPartnerAssociation);
    }

    public ContentClassPartner getContentClassPartnerMetadata(long contentClassId, long partnerId) throws ContentClassPersistenceException {
        return target().getContentClassPartnerMetadata(contentClassId, partnerId);
    }

    public void saveContentClassPartner(ContentClassPartner ccp) throws ContentClassPersistenceException {
        target().saveContentClassPartner(ccp);
    }

    public void deleteContentClassPartner(ContentClassPartner ccp) throws ContentClassPersistenceException {
        target().deleteContentClassPartner(ccp);
    }

    /**
     * Keyed by Long, as the signature shows. The user name is forwarded as given, so any filtering
     * by user happens in the target.
     */
    public Map<Long, ContentClassPartnerList> getContentClassPartnerMap(String userName) throws ContentClassPersistenceException {
        return target().getContentClassPartnerMap(userName);
    }

    public Map<Long, ContentClassPartnerList> getCategoryContentClassPartnerMap(String userName) throws ContentClassPersistenceException {
        return target().getCategoryContentClassPartnerMap(userName);
    }

    /**
     * This method declares ContentClassPersistenceException while getContentClassByName below does
     * not, although both look up by name.
     */
    public Long getContentClassIdByName(String name) throws ContentClassPersistenceException {
        return target().getContentClassIdByName(name);
    }

    /**
     * Like the five id getters below it, this method declares no checked exception. Any failure in
     * the target therefore reaches callers only as an unchecked exception.
     */
    public ContentClass getContentClassByName(String name) {
        return target().getContentClassByName(name);
    }

    public Long getDefaultContentClassId() {
        return target().getDefaultContentClassId();
    }

    public Long getCategoryContentClassId() {
        return target().getCategoryContentClassId();
    }

    public Long getOfferContentClassId() {
        return target().getOfferContentClassId();
    }

    public List<Long> getTitleGroupContentClassesIds() {
        return target().getTitleGroupContentClassesIds();
    }

    public Long getSeriesContentClassId() {
        return target().getSeriesContentClassId();
    }

    /**
     * The ingest and view variants are separate calls that the proxy does not combine. Each goes
     * straight to the target with the same content class and partner ids.
     */
    public ContentClassPartner getMergedContentClassPartnerMetadataForIngest(long contentClassId, long partnerId) throws ContentClassPersistenceException {
        return target().getMergedContentClassPartnerMetadataForIngest(contentClassId, partnerId);
    }

    public ContentClassPartner getMergedContentClassPartnerMetadataForView(long contentClassId, long partnerId) throws ContentClassPersistenceException {
        return target().getMergedContentClassPartnerMetadataForView(contentClassId, partnerId);
    }

    public void deleteContentClassesById(Collection<Long> ids) throws ContentClassPersistenceException {
        target().deleteContentClassesById(ids);
    }

    public void applyContentClassMetadataForIngest(Title title) throws ContentClassPersistenceException {
        target().applyContentClassMetadataForIngest(title);
    }

    public void applyContentClassMetadataForView(Title title) throws ContentClassPersistenceException {
        target().applyContentClassMetadataForView(title);
    }

    public boolean contentClassNameExists(String name) throws ContentClassPersistenceException {
        return target().contentClassNameExists(name);
    }

    public boolean contentClassAssociatedWithTitle(long contentClassId) throws ContentClassPersistenceException {
        return target().contentClassAssociatedWithTitle(contentClassId);
    }

    public boolean contentClassPartnerExists(long contentClassId, long partnerId) throws ContentClassPersistenceException {
        return target().contentClassPartnerExists(contentClassId, partnerId);
    }

    /**
     * Both flags are passed on by position. Swapping isFetchMetadata and isValidate at a call site
     * still compiles, because both are boolean.
     */
    public List<ContentClassPartner> getContentClassPartnersByContentClassId(long contentClassId, boolean isFetchMetadata, boolean isValidate) throws ContentClassPersistenceException {
        return target().getContentClassPartnersByContentClassId(contentClassId, isFetchMetadata, isValidate);
    }

    /**
     * No formatted flag is taken here, unlike ContentClassJaxbService.marshalContentClass(cc,
     * formatted), so output formatting is decided by the target.
     */
    public String marshalContentClass(ContentClass cc) throws ContentClassPersistenceException {
        return target().marshalContentClass(cc);
    }

    public ContentClass unmarshalContentClass(String xml) throws ContentClassPersistenceException {
        return target().unmarshalContentClass(xml);
    }

    public String marshalContentClassWithPartners(ContentClass cc, List<ContentClassPartner> partners) throws ContentClassPersistenceException {
        return target().marshalContentClassWithPartners(cc, partners);
    }

    /**
     * The partners list is passed on as the same object, so any entries the target adds appear in
     * the caller's list.
     */
    public ContentClass unmarshalContentClassWithPartners(String xml, List<ContentClassPartner> partners) throws ContentClassPersistenceException {
        return target().unmarshalContentClassWithPartners(xml, partners);
    }

    public Long getPartnerIdByName(String name) throws ContentClassPersistenceException {
        return target().getPartnerIdByName(name);
    }

    public boolean isCategoryPackage(long titleId) throws ContentClassPersistenceException {
        return target().isCategoryPackage(titleId);
    }

    /**
     * The isDelete flag is forwarded as given. The cache affected is the target's, because this
     * bean keeps none.
     */
    public void updateContentClassCache(long contentClassId, boolean isDelete) {
        target().updateContentClassCache(contentClassId, isDelete);
    }

    /**
     * Order matters: the parent content class comes first and the allowed content class second,
     * and they are forwarded in that order.
     */
    public boolean isTitleAssociatedBetweenContentClasses(long parentContentClassId, long allowedContentClassId) throws ContentClassPersistenceException {
        return target().isTitleAssociatedBetweenContentClasses(parentContentClassId, allowedContentClassId);
    }
}
