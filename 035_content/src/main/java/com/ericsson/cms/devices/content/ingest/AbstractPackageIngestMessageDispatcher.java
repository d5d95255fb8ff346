/*
 * Handles package ingest, where both metadataPath and assetFolderPath are required. On top of the
 * base response, it adds the metadata mapping's asset and file ids, the count and parent asset ids
 * of the mapped content files, and the count and paths of the unmapped ones.
 */
package com.ericsson.cms.devices.content.ingest;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.FileMapResult;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.Collection;

/**
 * Abstract base class for metadata+content package ingest dispatchers
 */
public abstract class AbstractPackageIngestMessageDispatcher extends AbstractIngestMessageDispatcher
{
	protected static final String ASSET_FOLDER_PATH	= "assetFolderPath";

	public AbstractPackageIngestMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	protected void validateRequiredParameters(WorkflowMessage request)
	{
		Util.validateRequired(request, new String[] { "metadataPath", ASSET_FOLDER_PATH });
	}

	@Override
	protected void updateResponseParameters(WorkflowMessage response, WorkflowMessage request, TitleIngestResult result)
	{
		super.updateResponseParameters(response, request, result);
		
		// getParentAssetId and getFileAssetId call methods on this mapping directly, so a result
		// with no metadata mapping fails below with a NullPointerException.
		FileMapResult metadataFile = getMetadataFileMapping(result);
		// Each call scans the mapping map again. Together the two collections split every
		// non-metadata mapping into mapped and unmapped.
		Collection<FileMapResult> mappedContentFiles = getMappedContentFileMappings(result);
		Collection<FileMapResult> unmappedContentFiles = getUnmappedContentFileMappings(result);
				
		response.putValue(METADATA_ASSET_ID, getParentAssetId(metadataFile));
		response.putValue(METADATA_FILE_ID, getFileAssetId(metadataFile));
		// The count includes mapped files that have no parent asset, while getAssetIds skips those
		// files, so the two values can differ.
		response.putValue(CONTENT_ASSET_MAPPING_COUNT, getCount(mappedContentFiles));
		response.putValue(CONTENT_ASSET_IDS, getAssetIds(mappedContentFiles));
		response.putValue(UNMAPPED_FILE_COUNT, getCount(unmappedContentFiles));
		response.putValue(UNMAPPED_FILE_PATHS, getFilePaths(unmappedContentFiles));
	}
}
