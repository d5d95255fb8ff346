/*
 * Ingests partner metadata XML and content files into titles. A metadata file is parsed and its
 * specification key is checked against existing titles. The spec handler then builds a new root
 * asset or merges the document into the title's existing root asset, and content-class metadata is
 * applied. Files are mapped onto the title's assets, the title is saved through the title manager,
 * and status updates and partner emails follow. start must run before the service methods, because
 * it looks up the collaborator services from the ServiceRegistry into fields that stop later
 * clears.
 */
package com.sysavio.watchpoint.pmm.title.ingest;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.entities.FileSearchResult;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.util.XmlUtil;
import com.sysavio.watchpoint.pmm.core.AssetsManager;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.TitleDocumentActionException;
import com.sysavio.watchpoint.pmm.title.TitleOperationTypeEnum;
import com.sysavio.watchpoint.pmm.title.TitleStatusService;
import com.sysavio.watchpoint.pmm.title.TitleUtil;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.title.license.LicenseFilter;
import com.sysavio.watchpoint.pmm.title.license.LicenseManager;
import com.sysavio.watchpoint.pmm.util.email.EmailNotificationHandler;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Most operations depend on the collaborator fields set in start, so calling them before start or
 * after stop fails on a null reference; getMetadataPathForPackage and generateUnmappedContentPath
 * are the exceptions.
 */
public class TitleIngestService implements ITitleIngestService
{
    private ITitleManager titleManager;
    private IContentClassService contentClassService;
    private IPartnerManagement partnerManagement;
    /**
     * Unlike the other collaborators, this one is built directly in start rather than looked up in
     * the registry.
     */
    private ITitleStatusService statusService;
    private ITitleSearchService titleSearchService;

    
    /**
     * Besides errors and email notices, the logger records debug timings of the slower ingest
     * steps in milliseconds.
     */
    private static Logger logger = Logger.getLogger(TitleIngestService.class);
    
    @Override
    public void start()
    {
        // The registry lookups resolve whatever implementations are registered when start runs;
        // later re-registrations are not seen until start runs again.
        this.titleManager = getService(ITitleManager.class);
        this.contentClassService = getService(IContentClassService.class);
        this.partnerManagement = getService(IPartnerManagement.class);
        this.statusService = new TitleStatusService(); 
        this.titleSearchService = getService(ITitleSearchService.class);
        // Initialises the shared assets manager whose thread-local instance later supplies the
        // unmapped-files directory and the begin/commit/rollback calls around content mapping.
        AssetsManager.init();
    }

    @Override
    public void stop()
    {
        // Dropping the references means any ingest call after stop fails instead of using stale
        // services.
        this.titleManager = null;
        this.contentClassService = null;
        this.partnerManagement = null;
        this.statusService = null;
        this.titleSearchService = null;
    }
    
    @Override
    public String getServiceName()
    {
        return "Title Ingest Service";
    }
    
    @Override
    @Transactional
    public ContentMapping getMappingForMetadata(String metadataPath) throws TitleIngestException
    {
        // Unlike most other entry points, this method checks only the path, because it needs
        // nothing else to look up a title.
        if (metadataPath == null)
            throw new IllegalArgumentException("metadataPath can't be null");
        
        MetadataDocument document = createDocument(metadataPath);
        // A null id means the document's specification key matches no existing title, so the
        // returned mapping carries an empty asset list. Otherwise it carries one pair of title id
        // and root asset id.
        Long titleId = getTitleID(document);
       
        List<TitleAsset> titleAssets = new ArrayList<TitleAsset>();
        if (titleId != null)
        {
            // getTitle throws a TitleIngestException if the matched title is inactive, so inactive
            // titles never appear in a mapping.
            Title title = getTitle(titleId);
            titleAssets.add(new TitleAsset(title.getId(), title.getAsset().getId()));
        }

        return new ContentMapping(metadataPath, titleAssets);
    }

    @Transactional
    public ContentMapping getMappingForContent(String assetPath, String providerId) 
    {
        // Only the base name of the path is searched, within the given provider. For example,
        // "/drop/pkg/movie.mpg" is looked up as "movie.mpg". An empty search gives a mapping with
        // no assets.
        String fileName = new File(assetPath).getName();
        Collection<FileSearchResult> searchResults = this.titleSearchService.findAssetWithFileName(fileName, providerId);
        
        // Each search hit becomes one title/asset pair, keeping the order of the search results.
        Collection<TitleAsset> titleAssets = new ArrayList<TitleAsset>(searchResults.size());
        for (FileSearchResult fsr : searchResults)
            titleAssets.add(new TitleAsset(fsr.getTitleId(), fsr.getAssetId()));
            
        return new ContentMapping(assetPath, titleAssets);
    }
    
    @Override
    @Transactional
    public TitleIngestResult createTitleForPackage(String metadataPath, String assetFolderPath, 
            String providerId, String contentClassName, ITitleActionSource source) throws TitleIngestException
    {
        // All four arguments are required; contentClassName may be null or empty, which later
        // selects the default content class.
        if (metadataPath == null)
            throw new IllegalArgumentException("metadataPath can't be null");
        if (assetFolderPath == null)
            throw new IllegalArgumentException("assetFolderPath can't be null");
        if (providerId == null)
            throw new IllegalArgumentException("providerId can't be null");
        if (source == null)
            throw new IllegalArgumentException("source can't be null");
     
        MetadataDocument metadataDocument = createDocument(metadataPath);
        // A null title id here means the ingest aborts if any existing title already has this
        // document's specification key.
        validateDocumentForTitle(metadataDocument, null);
        // Builds the title in memory only: the license check, root asset creation, partner and
        // content class assignment all happen before anything is saved.
        Title title = createTitleForDocument(metadataDocument, providerId, contentClassName);
        // Package files are mapped onto the unsaved title's assets, so the mappings are in place
        // when the title is saved next.
        Map<String, FileMapResult> mappings = FileToAssetMappingResolver.mapFilesForPackage(metadataPath, assetFolderPath, title);
        ISavedTitle savedTitle = saveTitle(title, source);
        // The ingest metrics entry is written only when the save returned a saved title object.
        if (savedTitle != null && savedTitle.getTitle() != null){
        	TitleUtil.buildTitleMetricsLog(savedTitle.getTitle(), TitleOperationTypeEnum.Ingested);
        }
        // A new title has no planner id yet, so the result carries null.
        TitleIngestResult result = new TitleIngestResult(savedTitle, mappings, null);
        // Sends one metadata-received status, then one asset-received status per mapped content
        // file, then the partner's success email if the partner opted in.
        sendProgressUpdateForMetadata(result, source);
        sendProgressUpdateForAssets(result, source);
        sendSuccessfulIngestNotification(savedTitle, title);
        return result;
    }
    
    @Override
    @Transactional
    public TitleIngestResult updateTitleForPackage(String metadataPath, String assetFolderPath, 
            Long titleId, ITitleActionSource source) throws TitleIngestException
    {
        // The title id is required because the document is merged into that title's existing root
        // asset.
        if (metadataPath == null)
            throw new IllegalArgumentException("metadataPath can't be null");
        if (assetFolderPath == null)
            throw new IllegalArgumentException("assetFolderPath can't be null");
        if (titleId == null)
            throw new IllegalArgumentException("titleId can't be null");
        if (source == null)
            throw new IllegalArgumentException("source can't be null");
        
        MetadataDocument metadataDocument = createDocument(metadataPath);
        // Passing the target id lets the document's key match either no title or this same title;
        // a match to any other title aborts the update.
        validateDocumentForTitle(metadataDocument, titleId);
        // Copies are rejected here, because updateTitleForDocument loads the title with copies
        // disallowed.
        Title title = updateTitleForDocument(titleId, metadataDocument);

        Map<String, FileMapResult> mappings = FileToAssetMappingResolver.mapFilesForPackage(metadataPath, assetFolderPath, title);
        // The planner id is looked up before the save and is passed to the status updates so they
        // can refer to the schedule entry.
        Long plannerId = getPlannerId(title);
        ISavedTitle savedTitle = saveTitle(title, source);
        TitleIngestResult result = new TitleIngestResult(savedTitle, mappings, plannerId);
        sendProgressUpdateForMetadata(result, source);
        sendProgressUpdateForAssets(result, source);
        // Updates send progress statuses but, unlike creation, no success email and no metrics
        // entry.
        return result;
    }

    public String getMetadataPathForPackage(String packageFolderPath) throws TitleIngestException
    {
        String result = null;
        // TitleUtil validates the folder path and returns the folder to scan.
        File packageFolder = TitleUtil.getValidIngestFolder(packageFolderPath);
        
        File[] packageFiles = packageFolder.listFiles();
        // Scans only the folder's direct entries, with no recursion. A second ".xml" match aborts
        // at once, so "a.XML" plus "b.xml" fails even though the case differs.
        for (File f : packageFiles)
        {
            if (isMetadataFile(f))
            {
                if (result != null)
                {
                    throw new TitleIngestException("The folder " + packageFolderPath +  " contains more than one xml file.");
                }
                else
                {
                    result = f.getAbsolutePath();
                }
            }
        }
        
        // An empty folder, or one with no ".xml" entry, is also an error, so callers always get
        // one absolute path or an exception.
        if (result == null)
        {
            throw new TitleIngestException("The folder " + packageFolderPath +  " does not contain an xml file.");
        }
        
        return result;
    }
    
    @Override
    @Transactional
    public TitleIngestResult createTitleForMetadata(String metadataPath, 
            String providerId, String contentClassName, ITitleActionSource source) throws TitleIngestException
    {
        if (metadataPath == null)
            throw new IllegalArgumentException("metadataPath can't be null");
        if (providerId == null)
            throw new IllegalArgumentException("providerId can't be null");
        if (source == null)
            throw new IllegalArgumentException("source can't be null");

        // The same start variable is reset before each timed step; each debug line reports the
        // elapsed milliseconds of the step just before it.
        long start = System.currentTimeMillis();        
        MetadataDocument metadataDocument = createDocument(metadataPath);
        logger.debug("Time taken to createDocument"+ " - " + "time:"+(System.currentTimeMillis()- start));
        start = System.currentTimeMillis();
        validateDocumentForTitle(metadataDocument, null);
        logger.debug("Time taken to validateDocumentForTitle"+ " - " + "time:"+(System.currentTimeMillis()- start));
        start = System.currentTimeMillis();
        Title title = createTitleForDocument(metadataDocument, providerId, contentClassName);
        logger.debug("Time taken to createTitleForDocument"+ " - " + "time:"+(System.currentTimeMillis()- start));
        // In a metadata-only ingest, the single mapping pairs the metadata file with the title's
        // root asset; no content files are mapped.
        Map<String, FileMapResult> mappings = mapMetadata(metadataPath, title);
        start = System.currentTimeMillis();
        ISavedTitle savedTitle = saveTitle(title, source);
        logger.debug("Time taken to saveTitle"+ " - " + "time:"+(System.currentTimeMillis()- start));
        if (savedTitle != null && savedTitle.getTitle() != null){
        	TitleUtil.buildTitleMetricsLog(savedTitle.getTitle(), TitleOperationTypeEnum.Ingested);
        }
        // The planner id is null because the title is new.
        TitleIngestResult result = new TitleIngestResult(savedTitle, mappings, null);
        sendProgressUpdateForMetadata(result, source);
        sendSuccessfulIngestNotification(savedTitle, title);
        return result;
    }
    
    /**
     * This overload takes an already parsed DOM, so there is no file path, no file mapping and no
     * result object; it returns the saved title directly.
     */
    @Transactional
    public ISavedTitle createTitleForMetadata(Document document, 
            String providerId, String contentClassName, ITitleActionSource source) throws TitleIngestException
    {
        if (document == null)
            throw new IllegalArgumentException("document can't be null");
        if (providerId == null)
            throw new IllegalArgumentException("providerId can't be null");
        if (source == null)
            throw new IllegalArgumentException("source can't be null");
       
        // The null path makes error messages read "metadata document[null]".
        MetadataDocument metadataDocument = new MetadataDocument(null, document);
        validateDocumentForTitle(metadataDocument, null);
        Title title = createTitleForDocument(metadataDocument, providerId, contentClassName);
        ISavedTitle savedTitle = saveTitle(title, source);
        if (savedTitle != null && savedTitle.getTitle() != null){
        	TitleUtil.buildTitleMetricsLog(savedTitle.getTitle(), TitleOperationTypeEnum.Ingested);
        }
        // There are no file mappings here, so only the metadata status is sent, with a null
        // planner id.
        sendProgressUpdateForMetadata(savedTitle.getTitle(), null, source);
        sendSuccessfulIngestNotification(savedTitle, title);
        return savedTitle;
    }
    
    /**
     * This is the DOM counterpart of the path-based update: it does the same validation, merge and
     * save, but no file mapping.
     */
    @Transactional
    public ISavedTitle updateTitleForMetadata(Document document, Long titleId, ITitleActionSource source) throws TitleIngestException
    {
        if (document == null)
            throw new IllegalArgumentException("document can't be null");
        if (titleId == null)
            throw new IllegalArgumentException("titleId can't be null");
        if (source == null)
            throw new IllegalArgumentException("source can't be null");
        
        MetadataDocument metadataDocument = new MetadataDocument(null, document);
        validateDocumentForTitle(metadataDocument, titleId);

        Title title = updateTitleForDocument(titleId, metadataDocument);
        // The planner id comes from the updated, unsaved title and is reported with the metadata
        // status after the save.
        Long plannerId = getPlannerId(title);

        ISavedTitle savedTitle = saveTitle(title, source);
        
        sendProgressUpdateForMetadata(savedTitle.getTitle(), plannerId, source);
        return savedTitle;
    }
    
    @Override
    @Transactional
    public TitleIngestResult updateTitleForMetadata(String metadataPath, Long titleId, ITitleActionSource source) 
    throws TitleIngestException
    {
        if (metadataPath == null)
            throw new IllegalArgumentException("metadataPath can't be null");
        if (titleId == null)
            throw new IllegalArgumentException("titleId can't be null");
        if (source == null)
            throw new IllegalArgumentException("source can't be null");
        
        MetadataDocument metadataDocument = createDocument(metadataPath);
        validateDocumentForTitle(metadataDocument, titleId);
        Title title = updateTitleForDocument(titleId, metadataDocument);
        // The metadata file is mapped to the merged root asset before the title is saved, matching
        // the create path.
        Map<String, FileMapResult> mappings = mapMetadata(metadataPath, title);
        Long plannerId = getPlannerId(title);
        ISavedTitle savedTitle = saveTitle(title, source);
        TitleIngestResult result = new TitleIngestResult(savedTitle, mappings, plannerId);
        sendProgressUpdateForMetadata(result, source);
        return result;
    }

    private Map<String, FileMapResult> mapMetadata(String metadataPath, Title title)
            throws TitleIngestException
    {
        // The map is keyed by the metadata path and always holds exactly one entry.
        Map<String, FileMapResult> result = new HashMap<String, FileMapResult>();
        
        FileMapResult mapping = FileToAssetMappingResolver.mapFile(title, title.getAsset(), metadataPath, true);
        result.put(metadataPath, mapping);
        
        return result;
    }
    
    @Transactional
    public List<Asset> getContentAssets(Long titleId) throws TitleIngestException
    {
        // Unlike the other methods, a null id is reported here as a TitleIngestException rather
        // than IllegalArgumentException.
        if (titleId == null)
            throw new TitleIngestException("titleId can't be null");
        
        Title title = getTitle(titleId);
        
        List<Asset> result = new ArrayList<Asset>();
        // Keeps only assets that carry a content file name; the rest are metadata-only and are
        // skipped.
        for (Asset asset : title.getAllAssets(false))
        {
            if (assetHasContentUrl(asset))
            {
                result.add(asset);
            }
        }
        
        return result;
    }
    
    @Transactional
    public Collection<TitleAssetMapping> getUnmappedContentForTitle(Long titleId) throws TitleIngestException
    {
        if (titleId == null)
            throw new IllegalArgumentException("titleId can't be null");
        
        List<TitleAssetMapping> result = new ArrayList<TitleAssetMapping>();
        
        Title title = getTitle(titleId);
        // The provider id is resolved once from the title's partner and reused for every asset's
        // search.
        String providerId = getProviderId(title); 
        for (Asset asset : title.getAllAssets(false))
        {
            // Produces one TitleAssetMapping per content-bearing asset, each listing the unmapped
            // files that could belong to it.
            if (assetHasContentUrl(asset))
            {
                result.add(getUnmappedContentForTitleAsset(title, asset, providerId));
            }
        }
        return result;
    }
    
    @Transactional
    public TitleAssetMapping getUnmappedContentForTitleAsset(Long titleId, Long assetId) throws TitleIngestException
    {
        Title title = getTitle(titleId);
        // No null checks are made on the arguments; the title must be active, because getTitle
        // rejects inactive ones.
        Asset asset = title.getAsset(assetId);
        String providerId = getProviderId(title); 
        
        return getUnmappedContentForTitleAsset(title, asset, providerId);
    }
    
    private TitleAssetMapping getUnmappedContentForTitleAsset(Title title, Asset asset, String providerId) 
            throws TitleIngestException
    {
        TitleAsset titleAsset = new TitleAsset(title.getId(), asset.getId());
        // Candidate files are looked up by provider id and asset; the result pairs them with the
        // title/asset key.
        Collection<String> filePaths = FileToAssetMappingResolver.findUnmappedContentFiles(providerId, asset);
        TitleAssetMapping result = new TitleAssetMapping(titleAsset, filePaths);
        return result;
    }
    
    @Transactional
    public TitleIngestResult updateTitleForContent(String assetPath, Long titleId, ITitleActionSource source) throws TitleIngestException
    {
        if (assetPath == null)
            throw new IllegalArgumentException("assetPath can't be null");
        if (titleId == null)
            throw new IllegalArgumentException("titleId can't be null");
        if (source == null)
            throw new IllegalArgumentException("source can't be null");
        
        // Content may be added to copied titles, so copies are allowed here, unlike metadata
        // updates.
        Title title = getTitleForIngest(titleId, true);
        // The target asset is found from the file's base name; if no asset in the title uses that
        // name, the call fails before any mapping starts.
        Asset asset = getSingleAssetInTitle(assetPath, titleId, title);
        return updateTitleForContent(assetPath, title, asset, source);
    }

    @Transactional
    public TitleIngestResult updateTitleForContent(String assetPath, Long titleId, Long assetId, ITitleActionSource source) throws TitleIngestException
    {
        if (assetPath == null)
            throw new IllegalArgumentException("assetPath can't be null");
        if (titleId == null)
            throw new IllegalArgumentException("titleId can't be null");
        if (assetId == null)
            throw new IllegalArgumentException("assetId can't be null");
        if (source == null)
            throw new IllegalArgumentException("source can't be null");
        
        // With an explicit asset id, no name matching is done; the file is mapped to that asset
        // whatever its name.
        Title title = getTitleForIngest(titleId, true);
        Asset asset = title.getAsset(assetId);
        return updateTitleForContent(assetPath, title, asset, source);
    }

    private Asset getSingleAssetInTitle(String assetPath, Long titleId, Title title)
            throws TitleIngestException
    {
        // For example, "/drop/trailer.mov" matches the asset whose file name is "trailer.mov".
        String assetName = new File(assetPath).getName();
        Asset asset = FileToAssetMappingResolver.findAssetByFileName(title, assetName);
        if (asset == null)
        {
            throw new TitleIngestException("There should be one asset with name " + assetName + " in the title[" + titleId + "], but none were found.");
        }
        return asset;
    }

    private TitleIngestResult updateTitleForContent(String assetPath, Title title, Asset asset, ITitleActionSource source)
            throws TitleIngestException
    {
        // Use a transaction to make sure we don't have anything unmapped if the save fails.
        getAssetsManager().beginTransaction();
        // success becomes true only after both the mapping and the save have returned. Any
        // exception from either leaves it false, so the finally block rolls back and the exception
        // still propagates.
        boolean success = false;
        Map<String, FileMapResult> mappings;
        Long plannerId;
        ISavedTitle savedTitle;
        try {
            mappings = FileToAssetMappingResolver.mapContent(title, asset, assetPath);
            plannerId = getPlannerId(title);
            savedTitle = saveTitle(title, source);
            success = true;
        }
        finally {
            // Exactly one of commit or rollback runs for each begin on this thread's assets
            // manager.
            if (success)
                getAssetsManager().commitTransaction();
            else
                getAssetsManager().rollbackTransaction();
        }
        
        // The result is built and the progress statuses are sent only after a successful commit; a
        // failure reaches the caller before any status is sent.
        TitleIngestResult result = new TitleIngestResult(savedTitle, mappings, plannerId);
        sendProgressUpdateForAssets(result, source);
        return result;
    }

    public String generateUnmappedContentPath(String contentFilePath, String providerId)
    {
        // This method uses no collaborator fields, only the thread's assets manager for the base
        // directory.
        if (contentFilePath == null)
            throw new IllegalArgumentException("contentFilePath can't be null");
        if (providerId == null)
            throw new IllegalArgumentException("providerId can't be null");
        
        // For example, with directory "/data/unmapped", provider "P1", file "/drop/movie.mpg" and
        // clock 123456, the result is "/data/unmapped/P1/movie.mpg_123456/movie.mpg". The
        // timestamped subfolder keeps files with the same name apart unless they arrive in the
        // same millisecond.
        String fileName = new File(contentFilePath).getName();
        return getUnmappedFilesDirectory() + File.separator + providerId + File.separator + 
                fileName + "_" + 
                System.currentTimeMillis() + File.separator + fileName;
    }

    private Title createTitleForDocument(MetadataDocument document, String providerId, String contentClassName)
            throws TitleIngestException
    {
    	// The license check runs first, so an unlicensed content class is refused before any
    	// parsing or building work.
    	checkLicense(contentClassName);
        try
        {
            Title title = new Title();
            
            // A null root asset id tells mergeDocument to build a fresh asset from the document
            // rather than merge into an existing one.
            Asset mergedAsset = mergeDocument(null, document);
            title.setAsset(mergedAsset);
            // The provider id is resolved to a partner through getSourceOrSelfPartner, and that
            // partner's id is stored on the title.
            title.setPartnerId(getPartnerId(providerId));
            title.setContentClassId(getContentClassId(contentClassName));
       
            // For the Offer content class, the root asset is treated as a Group, and a missing
            // referenced-title list is replaced with an empty one so later steps get a list rather
            // than null.
            if(contentClassName != null && contentClassName.equals(ContentClass.Type.Offer.toString())){
            	List<Long> refTitleIds = ((Group)title.getAsset()).getReferencedTitleIds();
            	if(refTitleIds == null) ((Group)title.getAsset()).setReferencedTitleIds(new ArrayList<Long>());
            }
            long start = System.currentTimeMillis();
            // Content-class metadata is applied only after the root asset, partner and content
            // class id are set on the title.
            this.contentClassService.applyContentClassMetadataForIngest(title);
            logger.debug("Time taken to applyContentClassMetadataForIngest"+ " " + (System.currentTimeMillis()- start));
            return title;
        }
        catch (MetadataException e)
        {
            // Both checked failures are wrapped so callers see only TitleIngestException, with the
            // document's path in the message.
            throw new TitleIngestException("Failed to create title with " + document + ", error: " + e.getLocalizedMessage(), e);
        } catch (ContentClassPersistenceException e) 
        {
            throw new TitleIngestException("Error applying content class when creating title with " + document + ", error: " + e.getLocalizedMessage(), e);
        }
    }
    
    private Title updateTitleForDocument(Long titleId, MetadataDocument document) throws TitleIngestException
    {
        try
        {
            // The title is loaded for update with copies disallowed, so metadata cannot be merged
            // into a copied title.
            Title title = getTitleForIngest(titleId, false);
            Long rootAssetId = title.getAsset().getId();
            // The merge targets the title's current root asset id, and the merged asset replaces
            // the root on the title.
            Asset mergedAsset = mergeDocument(rootAssetId, document);
            title.setAsset(mergedAsset);
            this.contentClassService.applyContentClassMetadataForIngest(title);
            return title;
        }
        catch (MetadataException e)
        {
            throw new TitleIngestException("Failed to update title[" + titleId + "] with " + document + ", error: " + e.getLocalizedMessage(), e);
        } catch (ContentClassPersistenceException e) 
        {
            throw new TitleIngestException("Error applying content class when updating title[" + titleId + "] with " + document + ", error: " + e.getLocalizedMessage(), e);
        }
    }
    
    private Title getTitle(long titleId) throws TitleIngestException
    {
        // This is a read-only fetch; inactive titles are refused with the title id in the message.
        Title title = titleManager.get(titleId);
        if (! title.getIsActive())
        {
            String msg = "Title[" + titleId + "] is not active.";
            throw new TitleIngestException(msg);
        }
        return title;
    }

    private Title getTitleForIngest(long titleId, boolean allowCopy) throws TitleIngestException
    {
        // Loads the title through getForUpdate; allowCopy decides whether a copied title is
        // accepted.
        Title title = titleManager.getForUpdate(titleId);
        if (! title.getIsActive())
        {
            String msg = "Title[" + titleId + "] is not active.";
            throw new TitleIngestException(msg);
        }

        if (!allowCopy && title.isCopy())
        {
            String msg = "Title[" + titleId + "] is a copy.";
            throw new TitleIngestException(msg);
        }
        return title;
    }
    
    private ISavedTitle saveTitle(Title title, ITitleActionSource source) throws TitleIngestException
    {
    	 ISavedTitle savedTitle = null;
        try {
        	 // A TitleValidationException aborts the ingest. A save that returns normally may
        	 // still carry validation messages, which are checked for email notification next.
        	 savedTitle = titleManager.save(title, source);
        } catch (TitleValidationException e) {
        	throw new TitleIngestException(e.getLocalizedMessage(), e);
		}
        // The notification check runs only after a save that did not throw.
        sendValidationFailureNotification(savedTitle, title);
        return savedTitle;
    }
    
    private void sendValidationFailureNotification(ISavedTitle savedTitle, Title title) 
    {
        logger.debug("Checking email notification criteria for validation failure.");
        // Nothing happens unless the save reported at least one validation message.
        if (savedTitle.getValidationError() != null && savedTitle.getValidationError().getMessages() != null
                && savedTitle.getValidationError().getMessages().size() > 0) {

            Partner partner = partnerManagement.getPartner(title.getPartnerId());
            // The partner must have opted in to email notification and have a non-blank contact
            // address.
            if (partner.getIsEmailNotify() != null && partner.getIsEmailNotify()
                    && partner.getContact().getEmail() != null
                    && !partner.getContact().getEmail().trim().isEmpty()) {

                try  {

                    StringBuilder errorMsg = new StringBuilder();

                    // Only messages that are both flagged for email and of type Error are
                    // included, each ending with the platform line separator.
                    for (TitleValidationMessage tvmsg : savedTitle.getValidationError().getMessages()) {
                        if (tvmsg.getIsEmailNotify() && tvmsg.getType() == TitleValidationMessage.Type.Error) {
                            errorMsg.append(tvmsg.getMessage());
                            errorMsg.append(System.getProperty("line.separator"));
                        }
                    }

                    // If no message qualifies, no email is sent even though validation messages
                    // exist.
                    if (errorMsg.length() > 0) {
                        List<String> recipent = new ArrayList<String>();
                        recipent.add(partner.getContact().getEmail());

                        EmailNotificationHandler emailUtility = new EmailNotificationHandler();
                        logger.info("Sending email notification for validation failed for titleId:" + title.getId() + " to recipient(s):"+recipent);
                        emailUtility.sendNotificationEmail(recipent, title, errorMsg.toString());
                    }
                } 
                catch (Exception e) 
                {
                    logger.error("Failed to send notification email for titleId = " + title.getId(), e);
                }
            }
        }
    }
    
    private void sendSuccessfulIngestNotification(ISavedTitle savedTitle, Title title) 
    {
        logger.debug("Checking email notification criteria for Successful Ingest.");
       
           Partner partner = partnerManagement.getPartner(title.getPartnerId());
           // The success email is skipped for DRAFT titles and for partners who have not opted in
           // or have a blank contact address.
           if (title.getStatus() != TitleStatus.DRAFT && partner.getIsSuccessNotify() != null && partner.getIsSuccessNotify()
                   && partner.getContact().getEmail() != null
                    && !partner.getContact().getEmail().trim().isEmpty()) {

                try  {

                        List<String> recipent = new ArrayList<String>();
                        recipent.add(partner.getContact().getEmail());

                        EmailNotificationHandler emailUtility = new EmailNotificationHandler();
                        logger.info("Sending email notification for Successful Ingest for titleId:" + title.getId() + " to recipient(s):"+recipent);
                        // A null error text marks this as a success notice rather than a failure
                        // report.
                        emailUtility.sendNotificationEmail(recipent, title, null);
                    
                } catch (Exception e) 
                {
                    logger.error("Failed to send notification email for titleId = " + title.getId(), e);
                }
            }
        }

    private boolean assetHasContentUrl(Asset asset)
    {
        // An asset counts as content when its resolved file name is neither null nor empty.
        if (isEmpty(FileToAssetMappingResolver.getAssetFileName(asset)))
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    
    private MetadataDocument createDocument(String filePath) throws TitleIngestException
    {
        Document document = null;
        try
        {
            // Any failure while borrowing the parser or parsing the file is wrapped with the file
            // path.
            document = XmlUtil.borrowDocumentBuilder().parse(new File(filePath));
        }
        catch (Exception e)
        {
            throw new TitleIngestException("Unable to parse the metadata file: " + filePath, e);
        }
        
        return new MetadataDocument(filePath, document);
    }
    
    private void validateDocumentForTitle(MetadataDocument metadataDocument, Long titleId) throws TitleIngestException
    {
        Long matchedTitleId = getTitleID(metadataDocument);
        // Example: if the document's key matches title 42, creating fails, updating 42 succeeds
        // and updating 7 fails. A null match always passes.
        if (matchedTitleId != null && !matchedTitleId.equals(titleId))
        {
            // The specification name is looked up only to build the error message.
            String specificationName = getSpecHandler(metadataDocument).getSpecName();
            String operation = (titleId != null ? "update title[" + titleId + "]" : "create title");
            String msg = "Could not " + operation + " for " + metadataDocument + ", title[" + matchedTitleId + "] has the same " + specificationName + " specification key.";
            throw new TitleIngestException(msg);
        }
    }
    
    private Long getTitleID(MetadataDocument metadataDocument) throws TitleIngestException
    {
        try
        {
            List<Long> titleIds = titleManager.getTitleIDs(metadataDocument.document);
            // The lookup must yield exactly one entry, one per root asset. That entry may be null,
            // and callers treat null as no matching title.
            if (titleIds.size() != 1)
            {
                String msg = "There should be only one root asset in " + metadataDocument;
                throw new TitleIngestException(msg);
            }
            return titleIds.get(0);
        }
        catch (TitleDocumentActionException ex)
        {
            String msg = "Failed to determine title for " + metadataDocument + ", error: " + ex.getLocalizedMessage();
            throw new TitleIngestException(msg, ex);
        }
    }

    private Asset mergeDocument(Long rootAssetId, MetadataDocument document) throws TitleIngestException, MetadataException
    {
        ISpecHandler specHandler = getSpecHandler(document);
        List<Asset> mergedAssets;
        // A null root asset id builds a new asset; otherwise the document is merged into the asset
        // with that id.
        if (rootAssetId == null)
        {
            mergedAssets = specHandler.createNewAssetWithoutSave(document.document);
        }
        else
        {
            mergedAssets = specHandler.mergeWithoutSave(rootAssetId, document.document);
        }
        // Anything other than exactly one resulting asset is refused, including an empty list.
        if (mergedAssets.size() != 1)
        {
            String msg = "The mergeWithoutSave operation should return exactly one asset, but " + mergedAssets.size() + 
                    " were found when merging " + document;
            throw new TitleIngestException(msg);
        }
        
        return mergedAssets.get(0);
    }

    private ISpecHandler getSpecHandler(MetadataDocument document) throws TitleIngestException
    {
        // The specification manager is looked up from the registry on every call instead of being
        // kept in a field.
        ISpecificationManager service = getService(ISpecificationManager.class);
        Specification specification = service.getSpecificationForDocument(document.document);
        // A missing specification and a specification without a handler are reported the same way.
        ISpecHandler handler = (specification != null ? specification.getSpecHandler() : null);
        if (handler == null)
        {
            String msg = "Failed to match a specification for " + document + ". Check your license or the specification plugin(s).";
            throw new TitleIngestException(msg);
        }
        return handler;
    }
    
    private boolean isMetadataFile(File f)
    {
        // Matching is case-insensitive and checks only the name's ending.
        return (f.getName().toLowerCase().endsWith(".xml"));
    }
    
    private String getUnmappedFilesDirectory()
    {
        return getAssetsManager().getUnmappedFilesDirectory().getAbsolutePath();
    }

    private AssetsManager getAssetsManager()
    {
        // The assets manager is per thread, so the begin/commit/rollback calls in
        // updateTitleForContent act on the current thread's instance.
        return AssetsManager.getThreadLocalInstance();
    }

    private void sendProgressUpdateForAssets(TitleIngestResult titleIngestResult, ITitleActionSource source) 
    {
        Title ingestedTitle = titleIngestResult.getSavedTitle().getTitle();
        Long plannerId = titleIngestResult.getPlannerId();
        String sourceComponentName = source.getComponentName();
        String sourceEntityName = source.getEntityName();
        String sourceId = source.getID();
        Collection<FileMapResult> fileMappings = titleIngestResult.getMappings().values();
        // Sends one asset-received status per mapped content file. For example, mappings of one
        // metadata file, two mapped videos and one unmapped image produce two statuses.
        for (FileMapResult fileMap: fileMappings)
        {
            if (!fileMap.isMetadata() && fileMap.isMapped())
            {
                // The status carries the asset type of the asset the file was mapped to.
                String assetType = fileMap.getParentAsset().getAssetType();
                statusService.sendAssetReceivedStatus(ingestedTitle, assetType, plannerId, sourceComponentName, sourceEntityName, sourceId);
            }
        }
    }

    private void sendProgressUpdateForMetadata(TitleIngestResult titleIngestResult, ITitleActionSource source)
    {
        // The title and planner id both come from the result, so this must run after the save has
        // produced it.
        Title ingestedTitle = titleIngestResult.getSavedTitle().getTitle();
        Long plannerId = titleIngestResult.getPlannerId();
        String sourceComponentName = source.getComponentName();
        String sourceEntityName = source.getEntityName();
        String sourceId = source.getID();
        statusService.sendMetadataReceivedStatus(ingestedTitle, plannerId, sourceComponentName, sourceEntityName, sourceId);
    }

    /**
     * This variant serves the DOM-based methods, which have no TitleIngestResult to read from.
     */
    private void sendProgressUpdateForMetadata(Title ingestedTitle, Long plannerId, ITitleActionSource source)
    {
        String sourceComponentName = source.getComponentName();
        String sourceEntityName = source.getEntityName();
        String sourceId = source.getID();
        statusService.sendMetadataReceivedStatus(ingestedTitle, plannerId, sourceComponentName, sourceEntityName, sourceId);
    }
    
    private Long getPartnerId(String providerId) throws TitleIngestException
    {
        Partner sourceOrSelfPartner;
		try {
			// The provider id may resolve to a source partner or to the partner itself. A
			// PMMException is rethrown with its message only, without the original cause.
			sourceOrSelfPartner = partnerManagement.getSourceOrSelfPartner(providerId);
		} catch (PMMException e) {
			throw new TitleIngestException(e.getMessage());
		}
        return sourceOrSelfPartner.getId();
    }

    private String getProviderId(Title title)
    {
        // Reverses the lookup done at creation: from the title's partner id back to that partner's
        // provider id.
        Partner partner = partnerManagement.getPartner(title.getPartnerId());
        return partner.getProviderId();
    }
    
    private Long getContentClassId(String contentClassName) throws TitleIngestException
    {
        long start = System.currentTimeMillis();
    	try
        {
            // A null or empty name selects the default content class; a name that does not resolve
            // to an id is an error.
            if (isEmpty(contentClassName))
            {
                return contentClassService.getDefaultContentClassId();
            }
            else
            {
                Long id = contentClassService.getContentClassIdByName(contentClassName);
                if (id == null)
                {
                    String msg = "The content class[" + contentClassName + "] was not found.";
                    throw new TitleIngestException(msg);
                }
                // The timing is logged only on the named-class path.
                logger.debug("Time taken to getContentClassId"+ " " + (System.currentTimeMillis()- start));
                return id;
            }
        }
        catch (ContentClassPersistenceException e)
        {
            String msg = "Failed to get content class[" + contentClassName + "], error: " + e.getLocalizedMessage();
            throw new TitleIngestException(msg, e);
        }
    }
    
    private Long getPlannerId(Title title)
    {
        IScheduleSearchService scheduleSearchService = getService(IScheduleSearchService.class);
        // Prefers the earliest upcoming schedule entry and falls back to a past one; the result
        // stays null when the title has neither.
        Long result = scheduleSearchService.findEarliestUpcomingPlannerId(title);
        if (result == null)
        {
            result = scheduleSearchService.findPastPlannerId(title);
        }
        return result;
    }
    
    private boolean isEmpty(String string)
    {
        return (string == null || string.isEmpty());
    }
    
    private <T extends Service> T getService(Class<T> serviceClass)
    {
        // Each call goes to the default registry, so the result reflects whatever implementation
        // is registered at that moment.
        return ServiceRegistry.getDefault().lookup(serviceClass);
    }
    
    /**
     * Pairs a parsed DOM with its source path. The path is null for in-memory documents, and
     * toString puts it into the ingest error messages.
     */
    private static final class MetadataDocument
    {
        private final String path;
        private final Document document;

        public MetadataDocument(String path, Document document)
        {
            this.path = path;
            this.document = document;
        }
        
        @Override
        public String toString()
        {
            return "metadata document[" + path + "]";
        }
    }

	@Override
	public TitleIngestResult updateTitleForContent(String assetPath, Title title, ITitleActionSource source)
			throws TitleIngestException {
		// The caller supplies the Title object, so it is not reloaded here and no active or copy
		// check is made before the file is matched by name and mapped.
		if (assetPath == null)
            throw new IllegalArgumentException("assetPath can't be null");
        if (title == null)
            throw new IllegalArgumentException("Title can't be null");
        if (source == null)
            throw new IllegalArgumentException("source can't be null");
        
        Asset asset = getSingleAssetInTitle(assetPath, title.getId(), title);
        return updateTitleForContent(assetPath, title, asset, source);
	}
	
	private void checkLicense(String contentClassName)
    {
		long start = System.currentTimeMillis();
		// The license filter is built from the content class name alone, and that name may be
		// null.
		LicenseFilter lf = LicenseFilter.newBuilder().setContentClassName(contentClassName).build();
		LicenseManager.getInstance().canIngestMasterTitle(lf);
		 logger.debug("Time taken to checkLicense"+ " - " + "time:"+(System.currentTimeMillis()- start));
    }
}
