package com.sysavio.watchpoint.pmm.title;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.specimpl.ttv.TTVSpecHandler;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.SaveResult;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleDistributionStatus;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.entities.event.TitleStatusUpdatedEvent;
import com.sysavio.watchpoint.pmm.entities.event.TitleUpdatedEvent;
import com.sysavio.watchpoint.pmm.title.autofill.AutoFillService;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.workflow.core.event.DefaultMediator;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.aspectj.runtime.internal.Conversions;

public class TitleManager implements ITitleManager
{
	private final static String                              SERVICE_NAME                       = "Title Manager Service";

	static final String                                      FILE_LOOKUP_KEY_XPATH              = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";

	private ITitlePersistenceService                         titlePersistenceService;
	private ITitleStatusService                              statusService;
	private ITitleAssetManager                               titleAssetManager;
	private ITitleDocumentManager                            titleDocumentManager;
	private TitleValidator                                   titleValidator;
	private TitleThumbnailHandler                            thumbnailHandler;

	private ITitleSearchService                              titleSearchService;
	private IContentClassService                             ccService;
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
	
	/**
	 * Accepts either four letters followed by 16 digits, e.g. "ABCD0000000000000001", or exactly
	 * 13 digits.
	 */
	private static final String                              FOLDER_NAME_PATTERN_REGEX          = "^[A-Za-z]{4}[0-9]{16}$|^[0-9]{13}$";

	private static final String                              ADD_OFFER_PROGRESS_VAL             = "Added referenced titles %s.";
	private static final String                              REMOVE_OFFER_PROGRESS_VAL          = "Removed referenced titles %s.";
	private static final String                              ADD_TITLE_PROGRESS_VAL             = "Added to offer %s.";
	private static final String                              REMOVE_TITLE_PROGRESS_VAL          = "Removed from offer %s.";

	// Cached @Transactional annotations looked up by the woven method wrappers
	private static Annotation ajc$anno$0;
	private static Annotation ajc$anno$1;
	private static Annotation ajc$anno$2;
	private static Annotation ajc$anno$3;
	private static Annotation ajc$anno$4;
	private static Annotation ajc$anno$5;
	private static Annotation ajc$anno$6;
	private static Annotation ajc$anno$7;
	private static Annotation ajc$anno$8;
	private static Annotation ajc$anno$9;
	private static Annotation ajc$anno$10;
	private static Annotation ajc$anno$11;
	private static Annotation ajc$anno$12;
	private static Annotation ajc$anno$13;
	private static Annotation ajc$anno$14;
	private static Annotation ajc$anno$15;
	private static Annotation ajc$anno$16;
	private static Annotation ajc$anno$17;
	private static Annotation ajc$anno$18;
	private static Annotation ajc$anno$19;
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
	private static Annotation ajc$anno$33;
	private static Annotation ajc$anno$34;
	private static Annotation ajc$anno$35;
	private static Annotation ajc$anno$36;
	private static Annotation ajc$anno$37;
	private static Annotation ajc$anno$38;
	private static Annotation ajc$anno$39;
	private static Annotation ajc$anno$40;
	private static Annotation ajc$anno$41;
	private static Annotation ajc$anno$42;

	@Override
	@Transactional
	public ISavedTitle create( Title title, boolean draft, ITitleActionSource source ) throws TitleValidationException
	{
		try
		{
			Title title1 = title;
			boolean saveAsDraft = draft;
			ITitleActionSource source1 = source;
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			// The annotation is read by reflection on the first call and kept in the static field.
			// The name and parameter types must match this method's declaration exactly, or
			// getDeclaredMethod fails and the call never reaches the body.
			Annotation annotation = ajc$anno$0;
			if( annotation == null )
			{
				annotation = TitleManager.class
						.getDeclaredMethod( "create", Title.class, boolean.class, ITitleActionSource.class )
						.getAnnotation( Transactional.class );
				ajc$anno$0 = annotation;
			}
			// Every failure, checked or not, is caught below and handed to rethrow$, and whatever
			// that returns is thrown.
			return (ISavedTitle) create_aroundBody1$advice( this, title1, saveAsDraft, source1, enforcer,
					(Transactional) annotation, null );
		}
		catch( Throwable undeclared$ )
		{
			throw rethrow$( undeclared$ );
		}
	}

	/**
	 * Only the first spec handler in iteration order is used. For a non-TTV handler its spec
	 * identifiers are joined with "_", e.g. values "A" and "B" give "A_B". For TTV the
	 * /Fields/Identifier/Id value is used. Returns null when there is no handler or no TTV id
	 * field.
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

	@Override
	@Transactional
	public ISavedTitle update( Title title, boolean draft, ITitleActionSource source ) throws TitleValidationException
	{
		try
		{
			Title title1 = title;
			boolean saveAsDraft = draft;
			ITitleActionSource source1 = source;
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = ajc$anno$1;
			if( annotation == null )
			{
				annotation = TitleManager.class
						.getDeclaredMethod( "update", Title.class, boolean.class, ITitleActionSource.class )
						.getAnnotation( Transactional.class );
				ajc$anno$1 = annotation;
			}
			return (ISavedTitle) update_aroundBody3$advice( this, title1, saveAsDraft, source1, enforcer,
					(Transactional) annotation, null );
		}
		catch( Throwable undeclared$ )
		{
			throw rethrow$( undeclared$ );
		}
	}

	@Override
	@Transactional
	public void updateDistributionStatus(long titleId)
	{
		try
		{
			long id = titleId;
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = ajc$anno$2;
			if( annotation == null )
			{
				annotation = TitleManager.class.getDeclaredMethod( "updateDistributionStatus", long.class )
						.getAnnotation( Transactional.class );
				ajc$anno$2 = annotation;
			}
			updateDistributionStatus_aroundBody5$advice( this, id, enforcer, (Transactional) annotation, null );
		}
		catch( Throwable undeclared$ )
		{
			throw rethrow$( undeclared$ );
		}
	}
	
	/**
	 * Logs end-to-end time only for a title never distributed before that has a TITLE READY item
	 * and exactly one DISTRIBUTION DISTRIBUTED item.
	 */
	protected void buildTitleE2ELog(Title title, Date previousDistributionDate)
	{
		Date ttvReadyDate = getTitleReadyDate(title);
		if (previousDistributionDate == null && ttvReadyDate != null)
		{	
			// Whole seconds since title ready, e.g. ready 90,500 ms ago gives 90. A result of 0
			// (under one second) or a negative one logs nothing.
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
	 * A status is sent only on the transition into FAILED or DISTRIBUTED, so repeating the same
	 * status does not send it twice.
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
	
	@Transactional
	public void updateProcessingStatus(Title title) throws TitleValidationException
	{
		try
		{
			Title title1 = title;
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = ajc$anno$3;
			if( annotation == null )
			{
				annotation = TitleManager.class.getDeclaredMethod( "updateProcessingStatus", Title.class )
						.getAnnotation( Transactional.class );
				ajc$anno$3 = annotation;
			}
			updateProcessingStatus_aroundBody7$advice( this, title1, enforcer, (Transactional) annotation, null );
		}
		catch( Throwable undeclared$ )
		{
			throw rethrow$( undeclared$ );
		}
	}
	
	/**
	 * Returns the earliest TITLE READY timestamp (name compared ignoring case), or null when no
	 * such item exists.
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
				
				if( progressItemDate == null || (itemDate.getTime() < progressItemDate.getTime() ) )
				{
					progressItemDate = itemDate;
				}
			}
		}
		return progressItemDate;
	}
	
	/**
	 * A single CONTENT PROCESSING FAILED or DISTRIBUTION FAILED item marks the title abnormal; the
	 * scan stops at the first one.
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
	
	protected boolean isFirstTimeToBeDistributed(Title title)
	{
		
		Collection<ProgressItem> progressItems = title.getProgressItems();
		List<ProgressItem> filterItems = progressItems.stream()
		.filter(p -> "DISTRIBUTION DISTRIBUTED".equalsIgnoreCase(p.getName()))
		.collect(Collectors.toList());
		// True only for exactly one DISTRIBUTED item; zero or several give false.
		if (filterItems.size() == 1)
		{
			return true;
		}
		
		return false;
	}

	@Override
	@Transactional
	public ISavedTitle update( Title title, ITitleActionSource source ) throws TitleValidationException
	{
		try
		{
			Title title1 = title;
			ITitleActionSource source1 = source;
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = ajc$anno$4;
			if( annotation == null )
			{
				annotation = TitleManager.class.getDeclaredMethod( "update", Title.class, ITitleActionSource.class )
						.getAnnotation( Transactional.class );
				ajc$anno$4 = annotation;
			}
			return (ISavedTitle) update_aroundBody9$advice( this, title1, source1, enforcer, (Transactional) annotation,
					null );
		}
		catch( Throwable undeclared$ )
		{
			throw rethrow$( undeclared$ );
		}
	}

	/**
	 * Plain save: no version, not a rollback, not a planner title.
	 */
	private ISavedTitle save(Title title, boolean validateForTitleStatus, boolean saveAsDraft, ITitleActionSource source, String statusName) throws TitleValidationException
	{
		return saveOrRollback(title, null, validateForTitleStatus, saveAsDraft, source, statusName, false, false);
	}

	@Override
	@Transactional
	public ISavedTitle rollback(Long titleId, String version, boolean draft, ITitleActionSource source) throws TitleValidationException
	{
		try
		{
			Long id = titleId;
			String version1 = version;
			boolean saveAsDraft = draft;
			ITitleActionSource source1 = source;
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = ajc$anno$5;
			if( annotation == null )
			{
				annotation = TitleManager.class
						.getDeclaredMethod( "rollback", Long.class, String.class, boolean.class,
								ITitleActionSource.class ).getAnnotation( Transactional.class );
				ajc$anno$5 = annotation;
			}
			return (ISavedTitle) rollback_aroundBody11$advice( this, id, version1, saveAsDraft, source1, enforcer,
					(Transactional) annotation, null );
		}
		catch( Throwable undeclared$ )
		{
			throw rethrow$( undeclared$ );
		}
	}

	/**
	 * Rollback skips the status-rules validation and reports "ROLLED BACK".
	 */
	private ISavedTitle rollback(Title oldTitle, String version, boolean draft, ITitleActionSource source) throws TitleValidationException
	{
		return saveOrRollback(oldTitle, version, false, draft, source, "ROLLED BACK", true, false);
	}

	private ISavedTitle saveOrRollback(Title title,
									   String version,
									   boolean validateForTitleStatus,
									   boolean draft,
									   ITitleActionSource source,
									   String statusName,
									   boolean isRollback,
									   boolean isPlannerTitle) throws TitleValidationException
	{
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
		// A lookup failure is only logged above; it surfaces here as a single Error validation
		// message so callers handle it like any other validation failure.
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
					// A rules failure here does not reject the save; it flips draft to true, so
					// the title is stored as DRAFT, no update events are sent, and the status name
					// becomes an "AS DRAFT" variant.
					draft = true;
					logger.debug(String.format("Rules validation failed, save title as draft for title id = %d", title.getId()));
				}
			}
		}
		long t2 = System.currentTimeMillis();
		logger.debug(String.format("Time taken to validate - time:%d ms, titleId = %d, originalTitleId = %d", (t2-t1),  title.getId(), title.getOriginalId()));
		// Captured before any status change below, so the status-changed event can compare the old
		// status with the new one.
		TitleStatus oldStatus = title.getStatus();

		if (isPlannerTitle)
		{
			// Planner titles get PLANNED only when new (no id yet); an existing planner title
			// keeps its current status.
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
				statusService.updateTitleStatus(title, cc);
			}

		}
		if (title.getCreateDate() == null)
		{
			title.setCreateDate(new Date());
		}
		title.setLastModifiedTime(new Date());
		// The retirement date is cleared on every save and rollback.
		title.setRetirementDate(null);

		//Retrieve the existing title.
		Title oldTitle = null;
		// The previous asset is loaded before saving, and only for an asset id above zero, so the
		// compare and thumbnail steps see the stored state rather than the incoming one.
		if( title.getAsset() != null && title.getAsset().getId() > 0)
		{
			Asset oldLookupData = titlePersistenceService.getAsset(title.getAsset().getId());
			oldTitle = new Title(title.getId());
			oldTitle.setAsset(oldLookupData);
			long t3 = System.currentTimeMillis();
			logger.debug(String.format("Time taken to getmetadata - time: %d ms, titleId = %d, originalTitleId = %d", (t3-t2),  title.getId(), title.getOriginalId()));
		}

		// Callbacks run before the compare, so any field they change counts toward deciding
		// whether a new asset revision is created.
		beforePersist(title);
		long t3 = System.currentTimeMillis();
		ITitleCompareService compareService = getService(ITitleCompareService.class);
		boolean createAssetRevision = compareService.areTitlesDifferent(title, oldTitle);

		// record if asset revision is going to create for a title or not.
		logger.debug(("is oldTitle exist: " + (oldTitle != null)) + ", " +
					("areTitlesDifferent: " + createAssetRevision));
		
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
		
		onPersist(title);

		updateThumbnail(title, oldTitle);

		if( !draft )
		{
			// The status event is sent only when the status actually changed; the update event is
			// sent for every non-draft save.
			if( title.getStatus() != oldStatus )
			{
				TitleStatusUpdatedEvent tsue = new TitleStatusUpdatedEvent(
						this, title, oldStatus, title.getStatus());
				DefaultMediator.getInstance().sendAsync(tsue);
			}
			TitleUpdatedEvent titleUpdatedEvent = new TitleUpdatedEvent(this, title );
			DefaultMediator.getInstance().sendAsync(titleUpdatedEvent);
		}
		String newStatusName = statusName;
		if (draft)
		{
			// Only "CREATED" maps to "CREATED AS DRAFT"; every other name, including "ROLLED
			// BACK", becomes "UPDATED AS DRAFT". statusName must not be null when saving as draft.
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
		if (!draft)
		{
			// VALIDATED is sent only for non-draft saves, always after the main status.
			statusService.sendStatus( title, "VALIDATED", null, true, source.getComponentName(), source.getEntityName(), source.getID() );
		}

		// The messages are returned even when the save succeeded, so a title forced to draft still
		// carries its rule errors to the caller.
		return new SaveResult( title, messages );
	}
	
	private void updateThumbnail(Title title, Title oldTitle)
	{
		getThumbnailHandler().updateThumbnails(title, oldTitle);
	}
	
	private AutoFillService getAutoFillService(UISpecification uiSpecification, ContentClass contentClass, Title title)
	{
		return new AutoFillService(uiSpecification, contentClass, title);
	}

	private void beforePersist(Title title)
	{
		// Providers are looked up again on every call. An exception from one callback is logged
		// and the rest still run, so a failing callback never stops the save. An Error from the
		// loader itself is not caught.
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

	private void onPersist(Title title)
	{
		// Same rules as beforePersist, with each callback's time logged separately.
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

	@Transactional
	public boolean delete( Long titleId )
	{
		try
		{
			Long id = titleId;
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = ajc$anno$6;
			if( annotation == null )
			{
				annotation = TitleManager.class.getDeclaredMethod( "delete", Long.class )
						.getAnnotation( Transactional.class );
				ajc$anno$6 = annotation;
			}
			// The wrapper returns a boxed result, which is converted back to boolean here.
			return Conversions.booleanValue( delete_aroundBody13$advice( this, id, enforcer, (Transactional) annotation,
					null ) );
		}
		catch( Throwable undeclared$ )
		{
			throw rethrow$( undeclared$ );
		}
	}

}
