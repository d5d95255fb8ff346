package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.ingest.FileMapResult;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A base class for all AssetMapManager useraction message dispatchers with common functionality.
 * 
 */
public abstract class AbstractIngestMessageDispatcher extends
		TitleIngestMessageDispatcher {

	/** Constant for the content class name. */
    protected static final String CONTENT_CLASS_NAME = "contentClassName";

    /** Constant for the plannerId. */
    protected static final String PLANNER_ID = "plannerId";
    
	/** Constant for the MetaData assetId. */
	protected static final String METADATA_ASSET_ID = "metadataAssetId";
	/** Constant for the MetaData fileId. */
	protected static final String METADATA_FILE_ID = "metadataFileId";

	/** Constant for the Content assetId. */
	protected static final String CONTENT_ASSET_ID = "assetId";
	/** Constant for the Content fileId. */
	protected static final String CONTENT_FILE_ID = "fileId";
	/** Constant for the Content asset type. */
	protected static final String CONTENT_ASSET_TYPE = "assetType";

	/** Constant for the content assets mapping count. */
	protected static final String CONTENT_ASSET_MAPPING_COUNT = "contentAssetMappingCount";
	/** Constant for the mapped content assets. */
	protected static final String CONTENT_ASSET_IDS = "contentAssetIds";
	/** Constant for the unmapped content assets count. */
	protected static final String UNMAPPED_FILE_COUNT = "unmappedFileCount";
	/** Constant for the unmapped content assets paths. */
	protected static final String UNMAPPED_FILE_PATHS = "unmappedFilePaths";

	/** Constant for the Title validation status. */
	protected static final String VALIDATION_STATUS = "validationStatus";

	/** Whether to write the title ID to the response or not. */
	protected boolean writeTitleId = false;
	/** Whether to write the planner ID to the response or not. */
	protected boolean writePlannerId = false;

	/**
	 * Validation runs before the ingest so a missing parameter fails before anything is written;
	 * the ack is built from the request and replaces the incoming response.
	 */
	@Override
	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
		// perform the required parameters validation
		this.validateRequiredParameters(request);

		// perform the ingest operation
		TitleIngestResult ingestResult = this.performIngest(request);

		// create ack response
		response = WorkflowMessageFactory.createAckMessage(request);
		
		// add all the custom parameters to the response
		this.updateResponseParameters(response, request, ingestResult);

		// return the response
		return response;
	}

	/**
	 * Validates that the required request parameters are present.
	 * @param request WorkflowMessage
	 */
	protected abstract void validateRequiredParameters(WorkflowMessage request);

	/**
	 * Performs the ingest operation using the parameters passed in the request
	 *
	 * @param request WorkflowMessage
	 * @return TitleIngestResult
	 */
	protected abstract TitleIngestResult performIngest(WorkflowMessage request);

	/**
	 * Updates the response object with information from the ingestion result.
	 *
	 * @param response WorkflowMessage
	 * @param request WorkflowMessage
	 * @param result TitleIngestResult The ingestion result for the dispatcher to process
	 */
	protected void updateResponseParameters(WorkflowMessage response, WorkflowMessage request, 
			TitleIngestResult result) {
		// titleId and plannerId are only written when enabled
		if (this.writeTitleId) {
			// Dereferences the saved title, so a result without a saved title fails here.
			response.putValue("titleId", this.getTitleId(result));
		}

		if (writePlannerId) {
			// Planner ID is written under PLANNER_ID; each subclass decides through the
			// constructor flags which of the two IDs appear.
			response.putValue(PLANNER_ID, this.getPlannerId(result));
		}

		// add validation status
		response.putValue(VALIDATION_STATUS, this.getValidationStatus(result));
	}

	/**
	 * Title ID of the saved title, formatted by getOutputValue for the response.
	 */
	protected String getTitleId(TitleIngestResult result) {
		return ContentMessageHelper.getOutputValue(result.getSavedTitle().getTitle().getId());
	}

	protected String getPlannerId(TitleIngestResult result) {
		return ContentMessageHelper.getOutputValue(result.getPlannerId());
	}

	/**
	 * A title counts as valid when its status is anything but DRAFT; the value is written as
	 * "true" or "false".
	 */
	protected String getValidationStatus(TitleIngestResult result) {
		Title title = result.getSavedTitle().getTitle();
		boolean valid = !title.getStatus().equals(TitleStatus.DRAFT);

		return Boolean.toString(valid);
	}

	/**
	 * Returns the first metadata mapping found, or null when the map is null or has no metadata
	 * entry; map iteration order decides which one wins if there are several.
	 */
	protected FileMapResult getMetadataFileMapping(TitleIngestResult result) {
		Map<String, FileMapResult> map = result.getMappings();
		if ( map != null) {
			// iterate and find the metadata file mapping
			for (FileMapResult fileMapResult : map.values()) {
				if (fileMapResult.isMetadata()) {
					return fileMapResult;
				}
			}
		}

		// otherwise, return null:
		return null;
	}

	/**
	 * If there are any mapped content file mappings, returns the collection of map entries for them.
	 * 
	 * @param result The title ingestion result
	 * @return the FileMapResults of the content assets that were mapped
	 */
	protected Collection<FileMapResult> getMappedContentFileMappings (TitleIngestResult result) {
		// Only mapped content files; metadata mappings are always excluded.
		return getContentFileMappings(result, true, false);
	}

	/**
	 * If there are any unmapped content file mappings, returns the collection of map entries for them.
	 * 
	 * @param result The title ingestion result
	 * @return the FileMapResults of the content assets that were not mapped
	 */
	protected Collection<FileMapResult> getUnmappedContentFileMappings (TitleIngestResult result) {
		// Only unmapped content files; metadata mappings are always excluded.
		return getContentFileMappings(result, false, true);
	}

	/**
	 * Every content file, mapped or not.
	 */
	protected Collection<FileMapResult> getAllContentFileMappings (TitleIngestResult result) {
		return getContentFileMappings(result, true, true);
	}

	/**
	 * Filters the non-metadata mappings by mapped state; with both flags false the result is
	 * always empty. A null map gives an empty collection, never null.
	 */
	private Collection<FileMapResult> getContentFileMappings (TitleIngestResult result, 
			boolean mapped, boolean unmapped) {
		Collection<FileMapResult> results = new ArrayList<FileMapResult>();
		Map<String, FileMapResult> map = result.getMappings();
		if (map != null) {
			// iterate and find the all content file mappings
			for (FileMapResult fileMapResult : map.values()) {
				if (fileMapResult.isMetadata() == false) {
					boolean isMapped = fileMapResult.isMapped();

					// add the mapping if:
					// it is mapped and we want the mapped results OR
					// it is not mapped and we want the unmapped results
					if ((mapped && isMapped) || (unmapped && !isMapped))  {
						results.add(fileMapResult);
					}
				}
			}
		}

		return results;
	}

	protected String getParentAssetId(FileMapResult mapping) {
		// Null parent asset yields a null ID, which getOutputValue turns into the output form for
		// a missing value; the mapping itself must not be null.
		Long parentAssetId = mapping.getParentAsset() != null ? mapping.getParentAsset().getId() : null;

		return ContentMessageHelper.getOutputValue(parentAssetId);
	}

	protected String getParentAssetType(FileMapResult mapping) {
		Asset parentAsset = mapping.getParentAsset();
		// Same null handling as the parent asset ID, applied to the asset type.
		String parentAssetType = parentAsset != null ? parentAsset.getType() : null;

		return ContentMessageHelper.getOutputValue(parentAssetType);
	}

	protected String getFileAssetId(FileMapResult mapping) {
		// Null file yields a null ID passed on to getOutputValue.
		Long fileAssetId = mapping.getFile() != null ? mapping.getFile().getId() : null;

		return ContentMessageHelper.getOutputValue(fileAssetId);
	}

	/**
	 * Mappings without a parent asset are skipped, so the ID list can be shorter than the mapping
	 * count written beside it.
	 */
	protected String getAssetIds(Collection<FileMapResult> mappings) {
		List<Long> assetIds = new ArrayList<Long>();

		// iterate through the mappings and get the asset IDs
		for (FileMapResult fileMapResult : mappings) {
			if (fileMapResult.getParentAsset() != null) {
				assetIds.add(fileMapResult.getParentAsset().getId());
			}
		}

		// get the collection as a comma separated string
		return ContentMessageHelper.getCSVString(assetIds);
	}

	/**
	 * Paths that are null are skipped, so the list can be shorter than the unmapped count.
	 */
	protected String getFilePaths(Collection<FileMapResult> mappings) {
		List<String> filePaths = new ArrayList<String>();

		// iterate through the mappings and get the file paths
		for (FileMapResult fileMapResult : mappings) {
			if (fileMapResult.getPath() != null) {
				filePaths.add(fileMapResult.getPath());
			}
		}

		// get the collection as a comma separated string
		return ContentMessageHelper.getCSVString(filePaths);
	}
}
