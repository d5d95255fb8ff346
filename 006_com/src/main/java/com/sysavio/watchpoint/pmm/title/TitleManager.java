/*
 * Manages the lifecycle of titles: create, update, rollback, retire and delete, plus offer
 * membership, series links, status columns and per-title properties. Most writes go through
 * saveOrRollback. It fills defaults from the package UI specification and the title's content
 * class, validates, sets the title status, runs the ServiceLoader-discovered persist callbacks
 * around the write, updates thumbnails, and sends mediator events and progress statuses. start
 * must run before any other method, because it fills the collaborator fields that almost every
 * method uses. Status-only changes skip the save path: they write single columns through named
 * Hibernate queries and then reindex the title in Elasticsearch.
 */
package com.sysavio.watchpoint.pmm.title;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.ElasticSearchTitleCallback;
import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.cms.search.SearchParameters;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.ericsson.cms.sites.core.SiteManagementException;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.core.TitlePropertyManager;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.SaveResult;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleDistributionStatus;
import com.sysavio.watchpoint.pmm.entities.TitleProcessingStatus;
import com.sysavio.watchpoint.pmm.entities.TitleProperty;
import com.sysavio.watchpoint.pmm.entities.TitleResource;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.entities.event.TitleStatusUpdatedEvent;
import com.sysavio.watchpoint.pmm.entities.event.TitleUpdatedEvent;
import com.sysavio.watchpoint.pmm.title.autofill.AutoFillService;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.title.resource.FileManager;
import com.sysavio.watchpoint.pmm.util.NormalizedItem;
import com.sysavio.watchpoint.pmm.util.ProgressStatusHelper;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.w3c.dom.Document;

public class TitleManager implements ITitleManager {

    /**
     * Set in start from the default ServiceRegistry. Most reads, saves, deletes and status lookups
     * here go through it, so calls made before start fail on this null field.
     */
    private ITitlePersistenceService titlePersistenceService;
    /**
     * Created in start. Computes a non-draft title's status from its content class and sends the
     * progress statuses that follow each write.
     */
    private ITitleStatusService statusService;
    private ITitleAssetManager titleAssetManager;
    private ITitleDocumentManager titleDocumentManager;
    /**
     * Used by saveOrRollback in three modes: without rules for planner titles, draft-aware through
     * validate, and full validation when saving for title status.
     */
    private TitleValidator titleValidator;
    /**
     * Called after the persist callbacks with the saved title and a second title holding the
     * previously stored root asset, or null when there was none.
     */
    private TitleThumbnailHandler thumbnailHandler;
    /**
     * Deletes physical content files while a title is being retired.
     */
    private FileManager fileManager;
    /**
     * Reports whether a file path is shared by any copy of a title. removePhysicalFiles uses the
     * answer to decide which files it may delete.
     */
    private ITitleSearchService titleSearchService;

    private static final String SERVICE_NAME = "Title Manager Service";
    final static String FILE_LOOKUP_KEY_XPATH = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";

    private final static Logger logger = Logger.getLogger(TitleManager.class);
    /**
     * Page size for the single query in getOfferIds. Only one page is read, so at most this many
     * offer IDs come back.
     */
    private static final int MAX_PAGE_SIZE = 10000; 
    /**
     * Cap on referenced titles per offer. addTitleToOffer refuses an add once the offer already
     * holds this many, so an offer reaches at most 200 through that method.
     */
    private static final int MAX_REF_TITLES = 200; 
    private static final String COULD_NOT_UPDATE_ELASTICSEARCH = "Could not update ElasticSearch. ";
    private static final String TITLE_CANNOT_BE_NULL = "Title cannot be null. ";
    private static final String CONTENT_EVENT_NAME_CANNOT_BE_NULL = "Param contentEventName can't be null. ";
    private static final String TITLE_ID_CANNOT_BE_NULL = "Title ID cannot be null. ";
    
    /**
     * Rejects a title that already has an ID, then saves it with draft-aware validation and the
     * CREATED progress status. A metrics entry is logged only when a saved result with a title
     * comes back.
     */
    @Override
    @Transactional
    public ISavedTitle create(Title title, boolean draft, ITitleActionSource source) throws TitleValidationException {
        if (title.getId() != null) {
            throw new RuntimeException("Cannot create title since ID is already defined.");
        }
        
        ISavedTitle titleObject = save(title, false,draft, source, 
                ProgressStatusHelper.CREATED, null,false);
        
        if (titleObject != null) {
        	if (titleObject.getTitle() != null) {
        		TitleUtil.buildTitleMetricsLog(titleObject.getTitle(), TitleOperationTypeEnum.Created);
        	}
        }
        
        return titleObject;
    }

    /**
     * The title's ID must refer to an active title. The save uses draft-aware validation and
     * reports UPDATED, or UPDATED_AS_DRAFT when draft is true.
     */
    @Override
    @Transactional
    public ISavedTitle update(Title title, boolean draft, ITitleActionSource source) throws TitleValidationException {
		if (!isActive(title.getId())) {
			throw new RuntimeException("Cannot update title since it is not active.");
		}

        return save(title, false,draft, source, ProgressStatusHelper.UPDATED, null,false);
    }
    
    
    /**
     * Works only on master titles. It recomputes the distribution status from the per-site
     * statuses and writes the status and date columns directly. When the result is DISTRIBUTED it
     * logs metrics and end-to-end time, and it always reindexes the title afterwards.
     */
    @Transactional
    public void updateDistributionStatus(Title title) throws TitleValidationException {

    	if (title.isCopy()) {
    		logger.error("To be used only for master titles and not site titles");
    		throw new RuntimeException ("To be used only for master titles and not site titles");
    	}
    	
		if (!isActive(title.getId())) {
			throw new RuntimeException("Cannot update title since it is not active.");
		}

        // TitleUtil folds the entries of this map into one aggregate status for the master title.
        Map<String, String> siteDistributionStatusMap = titlePersistenceService.getSiteDistributionStatusMap(title.getId());
        TitleDistributionStatus tds = TitleUtil.getAggregatedDistributionStatus(siteDistributionStatusMap);
        title.setDistributionStatus(tds);
        // Written through a named query instead of a save, so no validation, persist callbacks,
        // events or progress statuses run for this change.
        updateDistributionStatus(title.getId(), tds.toString());
        
        // The date is set to now only when the aggregate is DISTRIBUTED. For any other aggregate
        // it is cleared to null, both on the object and in the database.
        Date date = null;
        if (tds == TitleDistributionStatus.DISTRIBUTED) {
        	date = new Date();
		}
        title.setDistributionDate(date);
        updateDistributionDate(title.getId(), date);
        
        if (tds == TitleDistributionStatus.DISTRIBUTED) {
			TitleUtil.buildTitleMetricsLog(
					title, TitleOperationTypeEnum.Distributed);
			
        	// End-to-end time runs from the newest asset-received progress item to now, in whole
        	// seconds. For example, an ingest stamped 90,500 ms ago gives 90. A result of 0,
        	// meaning under one second, is not logged.
        	Date ingestDate = getLastIngestDate(title);
        	if (ingestDate != null) {
        		long titleDistributionTime = (System.currentTimeMillis() - ingestDate.getTime())/1000; 
        		if (titleDistributionTime > 0) {
        			TitleUtil.buildTitleE2ELog(title,  titleDistributionTime);
        		}
        	}
		}
        
        // update elastic search
        IElasticSearchService elasticSearchService = getService(IElasticSearchService.class);
        // Reindexing comes after the database writes so search reflects the new status. A failure
        // is rethrown as TitlePersistenceException.
        try {
			elasticSearchService.saveTitle(title);
		} catch (Exception ex) {
			throw new TitlePersistenceException(COULD_NOT_UPDATE_ELASTICSEARCH, ex);
		}
    }

    /**
     * Unlike updateDistributionStatus, site titles and inactive masters are skipped with a warning
     * and do not cause an exception.
     */
    @Transactional
    public void updateProcessingStatus(Title title) throws TitleValidationException {
        // site titles are not updated here
        if (title.isCopy()) {
            logger.warn("Processing status not updated for site title. Title Id=" + title.getId());
            return;
        }
        
		if (!isActive(title.getId())) {
	        logger.warn("Processing status not updated for inactive master title. Title Id=" + title.getId());
	        return;
		}

        // The title must carry a processing status, because its string form is bound into the
        // query.
        TitleProcessingStatus tps = title.getProcessingStatus();
        // Only the processing status column is written, inside a transaction begun and committed
        // here. The title is then reindexed.
        Session session = HibernateContext.getContext().getCurrentSession();
        Transaction trans = session.beginTransaction();
        
        session.getNamedQuery("Title.udpateProcStatus")
            .setString("proc_status", tps.toString())
            .setLong("titleId", title.getId())
            .executeUpdate();
        
        trans.commit();
        
        // update elastic search
        IElasticSearchService elasticSearchService = getService(IElasticSearchService.class);
        try {
            elasticSearchService.saveTitle(title);
        } catch (Exception ex) {
            throw new TitlePersistenceException(COULD_NOT_UPDATE_ELASTICSEARCH, ex);
        }
        
        logger.debug("Updated processing status of master title " + title.getId() + " with status " + tps.toString());
    }
    
    /**
     * Returns the newest timestamp among progress items whose name ends with the asset-received
     * status name, or null when none match. For matching items stamped 1000 and 5000 ms it returns
     * the one at 5000.
     */
    private Date getLastIngestDate(Title title) {

    	Date lastIngestDate = null;
    	String recdName = ProgressStatusHelper.getAssetReceivedStatusName("").trim();
    	
        Collection<ProgressItem> progItems = title.getProgressItems();
        for (ProgressItem item: progItems) {
        	if (item.getName().endsWith(recdName)) {
        		Date ingestDate = item.getTimestamp();
        		if (lastIngestDate == null || ingestDate.getTime() > lastIngestDate.getTime()) {
        			lastIngestDate = ingestDate;
                }
        		
        	}
        }
        
		return lastIngestDate;
	}

	/**
	 * Unlike update(title, draft, source), this runs full rules validation. If that validation
	 * yields errors, the title is saved as a draft instead of failing.
	 */
	@Override
    @Transactional
    public ISavedTitle update(Title title, ITitleActionSource source) throws TitleValidationException {
		if (!isActive(title.getId())) {
			throw new RuntimeException("Cannot update title since it is not active.");
		}
        boolean draft = false;
        return save(title, true, draft, source, ProgressStatusHelper.UPDATED, null,false);
    }

    /**
     * Forwards to saveOrRollback with no version, as a non-rollback and non-planner save.
     */
    private ISavedTitle save(Title title, 
                             boolean validateForTitleStatus,
                             boolean draft,
                             ITitleActionSource source, 
                             String statusName, 
                             String statusValue,
                             boolean distributionStatusUpdate) throws TitleValidationException {
        return saveOrRollback(title, null, 
                validateForTitleStatus, 
                draft,
                source, statusName, statusValue, false,distributionStatusUpdate, false);
    }

    /**
     * Restores an earlier version. The current title is loaded for update, the target version must
     * not be a draft, and the shared save path then persists it as a rollback reported as
     * ROLLED_BACK.
     */
    @Override
    @Transactional
    public ISavedTitle rollback(Long titleID, String version, boolean draft, ITitleActionSource source) throws TitleValidationException {
		if (!isActive(titleID)) {
			throw new RuntimeException("Cannot rollback title since it is not active.");
		}

        Title title = getForUpdate(titleID);
        // Rejects the request when getStatus for the requested version reports DRAFT.
        if (title.getStatus(version) == TitleStatus.DRAFT) {
            throw new RuntimeException("Cannot rollback to a DRAFT version.");
        }

        Title oldTitle = get(titleID, version);
        // Only the asset tree is copied from the old version. All other fields of the current
        // title stay as loaded.
        title.setAsset(oldTitle.getAsset());
        
        return rollback(title, version, draft, source, ProgressStatusHelper.ROLLED_BACK, null);
    }

    /**
     * Forwards to saveOrRollback with isRollback set, draft-aware validation and no distribution
     * recompute.
     */
    private ISavedTitle rollback(Title oldTitle, 
            String version,
            boolean draft,
            ITitleActionSource source, 
            String statusName, 
            String statusValue) throws TitleValidationException {
        
        return saveOrRollback(oldTitle, version, false, draft, source, statusName, statusValue, true,false,false);        
    }    

    /**
     * Shared write path, and the order of its steps matters. Defaults are filled before validation
     * so the filled fields are checked. The status is set before the before-persist callbacks see
     * the title. The stored root asset is read before the write so thumbnails can compare old and
     * new. Callbacks, events and progress statuses follow the write. Returns a SaveResult with the
     * title and the validation messages.
     */
    private ISavedTitle saveOrRollback(Title title,
            String version,
            boolean validateForTitleStatus,
            boolean draft,
            ITitleActionSource source, 
            String statusName, 
            String statusValue, 
            boolean isRollback,
            boolean distributionStatusUpdate,
            boolean isPlannerTitle) throws TitleValidationException {
        
        // Get Auto fill (default) spec
        ISpecificationManager specManager = getService(ISpecificationManager.class);
        // The PACKAGE UI specification supplies the default values used by auto-fill.
        UISpecification uiSpec = specManager.getUISpecification(UISpecification.Type.PACKAGE);

        //Get content class
       
        ContentClass contentClass = null;
        IContentClassService ccService = getService(IContentClassService.class);
        // A lookup exception is only logged. The content class then stays null and is reported
        // below as a TitleValidationException with one ContentClass error.
        try {
            contentClass = ccService.getContentClassById(title.getContentClassId());
        } catch (ContentClassPersistenceException ex) {
            logger.error("Exception: ", ex);
        }
        if (contentClass == null) {
            String str = "Unable to get content class with id: " + title.getContentClassId();
            TitleValidationMessage msg = TitleValidationMessage.createMessage(TitleValidationMessage.Type.Error, "ContentClass", str);
            List<TitleValidationMessage> list = new ArrayList<>(1);
            list.add(msg);
            throw new TitleValidationException(list);
        }
        // Auto fill fields with default values (if any)
        AutoFillService autoFillService = new AutoFillService(uiSpec, contentClass, title);
        autoFillService.autoFill();
        
    	// The t1 to t7 timestamps only feed debug logs of validation, metadata, callback and
    	// persist durations.
    	long t1 = System.currentTimeMillis();
        List<TitleValidationMessage> messages;
        
        // Planner titles skip rules validation. With validateForTitleStatus false, the draft-aware
        // validator runs. Otherwise full validation runs, and errors turn the save into a draft,
        // which changes the status and events below.
        if(isPlannerTitle) {
            messages = titleValidator.validateWithoutRules(title);
        } else if (!validateForTitleStatus) {
            messages = validate(title, draft);
        } else {
            messages = titleValidator.validate(title);
            if (TitleValidator.hasErrors(messages)) {
                draft = true;
                logger.debug("Rules validation failed, save title as draft for title id=" + title.getId());
            }
        }

        
        long t2 = System.currentTimeMillis();
        
        logger.debug("Time taken to validate - time:" + (t2 - t1) + " ms" +
        		" titleID = "+title.getId() + " originalTitleId = "+title.getOriginalId());
        
        // The status before this save. It is compared after persisting to decide whether a
        // TitleStatusUpdatedEvent is sent.
        TitleStatus oldStatus = title.getStatus();
        // Planner titles get PLANNED only when they have no ID yet; an existing planner title
        // keeps its status. Other drafts become DRAFT, and other non-draft saves get a status
        // computed from the content class.
        if(isPlannerTitle) {
        	if (title.getId() == null) {
        	    title.setStatus(TitleStatus.PLANNED);
        	}
        } else {
		    if(draft){
		        title.setStatus(TitleStatus.DRAFT);
		    }
		    else{
		        statusService.updateTitleStatus(title, contentClass);
		    }
        }
        // The create date is kept once set. The last-modified time moves to now and the retirement
        // date is cleared, so a save leaves no retirement date on the title.
        if(title.getCreateDate() == null){
            title.setCreateDate(new Date());
        }
        title.setLastModifiedTime(new Date());
        title.setRetirementDate(null);

        Title oldTitle = null;
        // When the title points at a stored root asset with an ID above 0, that stored asset is
        // loaded into a separate Title with the same ID, so thumbnail handling can compare old and
        // new. A root asset with ID 0 or below leaves oldTitle null.
        if (title.getAsset() != null && title.getAsset().getId() > 0) {
            Asset rootAsset = titlePersistenceService.getAsset(title.getAsset().getId());
            
            oldTitle = new Title(title.getId());
            oldTitle.setAsset(rootAsset);
            
            long t3 = System.currentTimeMillis();
            logger.debug("Time taken to getmetadata - time:" + (t3 - t2) + " ms" +
            		" titleID = "+title.getId() + " originalTitleId = "+title.getOriginalId());
        }

        // For master titles recompute distribution status and date when a distribution status update is requested
        ElasticSearchIndexType titleType = ElasticSearchIndexType.MASTER;
        try {
        	titleType = ElasticSearchUtil.getTitleType(title);
        } catch (Exception e) {
        	logger.error("Error getting TitleType" , e);
        }
        
        // The distribution status is recomputed only for a non-draft, non-rollback master save
        // that asked for it. In that case the distribution date is set to now whatever the
        // aggregate turns out to be.
        if (titleType.equals(ElasticSearchIndexType.MASTER) && !isRollback && !draft && distributionStatusUpdate) {
	        Map<String, String> siteDistributionStatusMap = titlePersistenceService.getSiteDistributionStatusMap(title.getId());   
	        title.setDistributionStatus(TitleUtil.getAggregatedDistributionStatus(siteDistributionStatusMap));
	        title.setDistributionDate(new Date());
        }

        // Callbacks are discovered through java.util.ServiceLoader on each save. A failing
        // onBeforePersist is logged, the remaining callbacks still run, and the save continues.
        ServiceLoader<ITitlePersistCallback> loader = ServiceLoader.load(ITitlePersistCallback.class);
        Iterator<ITitlePersistCallback> serviceIterator = loader.iterator();

        long t4 = System.currentTimeMillis();
        
        while (serviceIterator != null && serviceIterator.hasNext()) {
            
        	try {
                ITitlePersistCallback cb = serviceIterator.next();
                cb.onBeforePersist(title);
            } catch (Exception ex) {
                // continue
                logger.error("ITitlePersistCallback.onBeforePersist", ex);
            }
        
        }

        long t5 = System.currentTimeMillis();
        logger.debug("Time taken to onBeforePersist - time:" + (t5 - t4) + " ms" +
        		" titleID = "+title.getId() + " originalTitleId = "+title.getOriginalId());
        // A rollback is persisted with the target version. A normal save is persisted with the
        // distribution flag.
        if (isRollback) {
            titlePersistenceService.rollback(title, version);
        } else {
            titlePersistenceService.save(title,distributionStatusUpdate);
        }
        
        long t6 = System.currentTimeMillis();
        logger.debug("Time taken to persist - time:" + (t6 - t5) + " ms" +
        		" titleID = "+title.getId() + " originalTitleId = "+title.getOriginalId());
        // A new iterator is needed because the first loop used up the previous one. ServiceLoader
        // caches the providers it has already created, so the same callback instances run again
        // after persisting.
        serviceIterator = loader.iterator();

        while (serviceIterator != null && serviceIterator.hasNext()) {
            try {
            	long t60 = System.currentTimeMillis();
				ITitlePersistCallback cb = serviceIterator.next();
                cb.onPersist(title);
                long t61 = System.currentTimeMillis();
                logger.debug("Time taken to onPostPersist - time:" + (t61 - t60) + " ms" +
                		" class="+cb.getClass().getName()+
                		" titleID = "+title.getId() + " originalTitleId = "+title.getOriginalId());
            } catch (Exception ex) {
            	// continue. this should not roll back title
                logger.error("ITitlePersistCallback.onPersist", ex);
            }
        }
        long t7 = System.currentTimeMillis();
        logger.debug("Time taken to onPostPersistTotal - time:" + (t7 - t6) + " ms" +
        		" titleID = "+title.getId() + " originalTitleId = "+title.getOriginalId());
        // Runs after all post-persist callbacks. oldTitle is null when the title had no stored
        // root asset.
        thumbnailHandler.updateThumbnails(title, oldTitle);
        
        // Drafts send no mediator events. A non-draft save sends a status-changed event only when
        // the status differs from the one captured before the save, and it also sends an update
        // event. Both events are sent asynchronously.
        if (!draft) {
            if (title.getStatus() != oldStatus) {
                TitleStatusUpdatedEvent event = new TitleStatusUpdatedEvent(this, title, oldStatus, title.getStatus());
                DefaultMediator.getInstance().sendAsync(event);
            }

            TitleUpdatedEvent titleUpdatedEvent = new TitleUpdatedEvent(this, title);
            DefaultMediator.getInstance().sendAsync(titleUpdatedEvent);
        }

        // A draft save reports CREATED_AS_DRAFT when the requested name is the CREATED constant.
        // Any other name, including ROLLED_BACK, becomes UPDATED_AS_DRAFT.
        if (draft) {
            if (statusName == ProgressStatusHelper.CREATED) {
                statusName = ProgressStatusHelper.CREATED_AS_DRAFT;
            } else {
               statusName = ProgressStatusHelper.UPDATED_AS_DRAFT;
            }
        }
        // source must be non-null. Its component name, entity name and ID travel with every
        // progress status sent here.
        statusService.sendStatus(title, statusName, statusValue, true,
                source.getComponentName(),
                source.getEntityName(),
                source.getID());

        // Non-draft saves also report VALIDATION_SUCCESS after the main status.
        if(!draft){
            statusService.sendStatus(title,ProgressStatusHelper.VALIDATION_SUCCESS, null, true,
                    source.getComponentName(),
                    source.getEntityName(),
                    source.getID());
        }

        // The messages come from validation above, so a title saved as a draft after failing full
        // validation carries its errors in the result.
        return new SaveResult(title, messages);
    }

    /**
     * Returns false for an inactive title without changing anything. A package title referenced by
     * any offer cannot be deleted, and neither can a title whose site copies a delete callback
     * reports as used by site offers. Otherwise the title is deleted, delete callbacks run, and a
     * rules-engine event is sent for master titles.
     */
    @Transactional
    public boolean delete(Long titleID) throws TitleDeleteException {
		if (!isActive(titleID)) {
			return false;
		}

        // fetch titile from db
        Title title = getForUpdate(titleID);
        
        //Check if the title is Package
        //If the title is Package type get the associated Offer title ids list 
        //If their are any in list raise TitleDeleteException
        if(isPackage(title.getId())){
                // The TitleDeleteException thrown inside this try is caught by the catch below and
                // rethrown with the same OFFER_TITLE code. Any failure of the offer lookup also
                // blocks the delete.
                try{
                    List<Long> associatedOfferIds=getOfferIds(title.getId());
                    if( associatedOfferIds != null && !associatedOfferIds.isEmpty()){
                        throw new TitleDeleteException("OFFER_TITLE",". This title is associated in Offer Title "+associatedOfferIds);
                    }
                }catch(Exception e){
                    logger.error("Title is referenced in offers", e);
                    throw new TitleDeleteException("OFFER_TITLE", e.getLocalizedMessage());
                }
        }
        
        
        // Catch the SiteManagementException 
        ServiceLoader<ITitleDeleteCallback> loader = ServiceLoader.load(ITitleDeleteCallback.class);
        Iterator<ITitleDeleteCallback> serviceIterator = loader.iterator();

        // Only a callback failure whose cause is a SiteManagementException with error code
        // SITE_OFFER_EX, compared without case, stops the delete. Any other before-delete failure
        // is ignored without logging, and the loop moves on to the next callback.
        while (serviceIterator != null && serviceIterator.hasNext()) {
            
        	try {
                ITitleDeleteCallback cb = serviceIterator.next();
                cb.onBeforeDelete(title);
            } catch (Exception e) {
                if (e.getCause() != null
                		&& e.getCause().getClass().getName().equals("com.ericsson.cms.sites.core.SiteManagementException")
                		&& ((SiteManagementException)e.getCause()).getErrorCode() != null && 
                		((SiteManagementException)e.getCause()).getErrorCode().equalsIgnoreCase("SITE_OFFER_EX")) {
                    String msg = "since one or more of its site titles are referenced to site offers. Try to Delete or Re-target offer.";
                    throw new TitleDeleteException(((SiteManagementException)e.getCause()).getErrorCode(), msg);
                }
            }
        
        }
        
        // The row is deleted only after all before-delete callbacks have run.
        boolean result = titlePersistenceService.delete(titleID);
        // A new iterator over the same loader drives the after-delete callbacks.
        serviceIterator = loader.iterator();

        while (serviceIterator != null && serviceIterator.hasNext()) {
            try {
                ITitleDeleteCallback cb = serviceIterator.next();
                cb.onDelete(title);
            } catch (Exception ex) {
            	// exception from callback should not rollback delete transaction
                logger.error("ITitleDeleteCallback.onDelete", ex);
            }
        }
        
        // do not send event for site title
        if(!title.isCopy()){
            // The title is read again after the delete, and that fresh object, not the one loaded
            // earlier, is passed to the rules engine.
            Title t = get(titleID);
            RulesEngineFacade.sendDeletedEvent(t);
        }

        if (result) {
        	// Metrics are logged only when the persistence layer reports that something was
        	// deleted.
        	TitleUtil.buildTitleMetricsLog(title, TitleOperationTypeEnum.Deleted);
        }

        return result;
    }

    @Override
    @Transactional
    public Title get(Long titleID) {
        return titlePersistenceService.get(titleID);
    }
    
    @Transactional
    public Title get(Long titleID, boolean ignoreDraft) {
        return titlePersistenceService.get(titleID, ignoreDraft);
    }
    
    @Override
    @Transactional
    public Title getForUpdate(Long titleID) {
        return titlePersistenceService.getTitleForUpdate(titleID);
    }

    @Override
    @Transactional
    public Title get(Long titleID, String version) {
        return titlePersistenceService.get(titleID, version);
    }

    @Transactional
    @Deprecated
    public Title getWithHistory(Long titleID) {
        return titlePersistenceService.getWithHistory(titleID);
    }

    @Override
    @Transactional
    public Long getIDByAssetID(Long rootAssetID) {
        return titlePersistenceService.getIdByAssetId(rootAssetID);
    }

    @Override
    @Transactional
    public boolean isActive(Long titleID) {
        return titlePersistenceService.isActiveTitle(titleID);
    }
    
    /**
     * A pure existence check, separate from isActive. verifyTitleExists and syncElasticSearch use
     * it.
     */
    @Transactional
    public boolean isExisting(Long titleID) {
        return titlePersistenceService.isExistingTitle(titleID);
    }
    
    /**
     * Returns normally when the title exists. Otherwise it throws TitlePersistenceException with
     * code TPS-007 and two parameters: the ID and a fixed reason.
     */
    @Transactional
    public void verifyTitleExists(Long titleID) {
        if (!isExisting(titleID)) {
            String msg = "The title["+titleID+"] does not exist.";
            String errorCode = "TPS-007";
            TitlePersistenceException error = new TitlePersistenceException(errorCode,msg);
            error.getParameters().add(String.valueOf(titleID));
            error.getParameters().add("The title does not exist");
            throw error;
        }
    }

    @Override
    @Transactional
    public List<TitleValidationMessage> validate(Title title, boolean draft) throws TitleValidationException {
        return titleValidator.validate(title, draft);
    }

    /**
     * This and the file and lookup-key methods that follow hand their arguments unchanged to the
     * TitleAssetManager created in start.
     */
    public File createDerivedFile() {
        return titleAssetManager.createDerivedFile();
    }

    @Override
    public File createOriginalFile() {
        return titleAssetManager.createOriginalFile();
    }

    public Set<String> getFileLookupKeys(Asset asset) {
        return titleAssetManager.getFileLookupKeys(asset);
    }

    public String getFileLookupKey(File file) {
        return titleAssetManager.getFileLookupKey(file);
    }

    public File getFileWithLookupKey(Asset asset, String fileLookupKey) {
        return titleAssetManager.getFileWithLookupKey(asset, fileLookupKey);
    }

    public Collection<File> getFilesWithoutLookupKey(Asset asset) {
        return titleAssetManager.getFilesWithoutLookupKey(asset);
    }

    public void filterFiles(Asset asset, Set<String> fileLookupKeys) {
        titleAssetManager.filterFiles(asset, fileLookupKeys);
    }

    public void filterFiles(Asset asset, String fileLookupKey) {
        titleAssetManager.filterFiles(asset, fileLookupKey);
    }

    public void updateWithFileMetadata(Asset asset, String fileLookupKey) throws MetadataException {
        titleAssetManager.updateWithFileMetadata(asset, fileLookupKey);
    }

    @Override
    public void setLookupKey(File file, String value) {
        titleAssetManager.setLookupKey(file, value);
    }

    /**
     * The document conversions below delegate to the TitleDocumentManager, which start creates
     * with this manager as its argument.
     */
    public Document getDocument(Title title, Specification specification) throws TitleDocumentActionException {
        return titleDocumentManager.getDocument(title, specification);
    }

    @Deprecated
    public Document getDocument(Title title) throws TitleDocumentActionException {
        return titleDocumentManager.getDocument(title);
    }
    
    public Document getTTVDocument(Title title) throws TitleDocumentActionException {
        return titleDocumentManager.getTTVDocument(title);
    }
    
    public Document getECMFDocument(Title title) throws TitleDocumentActionException {
        return titleDocumentManager.getECMFDocument(title);
    }    

    public Title getTitle(Document document) throws TitleDocumentActionException {
        return titleDocumentManager.getTitle(document);
    }

    @Override
    public List<Long> getTitleIDs(Document document) throws TitleDocumentActionException {
        return titleDocumentManager.getTitleIDs(document);
    }

    @Override
    public String getServiceName() {
        return TitleManager.SERVICE_NAME;
    }

    /**
     * Must run before any other method, since it fills every collaborator field. The persistence
     * and search services come from the ServiceRegistry and must already be registered; the other
     * helpers are created here.
     */
    @Override
    public void start() {
        this.titlePersistenceService = getService(ITitlePersistenceService.class);
        this.statusService = new TitleStatusService();
        this.titleValidator = new TitleValidator();
        this.titleAssetManager = new TitleAssetManager();
        this.titleDocumentManager = new TitleDocumentManager(this);
        thumbnailHandler = new TitleThumbnailHandler();
        fileManager = new FileManager();
        titleSearchService = getService(ITitleSearchService.class);
    }

    @Override
    public void stop() {
    }

    @SuppressWarnings("unchecked")
    private <T extends Service> T getService(Class<T> serviceClass) {
        return (T) ServiceRegistry.getDefault().lookup(serviceClass);
    }

    /**
     * Order matters here. Physical files are deleted first, then the title resources. For an
     * active title the file assets are detached and the status set to RETIRED. Both dates get one
     * shared timestamp. The title is then persisted through retire, a RETIRED status is sent and
     * the title is reindexed. No validation or persist callbacks run.
     */
    @Transactional
    public ISavedTitle retire(Long titleID, ITitleActionSource source) throws TitlePersistenceException, TitleValidationException {
        Title title = getForUpdate(titleID);
        // Must run before removeAssetFiles, because it reads the file URLs from the files that are
        // detached afterwards.
        removePhysicalFiles(title);
        deleteResourcesFromTitle(titleID);
        if (title.getIsActive()) {
            removeAssetFiles(title);
            title.setStatus(TitleStatus.RETIRED);
        }
        Date now = new Date();
        title.setLastModifiedTime(now);
        title.setRetirementDate(now);
        
        titlePersistenceService.retire(title);

        statusService.sendStatus(title, ProgressStatusHelper.RETIRED, null, true,
                source.getComponentName(),
                source.getEntityName(),
                source.getID());

        IElasticSearchService elasticSearchService = getService(IElasticSearchService.class);
        try {
        	elasticSearchService.saveTitle(title);
        } catch (Exception ex) {
            throw new TitlePersistenceException(COULD_NOT_UPDATE_ELASTICSEARCH, ex);
        }
        return new SaveResult(title, new LinkedList<TitleValidationMessage>());
    }
    
    /**
     * Collects the URLs of current files that no copy of this title shares and adds matching URLs
     * from older revisions. The set removes duplicates, so each distinct URL is deleted once.
     */
    private void removePhysicalFiles(Title title) {
        List<File> files = title.getAllFiles();
        Set<String> deletedFileUrls = new HashSet<>();

        for (File file : files) {
            if (!titleSearchService.isSharedFilePathAllcopies(file.getURL(), title.getId())) {
                deletedFileUrls.add(file.getURL());
            }
        }
        collectOldRevisionFiles(title, deletedFileUrls);
        for (String fileUrl : deletedFileUrls) {
            deleteContentFile(fileUrl);
        }
    }
    
    private void collectOldRevisionFiles(Title title, Set<String> deletedFileUrls) {
        // The TTV spec handler's search service reads one field across the revisions of the
        // title's document. The field path is the FILE asset type name followed directly by the
        // FILE_URL field name.
        ISpecHandler specHandler = SpecHandlerFactory.getInstance("TTV");
        AssetSearchService searchService = specHandler.getSearchService();
        String path = "/" + AssetType.FILE.toString() + FieldName.FILE_URL.toString();
        long documentId = title.getDocumentId();
        // This adds each file URL recorded for earlier revisions of the title document that no copy of this title shares.
        Set<String> revisionUrls = new HashSet<>(searchService.getFieldValuesFromForRevision(path, documentId));
        for (String url : revisionUrls) {
            if (url != null && !titleSearchService.isSharedFilePathAllcopies(url, title.getId())) {
                deletedFileUrls.add(url);
            }
        }
    }

    /**
     * Null URLs are skipped. A deletion failure is logged as a warning and swallowed, so retire
     * goes on to the next URL.
     */
    private void deleteContentFile(String fileUrl) {
        try {
            if (fileUrl != null) {
                java.io.File ioFile = new java.io.File(fileUrl);
                fileManager.deleteFile(ioFile);
            }
        } catch (Exception e) {
            logger.warn("Failed to delete title content file: " + fileUrl + ", error: " + e.getMessage());
        }
    }

    /**
     * Detaches every current file asset from the title object before it is persisted as retired.
     */
    private void removeAssetFiles(Title title) {
        for (File file : title.getAllFiles()) {
            title.removeAsset(file);
        }
    }

    /**
     * Every resource recorded for the title is deleted by its own ID. The resource manager is
     * looked up from the registry for each call.
     */
    private void deleteResourcesFromTitle(Long titleID) {
        List<TitleResource> resources = titleResourceManager().getByTitle(titleID);
        for (TitleResource resource : resources) {
            titleResourceManager().delete(resource.getId());
        }
    }

    /**
     * A null ID fails with IllegalArgumentException and an unknown ID fails with TPS-007. The
     * properties are collected into a map by name; if two share a name, the one later in the
     * retrieved list wins.
     */
    @Transactional
    public Map<String, String> getProperties(Long titleID){
        if(titleID == null){
            throw new IllegalArgumentException(TITLE_ID_CANNOT_BE_NULL);
        }
        
        verifyTitleExists(titleID);
        
        TitlePropertyManager propertyManager = TitlePropertyManager.getInstance();

        List<TitleProperty> properties = propertyManager.retrieveAll(titleID, null, null);
        Map<String, String> result = new HashMap<>();
        for(TitleProperty tp: properties){
            result.put(tp.getName(), tp.getValue());
        }

        return result;
    }
    
    /**
     * Same checks as getProperties. Returns null when no property with that name exists.
     */
    @Transactional
    public String getProperty(Long titleID, String name){
        if(titleID == null){
            throw new IllegalArgumentException(TITLE_ID_CANNOT_BE_NULL);
        }
        
        verifyTitleExists(titleID);
        
        TitlePropertyManager propertyManager = TitlePropertyManager.getInstance();
        TitleProperty property = propertyManager.retrieve(name, titleID, null, null);
        
        if(property != null){
            return property.getValue();
        }else{
            return null;
        }
    }

    /**
     * The property object is built either way. A null or empty value removes the matching
     * property; any other value is stored.
     */
    @Transactional
    public void setProperty(Long titleID, String name, String value) {
        
        verifyTitleExists(titleID);
        
        TitleProperty property = createProperty(titleID, name, value);

        if(value == null || "".equals(value)){
            TitlePropertyManager.getInstance().remove(property);
        }else{          
            TitlePropertyManager.getInstance().store(property);
        }        
    }

    private TitleProperty createProperty(Long titleID, String name, String value) {
        TitleProperty result = new TitleProperty();
        result.setTitleId(titleID);
        result.setName(name);
        result.setValue(value);

        return result;
    }


    /**
     * Both arguments are required. Delegates to the rules engine with no metadata-enhancement key;
     * normalizeTitle is the variant that returns a NormalizedItem.
     */
    @Deprecated
    public Title normalize(Title title, String contentEventName){
        if(title == null){
            throw new IllegalArgumentException(TITLE_CANNOT_BE_NULL);
        }
        
        if (contentEventName == null) {
            throw new IllegalArgumentException(CONTENT_EVENT_NAME_CANNOT_BE_NULL);
        }
        
        return RulesEngineFacade.nationalize(title, contentEventName, null);
    }

    @Override
    public NormalizedItem normalizeTitle(Title title, String contentEventName) {
        if (title == null) {
            throw new IllegalArgumentException(TITLE_CANNOT_BE_NULL);
        }

        if (contentEventName == null) {
            throw new IllegalArgumentException(CONTENT_EVENT_NAME_CANNOT_BE_NULL);
        }

        return RulesEngineFacade.nationalizeTitle(title, contentEventName, null);
    }

    @Deprecated
    public Title normalizeWithMetadataEnhancement(Title title, String contentEventName, String meRequestKey) {
        if(title == null){
            throw new IllegalArgumentException(TITLE_CANNOT_BE_NULL);
        }

        if (contentEventName == null) {
            throw new IllegalArgumentException(CONTENT_EVENT_NAME_CANNOT_BE_NULL);
        }

        return RulesEngineFacade.nationalize(title, contentEventName, meRequestKey);
    }

    @Override
    public NormalizedItem normalizeTitleWithMetadataEnhancement(Title title, String contentEventName, String meRequestKey) {
        if (title == null) {
            throw new IllegalArgumentException(TITLE_CANNOT_BE_NULL);
        }

        if (contentEventName == null) {
            throw new IllegalArgumentException(CONTENT_EVENT_NAME_CANNOT_BE_NULL);
        }

        return RulesEngineFacade.nationalizeTitle(title, contentEventName, meRequestKey);
    }

    @Override
    public ISavedTitle save(Title title, ITitleActionSource source) throws TitleValidationException {
        if(title == null){
            throw new IllegalArgumentException(TITLE_CANNOT_BE_NULL);
        }
        
        try {
            return createOrUpdate(title, false, source);
        } catch (TitleValidationException e) {
            ISavedTitle savedTitle = createOrUpdate(title, true, source);
            
            // The status is sent for the title held in the draft save's result.
            title = savedTitle.getTitle();
            statusService.sendStatus( title, ProgressStatusHelper.VALIDATION_FAILURE, e.getMessage(), false,
                    source.getComponentName(),
                    source.getEntityName(),
                    source.getID());
            return new SaveResult(savedTitle, e);
        }
    }

    @Override
    @Transactional
    public ISavedTitle savePlannerTitle(Title title, ITitleActionSource source) throws TitleValidationException {
        if(title == null){
            throw new IllegalArgumentException(TITLE_CANNOT_BE_NULL);
        }
        ISavedTitle titleObject;
        if (title.getId() == null) {
        	titleObject = saveOrRollback(title, null, false,false, source, 
    				ProgressStatusHelper.CREATED, null, false,false,true);
        	if (titleObject != null) {
            	if (titleObject.getTitle() != null) {
            		TitleUtil.buildTitleMetricsLog(titleObject.getTitle(), TitleOperationTypeEnum.Created);
            	}
            }
        } else {
            titleObject = saveOrRollback(title, null, false,false, source, 
                    ProgressStatusHelper.UPDATED, null, false,false,true);
        }

        return titleObject;
    }

    /**
     * Checks run in this order: the title ID is present, the series document maps to a title, the
     * partners match, the season is valid, and the episode is not deleted, not a site copy and not
     * a series. The spec handler then links the root asset. Its failure becomes an error message
     * in the result, not an exception. The title is reindexed either way and is not saved through
     * saveOrRollback.
     */
    @Transactional
    public ISavedTitle associateTitleToSeries(
                                     Long titleID, 
                                     Long seriesDocumentId, 
                                     Long seasonAssetId,
                                     ITitleActionSource source) 
                                             throws TitleValidationException {
        if (titleID == null) {
            throw new IllegalArgumentException(TITLE_ID_CANNOT_BE_NULL);
        }
        // seriesDocumentId is used as a root asset ID both here and in getAsset below.
        Long seriesTitleId = getIDByAssetID(seriesDocumentId);
        if (seriesTitleId == null) {
            throw new IllegalArgumentException("No series title found for given seriesDocumentId");
        }
        Long episodePartnerId = getPartnerId(titleID);
        Long seriesPartnerId = getPartnerId(seriesTitleId);
        // A missing partner on either side skips the check. For example, episode partner 5 with no
        // series partner passes, while 5 against 7 is rejected.
        if (episodePartnerId != null && seriesPartnerId != null) {
            if (episodePartnerId.longValue() != seriesPartnerId.longValue()) {
                throw new IllegalArgumentException("You cannot associate to a series title with different partner id");
            }
        }
        // A given season must be one of the series root asset's targets of type Season. A series
        // with no seasons rejects any season ID.
        if (seasonAssetId != null) {
            Asset seriesRootAsset = getAsset(seriesDocumentId);
            List<Asset> seasons = seriesRootAsset.getTargetAssets("Season");
            if (seasons.isEmpty()) {
                throw new IllegalArgumentException("Invalid seasonAssetId");
            }
            boolean isValid = false;
            for (Asset a : seasons) {
                // The boxed ID is unboxed, so the IDs are compared as numbers. For example, season
                // asset 42 matches a target whose ID is 42.
                Long assetId = (Long) a.getId();
                if (assetId == seasonAssetId.longValue()) {
                    isValid = true;
                    break;
                }
            }
            if (!isValid) {
                throw new IllegalArgumentException("Invalid seasonAssetId");
            }
        }

        Title episodeTitle = getForUpdate(titleID);
        
        TitleStatus status = episodeTitle.getStatus();
        if (status == TitleStatus.DELETED) {
          throw new IllegalArgumentException("You cannot associate a deleted title to a series title");
        }
        
        if (episodeTitle.isCopy()) {
            throw new IllegalArgumentException("You cannot associate a site title to a series title");
          }

        Asset episodeRootAsset = episodeTitle.getAsset();

        String rootAssetType = episodeRootAsset.getAssetType();
        if ("SERIES".equalsIgnoreCase(rootAssetType)) {
            throw new IllegalArgumentException("You cannot associate a series title to another series title.");
        }

        ISpecHandler specHandler = SpecHandlerFactory.getInstance("TTV");
        List<TitleValidationMessage> msgs = new ArrayList<>();
        try {
            specHandler.associateTitleToSeries(episodeRootAsset, seriesDocumentId, seasonAssetId);
        } catch (Exception e) {
            TitleValidationMessage msg = TitleValidationMessage.createErrorAssetMessage("Package", "", e.getMessage());
            msgs.add(msg);
        }
		IElasticSearchService elasticSearchService = getService(IElasticSearchService.class);
		try {
        		elasticSearchService.saveTitle(episodeTitle);
        } catch (Exception ex) {
            throw new RuntimeException(COULD_NOT_UPDATE_ELASTICSEARCH, ex);
        }
        return new SaveResult(episodeTitle, msgs);
    }

    /**
     * Utility method to dissociate a title from a series
     * 
     * @param titleID
     * @throws TitleValidationException 
     */
    @Transactional
    public void dissociateTitleFromSeries(Long titleID) 
            throws TitleValidationException {
        if (titleID == null) {
            throw new IllegalArgumentException(TITLE_ID_CANNOT_BE_NULL);
        }
        Title episodeTitle = getForUpdate(titleID);
        TitleStatus status = episodeTitle.getStatus();
        if (status == TitleStatus.DELETED) {
            throw new IllegalArgumentException("You cannot dissociate a deleted title");
        }
      
        Asset episodeRootAsset = episodeTitle.getAsset();
        ISpecHandler specHandler = SpecHandlerFactory.getInstance("TTV");
        List<TitleValidationMessage> msgs = new ArrayList<>();
        try {
            // Passing null for both series and season unlinks the asset. Unlike association, a
            // metadata failure here is thrown as TitleValidationException before the title is
            // reindexed.
            specHandler.associateTitleToSeries(episodeRootAsset, null, null);
        } catch (MetadataException e) {
            TitleValidationMessage msg = TitleValidationMessage.createErrorAssetMessage("Package", "", e.getMessage());
            msgs.add(msg);
              
            throw new TitleValidationException(msgs);
         }
         IElasticSearchService elasticSearchService = getService(IElasticSearchService.class);
         try {
            elasticSearchService.saveTitle(episodeTitle);
         } catch (Exception ex) {
            throw new RuntimeException(COULD_NOT_UPDATE_ELASTICSEARCH, ex);
         }
    }

    /**
     * Chooses create for a title with no ID and update otherwise. Both use draft-aware validation,
     * so the update path also requires the title to be active.
     */
    private ISavedTitle createOrUpdate(Title title, boolean draft, ITitleActionSource source) throws TitleValidationException {
        if(title.getId() == null){
            return create(title, draft, source);
        } else {
            return update(title, draft, source);
        }        
    }
    
    public Long getPartnerId (Long titleId) {
        return titlePersistenceService.getPartnerId(titleId);
    }
    
    /**
     * Looked up from the default registry on each call instead of being kept in a field.
     */
    public ITitleResourceManager titleResourceManager() {
        return (ITitleResourceManager) ServiceRegistry.getDefault().lookup(ITitleResourceManager.class);
    }

    public Asset getAsset (Long id) {
        return titleAssetManager.getAsset(id);
    }

    /**
     * Sets the status on a freshly loaded title and reuses updateProcessingStatus, so site titles
     * and inactive titles are skipped with a warning.
     */
    @Transactional
    public void saveProcessingStatus(long titleID, TitleProcessingStatus processingStatus, ITitleActionSource titleActionSource) throws TitleValidationException {
        Title title = getForUpdate(titleID);
        title.setProcessingStatus(processingStatus);
        updateProcessingStatus(title);
    }

    @Transactional
    public boolean isOriginalTitle(long titleId) {
        return titlePersistenceService.isOriginalTitle(titleId);
    }

    /**
     * Writes only the distribution status column. updateDistributionStatus(Title) reindexes the
     * title afterwards.
     */
    @Transactional
    public void updateDistributionStatus(Long id, String status) {
        Session session = HibernateContext.getContext().getCurrentSession();
        session.getNamedQuery("Title.udpateDistStatus")
            .setString("dist_status", status)
            .setLong("titleId", id)
            .executeUpdate();
    }
    
    /**
     * Writes only the distribution date column, as above.
     */
    @Transactional
    public void updateDistributionDate(Long id, Date date) {
        Session session = HibernateContext.getContext().getCurrentSession();
        session.getNamedQuery("Title.updateDistDate")
            .setTimestamp("dist_date", date)
            .setLong("titleId", id)
            .executeUpdate();
    }
    
    
    @Transactional
    public ISavedTitle addTitleToOffer(Long titleId, Long offerTitleId, ITitleActionSource source) throws TitleValidationException{
    	if(titleId == null || offerTitleId == null)
            {
                throw new IllegalArgumentException(TITLE_ID_CANNOT_BE_NULL);
            }
	if(!isActive(offerTitleId)){
	    throw new IllegalArgumentException("You cannot update offer title since it is not active");
	}
        // Only the offer is loaded for update, since only the offer is changed.
        Title title = get(titleId);
        TitleStatus status = title.getStatus();
        if (status == TitleStatus.DELETED) {
            throw new IllegalArgumentException("You cannot add a deleted title to an offer");
        }
        
        if (title.isCopy()) {
            throw new IllegalArgumentException("You cannot add a site title to an offer");
        }

    	Title offerTitle = getForUpdate(offerTitleId);
    	ContentClass titleContentClass = null;    
        ContentClass offerContentClass = null;
        IContentClassService ccService = getService(IContentClassService.class);
        
        try {
        	titleContentClass = ccService.getContentClassById(title.getContentClassId());
            offerContentClass = ccService.getContentClassById(offerTitle.getContentClassId());
        } catch (ContentClassPersistenceException ex) {
           throw new IllegalArgumentException("Failed to get contentclass");
        }
        if(offerContentClass.getType() != ContentClass.Type.Offer){
        	throw new IllegalArgumentException("Title having id "+offerTitleId + " is not an offer");
        }
        if(titleContentClass.getType() == ContentClass.Type.Series){
        	throw new IllegalArgumentException("You cannot add a series to an offer");
        }
        if(titleContentClass.getType() == ContentClass.Type.Category){
        	throw new IllegalArgumentException("You cannot add a category to an offer");
        }
        if(titleContentClass.getType() == ContentClass.Type.Offer){
        	throw new IllegalArgumentException("You cannot add an offer to another offer");
        }
        
        Asset rootAsset = offerTitle.getAsset();
        // An offer's root asset is handled as a Group that holds referenced title IDs. With 199
        // references the add goes through and the count reaches 200; with 200 the add is refused.
        int refCount = ((Group) rootAsset).getReferencedTitleIds().size();
        if(refCount >= MAX_REF_TITLES){
            throw new RuntimeException("Cannot add any more referenced titles. The limit is 200 titles");
        }
        ((Group) rootAsset).addReferencedTitleId(titleId);
        return save(offerTitle, source);
    }
    
    
    /**
     * Runs the title-side checks of addTitleToOffer without reading or changing any offer. Every
     * error message includes the title ID.
     */
    public void addTitleToOfferValidation(Long titleId){
    	if(titleId == null )
        {
            throw new IllegalArgumentException(TITLE_ID_CANNOT_BE_NULL);
        } 
    	Title title = get(titleId);
        TitleStatus status = title.getStatus();
        if (status == TitleStatus.DELETED) {
            throw new IllegalArgumentException("You cannot add a deleted title ["+ title.getId() +"] to an offer");
        }
        
        if (title.isCopy()) {
            throw new IllegalArgumentException("You cannot add a site title ["+ title.getId() +"]  to an offer");
        }

        IContentClassService ccService = getService(IContentClassService.class);
        ContentClass titleContentClass = null;
        
	try {
        	titleContentClass = ccService.getContentClassById(title.getContentClassId());
        } catch (ContentClassPersistenceException ex) {
           throw new IllegalArgumentException("Failed to get contentclass");
        }
	if(titleContentClass.getType() == ContentClass.Type.Series){
        	throw new IllegalArgumentException("You cannot add a series ["+ title.getId() +"] to an offer");
        }
        if(titleContentClass.getType() == ContentClass.Type.Category){
        	throw new IllegalArgumentException("You cannot add a category ["+ title.getId() +"] to an offer");
        }
        if(titleContentClass.getType() == ContentClass.Type.Offer){
        	throw new IllegalArgumentException("You cannot add an offer ["+ title.getId() +"] to another offer");
        } 
    }

    @Transactional
    public ISavedTitle removeTitleFromOffer(Long titleId, Long offerTitleId, ITitleActionSource source) throws TitleValidationException {
    	if(titleId == null || offerTitleId == null)
                {
                    throw new IllegalArgumentException(TITLE_ID_CANNOT_BE_NULL);
                }
    	    if(!isActive(offerTitleId)){
    	        throw new IllegalArgumentException("You cannot update offer title since it is not active");
    	    }
            IContentClassService ccService = getService(IContentClassService.class);
            
            Title offerTitle = getForUpdate(offerTitleId);
            ContentClass offerContentClass = null;
            
    	    try {
            	offerContentClass = ccService.getContentClassById(offerTitle.getContentClassId());
            } catch (ContentClassPersistenceException ex) {
               throw new IllegalArgumentException("Failed to get contentclass");
            }
    	    if(offerContentClass.getType() != ContentClass.Type.Offer){
            	throw new IllegalArgumentException("Title having id "+offerTitleId + " is not an offer");
            }
            
            Asset rootAsset = offerTitle.getAsset();
            List<Long> refTitleIds = ((Group) rootAsset).getReferencedTitleIds();
            if(refTitleIds != null && refTitleIds.contains(titleId)){
                refTitleIds.remove(titleId);
                return save(offerTitle, source);
            }
            else{
            	throw new IllegalArgumentException("Referenced title cannot be removed as there is no such title in the offer");
            }
    }
    
    @Transactional
    public List<Long> getReferencedTitleIdsFromOffer(Long offerTitleId) throws TitleValidationException {
    	if(offerTitleId == null)
    	{
    		throw new IllegalArgumentException(TITLE_ID_CANNOT_BE_NULL);
    	}
    	if(!isActive(offerTitleId)){
            throw new IllegalArgumentException("You cannot get referenced Title IDs from offer title since it is not active");
    	}
    	Title offerTitle = get(offerTitleId);
		ContentClass offerContentClass = null;

		IContentClassService ccService = getService(IContentClassService.class);
		try {
			offerContentClass = ccService.getContentClassById(offerTitle.getContentClassId());
		} catch (ContentClassPersistenceException ex) {
			throw new IllegalArgumentException("Failed to get contentclass");
		}
		if (offerContentClass.getType() != ContentClass.Type.Offer) {
			throw new IllegalArgumentException("Title having id " + offerTitleId
					+ " is not an offer");
		}

		Asset rootAsset = offerTitle.getAsset();
		List<Long> titleIds = ((Group) rootAsset).getReferencedTitleIds();
		// A new list is returned, so a caller that changes it does not change the offer's asset.
		List<Long> refTitleIds = new ArrayList<>();
		refTitleIds.addAll(titleIds);	
		return refTitleIds;
    }

    @Transactional
    public boolean isOffer(Long titleId){
    
		boolean result = false;
		if (titleId == null) {
			throw new IllegalArgumentException(TITLE_ID_CANNOT_BE_NULL);
		}

		if (!isActive(titleId)) {
			throw new IllegalArgumentException("Title Id [" + titleId + "] it is not active");
		}

		Title offerTitle = get(titleId);
		ContentClass offerContentClass = null;

		IContentClassService ccService = getService(IContentClassService.class);
		try {
			offerContentClass = ccService.getContentClassById(offerTitle.getContentClassId());
		} catch (ContentClassPersistenceException ex) {
			throw new IllegalArgumentException("Failed to get Offer contentclass");
		}
		if (offerContentClass.getType() == ContentClass.Type.Offer) {
			result = true;
		}

		return result;
	}
    @Transactional
    public List<Long> getOfferIds(Long referenceTitleId) throws TitleValidationException{
        
        /**
        * needs to check if referenced title id is valid.
        * If IDs are present then a
        * Elastic Search query needs to be constructed and fired.
        */
        if(referenceTitleId == null){
            throw new IllegalArgumentException(TITLE_ID_CANNOT_BE_NULL);
        }

        if (!isActive(referenceTitleId)) {
            throw new RuntimeException("You cannot get associated Offer IDs from a title that is not active");
        }

         Title refTitle = get(referenceTitleId);
         TitleStatus status = refTitle.getStatus();
         if (status == TitleStatus.DELETED) {
             throw new IllegalArgumentException("You cannot get associated Offer IDs from a title that is deleted");
         }
        
        IContentClassService ccService = getService(IContentClassService.class);
        ContentClass titleContentClass = null;

        try {
            titleContentClass = ccService.getContentClassById(refTitle.getContentClassId());
        } catch (ContentClassPersistenceException ex) {
            throw new IllegalArgumentException("Failed to get contentclass");
        }
        // Only Package titles are searched; any other content class is rejected.
        if(titleContentClass.getType() != ContentClass.Type.Package){
            throw new IllegalArgumentException("Reference Title having id "+referenceTitleId + " is not a master title");
        }
        
        List<Long> associatedOfferIds = new ArrayList<>();
        List<String> referencedTitleIds = new ArrayList<>();
        referencedTitleIds.add(referenceTitleId.toString());
        try {
            IElasticSearchService elasticSearchService = getService(IElasticSearchService.class);
            ExpList rootNode = new ExpList();
            PredicateRightValue predicate = new PredicateRightValue();
                    
            SearchParameters params = new SearchParameters();
            params.setFields(Arrays.asList(new SearchParameters.FieldInfo("contentMapping", "string")));
            params.setPageSize(MAX_PAGE_SIZE);
            params.setSortField("id");
            // Site copies are searched in the site index against site fields, and masters in the
            // master index against title fields.
            if (refTitle.isCopy()) {
                predicate.setFieldTypeLhs(FieldType.SITE);
                params.setTitleIndexType(ElasticSearchIndexType.SITE);
            } else {
                predicate.setFieldTypeLhs(FieldType.PMM_TITLE);
                params.setTitleIndexType(ElasticSearchIndexType.MASTER);
            }
            // One predicate, referencedTitleIds IN [this ID], so each hit is an offer that
            // references the title. Only the first page, sorted by id, is read, and each row ID is
            // parsed back to a Long.
            predicate.setFieldLeft("referencedTitleIds");
            predicate.setDataType("long");
            predicate.setOperator(LogicalOperator.IN);
            predicate.setValue(referencedTitleIds);
            ExpValue node = new ExpValue(predicate);
            rootNode.addItem(node);

            TitleSearchResult tsResult = elasticSearchService.advancedSearch(rootNode, params);

            // copy all items in the result    
            for (TitleSearchResult.SearchRow row : tsResult.getRows()) {
                associatedOfferIds.add(Long.valueOf(row.getId()));
            }

            return associatedOfferIds;
            
        } catch (RuntimeException ex) {
            logger.error("Get associated offer title ids list error", ex);
            throw ex;
        } catch (Exception ex) {
            logger.error("Get associated offer title ids list error", ex);
            throw new RuntimeException(ex);
        }
        
        
    }
    
    @Transactional
    public boolean isPackage(Long titleId){
        boolean result  = false;
        if(titleId == null){
            throw new IllegalArgumentException(TITLE_ID_CANNOT_BE_NULL);
        }
        
        Title offerTitle = get(titleId);
        ContentClass offerContentClass = null;

        IContentClassService ccService = getService(IContentClassService.class);
        try {
            offerContentClass = ccService.getContentClassById(offerTitle.getContentClassId());
        } catch (ContentClassPersistenceException ex) {
            throw new IllegalArgumentException("Failed to get title contentclass");
        }
        if (offerContentClass.getType() == ContentClass.Type.Package) {
            result = true;
        }
        return result;
    }
    
    /**
     * Method to get the priority of an entity 
     * @param titleId- the id of the entity
     * @return processPriority- from the rules engine, NORMAL if it cannot be retrieved
     */
    @Transactional
    public String getPriority(Long titleId){
    	String processPriority ="NORMAL"; 
    	try {
    	    	// Whatever value the rules engine returns, null included, is passed through. Only
    	    	// an exception produces the NORMAL default.
    	    	processPriority= RulesEngineFacade.getPriority(titleId);
    	    	logger.debug( "From Rules Engine, got ProcessPriority : " + processPriority + " for titleId : " + titleId);
    	    	return processPriority;
    	    }
    	    catch (Exception e ){
    	    	logger.error("Exception occurred getting ProcessPriority for titleId : " + titleId + " : " +e, e);
    	    	return processPriority;
    	    }
    }
    
    // method to search and return the count of title in which provided fields have provided value chosen from all master and all site indexes 
    // will be used for lookupKey association
    public long getClusterWideSearchCount(Set<String> fields , String value) throws TitleValidationException {
    	IElasticSearchService elasticSearchService = getService(IElasticSearchService.class);
        long hits=0;
        try {
        	hits = elasticSearchService.getClusterWideSearchCount(fields , value);
        	return hits;
        } catch (Exception e) {
        // Any search failure is logged with the fields and the value searched, then wrapped in a
        // RuntimeException.
        logger.error("Error while searching all indexes for lookupKey association , fields : " + fields.toString() + " , searchValue : " + value, e);
            throw new RuntimeException(e);
        }
        
    }
    
     
    
    /**
     * Method to sync the elastic search
     * @param title
     */
    @Override
    @Transactional
    public void syncElasticSearch(Title title) {
        ElasticSearchTitleCallback esCallback = new ElasticSearchTitleCallback();
        // An existing title is reloaded from the database and handed to the callback's onPersist.
        // A null title, or one that no longer exists, is passed to onDelete instead.
        if (title != null && isExisting(title.getId())) {
            Title persistedTitle = get(title.getId());
            esCallback.onPersist(persistedTitle);
        } else {
            esCallback.onDelete(title);
        }
    }
    
}
