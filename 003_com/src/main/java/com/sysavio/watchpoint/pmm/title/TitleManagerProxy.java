/*
 * Hands each ITitleManager call to whatever TitleManager is in the service registry at the moment
 * of the call. Arguments, return values and any exception from the target pass through unchanged.
 * The bean keeps no state of its own: every method resolves its target afresh through target(), so
 * it works only once the title services have registered a TitleManager. The lifecycle methods
 * start and stop do nothing here. Because every method is a one-line hand-off, a change to
 * ITitleManager needs a matching forwarding method here and nothing more.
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

import javax.ejb.Stateless;

/**
 * The title manager bean (cms/TitleManagerProxy/local): hands each call to the title manager that
 * TitleActivator registered in the service registry when the title services started. Starting and
 * stopping that service stays with the activator.
 */
@Stateless(name = "TitleManagerProxy")
public class TitleManagerProxy implements ITitleManager {

    /**
     * Looks the registered TitleManager up on each call instead of caching it, so calls always
     * reach the instance registered now. When none is registered, TitleServices.registered throws
     * IllegalStateException naming the "title manager". A call made before the title services
     * start therefore fails with that message rather than with a NullPointerException.
     */
    private static ITitleManager target() {
        return TitleServices.registered(TitleManager.class, "title manager");
    }

    /**
     * Reports the target's service name; this bean has no name of its own to give.
     */
    public String getServiceName() {
        return target().getServiceName();
    }

    /**
     * Does nothing. Calling it neither starts the registered manager nor makes target() succeed
     * when none is registered.
     */
    public void start() {
    }

    /**
     * Leaves the registered manager untouched, so later calls on this bean still reach it.
     */
    public void stop() {
    }

    /**
     * The draft flag and the action source reach the target as given, and a
     * TitleValidationException from the target propagates to the caller as is.
     */
    public ISavedTitle create(Title title, boolean draft, ITitleActionSource source) throws TitleValidationException {
        return target().create(title, draft, source);
    }

    /**
     * Each update overload maps to the target overload with the same parameters. The two-argument
     * form picks no draft default here; the target decides.
     */
    public ISavedTitle update(Title title, ITitleActionSource source) throws TitleValidationException {
        return target().update(title, source);
    }

    public ISavedTitle update(Title title, boolean draft, ITitleActionSource source) throws TitleValidationException {
        return target().update(title, draft, source);
    }

    public ISavedTitle save(Title title, ITitleActionSource source) throws TitleValidationException {
        return target().save(title, source);
    }

    public ISavedTitle savePlannerTitle(Title title, ITitleActionSource source) throws TitleValidationException {
        return target().savePlannerTitle(title, source);
    }

    /**
     * The Long id, version string, draft flag and source are handed over unchanged; no check of
     * the version happens in this bean.
     */
    public ISavedTitle rollback(Long titleId, String version, boolean draft, ITitleActionSource source) throws TitleValidationException {
        return target().rollback(titleId, version, draft, source);
    }

    public ISavedTitle retire(Long titleId, ITitleActionSource source) {
        return target().retire(titleId, source);
    }

    /**
     * The extra boolean goes to the target's three-argument retire. The two-argument form above
     * reaches the target's own two-argument overload.
     */
    public ISavedTitle retire(Long titleId, ITitleActionSource source, boolean collectFolderPathForEncryptedDerivedAsset) {
        return target().retire(titleId, source, collectFolderPathForEncryptedDerivedAsset);
    }

    /**
     * Returns the target's list object itself, not a copy made here.
     */
    public List<TitleValidationMessage> validate(Title title, boolean draft) throws TitleValidationException {
        return target().validate(title, draft);
    }

    public boolean delete(Long titleId) {
        return target().delete(titleId);
    }

    /**
     * The boolean result comes from the target. This bean only picks the overload matching whether
     * isForceDelete is given.
     */
    public boolean delete(Long titleId, boolean isForceDelete) {
        return target().delete(titleId, isForceDelete);
    }

    public Title get(Long titleId) {
        return target().get(titleId);
    }

    public Title get(Long titleId, String version) {
        return target().get(titleId, version);
    }

    /**
     * The three get overloads differ only in their second parameter: none, a String version, or a
     * boolean. A literal true or false selects this one.
     */
    public Title get(Long titleId, boolean ignoreDraft) {
        return target().get(titleId, ignoreDraft);
    }

    public Title getForUpdate(Long titleId) {
        return target().getForUpdate(titleId);
    }

    public Title getWithHistory(Long titleId) {
        return target().getWithHistory(titleId);
    }

    public Asset getAsset(Long id) {
        return target().getAsset(id);
    }

    public Long getIDByAssetID(Long rootAssetId) {
        return target().getIDByAssetID(rootAssetId);
    }

    public Long getPartnerId(Long titleId) {
        return target().getPartnerId(titleId);
    }

    public boolean isActive(Long titleId) {
        return target().isActive(titleId);
    }

    public boolean isExisting(Long titleId) {
        return target().isExisting(titleId);
    }

    public boolean isContent(Long titleId) {
        return target().isContent(titleId);
    }

    /**
     * Takes a primitive long, unlike the Long ids elsewhere in this class. A null Long passed by a
     * caller fails on unboxing before the target is ever reached.
     */
    public boolean isOriginalTitle(long titleId) {
        return target().isOriginalTitle(titleId);
    }

    /**
     * Returns nothing and checks nothing itself. Whatever the target does about a missing title is
     * the caller's only signal.
     */
    public void verifyTitleExists(Long titleId) {
        target().verifyTitleExists(titleId);
    }

    public Map<String, String> getProperties(Long titleId) {
        return target().getProperties(titleId);
    }

    public List<TitleProperty> getProperties(List<Long> titleIdList, String name) {
        return target().getProperties(titleIdList, name);
    }

    public String getProperty(Long titleId, String name) {
        return target().getProperty(titleId, name);
    }

    public void setProperty(Long titleId, String name, String value) {
        target().setProperty(titleId, name, value);
    }

    /**
     * The four-argument form also hands expectedValue to the target. The three-argument form above
     * does not.
     */
    public void setProperty(Long titleId, String name, String expectedValue, String value) {
        target().setProperty(titleId, name, expectedValue, value);
    }

    public String getPriority(Long titleId) {
        return target().getPriority(titleId);
    }

    /**
     * The id is a primitive long here, so a null boxed id fails on unboxing in the caller.
     */
    public void saveProcessingStatus(long titleId, TitleProcessingStatus processingStatus, ITitleActionSource titleActionSource) throws TitleValidationException {
        target().saveProcessingStatus(titleId, processingStatus, titleActionSource);
    }

    public void updateProcessingStatus(Title title) throws TitleValidationException {
        target().updateProcessingStatus(title);
    }

    public void updateDistributionDate(Long id, Date distributionDate) {
        target().updateDistributionDate(id, distributionDate);
    }

    public void updateDistributionStatus(Long id, String distributionStatus) {
        target().updateDistributionStatus(id, distributionStatus);
    }

    /**
     * The only single-argument updateDistributionStatus overload. A Long argument is unboxed to
     * reach it, so null fails before delegation.
     */
    public void updateDistributionStatus(long titleId) {
        target().updateDistributionStatus(titleId);
    }

    public Title normalize(Title title, String contentEventName) {
        return target().normalize(title, contentEventName);
    }

    public Title normalizeWithMetadataEnhancement(Title title, String contentEventName, String meRequestKey) {
        return target().normalizeWithMetadataEnhancement(title, contentEventName, meRequestKey);
    }

    /**
     * Forwards the same three arguments to the target method of exactly this name. It is a
     * separate interface method from the one just above.
     */
    public Title normalizeWithMetatadataEnhancement(Title title, String contentEventName, String meRequestKey) {
        return target().normalizeWithMetatadataEnhancement(title, contentEventName, meRequestKey);
    }

    /**
     * Like normalize, but returns the target's NormalizedItem instead of a Title.
     */
    public NormalizedItem normalizeTitle(Title title, String contentEventName) {
        return target().normalizeTitle(title, contentEventName);
    }

    public NormalizedItem normalizeTitleWithMetadataEnhancement(Title title, String contentEventName, String meRequestKey) {
        return target().normalizeTitleWithMetadataEnhancement(title, contentEventName, meRequestKey);
    }

    public void syncElasticSearch(Title title) {
        target().syncElasticSearch(title);
    }

    /**
     * TitleDocumentActionException extends RuntimeException, so this throws clause, like those of
     * the other document methods below, does not force callers to catch it.
     */
    public Document getDocument(Title title) throws TitleDocumentActionException {
        return target().getDocument(title);
    }

    public Document getDocument(Title title, Specification specification) throws TitleDocumentActionException {
        return target().getDocument(title, specification);
    }

    public Document getECMFDocument(Title title) throws TitleDocumentActionException {
        return target().getECMFDocument(title);
    }

    public Document getTTVDocument(Title title) throws TitleDocumentActionException {
        return target().getTTVDocument(title);
    }

    /**
     * The reverse direction: the target reads a Title back from the DOM document.
     */
    public Title getTitle(Document document) throws TitleDocumentActionException {
        return target().getTitle(document);
    }

    public List<Long> getTitleIDs(Document document) throws TitleDocumentActionException {
        return target().getTitleIDs(document);
    }

    /**
     * Each call returns whatever new File the target creates; nothing is kept in this bean between
     * calls.
     */
    public File createOriginalFile() {
        return target().createOriginalFile();
    }

    public File createDerivedFile() {
        return target().createDerivedFile();
    }

    public void setLookupKey(File file, String key) {
        target().setLookupKey(file, key);
    }

    public String getFileLookupKey(File file) {
        return target().getFileLookupKey(file);
    }

    public Set<String> getFileLookupKeys(Asset asset) {
        return target().getFileLookupKeys(asset);
    }

    /**
     * The asset and the key go to the target unchanged, and what the target returns for a key it
     * does not find reaches the caller as is.
     */
    public File getFileWithLookupKey(Asset asset, String lookupKey) {
        return target().getFileWithLookupKey(asset, lookupKey);
    }

    public boolean isOffer(Long titleId) {
        return target().isOffer(titleId);
    }

    /**
     * The isOffer overloads split by argument type: a Long id above, a Title object here.
     */
    public boolean isOffer(Title title) {
        return target().isOffer(title);
    }

    public List<Long> getOfferIds(Long referenceTitleId) throws TitleValidationException {
        return target().getOfferIds(referenceTitleId);
    }

    public List<Long> getReferencedTitleIdsFromOffer(Long offerTitleId) throws TitleValidationException {
        return target().getReferencedTitleIdsFromOffer(offerTitleId);
    }

    /**
     * The paging overload adds the PagingInfo in front of the offer id. Both overloads declare
     * TitleValidationException, and it passes through unchanged.
     */
    public List<Long> getReferencedTitleIdsFromOffer(PagingInfo pagingInfo, Long offerTitleId) throws TitleValidationException {
        return target().getReferencedTitleIdsFromOffer(pagingInfo, offerTitleId);
    }

    public Long getTotalRefTitleCountByOfferId(Long offerId) {
        return target().getTotalRefTitleCountByOfferId(offerId);
    }

    public void addTitleToOffer(Long titleId, Long offerTitleId, ITitleActionSource source) throws TitleValidationException {
        target().addTitleToOffer(titleId, offerTitleId, source);
    }

    /**
     * The list versions forward the whole id list in a single call rather than looping over the
     * single-title methods.
     */
    public void addTitleListToOffer(List<Long> titleIdList, Long offerTitleId, ITitleActionSource source) throws TitleValidationException {
        target().addTitleListToOffer(titleIdList, offerTitleId, source);
    }

    public void removeTitleFromOffer(Long titleId, Long offerTitleId, ITitleActionSource source) throws TitleValidationException {
        target().removeTitleFromOffer(titleId, offerTitleId, source);
    }

    public void removeTitleListFromOffer(List<Long> titleIdList, Long offerTitleId, ITitleActionSource source) throws TitleValidationException {
        target().removeTitleListFromOffer(titleIdList, offerTitleId, source);
    }

    public void addTitleAssociation(List<Long> referencedTitleList, Long offerId) {
        target().addTitleAssociation(referencedTitleList, offerId);
    }

    public void removeAssociation(List<Long> referencedTitleList, Long offerId) {
        target().removeAssociation(referencedTitleList, offerId);
    }

    /**
     * A single offer id; which referenced titles are removed is left entirely to the target.
     */
    public void removeAllReferencedTitles(Long offerId) {
        target().removeAllReferencedTitles(offerId);
    }

    public ISavedTitle associateTitleToSeries(Long titleId, Long seriesDocumentId, Long seasonAssetId, ITitleActionSource source) throws TitleValidationException {
        return target().associateTitleToSeries(titleId, seriesDocumentId, seasonAssetId, source);
    }

    public void dissociateTitleFromSeries(Long titleId) throws TitleValidationException {
        target().dissociateTitleFromSeries(titleId);
    }

    /**
     * The field set and search value reach the target unchanged, and the count comes back as a
     * primitive long.
     */
    public long getClusterWideSearchCount(Set<String> fields, String value) throws TitleValidationException {
        return target().getClusterWideSearchCount(fields, value);
    }

    public void filterFiles(Asset asset, String lookupKey) {
        target().filterFiles(asset, lookupKey);
    }

    /**
     * A MetadataException from the target propagates unchanged; this is the only method here that
     * declares it.
     */
    public void updateWithFileMetadata(Asset file, String sourceLookupKey) throws MetadataException {
        target().updateWithFileMetadata(file, sourceLookupKey);
    }

}
