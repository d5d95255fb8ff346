/*
 * Attaches a file reported by Content Management to an asset in a title's asset tree, then
 * validates and saves the title. registerFile loads the title for update and finds the asset by
 * id. processFile then demotes the asset's current original file, clears a reused lookup key on
 * descendant files, and hangs the new File under either the asset or the original file named in
 * the request. A failed validation does not stop the save: non-draft titles are normalized when
 * valid, updated, reported and possibly passed to the rules engine, while draft titles are saved
 * together with their validation messages.
 */
package com.sysavio.watchpoint.pmm.title;

import com.ericsson.cms.content.util.ContentServerUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.FileType;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.util.NormalizedItem;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.List;

import org.apache.log4j.Logger;

public class TitleFileManager implements ITitleFileManager {
	
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(TitleFileManager.class));

	private static final String COMPONENT_NAME = "Content Management";

	private static final String FILE_TYPE_ORIGINAL = "ORIGINAL";
	private static final String FILE_TYPE_HISTORICAL = "HISTORICAL";
	/**
	 * Used both to write the new file's lookup key and to find existing files that already carry
	 * the same key.
	 */
	private static final String LOOKUP_KEY_XPATH = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";
	/**
	 * This field holds the ORIGINAL or HISTORICAL marker that updateFileAsset reads and rewrites.
	 */
	private static final String FILE_TYPE_XPATH = "/Fields/Locator/Description/Text";

	private ITitleStatusService statusService;
	private ITitleManager titleManager;


	@Override
	public String getServiceName() {
		return "Title File Service";
	}

	@Override
	public void start() {
		// The status service is created only here, so start must run before registerFile saves a
		// non-draft title.
		this.statusService = new TitleStatusService();
	}

	@Override
	public void stop() {
	}


	/**
	 * Registers a file from Content Management on an asset of a title.
	 * When the request has an original file path, the new file is added as a
	 * derived file of that original file; otherwise it becomes the new original
	 * file of the asset.
	 */

	@Override
	@Transactional
	public ISavedTitle registerFile(TitleFileRequest request) throws TitleServiceException {
		// A blank or whitespace-only original path counts as absent: "  " registers a new original
		// file, while any non-blank path registers a derived file under that path's file.
		boolean isEditingFile = !(request.getOriginalFilePath() == null || "".equals(request.getOriginalFilePath().trim()));
		
		Title title = getTitle(request);
		Asset targetAsset = getAsset(request.getAssetId(), title);
		processFile(request, isEditingFile, targetAsset);

		// This default wraps the unnormalized title, so the draft and invalid paths still have
		// change info when the non-draft branch reads it.
		NormalizedItem normalizedItem = new NormalizedItem(title);
		TitleStatus currentTitleStatus = title.getStatus();	
		boolean isValid = false;
		List<TitleValidationMessage> validationMessages;
		try {
			// Validation either returns messages and sets isValid, or throws with its messages; in
			// both cases the title is still saved below.
			validationMessages = getTitleManager().validate(title, false);
			isValid = true;
		} catch (TitleValidationException e) {
			logger.warn("Exception: ", e);
			validationMessages = e.getMessages();
		}
		

		ISavedTitle savedTitle;
		try {
			// Normalization runs only for a valid, non-draft title, and triggerNormalization
			// returns the title unchanged when the event is blank.
			if (isValid && currentTitleStatus != TitleStatus.DRAFT) {
				normalizedItem = triggerNormalization(title, request.getEvent());
				title = normalizedItem.getTitle();
			}
			
			TitleActionSource source = new TitleActionSource(COMPONENT_NAME, null, request.getUsername());
			// This uses the status read before validation and normalization, so the branch follows
			// the status the title had when loaded.
			if (currentTitleStatus != TitleStatus.DRAFT) {
	            savedTitle =  getTitleManager().update(title, source);
	            // The update can return a title that is now draft; the status message and the UI
	            // event are sent only if it is not.
	            if (savedTitle.getTitle().getStatus() != TitleStatus.DRAFT) {
	                this.statusService.sendStatus(title, "NORMALIZED", 
	                        normalizedItem.getNormalizationChangeInfo(),
	                        true, COMPONENT_NAME, null, request.getUsername());
	                triggerContentProcessing(request.getTitleId(), request.getEvent());
	            }
			} else {
				// Draft titles go through the overload with a true flag, and the messages from
				// either validation outcome are returned to the caller.
				savedTitle = getTitleManager().update(title, true, source);
				savedTitle.getValidationMessages().addAll(validationMessages);
			}

		} catch (Exception ex) {
			// Every failure here, a TitleServiceException included, is logged and rewrapped with
			// the generic update message.
			logger.error("Exception occurred : " + ex, ex);
			throw new TitleServiceException(null, "Exception updating title : " + ex, ex);
		}
		return savedTitle;
	}

	private void processFile(TitleFileRequest request, boolean isEditingFile, Asset targetAsset) {
		// Existing files are demoted and their keys cleared before the new file is added, so the
		// new file is never demoted or stripped of its own key.
		updateFileAsset(request, isEditingFile, targetAsset);
		File newFile = createFile(request, isEditingFile);

		if (!isEditingFile) {
			// Only a new original file updates the asset's content URI; a derived file leaves it
			// unchanged.
			targetAsset.updateFieldValue("/Fields/Content/Locator/Uri", request.getFilePath());
		}

		
		Asset target = isEditingFile ? getTargetFile(request, targetAsset) : targetAsset;
		target.addChild(newFile);
	}

	private File createFile(TitleFileRequest request, boolean isEditingFile) {
		File newFile = new File();
		newFile.setFileType(isEditingFile ? FileType.DERIVED : FileType.ORIGINAL);
		addField(newFile, FieldName.FILE_URL.toString(), request.getFilePath());
		addField(newFile, LOOKUP_KEY_XPATH, request.getLookupKey());
		// The name is the text after the last platform separator, so "/a/b/clip.mxf" with '/'
		// gives "clip.mxf"; a path with no separator gives lastIndexOf -1 and keeps the whole
		// path.
		addField(newFile, FieldName.FILE_NAME.toString(), request.getFilePath()
						.substring(request.getFilePath().lastIndexOf(java.io.File.separatorChar) + 1));
		try {
			// If the size lookup fails, only a warning is logged and the file is registered
			// without a size field.
			addField(newFile, FieldName.FILE_SIZE.toString(), ContentServerUtil.fileSize(request.getFilePath()));
        } catch (Exception e) {
            logger.warn("cannot get file size", e);
        }
		return newFile;
	}

	private void updateFileAsset(TitleFileRequest request, boolean isEditingFile, Asset targetAsset) {
		// Only direct child files are demoted to historical, not deeper descendants.
		for (Asset asset : targetAsset.getDirectDescendantFiles()) {
			if (!(asset instanceof File)) {
				continue;
			}
			
			if (!isEditingFile) {
				// A new original file is registered, so the current original file becomes historical
				Field typeField = asset.getFirstField(FILE_TYPE_XPATH);
				if ((typeField != null) && typeField.getTypedValue().equals(FILE_TYPE_ORIGINAL)) {
					typeField.setValue(FILE_TYPE_HISTORICAL);
				}
			}
			
		}

		for (Asset asset : targetAsset.getAllDescendantFiles()) {
			if (!(asset instanceof File)) {
				continue;
			}
			Field lookupField = asset.getFirstField(LOOKUP_KEY_XPATH);
			// A null lookup key in the request never matches, so no existing key is cleared in
			// that case.
			if ((lookupField != null) && lookupField.getTypedValue().equals(request.getLookupKey())) {
				// Keeps the lookup key unique: any existing descendant file with the same key loses it, so
				// only the new file carries it.
				lookupField.setValue("");
			}
		}
	}

	private Asset getTargetFile(TitleFileRequest request, Asset targetAsset) {
		// The first file whose URL equals the original path is chosen; if none matches, the
		// exception aborts registerFile before anything is saved.
		for (Asset asset : targetAsset.getAllDescendantItems(true)) {
			if (!(asset instanceof File)) {
				continue;
			}
			File file = (File) asset;
			if (file.getURL().equals(request.getOriginalFilePath())) {
				return file;
			}
		}
		throw new TitleServiceException(null, "Did not find a file object for assetId=" 
					+ request.getAssetId() + " and originalFilePath=" + request.getOriginalFilePath());
	}

	private Asset getAsset(long assetId, Title title) {
		Asset rootAsset = title.getAsset();
		
		if (rootAsset == null)
			throw new TitleServiceException(null, "Did not get a group object for a given title.");

		// The root asset is checked first, then every descendant asset; an unknown id throws.
		if (rootAsset.getId() == assetId) {
			return rootAsset;
		}
		
		for (Asset asset : rootAsset.getAllDescendantAssets()) {
			if (asset.getId() == assetId) {
				return asset;
			}
		}
		
		throw new TitleServiceException(null, "Did not get an item object for a given assetId=" 
				+ assetId + "  titledId=" + title.getId());
	}


	private Title getTitle(TitleFileRequest request) {
		Title title;
		try {
			// Any read failure is wrapped with its message, and a null result is rejected
			// separately below.
			title = getTitleManager().getForUpdate(request.getTitleId());
		} catch (Exception ex) {
			throw new TitleServiceException(null,
					"Failed to read the Title from the persistence service, error: " + ex.getMessage(), ex);
		}

		if (title == null) {
			throw new TitleServiceException(null, "Did not get a Title from the persistence service.");
		}
		return title;
	}


	private NormalizedItem triggerNormalization(Title title, String event) {
		if (event == null || "".equals(event.trim())) {
			logger.debug("empty event, no rule getting trigger");
			return new NormalizedItem(title);
		}
		return getTitleManager().normalizeTitleWithMetadataEnhancement(title, event, null);
	}

	private void triggerContentProcessing(long titleId, String event) {
		// Only the exact "UIUPDATED" event is forwarded to the rules engine; any other event is
		// ignored here.
		if ("UIUPDATED".equals(event)) {
			RulesEngineFacade.sendUIUpdatedEvent(titleId);
		}
	}

	private void addField(File origFile, String path, String value) {
		// Null values and blank paths are skipped, so a request without a lookup key adds no
		// lookup field.
		if (value != null && (path != null) && !path.trim().isEmpty())
			origFile.addField(new Field(path, value));
	}


	private ITitleManager getTitleManager() {
		// The manager is fetched from the default registry on first use and cached; the lookup
		// repeats while it returns null.
		if (this.titleManager == null) {
			ServiceRegistry registry = ServiceRegistry.getDefault();
			this.titleManager = registry.lookup(ITitleManager.class);
		}
		return this.titleManager;
	}

}
