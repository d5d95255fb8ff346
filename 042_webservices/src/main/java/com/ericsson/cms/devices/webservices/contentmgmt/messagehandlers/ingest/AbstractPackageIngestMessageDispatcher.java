/*
 * Builds on the shared ingest flow, in which performOperation validates the request, runs the
 * subclass's performIngest, creates an ack and then fills it through updateResponseParameters.
 * Requires metadataPath and assetFolderPath, and reports the metadata asset plus the counts, asset
 * IDs and paths of mapped and unmapped content files.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.FileMapResult;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.Collection;

public abstract class AbstractPackageIngestMessageDispatcher extends
		AbstractIngestMessageDispatcher {


	/** Constant for the AssetFolder assetFolderPath. */
	protected static final String ASSET_FOLDER_PATH = "assetFolderPath";



	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {
		// Subclasses call this through super and then add their own required fields, as the
		// package title creator does with providerId.
		Util.validateRequired(request, new String[] { "metadataPath", ASSET_FOLDER_PATH });
	}

	@Override
	protected void updateResponseParameters(WorkflowMessage response, WorkflowMessage request, 
			TitleIngestResult result) {

		// update the common properties first
		super.updateResponseParameters(response, request, result);

		// for package ingest, add the metadata and content asset mapping information
		FileMapResult metadataMapping = getMetadataFileMapping(result);
		// Both collections come from one filter that skips the metadata mapping, so each content
		// mapping lands in exactly one of the two.
		Collection<FileMapResult> contentAssetMappings = getMappedContentFileMappings(result);
		Collection<FileMapResult> unmappedContentAssets = getUnmappedContentFileMappings(result);

		response.putValue(METADATA_ASSET_ID, getParentAssetId(metadataMapping));
		response.putValue(METADATA_FILE_ID, getFileAssetId(metadataMapping));

		response.putValue(CONTENT_ASSET_MAPPING_COUNT, ContentMessageHelper.getCount(contentAssetMappings));
		// getAssetIds skips mappings with no parent asset, so this list can hold fewer IDs than
		// the count written just above.
		response.putValue(CONTENT_ASSET_IDS, 
				getAssetIds(contentAssetMappings));
		response.putValue(UNMAPPED_FILE_COUNT, ContentMessageHelper.getCount(unmappedContentAssets));
		response.putValue(UNMAPPED_FILE_PATHS, 
				getFilePaths(unmappedContentAssets));
	}

}
