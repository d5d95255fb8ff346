/*
 * Handles the title lifecycle: approving and unapproving, lookups by id, by asset or by metadata
 * document, exporting metadata through a specification handler, and saving with autofill, status
 * recalculation, persistence and asynchronous events. The collaborators titlePersistenceService,
 * statusService and titleManager are only assigned in start(), so start must run before any method
 * that uses them. create, update and rollback pass to titleManager a TitleActionSource that
 * records which component, entity and id made the change, while save runs its own pipeline.
 * getInstance hands out one shared instance.
 */
package com.sysavio.watchpoint.pmm.title;

import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.util.AssetUtil;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.NoTitleForAnAssetException;
import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.SaveResult;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.entities.event.TitleStatusUpdatedEvent;
import com.sysavio.watchpoint.pmm.entities.event.TitleUpdatedEvent;
import com.sysavio.watchpoint.pmm.title.autofill.AutoFillService;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

@Deprecated
public class TitleService implements ITitleService
{
	private static final String SERVICE_NAME = "Title Service";
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(TitleService.class));

	/**
	 * Created lazily by getInstance; the synchronized method makes sure concurrent first callers
	 * get the same object.
	 */
	private static TitleService _instance = null;

	/**
	 * Null until start() runs; every persistence path that does not go through titleManager uses
	 * it.
	 */
	private ITitlePersistenceService titlePersistenceService;
	private ITitleStatusService statusService;
	private ITitleManager titleManager;

	/**
	 * The instance is returned without calling start(), so whoever starts the service must call
	 * start separately.
	 */
	public static synchronized TitleService getInstance()
	{
		if (_instance == null) {
			_instance = new TitleService();
		}

		return _instance;
	}

	@Override
	public String getServiceName() {
		return SERVICE_NAME;
	}

	@Override
	public void start()
	{
		// The status service is built directly rather than looked up, so each call to start
		// replaces it with a new TitleStatusService.
		titlePersistenceService = getService(ITitlePersistenceService.class);
		statusService = new TitleStatusService();
		titleManager = getService(ITitleManager.class);
	}

	/**
	 * Does nothing; the collaborator references stay set after stop.
	 */
	@Override
	public void stop() {

	}

	/**
	 * Only a READY title can be approved; any other status throws before anything changes. Because
	 * save reruns statusService.updateTitleStatus, the returned title carries whatever status that
	 * step leaves, not necessarily APPROVED.
	 */
	@Transactional
	public Title approve(long titleID) throws PMMException{
		logger.debug("Approving title: ["+titleID+"]");
		Title t = titleManager.getForUpdate(titleID);
		// check title status
		if(t.getStatus() != TitleStatus.READY)
			throw new PMMException("Title status is " + t.getStatus() + " | Has to be " + TitleStatus.READY
					+ " to be approved");
		// change title status
		t.setStatus(TitleStatus.APPROVED);
		save(t);
		return t;
	}

	/**
	 * Reverse of approve: only an APPROVED title goes back to READY, and it goes through the same
	 * save pipeline, which may recompute the status again.
	 */
	@Transactional
	public Title disapprove(long titleID) throws PMMException{
		logger.debug("Disapproving title: ["+titleID+"]");
		Title t = titleManager.getForUpdate(titleID);
		// check title status
		if(t.getStatus() != TitleStatus.APPROVED)
			throw new PMMException("Title status is " + t.getStatus() + " | Has to be " + TitleStatus.APPROVED
					+ " to be unapproved");
		// change title status
		t.setStatus(TitleStatus.READY);
		save(t);
		return t;
	}

	public List<Asset> findAssetsWithFileName(String fileURI, Asset asset){
		List<Asset> result = new ArrayList<>();
		Iterator<Asset> i = asset.getAllAssets(false).iterator();
		{
			while(i.hasNext()){
				Asset desAsset = i.next();
				Field fND = desAsset.getFirstField(FieldName.URL.toString());
				if(fND != null && fND.getValue() != null &&
						getAssetFileName(fND.getValue()).equals(fileURI)){
					result.add(desAsset);
				}
			}
		}
		return result;
	}

	/**
	 * Returns the text after the last slash, or the whole string when there is none; a trailing
	 * slash gives an empty string.
	 */
	private String getAssetFileName(String fileURI){
		int pathSeperaterIndex = fileURI.lastIndexOf("/");
		if(pathSeperaterIndex<0) return fileURI;
		return fileURI.substring(pathSeperaterIndex+1);
	}

	/**
	 * Get reference to a registered service
	 * @param clazz the service interface class
	 * @return a service instance
	 */
	@SuppressWarnings("unchecked")
	private <T> T getService(Class<T> clazz) {
		return ServiceRegistry.getDefault().lookup(clazz);
	}

	public Title getTitle(Long id){
		return titleManager.get(id);
	}

	@Override
	public Title getTitleForUpdate(Long id){
		return titleManager.getForUpdate(id);
	}

	/**
	 * Fails with NoTitleForAnAssetException, raised by getTitleIdByAssetId, when the asset belongs
	 * to no title.
	 */
	public Title getTitleByAssetId(Long assetId){
		return titleManager.get(getTitleIdByAssetId(assetId));
	}

	public Title getTitleForUpdateByAssetId(Long assetId){
		return titleManager.getForUpdate(getTitleIdByAssetId(assetId));
	}

	/**
	 * Shared by every asset-based lookup so that a missing mapping always surfaces as
	 * NoTitleForAnAssetException instead of a null id reaching titleManager.
	 */
	private Long getTitleIdByAssetId(Long assetId) {
		Long titleId = titleManager.getIDByAssetID(assetId);
		if (titleId == null){
			throw new NoTitleForAnAssetException("No title found with asset id: ".concat(String.valueOf(assetId)));
		}
		return titleId;
	}

	/**
	 * Picks the specification whose handler recognises the document, takes each identifier's
	 * asset, then maps each asset to its title. Failures while extracting identifiers are wrapped
	 * in a RuntimeException, and null identifiers yield an empty collection. A matching asset with
	 * no title throws NoTitleForAnAssetException unwrapped, since that lookup sits outside the
	 * try. Titles are not de-duplicated, so two identifiers on one title return it twice.
	 */
	@Override
	public Collection<Title> getTitle(Document doc)
	{
		ISpecificationManager man = getService(ISpecificationManager.class);
		Specification spec = man.getSpecificationForDocument(doc);
		ISpecHandler handler = spec != null ? spec.getSpecHandler() : null;
		if(handler==null) throw new RuntimeException("Failed to identify a specification plugin. Check your license or the specification plugin");
		List<Asset> matchingAssets = new ArrayList<Asset>();
		try{
			List<IIdentifier> ids = handler.getIdentifiers(doc);
			if(ids!=null){
				//We get the ID and find the asset, now we need to get the Title for the Asset
				for(IIdentifier id: ids){
					matchingAssets.add(id.getAsset());
				}
			}
		}catch (Exception e) {
			throw new RuntimeException("Failed to get matching Asset for the metadata document.", e);
		}
		//Look up the Title each matching Asset belongs to
		Collection<Title> titles = new ArrayList<Title>();
		for (Asset asset: matchingAssets)
			titles.add(titleManager.get(getTitleIdByAssetId(asset.getId())));

		return titles;
	}	
	
	/**
	 * Returns null when the title has no asset or the named specification has no handler. Before
	 * fetching, every spec identifier value is checked: one null or empty value, e.g. {isan=123,
	 * alt=""}, throws TitleWithPartialSpecKeysException and handler.get is never called.
	 */
	@Override
	@Transactional
	public Document getMetadata(Long titleId, String specName) throws MetadataException, SearchException, TranslationException, TitleWithPartialSpecKeysException {

		Document result = null;
		Title t = titleManager.get(titleId);
		Asset grpAsset = t.getAsset();
		if(grpAsset!=null){
			ServiceRegistry reg = ServiceRegistry.getDefault();
			ISpecificationManager man = reg.lookup(ISpecificationManager.class);
			Specification spec = man.getSpecificationByName(specName);
			ISpecHandler handler = spec.getSpecHandler();
			if(handler!=null){
				IIdentifier id = handler.extractId(grpAsset);
				Map<String, String> ids = id.getSpecIdentifiers();
				Iterator<Map.Entry<String, String>> iter = ids.entrySet().iterator();
				while(iter.hasNext()){
					Map.Entry<String, String> val = iter.next();
					if( val.getValue()==null || val.getValue().isEmpty()){
						throw new TitleWithPartialSpecKeysException(titleId, ids);
					}
				}
				result = handler.get(id);
			}
		}
		return result;
	}

	/**
	 * Unlike save, this skips autofill, status recalculation and event publication; the status is
	 * forced to DRAFT and an existing create date is kept.
	 */
	@Override
	@Transactional
	public void saveAsDraft(Title t) {
		t.setStatus(TitleStatus.DRAFT);
		if(t.getCreateDate()==null) t.setCreateDate(new Date());
		t.setLastModifiedTime(new Date());
		titlePersistenceService.save(t);
	}

	@Transactional
	public void save(Title t) {
		
		// Captured before autofill and status recalculation so the comparison after persisting
		// detects any change those steps make.
		TitleStatus oldStatus = t.getStatus();
		
		ISpecificationManager specMan = getService(ISpecificationManager.class);
		UISpecification uiSpec = specMan.getUISpecification(UISpecification.Type.PACKAGE);

		IContentClassService ccService = getService(IContentClassService.class);
		ContentClass contentClass = null;
		try {
			contentClass = ccService.getContentClassById(t.getContentClassId());
		} catch (ContentClassPersistenceException ex) {
			throw new RuntimeException("Unable to get content class with id: " + t.getContentClassId(), ex);
		}
		// A content class that comes back as null is treated like a lookup failure, since autofill
		// and status recalculation both need it.
		if (contentClass == null) {
			throw new RuntimeException("Unable to get content class with id: " + t.getContentClassId());
		}
		
		// Autofill runs before the status update so the status is computed from the filled-in
		// fields.
		AutoFillService afs = new AutoFillService(uiSpec, contentClass, t);
		afs.autoFill();

		statusService.updateTitleStatus(t, contentClass);
		if(t.getCreateDate()==null) t.setCreateDate(new Date());
		t.setLastModifiedTime(new Date());

		titlePersistenceService.save(t);
		
		TitleStatus newStatus = t.getStatus();
		// A TitleStatusUpdatedEvent goes out only when the status differs from the one on entry;
		// the TitleUpdatedEvent below is sent on every save. Both use sendAsync, so listeners may
		// run after this method returns.
		if(newStatus!=oldStatus){
			TitleStatusUpdatedEvent tsue = new TitleStatusUpdatedEvent(this, t, oldStatus, newStatus);
			DefaultMediator med = DefaultMediator.getInstance();
			med.sendAsync(tsue);	
		}

		TitleUpdatedEvent event = new TitleUpdatedEvent(this, t);
		DefaultMediator med = DefaultMediator.getInstance();
		med.sendAsync(event);
	}

	@Override
	@Transactional
	public List<TitleValidationMessage> validate(Title t, boolean isDraft) throws TitleValidationException {
		return titleManager.validate(t,isDraft);
	}

	/**
	 * Passes false to titleManager.create, where rollbackAndSaveAsDraft and the fallback in
	 * updateAndNotify pass true; validation failures propagate as TitleValidationException.
	 */
	@Transactional
	public SaveResult create(Title t, String sourceComponentName, String sourceEntityName, String sourceId)
			throws TitleValidationException {
		ITitleActionSource tas = new TitleActionSource(sourceComponentName, sourceEntityName, sourceId);
		ISavedTitle st = titleManager.create(t, false, tas);
		return new SaveResult(st.getTitle(), st.getValidationMessages());
	}

	@Override
	@Transactional
	public SaveResult update(Title t, String sourceComponentName, String sourceEntityName, String sourceId)
			throws TitleValidationException {

		ITitleActionSource tas = new TitleActionSource(sourceComponentName, sourceEntityName, sourceId);
		ISavedTitle st = titleManager.update(t, false, tas);
		return new SaveResult(st.getTitle(), st.getValidationMessages());
	}

	/**
	 * Restores the given revision through titleManager with the flag false, so validation problems
	 * throw rather than saving a draft.
	 */
	@Transactional
	public Title rollback(Long id, String revision, String sourceComponentName, String sourceEntityName, String sourceId)
			throws MetadataException, SearchException, TranslationException, InvalidRevisionException, TitleValidationException {
		ITitleActionSource tas = new TitleActionSource(sourceComponentName, sourceEntityName, sourceId);
		ISavedTitle t = titleManager.rollback(id, revision, false, tas);
		return t.getTitle();
	}

	/**
	 * Same as rollback but passes true, the flag the draft fallback in updateAndNotify also uses.
	 */
	@Transactional
	public Title rollbackAndSaveAsDraft(Long id, String revision, String sourceComponentName, String sourceEntityName, String sourceId)
			throws MetadataException, SearchException, TranslationException, InvalidRevisionException,
					TitleValidationException {
		ITitleActionSource tas = new TitleActionSource(sourceComponentName, sourceEntityName, sourceId);
		ISavedTitle st = titleManager.rollback(id, revision, true, tas);
		return st.getTitle();
	}

	/**
	 * Ids are turned into strings for an IN predicate on the title id typed as integer; a null
	 * entry in ids fails when unboxed to long.
	 */
	@Transactional
	public Collection<Title> getCompleteTitles(List<Long> ids) {
		List<String> titlesIDs = new ArrayList<String>();
		for(long id : ids){
			titlesIDs.add(String.valueOf(id));
		}

		PredicateRightValue libraryTitleCriteria = new PredicateRightValue("id","", FieldType.PMM_TITLE, titlesIDs, LogicalOperator.IN, "integer", false);
		ServiceRegistry reg = ServiceRegistry.getDefault();
		ITitleSearchService titleSearchService = reg.lookup(ITitleSearchService.class);

		Collection<Title> result = titleSearchService.search(new ExpValue(libraryTitleCriteria));

		//Initialize fields
		for (Title t : result) {
			// Touching the asset tree and progress items here, inside the transaction, loads them
			// before the titles are handed back.
			initTitleAsset(t);
			t.getProgressItems();
		}

		return result;
	}


	/**
	 * Loads the full asset tree, then replaces each descendant field's parent asset with the
	 * result of AssetUtil.unWrap.
	 */
	private void initTitleAsset(Title t){
		logger.debug("Title[ "+t.getId()+"] = "+t);
		t.getAsset().loadCompleteTree();
		for (Field f : t.getAsset().getAllDescendantAssetFields())
			f.setParentAsset( new AssetUtil().unWrap(f.getParentAsset()) );
	}	
	
	
	/** 
	 * 
	 * @param title		the title being saved
	 * @param actions	actions to perform on title before saving
	 * @param saveAsDraftIfValidationFails  specify whether to update the title as a draft if validation fails
	 * @param sourceComponentName   the name of the component that is making the update
	 * @param sourceEntityName      the name of the entity within the component that is making the update
	 * @param sourceId              the identifier of the source that triggered the update 
	 * @return the result of saving the title
	 */
	public SaveResult updateAndNotify(Title title, 
			List<TitleActions> actions,
			boolean saveAsDraftIfValidationFails,
			String sourceComponentName,
			String sourceEntityName,
			String sourceId	) throws TitleValidationException {
		
		// Set either by a normal update or by the draft fallback; any other path has already
		// thrown, so it is non-null below.
		SaveResult saveResult = null;
		try{
			saveResult = update(title,sourceComponentName, sourceEntityName, sourceId);
		}catch (TitleValidationException e) {
			// On a validation failure the title is saved through titleManager.update with the flag
			// true, then a "VALIDATION FAILED" status carrying the exception message is sent with
			// the flag false. Without the fallback the exception is rethrown and no actions run.
			if (saveAsDraftIfValidationFails) {
				String interactionOutcome = "VALIDATION FAILED";
				
				//Saving title as draft because could not save the title after processing.
				ITitleActionSource tas = new TitleActionSource(sourceComponentName, sourceEntityName, sourceId);
				ISavedTitle st = titleManager.update(title, true, tas);
				
				//save the message and update the status of the title
				statusService.sendStatus(st.getTitle(), interactionOutcome, e.getMessage(), false,
						sourceComponentName, sourceEntityName, sourceId);
	
				saveResult = new SaveResult(st.getTitle(), st.getValidationMessages());
			} else {
				throw e;
			}
		}

		//apply all status updates only when the title is saved properly.
		if(actions.contains(TitleActions.TITLE_NATIONALIZED_ACTION)){
			statusService.sendStatus(saveResult.getTitle(), "NORMALIZED", null, true,
					sourceComponentName, sourceEntityName, sourceId);
			RulesEngineFacade.sendNationalizedEvent(saveResult.getTitle());
		}
		
		return saveResult;
	}
	
	/**
	 * Delegates directly to titleManager; nothing is saved or validated here.
	 */
	public void setLookupKey(File metadataDocument, String key) {
		titleManager.setLookupKey(metadataDocument, key);
	}

}
