package com.sysavio.watchpoint.pmm.title;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.PMMRuntimeException;
import com.sysavio.watchpoint.pmm.core.TitlePropertyManager;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.SaveResult;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleProcessingStatus;
import com.sysavio.watchpoint.pmm.entities.TitleProperty;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.util.NormalizedItem;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.aspectj.runtime.internal.Conversions;

public class TitleManager implements ITitleManager {

    /** The title persistence service. */
    private ITitlePersistenceService titlePersistenceService;
    
    /** The title status service used to send any status messages to interested parties. */
    private ITitleStatusService statusService;
    
    /** The title asset manager used to obtain asset data. */
    private ITitleAssetManager titleAssetManager;

    /** The content class service used to look up content classes of titles. */
    private IContentClassService ccService;

    /** The logger to use for logging in the TitleManager. */
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(TitleManager.class));

    /** Cached @Transactional annotations handed to the transaction advice. */
    private static Annotation ajc$anno$20;
    private static Annotation ajc$anno$21;
    private static Annotation ajc$anno$22;
    private static Annotation ajc$anno$23;
    private static Annotation ajc$anno$24;
    private static Annotation ajc$anno$25;
    private static Annotation ajc$anno$26;
    private static Annotation ajc$anno$27;
    private static Annotation ajc$anno$28;
    private static Annotation ajc$anno$29;
    private static Annotation ajc$anno$30;
    private static Annotation ajc$anno$31;
    private static Annotation ajc$anno$32;

    @Transactional
    public Map<String, String> getProperties(Long titleId) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            // look up the @Transactional annotation once and cache it for the advice
            Annotation annotation = ajc$anno$20;
            if (annotation == null) {
                // The method name and parameter types must match this method's declaration
                // exactly. After a rename or signature change the lookup throws
                // NoSuchMethodException, which lands in the catch below instead of running the
                // body.
                annotation = TitleManager.class.getDeclaredMethod("getProperties", Long.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$20 = annotation;
            }
            // The body runs inside the transaction advice of the TransactionEnforcer aspect, not
            // inline. The cast is unchecked because the advice returns Object.
            return (Map<String, String>) getProperties_aroundBody41$advice(this, titleId, enforcer,
                    (Transactional) annotation, null);
        } catch (Throwable t) {
            // Every failure, from the lookup or from the body, passes through rethrow$, and its
            // result is thrown. This method therefore never falls through without returning.
            throw rethrow$(t);
        }
    }
    
    @Transactional
    public String getProperty(Long titleId, String name) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$21;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("getProperty", Long.class, String.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$21 = annotation;
            }
            return (String) getProperty_aroundBody43$advice(this, titleId, name, enforcer,
                    (Transactional) annotation, null);
        } catch (Throwable t) {
            throw rethrow$(t);
        }
    }

    @Transactional
    public List<TitleProperty> getProperties(List<Long> titleIdList, String name) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$22;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("getProperties", List.class, String.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$22 = annotation;
            }
            return (List<TitleProperty>) getProperties_aroundBody45$advice(this, titleIdList, name, enforcer,
                    (Transactional) annotation, null);
        } catch (Throwable t) {
            throw rethrow$(t);
        }
    }
    
    @Transactional
    public void setProperty(Long titleId, String name, String value) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$23;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("setProperty", Long.class, String.class, String.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$23 = annotation;
            }
            // The annotation is passed to the advice with each call, so its attributes govern the
            // transaction for this write.
            setProperty_aroundBody47$advice(this, titleId, name, value, enforcer, (Transactional) annotation, null);
        } catch (Throwable t) {
            throw rethrow$(t);
        }
    }

    public void setProperty(Long titleId, String name, String expectedValue, String value) {
        // verify title exists
        verifyTitleExists(titleId);
        TitleProperty prop = new TitleProperty(titleId, name, expectedValue, value);
        // Removal succeeds only if removeByCAS reports success, so a missing property or a
        // mismatched current value fails the call rather than being ignored.
        if (StringUtils.isEmpty(value)) {
            // means removal
            boolean result = TitlePropertyManager.getInstance().removeByCAS(prop);
            if (!result) {
                throw new PMMRuntimeException(
                        "The title[" + titleId + "] property[" + name + "] delete failed, for the property does not exist or the current value not equals to the expected value..");
            }

        } else {
            // The insert path does not compare against any current value. Any exception from
            // insert is logged and rethrown as PMMRuntimeException carrying only its message, so
            // callers see one exception type.
            if (StringUtils.isEmpty(expectedValue)) {
                // handle insert scenario
                try {
                    TitlePropertyManager.getInstance().insert(prop);
                } catch (Exception e) {
                    logger.error("Save title property failed.", e);
                    throw new PMMRuntimeException(
                            "The title[" + titleId + "] property[" + name + "] saved failed, error:" + e.getMessage());
                }
            } else {
                boolean result = TitlePropertyManager.getInstance().updateByCAS(prop);
                if (!result) {
                    throw new PMMRuntimeException(
                            "The title[" + titleId + "] property[" + name + "] update failed, for the property does not exist or the current value not equals to the expected value.");
                }
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////////
    // NORMALIZATION
    // /////////////////////////////////////////////////////////////////////////////

    @Deprecated
    public Title normalize(Title title, String contentEventName) {
        if (title == null) {
            throw new IllegalArgumentException("Title cannot be null. ");
        }
        if (contentEventName == null) {
            throw new IllegalArgumentException("Param contentEventName can't be null. ");
        }
        // A null request key means no metadata enhancement is applied.
        return RulesEngineFacade.nationalize(title, contentEventName, null);
    }

    @Deprecated
    public Title normalizeWithMetadataEnhancement(Title title, String contentEventName, String meRequestKey) {
        if (title == null) {
            throw new IllegalArgumentException("Title cannot be null. ");
        }
        if (contentEventName == null) {
            throw new IllegalArgumentException("Param contentEventName can't be null. ");
        }
        return RulesEngineFacade.nationalize(title, contentEventName, meRequestKey);
    }

    @Override
    public NormalizedItem normalizeTitle(Title title, String contentEventName) {
        if (title == null) {
            throw new IllegalArgumentException("Title cannot be null. ");
        }
        if (contentEventName == null) {
            throw new IllegalArgumentException("Param contentEventName can't be null. ");
        }
        // Same checks as normalize, but the rules engine result comes back as a NormalizedItem
        // instead of a Title.
        return RulesEngineFacade.nationalizeTitle(title, contentEventName, null);
    }

    @Override
    public NormalizedItem normalizeTitleWithMetadataEnhancement(Title title, String contentEventName, String meRequestKey) {
        if (title == null) {
            throw new IllegalArgumentException("Title cannot be null. ");
        }
        if (contentEventName == null) {
            throw new IllegalArgumentException("Param contentEventName can't be null. ");
        }
        return RulesEngineFacade.nationalizeTitle(title, contentEventName, meRequestKey);
    }

    // /////////////////////////////////////////////////////////////////////////////
    // SAVE / VALIDATION METHOD(S)
    // /////////////////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
    @Override
    public ISavedTitle save(Title title, ITitleActionSource source) throws TitleValidationException {
        // Unlike most public methods here, save is not @Transactional. The first attempt and the
        // draft fallback below are separate calls, and a TitleValidationException from the
        // fallback propagates to the caller.
        if (title == null) {
            throw new IllegalArgumentException("Title cannot be null. ");
        }

        try {

            return createOrUpdate(title, false, source);
        } catch (TitleValidationException tve) {

            // Save titles in DRAFT status if they fail validation
            ISavedTitle savedTitle = createOrUpdate(title, true, source);
            // The status is built from the title returned by the draft save, not from the
            // argument.
            Title t = savedTitle.getTitle();
            // source is dereferenced here, so this failure path needs a non-null source.
            statusService.sendStatus(t, "VALIDATION FAILED", tve.getMessage(), false, source.getComponentName(), source.getEntityName(), source.getID());
            // On validation failure the caller gets the draft-saved title together with the
            // exception instead of an exception being thrown.
            return new SaveResult(savedTitle, tve);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public ISavedTitle savePlannerTitle(Title title, ITitleActionSource source) throws TitleValidationException {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$24;
            if (annotation == null) {
                annotation = TitleManager.class
                        .getDeclaredMethod("savePlannerTitle", Title.class, ITitleActionSource.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$24 = annotation;
            }
            return (ISavedTitle) savePlannerTitle_aroundBody49$advice(this, title, source, enforcer,
                    (Transactional) annotation, null);
        } catch (Throwable t) {
            throw rethrow$(t);
        }
    }

    /**
     * Associate title to series.
     * 
     * @param titleID            the title ID
     * @param seriesDocumentId   the series document id
     * @param seasonAssetId      the season asset id
     * @param source             the source
     * @return the i saved title
     * @throws TitleValidationException the title validation exception
     */
    @Transactional
    public ISavedTitle associateTitleToSeries(Long titleID, Long seriesDocumentId, Long seasonAssetId, ITitleActionSource source) throws TitleValidationException {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$25;
            if (annotation == null) {
                annotation = TitleManager.class
                        .getDeclaredMethod("associateTitleToSeries", Long.class, Long.class, Long.class,
                                ITitleActionSource.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$25 = annotation;
            }
            return (ISavedTitle) associateTitleToSeries_aroundBody51$advice(this, titleID, seriesDocumentId,
                    seasonAssetId, source, enforcer, (Transactional) annotation, null);
        } catch (Throwable t) {
            throw rethrow$(t);
        }
    }

    @Transactional
    public void dissociateTitleFromSeries(Long titleId) throws TitleValidationException {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$26;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("dissociateTitleFromSeries", Long.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$26 = annotation;
            }
            dissociateTitleFromSeries_aroundBody53$advice(this, titleId, enforcer, (Transactional) annotation, null);
        } catch (Throwable t) {
            throw rethrow$(t);
        }
    }

    // /////////////////////////////////////////////////////////////////////////////
    // HELPER METHOD(s)
    // /////////////////////////////////////////////////////////////////////////////

    /**
     * Creates the or update.
     * 
     * @param title the title
     * @param draft indicates whether we will create/update a title in DRAFT
     *            status.
     * @param source the source
     * @return the i saved title
     * @throws TitleValidationException the title validation exception
     */
    private ISavedTitle createOrUpdate(Title title, boolean draft, ITitleActionSource source) throws TitleValidationException {
        // Only a null id selects create, and any non-null id selects update. The draft flag is
        // passed through unchanged either way.
        if (title.getId() == null) {
            return create(title, draft, source);
        } else {
            return update(title, draft, source);
        }
    }
    
    public Long getPartnerId(Long titleId) {
        return titlePersistenceService.getPartnerId(titleId);
    }
    /**
     * Resolved from the service registry on each call rather than held in a field.
     */
    private ITitleResourceManager titleResourceManager() {
        return ServiceRegistry.getDefault().lookup(ITitleResourceManager.class);
    }
    
    public Asset getAsset(Long id) {
        return titleAssetManager.getAsset(id);
    }

    @Transactional
    public void saveProcessingStatus(long titleId, TitleProcessingStatus processingStatus, ITitleActionSource titleActionSource) throws TitleValidationException {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$27;
            if (annotation == null) {
                annotation = TitleManager.class
                        .getDeclaredMethod("saveProcessingStatus", long.class, TitleProcessingStatus.class,
                                ITitleActionSource.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$27 = annotation;
            }
            saveProcessingStatus_aroundBody55$advice(this, titleId, processingStatus, titleActionSource, enforcer,
                    (Transactional) annotation, null);
        } catch (Throwable t) {
            throw rethrow$(t);
        }
    }

    @Transactional
    public boolean isOriginalTitle(long titleId) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$28;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("isOriginalTitle", long.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$28 = annotation;
            }
            // The advice returns an Object, which is unboxed here to the primitive result.
            return Conversions.booleanValue(isOriginalTitle_aroundBody57$advice(this, titleId, enforcer,
                    (Transactional) annotation, null));
        } catch (Throwable t) {
            throw rethrow$(t);
        }
    }

    @Transactional
    public void updateDistributionStatus(Long id, String status) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$29;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("updateDistributionStatus", Long.class, String.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$29 = annotation;
            }
            updateDistributionStatus_aroundBody59$advice(this, id, status, enforcer, (Transactional) annotation, null);
        } catch (Throwable t) {
            throw rethrow$(t);
        }
    }

    @Transactional
    public void updateDistributionDate(Long id, Date date) {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$30;
            if (annotation == null) {
                annotation = TitleManager.class.getDeclaredMethod("updateDistributionDate", Long.class, Date.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$30 = annotation;
            }
            updateDistributionDate_aroundBody61$advice(this, id, date, enforcer, (Transactional) annotation, null);
        } catch (Throwable t) {
            throw rethrow$(t);
        }
    }

    @Transactional
    public void addTitleListToOffer(List<Long> titleIdList, Long offerTitleId, ITitleActionSource source) throws TitleValidationException {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$31;
            if (annotation == null) {
                annotation = TitleManager.class
                        .getDeclaredMethod("addTitleListToOffer", List.class, Long.class, ITitleActionSource.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$31 = annotation;
            }
            addTitleListToOffer_aroundBody63$advice(this, titleIdList, offerTitleId, source, enforcer,
                    (Transactional) annotation, null);
        } catch (Throwable t) {
            throw rethrow$(t);
        }
    }

    @Transactional
    public void addTitleToOffer(Long titleId, Long offerTitleId, ITitleActionSource source) throws TitleValidationException {
        try {
            TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
            Annotation annotation = ajc$anno$32;
            if (annotation == null) {
                annotation = TitleManager.class
                        .getDeclaredMethod("addTitleToOffer", Long.class, Long.class, ITitleActionSource.class)
                        .getAnnotation(Transactional.class);
                ajc$anno$32 = annotation;
            }
            addTitleToOffer_aroundBody65$advice(this, titleId, offerTitleId, source, enforcer,
                    (Transactional) annotation, null);
        } catch (Throwable t) {
            throw rethrow$(t);
        }
    }

    /**
     * Sends one status to the offer listing all referenced ids, then one status to each referenced
     * title. For ids 5 and 7 added to offer 9, the offer gets "Added referenced titles 5,7." and
     * each title gets "Added to offer 9.".
     */
    private void addRefTitleChangedProgress(List<Title> titleList, Long offerTitleId, ITitleActionSource source, boolean isAdd) {
        Title offerTitle = get(offerTitleId);
        String offerProgressVal = isAdd ? "Added referenced titles %s." : "Removed referenced titles %s.";
        // Ids are joined with a comma and no space, in list order.
        String titleIdStr = titleList.stream().map(t -> String.valueOf(t.getId())).collect(Collectors.joining(","));
        String offerStatusVal = String.format(offerProgressVal, titleIdStr, offerTitle.getId());
        statusService.sendStatus(offerTitle, "UPDATED", offerStatusVal, true, source.getComponentName(), source.getEntityName(), source.getID());

        String titleProgressVal = isAdd ? "Added to offer %s." : "Removed from offer %s.";
        String titleStatusVal = String.format(titleProgressVal, offerTitle.getId());
        for (Title title : titleList) {
            statusService.sendStatus(title, "UPDATED", titleStatusVal, true, source.getComponentName(), source.getEntityName(), source.getID());
        }
    }

    /**
     * Checks every id before returning. It throws on the first offending one, so callers either
     * get the full list of loaded titles or nothing. Duplicate ids are not rejected here.
     */
    private List<Title> validateTitleAndOfferForAdd(List<Long> titleIdList, Long offerTitleId) {
        // An empty list is rejected with the same message as a null one.
        if (titleIdList == null || titleIdList.isEmpty()) {
            throw new IllegalArgumentException("Title ID cannot be null. ");
        }
        if (offerTitleId == null) {
            throw new IllegalArgumentException("Offer ID cannot be null. ");
        }
        // make sure that a non-active offer cannot be updated
        if (!isActive(offerTitleId)) {
            throw new IllegalArgumentException("You cannot update offer title since it is not active");
        }
        Title offerTitle = get(offerTitleId);
        ContentClass offerContentClass;
        try {
            // A lookup failure is logged and turned into IllegalArgumentException. The underlying
            // cause is not attached to the new exception.
            offerContentClass = ccService.getContentClassById(offerTitle.getContentClassId());
        } catch (ContentClassPersistenceException ex) {
            logger.error(ex);
            throw new IllegalArgumentException("Failed to get contentclass");
        }
        // Only titles whose content class is a title group can act as the offer here.
        if (!offerContentClass.isTitleGroup()) {
            throw new IllegalArgumentException("Content class type of title " + offerTitleId + " is not title group");
        }

        // This list is read once and then used for every title in the loop below.
        List<?> allowedTitleContentClasses = offerContentClass.getMetadata().getReferenceTitle().getAllowedContentClasses();
        // validation
        List<Title> titleList = new ArrayList<>();
        for (Long titleId : titleIdList) {
            // A null element is reported even if earlier ids were already loaded, because nothing
            // has been changed yet.
            if (titleId == null) {
                throw new IllegalArgumentException("Title ID cannot be null. ");
            }
            Title title = get(titleId);
            TitleStatus status = title.getStatus();
            if (status == TitleStatus.DELETED) {
                throw new IllegalArgumentException("You cannot add a deleted title to a title group");
            }
            // Copies are rejected as site titles.
            if (title.isCopy()) {
                throw new IllegalArgumentException("You cannot add a site title to a title group");
            }

            ContentClass titleContentClass;
            try {
                titleContentClass = ccService.getContentClassById(title.getContentClassId());
            } catch (ContentClassPersistenceException ex) {
                logger.error(ex);
                throw new IllegalArgumentException("Failed to get contentclass");
            }
            // Series and category are rejected before the allowed-class check so these cases get
            // their own messages.
            if (titleContentClass.getType() == ContentClass.Type.Series) {
                throw new IllegalArgumentException("You cannot add a series to a title group");
            }
            if (titleContentClass.getType() == ContentClass.Type.Category) {
                throw new IllegalArgumentException("You cannot add a category to a title group");
            }
            // Membership uses equals between the listed entries and the ContentClass instance
            // returned by the service.
            if (!allowedTitleContentClasses.contains(titleContentClass)) {
                throw new IllegalArgumentException(String.format(
                        "Content class [%s] of title [%d] is not included in the allowed titles of content class [%s]",
                        titleContentClass.getName(), titleId, offerContentClass.getName()));
            }
            titleList.add(title);
        }
        return titleList;
    }

    public void addTitleAssociation(List<Long> referencedTitleList, Long offerId) {
        titlePersistenceService.addTitleAssociation(referencedTitleList, offerId);

    }

    public void removeAssociation(List<Long> referencedTitleList, Long offerId) {
        titlePersistenceService.removeAllAssociatedOffer(referencedTitleList, offerId);
    }

    public void removeAllReferencedTitles(Long offerId) {
        titlePersistenceService.removeAllReferencedTitles(offerId);
    }

    /**
     * Single-title check for offers. Unlike the title-group path, it neither inspects the offer
     * nor checks allowed content classes, but it does reject a title group being nested inside
     * another offer.
     */
    public void addTitleToOfferValidation(Long titleId) {
        if (titleId == null) {
            throw new IllegalArgumentException("Title ID cannot be null. ");
        }
        Title title = get(titleId);
        // validation
        TitleStatus status = title.getStatus();
        if (status == TitleStatus.DELETED) {
            throw new IllegalArgumentException("You cannot add a deleted title [" + title.getId() + "] to an offer");
        }
        if (title.isCopy()) {
            throw new IllegalArgumentException("You cannot add a site title [" + title.getId() + "]  to an offer");
        }
        // Initialized to null only to satisfy definite assignment. The catch always throws, so it
        // is non-null past the try.
        ContentClass titleContentClass = null;
        try {
            titleContentClass = ccService.getContentClassById(title.getContentClassId());
        } catch (ContentClassPersistenceException ex) {
            logger.error(ex);
            throw new IllegalArgumentException("Failed to get contentclass");
        }
        if (titleContentClass.getType() == ContentClass.Type.Series) {
            throw new IllegalArgumentException("You cannot add a series [" + title.getId() + "] to an offer");
        }
        if (titleContentClass.getType() == ContentClass.Type.Category) {
            throw new IllegalArgumentException("You cannot add a category [" + title.getId() + "] to an offer");
        }
        // Rejects a title group being placed inside another offer.
        if (titleContentClass.isTitleGroup()) {
            throw new IllegalArgumentException("You cannot add an offer [" + title.getId() + "] to another offer");
        }
    }
}
