/*
 * Manages the lifecycle of titles: creating, updating, rolling back, retiring and deleting them,
 * while keeping stored data, status history, events and the search index in step. The create,
 * update, rollback, savePlannerTitle and save entry points all end in saveOrRollback, which
 * autofills fields from the content class, validates, picks a status, runs persist callbacks
 * around the persistence call, refreshes thumbnails, publishes events and records status entries.
 * Distribution and processing status are written straight through named Hibernate queries rather
 * than a full save. Offer (title group) associations, title properties, file cleanup and document
 * conversion are handled here or passed to helper managers. Collaborators are looked up or built
 * in start(), so start must run before any method that uses them.
 */
package com.sysavio.watchpoint.pmm.title;

import com.ericsson.cms.content.util.ContentServerException;
import com.ericsson.cms.content.util.ContentServerUtil;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.search.ElasticSearchTitleCallback;
import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.cms.sites.core.SiteManagementException;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalRegister;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.specimpl.ttv.TTVSpecHandler;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.InactiveTitleException;
import com.sysavio.watchpoint.pmm.core.PMMRuntimeException;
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
import com.sysavio.watchpoint.pmm.util.CommonPath;
import com.sysavio.watchpoint.pmm.util.NormalizedItem;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.watchpoint.pmm.util.lock.HazelcastLock;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.stream.Collectors;
import javax.naming.InitialContext;
import javax.transaction.TransactionManager;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.w3c.dom.Document;

/**
 * Registered as a workflow Service; its dependencies are resolved in start() instead of through a
 * constructor.
 */
public class TitleManager implements ITitleManager
{
	private final static String                              SERVICE_NAME                       = "Title Manager Service";
	static final String                                      FILE_LOOKUP_KEY_XPATH              = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";
	/**
	 * Resolved from the service registry in start(); almost every read and write of a title goes
	 * through it, so calling those methods before start() dereferences null.
	 */
	private ITitlePersistenceService                         titlePersistenceService;
	/**
	 * Built as a TitleStatusService in start() and replaceable through setStatusService; it
	 * records the named status entries such as "CREATED", "RETIRED" and "VALIDATED" against a
	 * title.
	 */
	private ITitleStatusService                              statusService;
	/**
	 * Built in start(); the file and lookup-key methods and getAsset pass straight through to it.
	 */
	private ITitleAssetManager                               titleAssetManager;
	/**
	 * Built in start() with this manager passed in, so the document manager can call back into
	 * title operations.
	 */
	private ITitleDocumentManager                            titleDocumentManager;
	/**
	 * Built in start(); saveOrRollback chooses between its three validation modes (plain,
	 * draft-aware, or without rules) depending on how the save was requested.
	 */
	private TitleValidator                                   titleValidator;
	/**
	 * Not set in start(); getThumbnailHandler creates it on first use, so read it through that
	 * getter rather than directly.
	 */
	private TitleThumbnailHandler                            thumbnailHandler;
	/**
	 * Used before file deletion to check whether a file path is still shared by other copies of
	 * the title; shared paths are left out of the delete set.
	 */
	private ITitleSearchService                              titleSearchService;
	/**
	 * Content-class lookups decide whether a title is content, an offer (title group), a series or
	 * a category; replaceable through setCcService.
	 */
	private IContentClassService                             ccService;
	/**
	 * The class logger, wrapped in a TitleWoContextLogger.
	 */
	private static final Logger                             logger                             =  new TitleWoContextLogger(Logger.getLogger(TitleManager.class));
	private static final String                              COULD_NOT_UPDATE_ELASTICSEARCH     = "Could not update ElasticSearch. ";
	private static final String                              TITLE_CANNOT_BE_NULL               = "Title cannot be null. ";
	private static final String                              CONTENT_EVENT_NAME_CANNOT_BE_NULL  = "Param contentEventName can't be null. ";
	private static final String                              TITLE_ID_CANNOT_BE_NULL            = "Title ID cannot be null. ";
	private static final String                              OFFER_ID_CANNOT_BE_NULL            = "Offer ID cannot be null. ";
	private static final String                              TITLE_NOT_ACTIVATE                 = "Cannot update title since it is not active.";
	private static final String                              OFFER_NOT_ACTIVATE                 = "You cannot update offer title since it is not active";
	private static final String                              TITLE_ID                           = "titleId";
	
	private static final String                              SOURCE_ASSET_ID_XPATH              = "/Fields/Derived/SourceAssetId";
	
	private static final String                              FOLDER_NAME_PATTERN_REGEX          = "^[A-Za-z]{4}[0-9]{16}$|^[0-9]{13}$";
	private static final String                              ADD_OFFER_PROGRESS_VAL             = "Added referenced titles %s.";
	private static final String                              REMOVE_OFFER_PROGRESS_VAL          = "Removed referenced titles %s.";
	private static final String                              ADD_TITLE_PROGRESS_VAL             = "Added to offer %s.";
	private static final String                              REMOVE_TITLE_PROGRESS_VAL          = "Removed from offer %s.";


	/**
	 * Creates a new title and rejects one that already has an ID. When the asset yields a
	 * non-blank identifier, a Hazelcast update lock on that identifier is taken first, so
	 * concurrent creates for the same identifier run one after another. The save then uses
	 * draft-aware validation, and a metrics entry is logged when a title comes back.
	 */
	@Override
	@Transactional
	public ISavedTitle create(Title title, boolean draft, ITitleActionSource source) throws TitleValidationException
	{
		if (title.getId() != null) {
			throw new TitlePersistenceException("Cannot create title since ID is already defined.");
		}
		// getIdentifier returns null when the asset has no spec handler, or a TTV asset has no Id
		// field; in those cases the save goes ahead without the lock.
		String identifier = this.getIdentifier(title.getAsset());
		if (StringUtils.isNotBlank(identifier)) {
			// held until the surrounding transaction ends
			HazelcastLock lock = HazelcastLock.getUpdateTitleLock(identifier);
			lock.lock();
			lock.unlockAfterTx();
		}
		// Inside saveOrRollback the "CREATED" status name becomes "CREATED AS DRAFT" when the
		// title ends up as a draft.
		ISavedTitle titleObject = this.save(title, false, draft, source, "CREATED");
		if (titleObject.getTitle() != null) {
			TitleUtil.buildTitleMetricsLog(titleObject.getTitle(), TitleOperationTypeEnum.Created);
		}
		return titleObject;
	}


	/**
	 * Updates an existing active title and throws InactiveTitleException otherwise. Validation is
	 * draft-aware and the draft flag comes from the caller; compare update(Title,
	 * ITitleActionSource), which derives the draft flag from the rule results.
	 */
	@Override
	@Transactional
	public ISavedTitle update(Title title, boolean draft, ITitleActionSource source) throws TitleValidationException
	{
		if (!this.isActive(title.getId())) {
			throw new InactiveTitleException("Cannot update title since it is not active.");
		}
		return this.save(title, false, draft, source, "UPDATED");
	}


	/**
	 * Recomputes a master title's distribution status from the statuses of its site titles and
	 * writes status and date with named queries, which skips validation, callbacks and events.
	 * Status entries are sent on entering FAILED or DISTRIBUTED, metrics and end-to-end logs are
	 * written on the first move into DISTRIBUTED, and the title is re-indexed. Site copies and
	 * inactive masters are rejected with exceptions.
	 */
	@Override
	@Transactional
	public void updateDistributionStatus(long titleId)
	{
		Title title = this.get(Long.valueOf(titleId));
		if (title.isCopy()) {
			logger.error("To be used only for master titles and not site titles");
			throw new TitlePersistenceException("To be used only for master titles and not site titles");
		}
		if (!this.isActive(title.getId())) {
			throw new InactiveTitleException("Cannot update title since it is not active.");
		}
		// the master title's status is aggregated from the statuses of its sites
		Map siteDistributionStatusMap = this.titlePersistenceService.getSiteDistributionStatusMap(title.getId());
		TitleDistributionStatus tds = TitleUtil.getAggregatedDistributionStatus(siteDistributionStatusMap);
		logger.info(String.format("master title %d aggregate distribution status is %s", Long.valueOf(titleId),
				tds.name()));
		// Captured before the new status is set; setE2EDistributionFlag and the transition check
		// below compare against it, and without it no transition could be detected.
		TitleDistributionStatus previousDistributionStatus = title.getDistributionStatus();
		title.setDistributionStatus(tds);
		this.updateDistributionStatus(title.getId(), tds.toString());
		this.setE2EDistributionFlag(title, tds, previousDistributionStatus);
		// The distribution date is set to now only for DISTRIBUTED; any other aggregated status
		// writes null, which clears a date stored earlier.
		Date date = null;
		if (tds == TitleDistributionStatus.DISTRIBUTED) {
			date = new Date();
		}
		// The old date must be read before it is overwritten, because buildTitleE2ELog logs only
		// when no distribution date existed before.
		Date previousDistributionDate = title.getDistributionDate();
		title.setDistributionDate(date);
		this.updateDistributionDate(title.getId(), date);
		// Runs only on a real transition: FAILED to DISTRIBUTED logs metrics and end-to-end time,
		// while DISTRIBUTED to DISTRIBUTED logs nothing.
		if (previousDistributionStatus != TitleDistributionStatus.DISTRIBUTED
				&& tds == TitleDistributionStatus.DISTRIBUTED) {
			TitleUtil.buildTitleMetricsLog(title, TitleOperationTypeEnum.Distributed);
			this.buildTitleE2ELog(title, previousDistributionDate);
		}
		// Re-indexing happens last, after both columns are written; an index failure surfaces as a
		// TitlePersistenceException from updateTitleInES.
		this.updateTitleInES(title);
	}


	
	/**
	 * Writes the title's in-memory processing status to its row through the
	 * "Title.udpateProcStatus" named query, then re-indexes the title. Site copies and inactive
	 * master titles are skipped with only a warning, so callers get no error when nothing is
	 * written.
	 */
	@Transactional
	public void updateProcessingStatus(Title title) throws TitleValidationException
	{
		TitleProcessingStatus tps;

		if (title.isCopy()) {
			logger.warn("Processing status not updated for site title. Title Id=" + title.getId());
			return;
		}
		if (!this.isActive(title.getId())) {
			logger.warn("Processing status not updated for inactive master title. Title Id=" + title.getId());
			return;
		}
		
		tps = title.getProcessingStatus();
		final Session hsession = HibernateContext.getContext()
				.getCurrentSession();
		// A transaction is begun on the current session and committed right after the single
		// update statement, before the index is touched.
		final Transaction trans = hsession.beginTransaction();

		hsession.getNamedQuery("Title.udpateProcStatus")
			.setString("proc_status", tps.toString())
			.setLong("titleId", title.getId())
			.executeUpdate();
		trans.commit();

		this.updateTitleInES(title);
		
		logger.debug("Updated processing status of master title " + title.getId() + " with status " + tps);
	
	}


	/**
	 * Saves an active title with validateForTitleStatus set: the full rule validation runs, and if
	 * it reports any error the title is stored as a draft instead of receiving a computed status,
	 * so the caller gets the messages rather than an exception.
	 */
	@Override
	@Transactional
	public ISavedTitle update(Title title, ITitleActionSource actionSource) throws TitleValidationException
	{ 
		if(!this.isActive(title.getId())) {
			throw new InactiveTitleException("Cannot update title since it is not active.");
		}
		
		ISavedTitle result = this.save(title, true, false /* not a draft */,  actionSource, "UPDATED");
		
		return result;
	}


	/**
	 * Rolls an active title back to a stored version. The current title is loaded for update and
	 * given the asset of the requested version, and then persisted through the persistence
	 * service's rollback with the status name "ROLLED BACK". Rolling back to a DRAFT version is
	 * refused.
	 */
	@Override
	@Transactional
	public ISavedTitle rollback(Long titleId, String version, boolean draft, ITitleActionSource actionSource) throws TitleValidationException
	{ 
		if (!this.isActive(titleId)) {
			throw new TitlePersistenceException("Cannot rollback title since it is not active.");
		}
		final Title curTitle = this.getForUpdate(titleId);
		final Title oldTitle;
		// The version's status is read from the current title before the old version is loaded, so
		// a DRAFT target fails early without that load.
		if (curTitle.getStatus(version) == TitleStatus.DRAFT) {
			throw new TitlePersistenceException("Cannot rollback to a DRAFT version.");
		}
		oldTitle = this.get(titleId, version);
		
		/*
		 * the current title takes over the asset of the requested version
		 */
		curTitle.setAsset(oldTitle.getAsset());
		
		// Only the asset is taken from the old version; every other property stays as on the
		// current title. If draft is true, the status sent is "UPDATED AS DRAFT", because any name
		// other than "CREATED" maps to that.
		final ISavedTitle savedTitle = this.rollback(curTitle, version, draft, actionSource);
		
		return savedTitle;
	}


	/**
	 * Same as delete(titleId, false): a content title that is still referenced by an offer is
	 * refused.
	 */
	@Transactional
	public boolean delete(Long titleId)
	{
		return this.delete(titleId, false);
	}


	// Each transactional method resolves its @Transactional annotation once and runs its body through the advice.
	@Transactional
	public boolean delete(Long titleId, boolean forceDeletion)
	{
		// An inactive title returns false with nothing done. For a content title still referenced
		// by offers, a non-forced delete throws with the offer IDs, while a forced one first
		// removes those associations. An offer first drops its referenced titles. Then the title
		// is loaded, the before-delete callbacks run (they can abort), the row is deleted and the
		// after-delete callbacks run.
		if(!this.isActive(titleId)) {
			return false;
		}
		if (this.isContent(titleId)) {
			List<Long> associatedOfferIds = null;
			try {
				associatedOfferIds = this.getOfferIds(titleId);
			} catch (TitleValidationException e) {
				logger.error("Failed to get associated offers", e);
				throw new TitleDeleteException("Failed to get associated offers", e);
			}
			// isAssociatedOffer treats null and an empty list the same, so only a title with at
			// least one offer reaches the forced/non-forced branch.
			if (this.isAssociatedOffer(associatedOfferIds)) {
				if(!forceDeletion) {
					throw new TitleDeleteException("OFFER_TITLE", ". This title is associated" + " in Offer Title " + associatedOfferIds);
				} else {
					this.titlePersistenceService.removeAllAssociatedOffer(titleId);
				}
			}
		}
		if (this.isOffer(titleId)) {
			this.titlePersistenceService.removeAllReferencedTitles(titleId);
		}

		// Loaded before the delete so the callbacks, the rollback hook and the metrics log still
		// have the title's data afterwards.
		final Title title = this.getForUpdate(titleId);

		// Must come before the persistence delete: a SITE_OFFER_EX failure from a callback becomes
		// a TitleDeleteException here, and it aborts the delete before any row is removed.
		this.onBeforeDelete(title);

		final boolean result = this.titlePersistenceService.delete(titleId);

		this.onDelete(title);
		// If the surrounding transaction rolls back, syncElasticSearch re-indexes the title from
		// what is still stored, so the index matches the restored row.
		TransactionalRegister
				.getInstance()
				.registerRollbackCallback(
						value -> syncElasticSearch(title));

		// Only master titles send the rules-engine deleted event; the title handed to it is read
		// again through get after the delete call.
		if (!title.isCopy()) {
			final Title curTitle = this.get(titleId);

			RulesEngineFacade.sendDeletedEvent(curTitle);
		}

		// The metrics entry is written only when the persistence delete reports success.
		if (result) {
			TitleUtil.buildTitleMetricsLog(title, TitleOperationTypeEnum.Deleted);
		}
		return result;
		
	}


	@Override
	@Transactional
	public Title get(Long titleId)
	{ 
		return this.titlePersistenceService.get(titleId);
	}


	@Transactional
	public Title get(Long titleId, boolean ignoreDraft)
	{ 
		return this.titlePersistenceService.get(titleId, ignoreDraft);
	}


	/**
	 * Used in this class wherever the loaded title is then modified: rollback, delete, retire,
	 * series association and saveProcessingStatus.
	 */
	@Override
	@Transactional
	public Title getForUpdate(Long titleID)
	{ 
		return this.titlePersistenceService.getTitleForUpdate(titleID);
	}


	@Override
	@Transactional
	public Title get(Long titleId, String version)
	{ 
		return this.titlePersistenceService.get(titleId, version);
	}


	
	@Transactional
	@Deprecated
	public Title getWithHistory(Long titleId)
	{
        return this.titlePersistenceService.getWithHistory(titleId);
    }


	
	@Override
	@Transactional
	public Long getIDByAssetID(Long rootAssetId)
	{
        return this.titlePersistenceService.getIdByAssetId(rootAssetId);
    }


	/**
	 * The gate for most writes here; inactive titles are refused by update, rollback, delete,
	 * distribution status and the offer operations.
	 */
	@Override
	@Transactional
	public boolean isActive(Long titleId)
	{
        return this.titlePersistenceService.isActiveTitle(titleId);
    }


	/**
	 * A separate check from isActive; verifyTitleExists and syncElasticSearch rely on this one,
	 * not on the active flag.
	 */
	@Transactional
	public boolean isExisting(Long titleId)
	{
        return this.titlePersistenceService.isExistingTitle(titleId);
    }


	/**
	 * Throws a TitlePersistenceException with code "TPS-007" when the title is absent. For ID 42
	 * the message is "The title[42] does not exist." and the parameters are "42" and "The title
	 * does not exist".
	 */
	@Transactional
	public void verifyTitleExists(Long titleId)
	{
        if (!this.isExisting(titleId)) {
            String msg = new StringBuilder().append("The title[").append(titleId).append("] does not exist.").toString();
            String errorCode = "TPS-007";
            TitlePersistenceException error = new TitlePersistenceException(errorCode, msg);
            error.getParameters().add(String.valueOf(titleId));
            error.getParameters().add("The title does not exist");
            throw error;
        }
    }


	/**
	 * Draft-aware validation, used by saveOrRollback when a save is neither a planner save nor a
	 * status-validating one.
	 */
	@Override
	@Transactional
	public List<TitleValidationMessage> validate(Title title, boolean draft) throws TitleValidationException
	{
        return this.titleValidator.validate(title, draft);
    }


	/**
	 * Retires without collecting parent folders of encrypted or derived assets, so only individual
	 * files and resource paths are queued for deletion.
	 */
	@Transactional
	public ISavedTitle retire(Long titleId, ITitleActionSource source)
	{
        return this.retire(titleId, source, false);
    }


	/**
	 * Retires a title: its resource rows are deleted now, and its physical files, old-revision
	 * files and resource paths are deleted only after commit. An active title loses its file
	 * assets and derived assets and gets the RETIRED status. Every title, active or not, gets
	 * matching modified and retirement times, is saved, gets a "RETIRED" status entry and is
	 * re-indexed.
	 */
	@Transactional
	public ISavedTitle retire(Long titleId, ITitleActionSource source, boolean collectFolderPathForEncryptedDerivedAsset)
	{
        Title title = this.getForUpdate(titleId);
        // get all resources related to the title and delete
        List resources = this.titleResourceManager().getByTitle(titleId);
        // Must run before removeAssetFiles below, because it reads title.getAllFiles(); after
        // those files are removed from the title, there would be nothing left to collect.
        Set<String> filesToRemove = this.collectFilesToDelete(title, resources, collectFolderPathForEncryptedDerivedAsset);
        if (resources != null && !resources.isEmpty()) {
            this.titleResourceManager().batchDeleteFromDB(resources);
        }
        logger.debug(String.format("physical and resources files to remove: %s", filesToRemove));
        // the collected files are handled once the transaction is committed
        TransactionalRegister.getInstance().registerCommitCallback(t -> deleteContentFile(filesToRemove));
        // A null active flag counts as inactive, so such a title keeps its assets and status and
        // only gets the new timestamps.
        Boolean isActive = title.getIsActive();
        boolean doPublishNotification = false;

        // Update title and asset statuses if the title is active.
        if (isActive != null && isActive) {
            // doPublishNotification becomes the second argument of the persistence save, and it is
            // set only when file assets or derived assets were actually removed.
            if (this.removeAssetFiles(title)) {// set the value of the flag to true if assets are actually removed.
                doPublishNotification = true;
            }

            // Remove the derived assets, which carry a source asset id
            for (Asset asset : title.getAllAssets(false)) {
                // An asset counts as derived here when the SourceAssetId field exists at all, even
                // with an empty value; isOriginalAsset also requires the value to be non-empty.
                Field field = asset.getField("/Fields/Derived/SourceAssetId");
                if (field != null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug(String.format("The title ID is: %d, the asset to be removed is: %s", title.getId(), asset));
                    }
                    title.removeAsset(asset);
                    doPublishNotification = true;
                }
            }
            title.setStatus(TitleStatus.RETIRED);
        }
        // One Date instance is used for both timestamps, so the last-modified time and the
        // retirement date are equal.
        Date retirementTime = new Date();
        title.setLastModifiedTime(retirementTime);
        title.setRetirementDate(retirementTime);
        // Save the title to the PMM DB.
        this.titlePersistenceService.save(title, doPublishNotification);
        // Send Retired status update
        this.statusService.sendStatus(title, "RETIRED", null, true, source.getComponentName(), source.getEntityName(), source.getID());
        // Save Title to Elastisearch
        this.updateTitleInES(title);
        // return the retired title
        return new SaveResult(title, new LinkedList());
    }


    /**
     * Returns every property of an existing title as a name-to-value map, and throws for a null ID
     * or a missing title. A title with no properties gives an empty map; if two entries share a
     * name, the later one wins.
     */
    @Transactional
    public Map<String, String> getProperties(Long titleId)
	{
		if (titleId == null)
			throw new IllegalArgumentException("Title ID cannot be null. ");

		this.verifyTitleExists(titleId);
		TitlePropertyManager propertyManager = TitlePropertyManager.getInstance();
		List properties = propertyManager.retrieveAll(titleId, null, null);
		// Sized to the number of retrieved properties so the map does not need to resize while it
		// is filled.
		Map result = new HashMap<>(properties.size());
		for (TitleProperty tp : (List<TitleProperty>) properties) {
			result.put(tp.getName(), tp.getValue());
		}
		return result;
	}


    
    @Transactional
    public String getProperty(Long titleId, String name)
	{
		if (titleId == null)
			throw new IllegalArgumentException("Title ID cannot be null. ");

		this.verifyTitleExists(titleId);
		TitlePropertyManager propertyManager = TitlePropertyManager.getInstance();
		TitleProperty property = propertyManager.retrieve(name, titleId, null, null);
		if (property != null)
			return property.getValue();
		return null;
	}


    /**
     * Bulk-reads one named property for many titles. A null or empty ID list throws with the
     * "Title ID cannot be null." message, a blank name throws, and a null result from the property
     * manager becomes an empty list. Unlike the single-title reads, these IDs are not checked for
     * existence.
     */
    @Transactional
    public List<TitleProperty> getProperties(List<Long> titleIdList, String name)
	{
		if (titleIdList != null && !titleIdList.isEmpty()) {
			if (StringUtils.isBlank(name))
				throw new IllegalArgumentException("Property name cannot be empty");

			TitlePropertyManager propertyManager = TitlePropertyManager.getInstance();
			List titlePropertyList = propertyManager.bulkRetrieve(titleIdList, name);
			logger.debug(String.format("Get title id list: %s, property name: %s, property value list: %s", titleIdList,
					name, titlePropertyList));
			if (titlePropertyList == null)
				return Collections.emptyList();
			return titlePropertyList;
		}
		throw new IllegalArgumentException("Title ID cannot be null. ");
	}


    
    /**
     * Stores or removes one property of an existing title without comparing old values.
     */
    @Transactional
    public void setProperty(Long titleId, String name, String value)
	{
		this.verifyTitleExists(titleId);
		TitleProperty property = new TitleProperty(titleId, name, value);
		// A blank value means removal: "" and "   " both remove the property. The compare-and-set
		// overload uses isEmpty instead, so "   " there is stored.
		if (StringUtils.isBlank(value))
			TitlePropertyManager.getInstance().remove(property);
		else
			TitlePropertyManager.getInstance().store(property);
	}


    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public ISavedTitle savePlannerTitle(Title title, ITitleActionSource source) throws TitleValidationException
	{
		if (title == null)
			throw new IllegalArgumentException("Title cannot be null. ");

		ISavedTitle savedTitleObject;

		// A null ID means a new title. The planner flag makes saveOrRollback validate without
		// rules, give a new title PLANNED and leave an existing title's status unchanged. Neither
		// branch checks that the title is active or takes an identifier lock.
		if (title.getId() == null) {
			savedTitleObject = this.saveOrRollback(title, null, false, false, source, "CREATED", false, true);
			if (savedTitleObject.getTitle() != null)
				TitleUtil.buildTitleMetricsLog(savedTitleObject.getTitle(), TitleOperationTypeEnum.Created);
		} else {
			savedTitleObject = this.saveOrRollback(title, null, false, false, source, "UPDATED", false, true);
		}

		return savedTitleObject;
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
    public ISavedTitle associateTitleToSeries(Long titleID, Long seriesDocumentId, Long seasonAssetId, ITitleActionSource source) throws TitleValidationException
	{
		if (titleID == null)
			throw new IllegalArgumentException("Title ID cannot be null. ");

		// find series title id
		Long seriesTitleId = this.getIDByAssetID(seriesDocumentId);

		// The series document must belong to a stored title; otherwise the call fails before
		// anything is loaded for update.
		if (seriesTitleId == null)
			throw new IllegalArgumentException("No series title found for given seriesDocumentId");

		// get this title and series title partner ids
		Long episodePartnerId = this.getPartnerId(titleID);
		Long seriesPartnerId = this.getPartnerId(seriesTitleId);

		// Partner IDs are compared only when both titles have one. For example 7 and 7 pass, 7 and
		// null pass, and 7 and 8 throw.
		if (episodePartnerId != null && seriesPartnerId != null && episodePartnerId.longValue() != seriesPartnerId.longValue())
			throw new IllegalArgumentException("You cannot associate to a series title with different partner id");

		// A season must be the ID of one of the series root asset's "Season" assets. A series with
		// no seasons rejects every season ID, and a null season ID skips this check.
		if (seasonAssetId != null){
			Asset seriesRootAsset = this.getAsset(seriesDocumentId);
			List<Asset> seasons = seriesRootAsset.getAllAssetsOfType("Season");
			if (seasons.isEmpty())
				throw new IllegalArgumentException("Invalid seasonAssetId");
			else {
				boolean isValid = false;
				for(Asset a : seasons){
					long assetId = a.getId();
					// assetId is a primitive long, so the Long season ID is unboxed and compared
					// by value rather than by reference.
					if(assetId == seasonAssetId){
						isValid = true;
						break;
					}
				}
				if(!isValid)
					throw new IllegalArgumentException("Invalid seasonAssetId");
			}
		}
		// get title
		Title episodeTitle = this.getForUpdate(titleID);
		TitleStatus status = episodeTitle.getStatus();
		
		// check status and type
		if (status == TitleStatus.DELETED)
			throw new IllegalArgumentException("You cannot associate a deleted title to a series title");
		
		if (episodeTitle.isCopy())
			throw new IllegalArgumentException("You cannot associate a site title to a series title");
		
		// get root asset
		Asset episodeRootAsset = episodeTitle.getAsset();
		String rootAssetType = episodeRootAsset.getAssetType();
		if ("SERIES".equalsIgnoreCase(rootAssetType))
			throw new IllegalArgumentException("You cannot associate a series title to another series title.");
		// The association is written onto the episode's root asset by the "TTV" spec handler; no
		// save through the persistence service happens in this method.
		ISpecHandler specHandler = SpecHandlerFactory.getInstance("TTV");

		List<TitleValidationMessage> msgs = new ArrayList<TitleValidationMessage>();
		
		// Any failure from the spec handler becomes an error message in the result instead of an
		// exception, and the title is still re-indexed and returned.
		try {
			specHandler.associateTitleToSeries(episodeRootAsset, seriesDocumentId, seasonAssetId);
		} catch (Exception e) {
			logger.debug("Validation Error: ", e);

			TitleValidationMessage msg = TitleValidationMessage.createErrorAssetMessage("Package", "", e.getMessage());
			msgs.add(msg);
		}

		this.updateTitleInES(episodeTitle);

		return new SaveResult(episodeTitle,msgs);
	}


    /**
     * Clears an active or inactive, non-deleted title's series association by passing null series
     * and season to the spec handler.
     */
    @Transactional
    public void dissociateTitleFromSeries(Long titleId) throws TitleValidationException
	{
		if (titleId == null)
			throw new IllegalArgumentException("Title ID cannot be null. ");
		
		Title episodeTitle = this.getForUpdate(titleId);
		TitleStatus status = episodeTitle.getStatus();
		// check status and type
		if (status == TitleStatus.DELETED)
			throw new IllegalArgumentException("You cannot dissociate a deleted title");
		
		// get root asset
		Asset episodeRootAsset = episodeTitle.getAsset();
		ISpecHandler specHandler = SpecHandlerFactory.getInstance("TTV");
		List<TitleValidationMessage> msgs = new ArrayList<TitleValidationMessage>();
		
		// Unlike associateTitleToSeries, a MetadataException here is turned into a thrown
		// TitleValidationException, so the re-index below is skipped on failure.
		try {
			specHandler.associateTitleToSeries(episodeRootAsset, null, null);
		} catch (MetadataException e) {
			logger.debug("Validation Error: ", e);
			TitleValidationMessage msg = TitleValidationMessage.createErrorAssetMessage("Package", "", e.getMessage());
			msgs.add(msg);
			throw new TitleValidationException(msgs);
		}

		this.updateTitleInES(episodeTitle);
	}


	/**
	 * Gets the total number of referenced titles for an offer id.
	 **/
	@Transactional
	public Long getTotalRefTitleCountByOfferId(Long offerId)
	{
		return this.titlePersistenceService
				.getTotalRefTitleCountByOfferId(offerId);
	}


	/**
	 * Gets the referenced title ids of an offer.
	 **/
	@Transactional
	public List<Long> getReferencedTitleIdsFromOffer(Long offerTitleId) throws TitleValidationException
	{
		return this.titlePersistenceService
				.getReferencedTitleListByOfferId(offerTitleId);
	}


	
	/**
	 * Returns true or false depending on whether the passed in title id is assocated with an Offer
	 */
	@Transactional
	public boolean isOffer(Long contentTitleId)
	{
		if (contentTitleId == null)
			throw new IllegalArgumentException("Title ID cannot be null. ");

		else if (!this.isActive(contentTitleId))
			throw new IllegalArgumentException(
					(new StringBuilder("Title Id [")).append(contentTitleId)
							.append("] it is not active").toString());

		// A title is an offer when its content class is a title group; see isOffer(Title).
		Title offerTitle = this.get(contentTitleId);
		return this.isOffer(offerTitle);
	}


	/**
	 * Returns the list of offer title ids associated with passed in reference title id.
	 *
	 * @param referenceTitleId
	 * @return List<Long>
	 * @throws TitleValidationException
	 */
	@Transactional
	public List<Long> getOfferIds(Long refTitleId) throws TitleValidationException
	{
		if (refTitleId == null)
			throw new IllegalArgumentException("Title ID cannot be null. ");

		else if (!this.isActive(refTitleId))
			throw new RuntimeException(
					"You cannot get associated Offer IDs from a title that is not active");

		Title title = this.get(refTitleId);
		TitleStatus status = title.getStatus();
		if (status == TitleStatus.DELETED)
			throw new IllegalArgumentException(
					"You cannot get associated Offer IDs from a title that is deleted");

		java.util.List associatedOfferTitleIdsList;
		// Runtime exceptions from the lookup are logged and rethrown unchanged; checked ones are
		// logged and wrapped in RuntimeException.
		try {
			associatedOfferTitleIdsList = this.titlePersistenceService
					.getAssociatedOfferListByTitleId(refTitleId);
		} catch (RuntimeException rE) {
			logger.error("Get associated offer title ids list error", rE);
			throw rE;
		} catch (Exception e) {
			logger.error("Get associated offer title ids list error", e);
			throw new RuntimeException(e);
		}
		logger.info((new StringBuilder("associatedOfferIds: ")).append(
				associatedOfferTitleIdsList).toString());
		return associatedOfferTitleIdsList;
	}


	/**
	 * Returns true or false depending on whether the passed in title id is associated with Content
	 */
	@Transactional
	public boolean isContent(Long contentTitleId)
	{
		boolean isContent = false;
		if (contentTitleId == null)
			throw new IllegalArgumentException("Title ID cannot be null. ");
		// No active check is made here; a content-class lookup failure is logged and becomes an
		// IllegalArgumentException.
		Title contentTitle = this.get(contentTitleId);
		ContentClass contentClass;
		try {
			contentClass = this.ccService
					.getContentClassById(contentTitle.getContentClassId());
		} catch (ContentClassPersistenceException ex) {
			logger.error(ex);
			throw new IllegalArgumentException(
					"Failed to get title contentclass");
		}
		if (contentClass.getType() == ContentClass.Type.Content)
			isContent = true;
		return isContent;
	}


	/**
	 * Returns priority for the passed in title id
	 */
	@Transactional
	public String getPriority(Long titleId)
	{
		// "NORMAL" is kept when the rules engine throws; if it returns null instead, null is
		// returned.
		String priority = "NORMAL";
		try {
			priority = RulesEngineFacade.getPriority(titleId);
			
			logger.debug("From Rules Engine, got ProcessPriority : " + priority + " for titleId : " + titleId);
		}
		catch (Exception e) {
			logger.error("Exception occurred getting ProcessPriority for titleId : " + titleId + " : " + e, e);
		}
		return priority;
	}


	@Transactional
	public void syncElasticSearch(Title title)
	{
		// Re-index the stored title if it still exists, otherwise drop it from the index.
		ElasticSearchTitleCallback esTitleCallback = new ElasticSearchTitleCallback();

		// A title that is still stored is re-indexed from a fresh read, so edits made in memory
		// only are not indexed. A title that is gone, or a null argument, goes to onDelete.
		if (title != null && this.isExisting(title.getId())) {
			esTitleCallback.onPersist(this.get(title.getId()));
		} else {
			esTitleCallback.onDelete(title);
		}
	}


	/**
	 * Derives the identifier that create uses as its lock key, from the first spec handler
	 * registered for validation on the asset. A non-TTV handler gives its spec identifier values
	 * joined with "_", so values "A" and "7" give "A_7". A TTV handler gives the Identifier/Id
	 * field value. Returns null when there is no handler or no TTV Id field.
	 */
	private String getIdentifier( Asset title )
	{
		ISpecHandler specHandler = null;

		if( ( title.getSpecHandlersForValidation() != null ) && (!title.getSpecHandlersForValidation().isEmpty() ) )
		{
			specHandler = (ISpecHandler) title.getSpecHandlersForValidation().iterator().next();
		}

		if( specHandler != null )
		{
			// The join follows the iteration order of the identifier map's values, so the key is
			// only stable if that order is.
			if( !( specHandler instanceof TTVSpecHandler ) )
			{
				return StringUtils.join( specHandler.extractId( title ).getSpecIdentifiers().values(), "_" );
			}
			else
			{
				Field ttvId = title.getField( "/Fields/Identifier/Id" );
				if( ttvId != null )
				{
					return ttvId.getValue();
				}

			}
		}

		return null;
	}


	
	/**
	 * Logs how long a title took from ready to distributed, in whole seconds, but only when no
	 * distribution date existed before, a TITLE READY item exists, the time is positive and
	 * exactly one DISTRIBUTION DISTRIBUTED item exists. For example, ready at 10:00:00 and called
	 * at 10:05:30 gives 330 seconds.
	 */
	protected void buildTitleE2ELog(Title title, Date previousDistributionDate)
	{
		Date ttvReadyDate = getTitleReadyDate(title);
		if (previousDistributionDate == null && ttvReadyDate != null)
		{	
			// Integer division truncates, so anything under one second becomes 0 and is not
			// logged.
			long titleDistributionTime = (System.currentTimeMillis() - ttvReadyDate.getTime())/1000;
			if (titleDistributionTime > 0 && isFirstTimeToBeDistributed(title))
			{
				if (isNormalE2ETitle(title))
				{
					TitleUtil.buildNormalTitleE2ELog(title, titleDistributionTime);
				}
				else
				{
					TitleUtil.buildAbnormalTitleE2ELog(title, titleDistributionTime);
				}
			}
		}
	}


	/**
	 * Sends a status entry only when the status enters FAILED or DISTRIBUTED from a different
	 * value; staying in either one sends nothing. The entries name "System" as component, entity
	 * and ID.
	 */
	protected void setE2EDistributionFlag( Title title, TitleDistributionStatus newStatus, TitleDistributionStatus previousDistributionStatus )
	{
		if( previousDistributionStatus != TitleDistributionStatus.FAILED && newStatus == TitleDistributionStatus.FAILED )
		{
			statusService.sendStatus( title, "DISTRIBUTION FAILED", null, true,  "System", "System", "System" );
		}
		
		if( previousDistributionStatus != TitleDistributionStatus.DISTRIBUTED && newStatus == TitleDistributionStatus.DISTRIBUTED )
		{
			statusService.sendStatus( title, "DISTRIBUTION DISTRIBUTED", null, true,  "System", "System", "System" );
		}
	}


	
	/**
	 * Returns the earliest timestamp among progress items named "TITLE READY", ignoring case, or
	 * null when there are none.
	 */
	protected Date getTitleReadyDate(Title title)
	{
		ProgressItem item = null;
		Date progressItemDate = null;
		
		Collection<ProgressItem> progressItems = title.getProgressItems();
		Iterator<ProgressItem> iterator = progressItems.iterator();
		
		while(iterator.hasNext() )
		{
			item =  iterator.next();
			
			if( "TITLE READY".equalsIgnoreCase( item.getName() ))
			{
				Date itemDate = item.getTimestamp();
				
				// The first matching item seeds the value, and later ones replace it only when
				// they are strictly earlier.
				if( progressItemDate == null || (itemDate.getTime() < progressItemDate.getTime() ) )
				{
					progressItemDate = itemDate;
				}
			}
		}
		return progressItemDate;
	}


	
	/**
	 * A title is abnormal as soon as any progress item is a content processing or distribution
	 * failure; the check stops at the first one found.
	 */
	protected boolean isNormalE2ETitle(Title title)
	{
		ProgressItem item = null;
		boolean normal = true;
		
		Collection<ProgressItem> progressItems = title.getProgressItems();
		Iterator<ProgressItem> iterator = progressItems.iterator();
		
		while(iterator.hasNext() )
		{
			item =  iterator.next();
			
			if( "CONTENT PROCESSING FAILED".equalsIgnoreCase( item.getName() ) 
					|| "DISTRIBUTION FAILED".equalsIgnoreCase( item.getName()))
			{
				normal = false;
				break;
			}
		}
		logger.info("title " + title.getId() + "is normal:" + normal);		
		return normal;
	}


	
	/**
	 * Returns true only when exactly one "DISTRIBUTION DISTRIBUTED" progress item exists, ignoring
	 * case; zero or two or more give false.
	 */
	protected boolean isFirstTimeToBeDistributed(Title title)
	{
		
		Collection<ProgressItem> progressItems = title.getProgressItems();
		List<ProgressItem> filterItems = progressItems.stream()
		.filter(p -> "DISTRIBUTION DISTRIBUTED".equalsIgnoreCase(p.getName()))
		.collect(Collectors.toList());
		if (filterItems.size() == 1)
		{
			return true;
		}
		
		return false;
	}


	/**
	 * Non-rollback, non-planner save; validateForTitleStatus chooses between draft-aware
	 * validation and rule validation that can turn the save into a draft.
	 */
	private ISavedTitle save(Title title, boolean validateForTitleStatus, boolean saveAsDraft, ITitleActionSource source, String statusName) throws TitleValidationException
	{
		return saveOrRollback(title, null, validateForTitleStatus, saveAsDraft, source, statusName, false, false);
	}


	/**
	 * The first argument is the current title already carrying the old version's asset, and it is
	 * persisted through the persistence service's rollback at that version.
	 */
	private ISavedTitle rollback(Title oldTitle, String version, boolean draft, ITitleActionSource source) throws TitleValidationException
	{
		return saveOrRollback(oldTitle, version, false, draft, source, "ROLLED BACK", true, false);
	}


	/**
	 * The shared save pipeline: content class lookup, autofill, validation, status choice,
	 * timestamps, loading the previous asset for comparison, persist callbacks around the
	 * persistence call, thumbnails, async events and status entries. The returned SaveResult holds
	 * the title and its validation messages.
	 */
	private ISavedTitle saveOrRollback(Title title,
									   String version,
									   boolean validateForTitleStatus,
									   boolean draft,
									   ITitleActionSource source,
									   String statusName,
									   boolean isRollback,
									   boolean isPlannerTitle) throws TitleValidationException
	{
		// Both the specification manager and the package UI specification are looked up again on
		// each save.
		ISpecificationManager specificationManager = getService(ISpecificationManager.class);
		UISpecification uiSpecification = specificationManager.getUISpecification(UISpecification.Type.PACKAGE);
		ContentClass cc = null;
		try
		{
			cc = ccService.getContentClassById(title.getContentClassId());
		}
		catch (ContentClassPersistenceException ex)
		{
			logger.error("Exception: ", ex);
		}
		// A failed lookup is only logged above, so it also ends here as a TitleValidationException
		// with a single ContentClass error message.
		if (cc == null){
			String errMsg = "Unable to get content class with id: " + title.getContentClassId();
			TitleValidationMessage msg = TitleValidationMessage.createMessage(TitleValidationMessage.Type.Error,"ContentClass", errMsg);
			List<TitleValidationMessage> messages = new ArrayList<>(1);
			messages.add(msg);
			throw new TitleValidationException(messages);
		}
		//Call autofill service.
		AutoFillService autoFillService = getAutoFillService(uiSpecification, cc, title);
		autoFillService.autoFill();

		long t1 = System.currentTimeMillis();
		List<TitleValidationMessage> messages;
		
		// Three validation modes: planner saves skip rules, plain saves use the caller's draft
		// flag, and status-validating saves switch to draft when the rules report errors.
		if (isPlannerTitle)
		{
			messages = this.titleValidator.validateWithoutRules(title);
		}
		else
		{
			if (!validateForTitleStatus)
			{
				messages = this.validate(title, draft);
			}
			else
			{
				messages = this.titleValidator.validate(title);
				if (TitleValidator.hasErrors(messages))
				{
					// The draft flag is changed locally, and it decides the status, the events and
					// the status names below.
					draft = true;
					logger.debug(String.format("Rules validation failed, save title as draft for title id = %d", title.getId()));
				}
			}
		}
		long t2 = System.currentTimeMillis();
		logger.debug(String.format("Time taken to validate - time:%d ms, titleId = %d, originalTitleId = %d", (t2-t1),  title.getId(), title.getOriginalId()));
		// Captured before the status is changed, so a status-change event can be sent when it
		// differs after the save.
		TitleStatus oldStatus = title.getStatus();

		// Planner saves ignore the draft flag for status: a new title becomes PLANNED and an
		// existing one keeps its status.
		if (isPlannerTitle)
		{
			if (title.getId() == null)
				title.setStatus(TitleStatus.PLANNED);
		}
		else
		{
			if (draft)
			{
				title.setStatus(TitleStatus.DRAFT);
			}
			else
			{
				// A non-draft status is computed from the title and its content class, not taken
				// from the caller.
				statusService.updateTitleStatus(title, cc);
			}

		}
		// The create date is set only on the first save; the last-modified time is refreshed on
		// every save.
		if (title.getCreateDate() == null)
		{
			title.setCreateDate(new Date());
		}
		title.setLastModifiedTime(new Date());
		// Clearing the retirement date means any later save of a retired title removes its
		// retirement date.
		title.setRetirementDate(null);

		//Retrieve the existing title.
		Title oldTitle = null;
		// The stored asset is loaded only when the title's asset already has a positive ID. For a
		// new asset, oldTitle stays null; the comparison below and updateThumbnails then receive
		// null.
		if( title.getAsset() != null && title.getAsset().getId() != null && title.getAsset().getId() > 0)
		{
			Asset oldLookupData = titlePersistenceService.getAsset(title.getAsset().getId());
			oldTitle = new Title(title.getId());
			oldTitle.setAsset(oldLookupData);
			long t3 = System.currentTimeMillis();
			logger.debug(String.format("Time taken to getmetadata - time: %d ms, titleId = %d, originalTitleId = %d", (t3-t2),  title.getId(), title.getOriginalId()));
		}

		// Persist callbacks run after status and timestamps are set, so they see the final values;
		// a failing callback is logged and cannot stop the save.
		beforePersist(title);
		long t3 = System.currentTimeMillis();
		ITitleCompareService compareService = getService(ITitleCompareService.class);
		// The comparison result goes to save as its second argument; the rollback branch does not
		// use it.
		boolean createAssetRevision = compareService.areTitlesDifferent(title, oldTitle);

		// record if asset revision is going to create for a title or not.
		logger.debug(("is oldTitle exist: " + (oldTitle != null)) + ", " +
					("areTitlesDifferent: " + createAssetRevision));
		
		// A rollback hands the version to the persistence service's rollback; every other save
		// goes through save.
		if( isRollback )
		{
			this.titlePersistenceService.rollback( title, version );
		}
		else
		{
			this.titlePersistenceService.save( title, createAssetRevision );
		}
		
		long t4 = System.currentTimeMillis();
		logger.debug(String.format("Time taken to persist - time: %d ms, titleId = %d, originalTitleId = %d", (t4-t3),  title.getId(), title.getOriginalId()));
		
		// After-persist callbacks run once the persistence call has returned, for example after a
		// new title has been through save.
		onPersist(title);

		updateThumbnail(title, oldTitle);

		// Drafts publish no events; otherwise a status-change event goes out only when the status
		// changed, followed by a general update event, both async.
		if( !draft )
		{
			if( title.getStatus() != oldStatus )
			{
				TitleStatusUpdatedEvent tsue = new TitleStatusUpdatedEvent(
						this, title, oldStatus, title.getStatus());
				DefaultMediator.getInstance().sendAsync(tsue);
			}
			TitleUpdatedEvent titleUpdatedEvent = new TitleUpdatedEvent(this, title );
			DefaultMediator.getInstance().sendAsync(titleUpdatedEvent);
		}
		// Draft status names: "CREATED" becomes "CREATED AS DRAFT", and every other name,
		// including "UPDATED" and "ROLLED BACK", becomes "UPDATED AS DRAFT".
		String newStatusName = statusName;
		if (draft)
		{
			if (statusName.equals("CREATED"))
			{
				newStatusName = "CREATED AS DRAFT";
			}
			else
			{
				newStatusName = "UPDATED AS DRAFT";
			}

		}
		statusService.sendStatus( title, newStatusName, null, true, source.getComponentName(), source.getEntityName(), source.getID() );
		// "VALIDATED" follows only non-draft saves, even when the returned messages hold warnings.
		if (!draft)
		{
			statusService.sendStatus( title, "VALIDATED", null, true, source.getComponentName(), source.getEntityName(), source.getID() );
		}

		return new SaveResult( title, messages );
	}


	
	private void updateThumbnail(Title title, Title oldTitle)
	{
		getThumbnailHandler().updateThumbnails(title, oldTitle);
	}


	
	/**
	 * Built fresh for every save, from the package UI specification, the content class and the
	 * title.
	 */
	private AutoFillService getAutoFillService(UISpecification uiSpecification, ContentClass contentClass, Title title)
	{
		return new AutoFillService(uiSpecification, contentClass, title);
	}


	/**
	 * Runs each before-persist callback found through ServiceLoader, which reloads the providers
	 * on every call. A failing callback is logged and the rest still run, so a callback cannot
	 * veto the save.
	 */
	private void beforePersist(Title title)
	{
		ServiceLoader<ITitlePersistCallback> callbacks = ServiceLoader.load(ITitlePersistCallback.class);
		Iterator<ITitlePersistCallback> it = callbacks.iterator();
		long t1 = System.currentTimeMillis();
		
		while (it.hasNext())
		{
			try
			{
				it.next().onBeforePersist(title);
			}
			catch( Exception ex )
			{
				logger.error("ITitlePersistCallback.onBeforePersist", ex);
			}
		}
		long t2 = System.currentTimeMillis();
		logger.debug(String.format("Time taken to onBeforePersist - time: %d ms, titleId = %d, originalTitleId = %d", (t2-t1),  title.getId(), title.getOriginalId()));

	}


	/**
	 * Runs each after-persist callback and logs the time taken by each one and in total. Failures
	 * are logged and skipped, just as before persisting.
	 */
	private void onPersist(Title title)
	{
		ServiceLoader<ITitlePersistCallback> callbacks = ServiceLoader.load(ITitlePersistCallback.class);
		Iterator<ITitlePersistCallback> it = callbacks.iterator();
		long t1 = System.currentTimeMillis();
		
		while (it.hasNext())
		{
			try
			{
				long t2 = System.currentTimeMillis();
				ITitlePersistCallback cb = it.next();
				cb.onPersist(title);
				long t3 = System.currentTimeMillis();
				logger.debug(String.format("Time taken to onPostPersist - time: %d ms, class = %s, titleId = %d, originalTitleId = %d", (t3-t2), cb.getClass().getName(), title.getId(), title.getOriginalId()));

			}
			catch( Exception ex )
			{
				logger.error("ITitlePersistCallback.onPersist", ex);
			}
		}
		long t4 = System.currentTimeMillis();
		logger.debug(String.format("Time taken to onPostPersistTotal - time: %d ms, titleId = %d, originalTitleId = %d", (t4-t1),  title.getId(), title.getOriginalId()));

	}


	/**
	 * Null and empty lists both mean the title is not associated with any offer.
	 */
	private boolean isAssociatedOffer(List<Long> associatedOfferIds) {
		if (associatedOfferIds == null || associatedOfferIds.isEmpty())
			return false;
		else
			return true;
	}


	/**
	 * Runs each before-delete callback. Failures are logged and ignored, except when the cause is
	 * a SiteManagementException with error code "SITE_OFFER_EX" (case ignored). That case is
	 * rethrown as a TitleDeleteException, which stops the remaining callbacks and the delete.
	 */
	private void onBeforeDelete(Title title) {
		ServiceLoader<ITitleDeleteCallback> services = ServiceLoader.load(ITitleDeleteCallback.class);
		for (ITitleDeleteCallback callBack : services) {
			try {
				callBack.onBeforeDelete(title);
			} catch (Exception ex) {
				if (ex.getCause() instanceof SiteManagementException
						&& ((SiteManagementException) ex.getCause()).getErrorCode() != null
						&& "SITE_OFFER_EX".equalsIgnoreCase(((SiteManagementException) ex.getCause()).getErrorCode())) {
					String msg = "since one or more of its site titles are referenced to site offers. Try to Delete or Re-target offer.";
					throw new TitleDeleteException(((SiteManagementException) ex.getCause()).getErrorCode(), msg);

				}
				logger.error("Execute onBeforeDelete error", ex);
			}
		}
	}


	
	/**
	 * Runs each after-delete callback; every failure is only logged, so the delete still goes
	 * through.
	 */
	private void onDelete(Title title) {
		ServiceLoader<ITitleDeleteCallback> services = ServiceLoader.load(ITitleDeleteCallback.class);
		for (ITitleDeleteCallback callBack : services) {
			try {
				callBack.onDelete(title);
			} catch (Exception ex) {
				logger.error("ITitleDeleteCallback.onDelete", ex);
			}
		}
	}


	
	/**
	 * These file and lookup-key methods down to setLookupKey pass straight to titleAssetManager,
	 * so they need start() to have run.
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


	
	public File getFileWithLookupKey(Asset asset, String lookupKey) {
		return titleAssetManager.getFileWithLookupKey(asset, lookupKey);
	}


	
	public Collection<File> getFilesWithoutLookupKey(Asset asset) {
		return titleAssetManager.getFilesWithoutLookupKey(asset);
	}


	
	public void filterFiles(Asset asset, Set<String> lookupKeys) {
		titleAssetManager.filterFiles(asset, lookupKeys);
	}


	
	public void filterFiles(Asset asset, String lookupKey) {
		titleAssetManager.filterFiles(asset, lookupKey);
	}


	
	public void updateWithFileMetadata(Asset file, String sourceLookupKey) throws MetadataException {
		titleAssetManager.updateWithFileMetadata(file, sourceLookupKey);
	}


	
	@Override
	public void setLookupKey(File file, String key) {
		titleAssetManager.setLookupKey(file, key);
	}


	
	/**
	 * The document conversions down to getTitleIDs pass straight to titleDocumentManager, which
	 * was built in start() with this manager.
	 */
	public Document getDocument(Title title, Specification specification)
	throws TitleDocumentActionException {
		return titleDocumentManager.getDocument(title, specification);
	}


	

	@Deprecated
	public Document getDocument(Title title) throws TitleDocumentActionException {
		return titleDocumentManager.getDocument(title);
	}


	/**
	 * Produces the TTV form of the title document.
	 */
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


	/**
	 * Returns the same literal as SERVICE_NAME.
	 */
	@Override
	public String getServiceName() {
		return "Title Manager Service";
	}


	/**
	 * Resolves and builds the collaborators. Calling it again replaces the status and content
	 * class services set through their setters; the thumbnail handler is left for
	 * getThumbnailHandler.
	 */
	@Override
	public void start() {
		titlePersistenceService = getService(ITitlePersistenceService.class);
		statusService = new TitleStatusService();
		titleValidator = new TitleValidator();
		titleAssetManager = new TitleAssetManager();
		// Receives this manager, so the document manager can use title operations through it.
		titleDocumentManager = new TitleDocumentManager(this);
		titleSearchService = getService(ITitleSearchService.class);
        ccService = getService(IContentClassService.class);
	}


	/**
	 * Nothing is released; the collaborators stay assigned after stop.
	 */
	@Override
	public void stop() {
	}


	/**
	 * Looks up a service from the default registry on every call.
	 */
	private <T extends Service> T getService(Class<T> clazz) {
		return ServiceRegistry.getDefault().lookup(clazz);
	}


	

	
	/**
	 * Collects parent folders of the files of encrypted assets and of derived assets, for removal
	 * as whole folders. Only folders whose names match the folder pattern and whose files are not
	 * shared with other copies are included.
	 */
	public Set<String> getParentFolderPathForEncryptedDerivedAsset(Title title) {
		Set<String> parentFileUrls = new HashSet<String>();
		
		Collection<Asset> assets = title.getAllAssets(false);
		for(Asset asset : assets) {
			// An asset qualifies when its type is ENCRYPTED or when it is not original, meaning it
			// has a non-empty SourceAssetId.
			if (Item.ItemType.ENCRYPTED.name().equals(asset.getAssetType()) || !isOriginalAsset(asset)) {
				Set<String> parentFolerPath = determineCollectFolderPath(asset, title.getId());
				parentFileUrls.addAll(parentFolerPath);
			}
		}
		return parentFileUrls;
	}


	
	/**
	 * Returns the parent folder of each direct file whose URL is set, whose folder name matches
	 * the pattern and whose path is not shared by all copies. The pattern accepts four letters
	 * followed by 16 digits, or exactly 13 digits: "abcd0123456789012345" matches, "abc123" does
	 * not.
	 */
	private Set<String> determineCollectFolderPath(Asset asset, Long titleId) {
		Set<String> parentFileUrls = new HashSet<String>();
		
		Collection<File> files = asset.getDirectDescendantFiles();
		for(File file : files) {
			if (file != null && !StringUtils.isEmpty(file.getURL())) {
				CommonPath commonPath = new CommonPath(file.getURL());
				String parentPath = commonPath.getParentPath();
				String parentFolderName = commonPath.getParentName();
				if (parentPath != null && parentFolderName != null) {
					// The shared-path check runs only after the name matches, so folders with
					// other names never reach the search service.
					if (parentFolderName.matches("^[A-Za-z]{4}[0-9]{16}$|^[0-9]{13}$")
							&& !titleSearchService.isSharedFilePathAllcopies(commonPath.getAbsolutePath(), titleId)) {
						parentFileUrls.add(parentPath);
					}
				}
			}
		}
		return parentFileUrls;
	}


	
	
	/**
	 * An asset is original when its SourceAssetId field is missing or has an empty value.
	 */
	private boolean isOriginalAsset(Asset asset) {
		if (asset.getField("/Fields/Derived/SourceAssetId") != null && !StringUtils.isEmpty(asset.getField("/Fields/Derived/SourceAssetId").getValue())) {
			return false;
		} else {
			return true;
		}
	}


	
	/**
	 * Collects URLs of the title's current files that are not shared by other copies, then adds
	 * unshared file URLs from older revisions.
	 */
	public Set<String> getPhysicalFilesUrls(Title title) {
		List<File> fileList = title.getAllFiles();
		logger.debug(new StringBuilder("Get the file list for latest title version:")
		.append(fileList).toString());
		Set<String> filesToDelete = new HashSet<String>();
		Set<String> checkedFilesToDelete = new HashSet<String>();
        for(File file : fileList) {
            // Each distinct URL is checked against the search service only once, even when several
            // file entries share it.
            if (checkedFilesToDelete.contains(file.getURL())) {
                continue;
            }
            checkedFilesToDelete.add(file.getURL());
            if (!titleSearchService.isSharedFilePathAllcopies(file.getURL(), title.getId())) {
                filesToDelete.add(file.getURL());
            }
        }
        // Old-revision URLs are added after the current ones, so a URL already collected is
        // skipped there without another shared check.
        collectOldRevisionFiles(title, filesToDelete);
		return filesToDelete;
	}


	
	/**
	 * Reads every file URL value of the title's document across its revisions, through the "TTV"
	 * spec handler's search service, and adds the unshared ones to filesToDelete.
	 */
	private void collectOldRevisionFiles(Title title, Set<String> filesToDelete) {
		ISpecHandler specHandler = SpecHandlerFactory.getInstance("TTV");
		AssetSearchService assetSearchService = specHandler.getSearchService();
		// The query path is "//" followed by the string forms of AssetType.FILE and
		// FieldName.FILE_URL.
		String path =new StringBuilder("//")
					.append(AssetType.FILE)
					.append(FieldName.FILE_URL).toString();
		long documentId = title.getDocumentId();
		Collection<String> revisionFileUrlList = assetSearchService.getFieldValuesFromForRevision(path, documentId);

        //strip the uri tags and surrounding whitespace from the field values
        List<String> processedRevisionUrlList = revisionFileUrlList.stream()
                .map(url -> url.replaceAll("<.*?>", "").trim())
                .collect(Collectors.toList());
        // Tracks URLs already checked in this pass, so duplicates across revisions cost one
        // shared-path check each.
        Set<String> checkedFilesToDelete = new HashSet<>();
        for(String processedRevisionUrl : processedRevisionUrlList)	{
            if (filesToDelete.contains(processedRevisionUrl) || checkedFilesToDelete.contains(processedRevisionUrl)) {
                continue;
            }
            checkedFilesToDelete.add(processedRevisionUrl);
            if (!titleSearchService.isSharedFilePathAllcopies(processedRevisionUrl, title.getId())) {
                filesToDelete.add(processedRevisionUrl);
            }
        }
    }


	
	
	/**
	 * Combines unshared physical files, old-revision files and resource paths. When folder
	 * collection is on, qualifying parent folders are added and any physical file sitting directly
	 * in one of them is dropped, since deleting the folder covers it. For example, folder "/x/F"
	 * and file "/x/F/a.ts" leave only "/x/F".
	 */
	public Set<String> collectFilesToDelete(Title title, List<TitleResource> resourceList, 
			boolean collectFolderPathForEncryptedDerivedAsset) {
		Set<String> filesToDelete = new HashSet<String>();
		Set<String> physicalFiles = this.getPhysicalFilesUrls(title);
		filesToDelete.addAll(physicalFiles);
		filesToDelete.addAll(this.getResourceFilesUrls(resourceList));
		if (collectFolderPathForEncryptedDerivedAsset) {
			Set<String> folderPath = this.getParentFolderPathForEncryptedDerivedAsset(title);
			filesToDelete.addAll(folderPath);
			Set<String> recomputeFilesToDelete = new HashSet<String>(filesToDelete);
			// Only files whose direct parent equals a collected folder are pruned; resource paths
			// are never pruned, and neither are files nested deeper.
			for (String filePath : physicalFiles) {
				if (folderPath.contains(new java.io.File(filePath).getParent())) {
					recomputeFilesToDelete.remove(filePath);
				}
			}
			return recomputeFilesToDelete;
		} else {
			return  filesToDelete;
		}
	}


	
	/**
	 * Runs as a commit callback; a ContentServerException is only logged, so a failed file delete
	 * does not affect the committed retire.
	 */
	private void deleteContentFile(Collection<String> filesToDelete) {
		try {
			ContentServerUtil.deleteFileAndEmptyParentDir(filesToDelete);
		} catch (ContentServerException e) {
			logger.error("fail to delete file and empty parent directory", e);
		}
	}


    /**
     * Removes every file the title lists from the title itself; returns true when there was at
     * least one file, which signals a change worth publishing.
     */
    private boolean removeAssetFiles(Title title) {
        List<File> fileList = title.getAllFiles();
        for (File file : fileList) {
            title.removeAsset(file);
        }
        return !fileList.isEmpty();
    }


	
	/**
	 * Gathers each resource path into a set, so duplicate paths appear once.
	 */
	public Set<String> getResourceFilesUrls(List<TitleResource> titleResourceList) {
		Set<String> filesToDelete = new HashSet<String>();
		for (TitleResource titleResource : titleResourceList) {
			filesToDelete.add(titleResource.getResourcePath());
		}
		return filesToDelete;
	}


    /**
     * Compare-and-set property write for an existing title. An empty value removes the property
     * only if its current value matches expectedValue. An empty expectedValue inserts a new
     * property. Otherwise the value is replaced only if the current value matches. A failed
     * compare or insert throws PMMRuntimeException.
     */
    public void setProperty(Long titleId, String name, String expectedValue, String value) {
        // verify title exists
        verifyTitleExists(titleId);
        TitleProperty prop = new TitleProperty(titleId, name, expectedValue, value);
        // isEmpty, not isBlank: a value of "   " is stored here, while setProperty(titleId, name,
        // value) would remove the property.
        if (StringUtils.isEmpty(value)) {
            // means removal
            boolean result = TitlePropertyManager.getInstance().removeByCAS(prop);
            if (!result) {
                throw new PMMRuntimeException(
                        "The title[" + titleId + "] property[" + name + "] delete failed, for the property does not exist or the current value not equals to the expected value..");
            }

        } else {
            // With no expected value, this is treated as a first insert; an insert error, such as
            // a property that already exists, is rethrown as PMMRuntimeException.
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
                // False means the property is missing or its current value differs from
                // expectedValue; both cases raise the same exception.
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
        // Both arguments are required; the title goes to RulesEngineFacade.nationalize with no
        // metadata enhancement key.
        if (title == null) {
            throw new IllegalArgumentException("Title cannot be null. ");
        }
        if (contentEventName == null) {
            throw new IllegalArgumentException("Param contentEventName can't be null. ");
        }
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

    /**
     * The interface method forwards to the deprecated normalizeWithMetadataEnhancement, so both
     * share the same checks and rules-engine call.
     */
    @Override
    public Title normalizeWithMetatadataEnhancement(Title title, String contentEventName, String meRequestKey) {
        return normalizeWithMetadataEnhancement(title, contentEventName, meRequestKey);
    }


    /**
     * Same checks as normalize, but returns a NormalizedItem from nationalizeTitle instead of a
     * Title.
     */
    @Override
    public NormalizedItem normalizeTitle(Title title, String contentEventName) {
        if (title == null) {
            throw new IllegalArgumentException("Title cannot be null. ");
        }
        if (contentEventName == null) {
            throw new IllegalArgumentException("Param contentEventName can't be null. ");
        }
        return RulesEngineFacade.nationalizeTitle(title, contentEventName, null);
    }


    /**
     * Like normalizeTitle, with the metadata enhancement key passed to the rules engine.
     */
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
        if (title == null) {
            throw new IllegalArgumentException("Title cannot be null. ");
        }

        // First tries a normal create or update. If validation throws, the same title is saved
        // again as a draft, a "VALIDATION FAILED" entry carrying the exception message is sent,
        // and the result wraps both the saved title and the exception. An exception from the draft
        // attempt propagates.
        try {

            return createOrUpdate(title, false, source);
        } catch (TitleValidationException tve) {

            // Save titles in DRAFT status if they fail validation
            ISavedTitle savedTitle = createOrUpdate(title, true, source);
            Title t = savedTitle.getTitle();
            statusService.sendStatus(t, "VALIDATION FAILED", tve.getMessage(), false, source.getComponentName(), source.getEntityName(), source.getID());
            return new SaveResult(savedTitle, tve);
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
        // A null ID means create, which takes the identifier lock; any other ID means update,
        // which requires the title to be active.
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
     * Looked up from the registry on each call instead of being cached in start().
     */
    private ITitleResourceManager titleResourceManager() {
        return ServiceRegistry.getDefault().lookup(ITitleResourceManager.class);
    }


    
    public Asset getAsset(Long id) {
        return titleAssetManager.getAsset(id);
    }


    /**
     * Records an "UPDATED" status entry on the offer and on each title after titles are added or
     * removed. Adding titles 5 and 9 to offer 3 gives the offer "Added referenced titles 5,9." and
     * each title "Added to offer 3."
     */
    private void addRefTitleChangedProgress(List<Title> titleList, Long offerTitleId, ITitleActionSource source, boolean isAdd) {
        Title offerTitle = get(offerTitleId);
        String offerProgressVal = isAdd ? "Added referenced titles %s." : "Removed referenced titles %s.";
        // IDs are joined in list order, separated by commas with no spaces.
        String titleIdStr = titleList.stream().map(t -> String.valueOf(t.getId())).collect(Collectors.joining(","));
        String offerStatusVal = String.format(offerProgressVal, titleIdStr, offerTitle.getId());
        statusService.sendStatus(offerTitle, "UPDATED", offerStatusVal, true, source.getComponentName(), source.getEntityName(), source.getID());

        // The offer line ignores the extra format argument passed above, since String.format drops
        // arguments beyond its placeholders.
        String titleProgressVal = isAdd ? "Added to offer %s." : "Removed from offer %s.";
        String titleStatusVal = String.format(titleProgressVal, offerTitle.getId());
        for (Title title : titleList) {
            statusService.sendStatus(title, "UPDATED", titleStatusVal, true, source.getComponentName(), source.getEntityName(), source.getID());
        }
    }


    /**
     * Checks that the offer is active and a title group, and that every title is present, not
     * deleted, not a site copy, not a series or category, and of an allowed content class. Returns
     * the loaded titles in input order. The first failing check throws, so nothing is associated
     * after a partial pass.
     */
    private List<Title> validateTitleAndOfferForAdd(List<Long> titleIdList, Long offerTitleId) {
        if (titleIdList == null || titleIdList.isEmpty()) {
            throw new IllegalArgumentException("Title ID cannot be null. ");
        }
        if (offerTitleId == null) {
            throw new IllegalArgumentException("Offer ID cannot be null. ");
        }
        // make sure that a non-active offer cannot be updated
        if (!isActive(offerTitleId)) {
            // Only the offer's active flag is checked; the referenced titles are only checked for
            // DELETED status and copy.
            throw new IllegalArgumentException("You cannot update offer title since it is not active");
        }
        Title offerTitle = get(offerTitleId);
        ContentClass offerContentClass;
        try {
            offerContentClass = ccService.getContentClassById(offerTitle.getContentClassId());
        } catch (ContentClassPersistenceException ex) {
            logger.error(ex);
            throw new IllegalArgumentException("Failed to get contentclass");
        }
        if (!offerContentClass.isTitleGroup()) {
            throw new IllegalArgumentException("Content class type of title " + offerTitleId + " is not title group");
        }

        // Allowed classes come from the offer's content-class metadata, and contains matches them
        // through ContentClass equality.
        List<?> allowedTitleContentClasses = offerContentClass.getMetadata().getReferenceTitle().getAllowedContentClasses();
        // validation
        List<Title> titleList = new ArrayList<>();
        // A null entry anywhere in the list throws, even after earlier entries passed.
        for (Long titleId : titleIdList) {
            if (titleId == null) {
                throw new IllegalArgumentException("Title ID cannot be null. ");
            }
            Title title = get(titleId);
            TitleStatus status = title.getStatus();
            if (status == TitleStatus.DELETED) {
                throw new IllegalArgumentException("You cannot add a deleted title to a title group");
            }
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
            if (titleContentClass.getType() == ContentClass.Type.Series) {
                throw new IllegalArgumentException("You cannot add a series to a title group");
            }
            if (titleContentClass.getType() == ContentClass.Type.Category) {
                throw new IllegalArgumentException("You cannot add a category to a title group");
            }
            // The series and category checks run first, so those titles get their specific message
            // even when their class is also not allowed.
            if (!allowedTitleContentClasses.contains(titleContentClass)) {
                throw new IllegalArgumentException(String.format(
                        "Content class [%s] of title [%d] is not included in the allowed titles of content class [%s]",
                        titleContentClass.getName(), titleId, offerContentClass.getName()));
            }
            titleList.add(title);
        }
        return titleList;
    }


    /**
     * Adds associations without the validation and status entries that addTitleListToOffer
     * performs.
     */
    public void addTitleAssociation(List<Long> referencedTitleList, Long offerId) {
        titlePersistenceService.addTitleAssociation(referencedTitleList, offerId);

    }


    /**
     * Removes associations without active checks or status entries.
     */
    public void removeAssociation(List<Long> referencedTitleList, Long offerId) {
        titlePersistenceService.removeAllAssociatedOffer(referencedTitleList, offerId);
    }


    public void removeAllReferencedTitles(Long offerId) {
        titlePersistenceService.removeAllReferencedTitles(offerId);
    }


    /**
     * Checks one title for use in an offer: not deleted, not a site copy, and not a series,
     * category or title group. Unlike validateTitleAndOfferForAdd, there is no allowed-class list
     * and no offer check.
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
        // Offers cannot be nested: a title whose content class is itself a title group is refused.
        if (titleContentClass.isTitleGroup()) {
            throw new IllegalArgumentException("You cannot add an offer [" + title.getId() + "] to another offer");
        }
    }


	/**
	 * Returns one page of referenced title IDs, and throws when the given title's content class is
	 * not a title group.
	 */
	private List<Long> getReferencedTitleIds(PagingInfo pagingInfo, Long offerTitleId) {

		Title offerTitle = get(offerTitleId);
		ContentClass offerContentClass = null;
		
		try {
			offerContentClass = ccService.getContentClassById(offerTitle.getContentClassId());
		} catch (ContentClassPersistenceException e) {
			logger.error(e);
			throw new IllegalArgumentException("Failed to get Content Class");
		}

		// Checked only after the offer title and its content class are loaded, so a missing
		// content class fails with the lookup message instead.
		if (offerContentClass.isTitleGroup()) {
			return titlePersistenceService.getReferencedTitleListByOfferId(pagingInfo, offerTitleId);
		} else {
			throw new IllegalArgumentException("Title having id " + offerTitleId + " is not an offer");
		}
	}


	
	/**
	 * Null gives false, while isOffer(Long) throws on a null ID; a content-class lookup failure
	 * becomes an IllegalArgumentException.
	 */
	public boolean isOffer(Title title) {
		
		if (title == null) {
			return false;
		}
		ContentClass offerContentClass = null;
		try {
			offerContentClass = ccService.getContentClassById(title.getContentClassId());
		} catch (ContentClassPersistenceException e) {
			logger.error(e);
			throw new IllegalArgumentException("Failed to get Offer content class");
		}
		return offerContentClass.isTitleGroup();
	}


	
	/**
	 * Returns the aggregate search count across the cluster
	 */
	public long getClusterWideSearchCount(Set<String> fields, String value) throws TitleValidationException {
		// Every failure, checked or not, is logged with the fields and value and rethrown as
		// RuntimeException, so the declared TitleValidationException is never thrown here.
		IElasticSearchService elasticSearchService = getService(IElasticSearchService.class);
		try {
			return elasticSearchService.getClusterWideSearchCount(fields, value);
		} catch (Exception e) {
			logger.error("Error while searching all indexes for lookupKey association , fields : " + fields.toString() +
					" , searchValue : " + value, e);
			throw new RuntimeException(e);
		}
	}


	
	public Collection<ProgressItem> getTitleHistory(Long titleId, Long offset) {
		return titlePersistenceService.getTitleHistory(titleId, offset);
	}


	
	public Integer getTotalItemsCount(Long titleId) {
		return titlePersistenceService.getTotalItemsCount(titleId);
	}


	/**
	 * Set the title data into ElasticSearch
	 *
	 * @param title
	 */
	private void updateTitleInES(Title title) {
		// An index failure is rethrown as TitlePersistenceException "TPS-001". Callers such as
		// retire and updateDistributionStatus reach this after their database writes.
		IElasticSearchService elasticSearchService = getService(IElasticSearchService.class);
		try {
			elasticSearchService.saveTitle(title);
			return;
		} catch (Exception e) {
			throw new TitlePersistenceException("TPS-001", "Could not update ElasticSearch. ", e);
		}
	}


	
	/**
	 * @return The title thumbnail handler, created on first use
	 */
	public TitleThumbnailHandler getThumbnailHandler() {
		// Created on the first call and reused afterwards.
		if (thumbnailHandler == null) {
			thumbnailHandler = new TitleThumbnailHandler();
		}
		return thumbnailHandler;
	}


	/**
	 * @param statusService the statusService to set
	 */
	public void setStatusService(ITitleStatusService statusService) {
		// start() assigns a new TitleStatusService, so a value set here before start() is
		// replaced.
		this.statusService = statusService;
	}


	/**
	 * @param ccService the ccService to set
	 */
	public void setCcService(IContentClassService ccService) {
		// start() reassigns ccService from the registry, so a value set here before start() is
		// replaced.
		this.ccService = ccService;
	}


    /**
     * Loads the title for update, sets the new processing status and writes it through
     * updateProcessingStatus; site copies and inactive titles are skipped there without an error.
     */
    @Override
    @Transactional
    public void saveProcessingStatus(final long titleId, final TitleProcessingStatus processingStatus
            , ITitleActionSource titleActionSource) throws TitleValidationException {
        final Title title = getForUpdate(titleId);
        title.setProcessingStatus(processingStatus);
        this.updateProcessingStatus(title);
    }


    
    /**
     * Uses the current session without beginning a transaction of its own, unlike
     * updateProcessingStatus.
     */
    @Override
    @Transactional
    public void updateDistributionDate(final Long id,final Date distributionDate) {
        final Session session = HibernateContext.getContext().getCurrentSession();
        session.getNamedQuery("Title.updateDistDate")
               .setTimestamp("dist_date", distributionDate)
               .setLong("titleId", id)
               .executeUpdate();
    }


    /**
     * The string overload that writes a given value; the long overload computes the aggregate and
     * calls this one.
     */
    @Override
    @Transactional
    public void updateDistributionStatus(final Long id,final String distributionStatus) {
        final Session session = HibernateContext.getContext().getCurrentSession();
        session.getNamedQuery("Title.udpateDistStatus")
               .setString("dist_status", distributionStatus)
               .setLong("titleId", id)
               .executeUpdate();
    }


    /**
     * Every title and the offer are validated before any association is written; then one status
     * entry is sent to the offer and one to each title.
     */
    @Override
    @Transactional
    public void addTitleListToOffer(final List<Long> titleIdList, final Long offerTitleId, ITitleActionSource source) {
        // The returned titles, not the raw IDs, feed the status entries, so titles that fail
        // validation are never reached.
        final List<Title> titleList = validateTitleAndOfferForAdd(titleIdList, offerTitleId);
        titlePersistenceService.addTitleAssociation(titleIdList, offerTitleId);
        logger.info("Add reference title: " + Arrays.toString(titleIdList.toArray()) + "to offer: " + offerTitleId);
        addRefTitleChangedProgress(titleList, offerTitleId, source, true);
    }


    /**
     * Same as addTitleListToOffer for one title, using the single-ID association call.
     */
    @Override
    @Transactional
    public void addTitleToOffer(final Long titleId, final Long offerTitleId, ITitleActionSource source) {
        final List<Title> titleList = validateTitleAndOfferForAdd(Collections.singletonList(titleId), offerTitleId);
        titlePersistenceService.addTitleAssociation(titleId, offerTitleId);
        logger.info("Add reference title: " + titleId + "to offer: " + offerTitleId);
        addRefTitleChangedProgress(titleList, offerTitleId, source, true);
    }


    /**
     * Requires a non-empty list and an active offer, but does no type checks. Each title's
     * association is removed and the title is then loaded for its status entry; a failure part-way
     * leaves earlier removals in the same transaction.
     */
    @Override
    @Transactional
    public void removeTitleListFromOffer(final List<Long> titleIdList, final Long offerTitleId, ITitleActionSource source) {
        if (titleIdList != null && !titleIdList.isEmpty() && offerTitleId != null) {
            if(!isActive(offerTitleId)) {
                throw new IllegalArgumentException("You cannot update offer title since it is not active");
            }
        } else {
            throw new IllegalArgumentException("Title ID cannot be null. ");
        }
        final List<Title> titleList = new ArrayList<Title>();
        // Titles are read after their association is removed, so each status entry reflects the
        // title as it stands afterwards.
        for(Long titleId : titleIdList) {
            titlePersistenceService.removeAllAssociatedOffer(titleId, offerTitleId);
            Title t = get(titleId);
            titleList.add(t);
        }
        logger.info("Remove reference title: " + Arrays.toString(titleIdList.toArray()) + "from offer: " + offerTitleId);
        addRefTitleChangedProgress(titleList, offerTitleId, source, false);
    }


    /**
     * Single-title removal: the title is reloaded after the association is removed so its status
     * entry can be sent.
     */
    @Override
    @Transactional
    public void removeTitleFromOffer(final Long titleId, final Long offerTitleId, ITitleActionSource source) {
        if (titleId != null && offerTitleId != null) {
            if(!isActive(offerTitleId)) {
                throw new IllegalArgumentException("You cannot update offer title since it is not active");
            }
        } else {
            throw new IllegalArgumentException("Title ID cannot be null. ");
        }
        titlePersistenceService.removeAllAssociatedOffer(titleId, offerTitleId);
        logger.info("Remove reference title: " + titleId + "from offer: " + offerTitleId);
        addRefTitleChangedProgress(Collections.singletonList(get(titleId)), offerTitleId, source, false);
    }


    /**
     * Checks the offer ID and active flag here; getReferencedTitleIds then insists on a
     * title-group content class before paging.
     */
    @Override
    @Transactional
    public List<Long> getReferencedTitleIdsFromOffer(final PagingInfo pagingInfo, final Long offerTitleId) {
        if (offerTitleId == null) {
            throw new IllegalArgumentException("Title ID cannot be null. ");
        }
        if(!isActive(offerTitleId)) {
            throw new IllegalArgumentException("You cannot get referenced Title IDs from offer title since it is not active");
        }
        return getReferencedTitleIds(pagingInfo, offerTitleId);
    }

	/**
	 * Passes straight to the persistence service with a primitive ID, so no null check is needed.
	 */
	@Override
	@Transactional
	public boolean isOriginalTitle(long titleId) {
		return titlePersistenceService.isOriginalTitle(titleId);
	}
}
