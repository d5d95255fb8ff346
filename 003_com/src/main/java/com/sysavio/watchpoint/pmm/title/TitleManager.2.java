package com.sysavio.watchpoint.pmm.title;

import com.ericsson.cms.content.util.ContentServerException;
import com.ericsson.cms.content.util.ContentServerUtil;
import com.ericsson.cms.sites.core.SiteManagementException;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleResource;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.watchpoint.pmm.util.CommonPath;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.aspectj.runtime.internal.Conversions;
import org.w3c.dom.Document;

public class TitleManager implements ITitleManager {

	private ITitlePersistenceService titlePersistenceService;
	private ITitleStatusService statusService;
	private ITitleAssetManager titleAssetManager;
	private ITitleDocumentManager titleDocumentManager;
	private TitleValidator titleValidator;
	private ITitleSearchService titleSearchService;
	private IContentClassService  ccService;

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(TitleManager.class));

	// cached @Transactional annotations of the woven methods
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

	// Each transactional method resolves its @Transactional annotation once and runs its body through the advice.
	@Transactional
	public boolean delete(Long titleId, boolean isForceDelete) {
		try {
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = ajc$anno$7;
			// Two threads may both miss the cache and both resolve the annotation. Each stores an
			// equal value, so the race only costs an extra reflective lookup.
			if (annotation == null) {
				annotation = TitleManager.class.getDeclaredMethod("delete", Long.class, boolean.class)
						.getAnnotation(Transactional.class);
				ajc$anno$7 = annotation;
			}
			// The advice returns an Object, which is unboxed to the primitive result here.
			return Conversions.booleanValue(delete_aroundBody15$advice(this, titleId, isForceDelete, enforcer,
					(Transactional) annotation, null));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Null and empty lists both mean no associated offer.
	 */
	private boolean isAssociatedOffer(List<Long> associatedOfferIds) {
		if (associatedOfferIds == null || associatedOfferIds.isEmpty())
			return false;
		else
			return true;
	}

	private void onBeforeDelete(Title title) {
		// A new ServiceLoader is created on every call, so callbacks are looked up and
		// instantiated afresh for each title.
		ServiceLoader<ITitleDeleteCallback> services = ServiceLoader.load(ITitleDeleteCallback.class);
		for (ITitleDeleteCallback callBack : services) {
			try {
				callBack.onBeforeDelete(title);
			} catch (Exception ex) {
				// Only a cause of SiteManagementException with error code SITE_OFFER_EX, in any
				// letter case, aborts the delete. The remaining callbacks are then skipped. Any
				// other callback failure is logged, and the loop moves on to the next callback.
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
	 * Unlike onBeforeDelete, no callback failure here stops the loop or reaches the caller; each
	 * one is only logged.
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

	@Override
	@Transactional
	public Title get(Long titleId) {
		try {
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = ajc$anno$8;
			if (annotation == null) {
				annotation = TitleManager.class.getDeclaredMethod("get", Long.class).getAnnotation(Transactional.class);
				ajc$anno$8 = annotation;
			}
			return (Title) get_aroundBody17$advice(this, titleId, enforcer, (Transactional) annotation, null);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	@Transactional
	public Title get(Long titleId, boolean ignoreDraft) {
		try {
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = ajc$anno$9;
			if (annotation == null) {
				annotation = TitleManager.class.getDeclaredMethod("get", Long.class, boolean.class)
						.getAnnotation(Transactional.class);
				ajc$anno$9 = annotation;
			}
			return (Title) get_aroundBody19$advice(this, titleId, ignoreDraft, enforcer, (Transactional) annotation,
					null);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	@Override
	@Transactional
	public Title getForUpdate(Long titleID) {
		try {
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = ajc$anno$10;
			if (annotation == null) {
				annotation = TitleManager.class.getDeclaredMethod("getForUpdate", Long.class)
						.getAnnotation(Transactional.class);
				ajc$anno$10 = annotation;
			}
			return (Title) getForUpdate_aroundBody21$advice(this, titleID, enforcer, (Transactional) annotation, null);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	@Override
	@Transactional
	public Title get(Long titleId, String version) {
		try {
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = ajc$anno$11;
			if (annotation == null) {
				annotation = TitleManager.class.getDeclaredMethod("get", Long.class, String.class)
						.getAnnotation(Transactional.class);
				ajc$anno$11 = annotation;
			}
			return (Title) get_aroundBody23$advice(this, titleId, version, enforcer, (Transactional) annotation, null);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	
	@Transactional
	@Deprecated
	public Title getWithHistory(Long titleId) {
		try {
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = ajc$anno$12;
			if (annotation == null) {
				annotation = TitleManager.class.getDeclaredMethod("getWithHistory", Long.class)
						.getAnnotation(Transactional.class);
				ajc$anno$12 = annotation;
			}
			return (Title) getWithHistory_aroundBody25$advice(this, titleId, enforcer, (Transactional) annotation,
					null);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	
	@Override
	@Transactional
	public Long getIDByAssetID(Long rootAssetId) {
		try {
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = ajc$anno$13;
			if (annotation == null) {
				annotation = TitleManager.class.getDeclaredMethod("getIDByAssetID", Long.class)
						.getAnnotation(Transactional.class);
				ajc$anno$13 = annotation;
			}
			return (Long) getIDByAssetID_aroundBody27$advice(this, rootAssetId, enforcer, (Transactional) annotation,
					null);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	@Override
	@Transactional
	public boolean isActive(Long titleId) {
		try {
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = ajc$anno$14;
			if (annotation == null) {
				annotation = TitleManager.class.getDeclaredMethod("isActive", Long.class)
						.getAnnotation(Transactional.class);
				ajc$anno$14 = annotation;
			}
			return Conversions.booleanValue(isActive_aroundBody29$advice(this, titleId, enforcer,
					(Transactional) annotation, null));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	@Transactional
	public boolean isExisting(Long titleId) {
		try {
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = ajc$anno$15;
			if (annotation == null) {
				annotation = TitleManager.class.getDeclaredMethod("isExisting", Long.class)
						.getAnnotation(Transactional.class);
				ajc$anno$15 = annotation;
			}
			return Conversions.booleanValue(isExisting_aroundBody31$advice(this, titleId, enforcer,
					(Transactional) annotation, null));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	@Transactional
	public void verifyTitleExists(Long titleId) {
		try {
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = ajc$anno$16;
			if (annotation == null) {
				annotation = TitleManager.class.getDeclaredMethod("verifyTitleExists", Long.class)
						.getAnnotation(Transactional.class);
				ajc$anno$16 = annotation;
			}
			verifyTitleExists_aroundBody33$advice(this, titleId, enforcer, (Transactional) annotation, null);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	@Override
	@Transactional
	public List<TitleValidationMessage> validate(Title title, boolean draft) throws TitleValidationException {
		try {
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = ajc$anno$17;
			if (annotation == null) {
				annotation = TitleManager.class.getDeclaredMethod("validate", Title.class, boolean.class)
						.getAnnotation(Transactional.class);
				ajc$anno$17 = annotation;
			}
			return (List) validate_aroundBody35$advice(this, title, draft, enforcer, (Transactional) annotation, null);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	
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
	
	public Document getDocument(Title title, Specification specification)
	throws TitleDocumentActionException {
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
		return "Title Manager Service";
	}

	/**
	 * Every collaborator stays null until start runs, so no other method can be used before it.
	 * The document manager is handed this instance, so it must be created after the fields it may
	 * reach through the manager.
	 */
	@Override
	public void start() {
		titlePersistenceService = getService(ITitlePersistenceService.class);
		statusService = new TitleStatusService();
		titleValidator = new TitleValidator();
		titleAssetManager = new TitleAssetManager();
		titleDocumentManager = new TitleDocumentManager(this);
		titleSearchService = getService(ITitleSearchService.class);
        ccService = getService(IContentClassService.class);
	}

	@Override
	public void stop() {
	}

	/**
	 * The registry result is cast unchecked to the requested type. A lookup that finds nothing
	 * yields null, and the failure only shows up at first use.
	 */
	private <T extends Service> T getService(Class<T> clazz) {
		return (T) ServiceRegistry.getDefault().lookup(clazz);
	}

	@Transactional
	public ISavedTitle retire(Long titleId, ITitleActionSource source) {
		try {
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = ajc$anno$18;
			if (annotation == null) {
				annotation = TitleManager.class.getDeclaredMethod("retire", Long.class, ITitleActionSource.class)
						.getAnnotation(Transactional.class);
				ajc$anno$18 = annotation;
			}
			return (ISavedTitle) retire_aroundBody37$advice(this, titleId, source, enforcer,
					(Transactional) annotation, null);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	@Transactional
	public ISavedTitle retire(Long titleId, ITitleActionSource source, boolean collectFolderPathForEncryptedDerivedAsset) {
		try {
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = ajc$anno$19;
			if (annotation == null) {
				annotation = TitleManager.class
						.getDeclaredMethod("retire", Long.class, ITitleActionSource.class, boolean.class)
						.getAnnotation(Transactional.class);
				ajc$anno$19 = annotation;
			}
			return (ISavedTitle) retire_aroundBody39$advice(this, titleId, source,
					collectFolderPathForEncryptedDerivedAsset, enforcer, (Transactional) annotation, null);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	

	
	/**
	 * The returned set holds parent folder paths, not file paths. It is empty when no asset is
	 * encrypted or derived.
	 */
	public Set<String> getParentFolderPathForEncryptedDerivedAsset(Title title) {
		Set<String> parentFileUrls = new HashSet<String>();
		
		Collection<Asset> assets = title.getAllAssets(false);
		for(Asset asset : assets) {
			// An asset's folders are collected if it is encrypted or derived, meaning it has a
			// non-empty SourceAssetId. An asset that is both is still handled only once.
			if (Item.ItemType.ENCRYPTED.name().equals(asset.getAssetType()) || !isOriginalAsset(asset)) {
				Set<String> parentFolerPath = determineCollectFolderPath(asset, title.getId());
				parentFileUrls.addAll(parentFolerPath);
			}
		}
		return parentFileUrls;
	}
	
	/**
	 * The title id is passed so that copies belonging to this title are not counted as sharing the
	 * path.
	 */
	private Set<String> determineCollectFolderPath(Asset asset, Long titleId) {
		Set<String> parentFileUrls = new HashSet<String>();
		
		Collection<File> files = asset.getDirectDescendantFiles();
		for(File file : files) {
			// Null files and files with an empty URL are skipped. A folder is collected only when
			// both its parent path and its name can be resolved.
			if (file != null && !StringUtils.isEmpty(file.getURL())) {
				CommonPath commonPath = new CommonPath(file.getURL());
				String parentPath = commonPath.getParentPath();
				String parentFolderName = commonPath.getParentName();
				if (parentPath != null && parentFolderName != null) {
					// The parent folder qualifies only if its name is four letters followed by
					// sixteen digits, or exactly thirteen digits. It must also not be shared by
					// other copies, and that check uses the file's absolute path rather than the
					// folder's.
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
	 * An asset counts as original unless its Derived/SourceAssetId field exists and has a
	 * non-empty value.
	 */
	private boolean isOriginalAsset(Asset asset) {
		if (asset.getField("/Fields/Derived/SourceAssetId") != null && !StringUtils.isEmpty(asset.getField("/Fields/Derived/SourceAssetId").getValue())) {
			return false;
		} else {
			return true;
		}
	}

	
	/**
	 * Returns the current files' URLs that are not shared by other copies of the title, plus
	 * old-revision file URLs that pass the same test.
	 */
	public Set<String> getPhysicalFilesUrls(Title title) {
		List<File> fileList = title.getAllFiles();
		logger.debug(new StringBuilder("Get the file list for latest title version:")
		.append(fileList).toString());
		Set<String> filesToDelete = new HashSet<String>();
		Set<String> checkedFilesToDelete = new HashSet<String>();
        for(File file : fileList) {
            // Several files can share one URL. Remembering checked URLs keeps the shared-path
            // lookup to one call per URL, whatever the result.
            if (checkedFilesToDelete.contains(file.getURL())) {
                continue;
            }
            checkedFilesToDelete.add(file.getURL());
            if (!titleSearchService.isSharedFilePathAllcopies(file.getURL(), title.getId())) {
                filesToDelete.add(file.getURL());
            }
        }
        collectOldRevisionFiles(title, filesToDelete);
		return filesToDelete;
	}
	
	private void collectOldRevisionFiles(Title title, Set<String> filesToDelete) {
		// Revision URLs are read through the TTV spec handler. The search path is built as "//"
		// followed by the file asset type and the file URL field name.
		ISpecHandler specHandler = SpecHandlerFactory.getInstance("TTV");
		AssetSearchService assetSearchService = specHandler.getSearchService();
		String path =new StringBuilder("//")
					.append(AssetType.FILE)
					.append(FieldName.FILE_URL).toString();
		long documentId = title.getDocumentId();
		// The title's document id selects which revisions are searched; the call only reads field
		// values and changes nothing.
		List<String> revisionFileUrlList = assetSearchService.getFieldValuesFromForRevision(path, documentId);

        //strip the uri tags and surrounding whitespace from the field values
        List<String> processedRevisionUrlList = revisionFileUrlList.stream()
                .map(url -> url.replaceAll("<.*?>", "").trim())
                .collect(Collectors.toList());
        Set<String> checkedFilesToDelete = new HashSet<>();
        for(String processedRevisionUrl : processedRevisionUrlList)	{
            // URLs already chosen from the current version, or already checked here, are skipped,
            // so each distinct URL is queried against the search service at most once.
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
	 * The result is a union of sets, so a path reached through several routes appears once. With
	 * the folder flag set, a folder path can replace the individual files inside it.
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
			// The working copy is the set that gets pruned and returned; filesToDelete is left
			// holding the full union.
			Set<String> recomputeFilesToDelete = new HashSet<String>(filesToDelete);
			for (String filePath : physicalFiles) {
				// Only physical file paths whose direct parent folder is already collected are
				// dropped, because deleting that folder covers them. For example, /a/b/x.mp4 is
				// removed from the result when /a/b is in folderPath, and /a/b stays. Resource
				// paths are never filtered here.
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
	 * Deletion failures are logged and not rethrown, so the caller gets no signal that files or
	 * empty parent directories were left behind.
	 */
	private void deleteContentFile(Collection<String> filesToDelete) {
		try {
			ContentServerUtil.deleteFileAndEmptyParentDir(filesToDelete);
		} catch (ContentServerException e) {
			logger.error("fail to delete file and empty parent directory", e);
		}
	}

    /**
     * Returns whether the title had any files when the list was read, not how many were removed.
     */
    private boolean removeAssetFiles(Title title) {
        List<File> fileList = title.getAllFiles();
        for (File file : fileList) {
            title.removeAsset(file);
        }
        return !fileList.isEmpty();
    }
	
	/**
	 * titleResourceList must not be null. Each resource path is added as it is, with no
	 * shared-path check.
	 */
	public Set<String> getResourceFilesUrls(List<TitleResource> titleResourceList) {
		Set<String> filesToDelete = new HashSet<String>();
		for (TitleResource titleResource : titleResourceList) {
			filesToDelete.add(titleResource.getResourcePath());
		}
		return filesToDelete;
	}


}
