/*
 * Handles an ingest request in a fixed order: the transactional generateResponse validates the
 * request, runs the ingest, builds an ack from the request and then fills it from the
 * TitleIngestResult. Subclasses supply the validation and the ingest call, and may extend
 * updateResponseParameters. The protected helpers pick out the metadata mapping, filter content
 * mappings by mapped state, and turn asset ids, types and paths into output strings. The
 * writeTitleId and writePlannerId flags default to false; subclass constructors set them to choose
 * whether the title id and planner id go into the response.
 */
package com.ericsson.cms.devices.content.ingest;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.ingest.FileMapResult;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Abstract base class for ingest messages
 */
public abstract class AbstractIngestMessageDispatcher extends TitleIngestMessageDispatcher
{
	//Content Request Parameters
	protected static final String CONTENT_CLASS_NAME 			= "contentClassName";
	protected static final String PLANNER_ID 					= "plannerId"; 
	//Content Response Parameters
	protected static final String METADATA_ASSET_ID       		= "metadataAssetId";
	protected static final String METADATA_FILE_ID       		= "metadataFileId";
	protected static final String CONTENT_ASSET_ID       		= "assetId";
	protected static final String CONTENT_FILE_ID       		= "fileId";
	protected static final String CONTENT_ASSET_TYPE       		= "assetType";
	protected static final String CONTENT_ASSET_MAPPING_COUNT	= "contentAssetMappingCount";
	protected static final String CONTENT_ASSET_IDS       		= "contentAssetIds";
	protected static final String UNMAPPED_FILE_COUNT       	= "unmappedFileCount";
	protected static final String UNMAPPED_FILE_PATHS       	= "unmappedFilePaths";
	protected static final String VALIDATION_STATUS          	= "validationStatus";
	
	/**
	 * When true, updateResponseParameters adds the saved title's id under the literal key
	 * "titleId"; the shown subclasses set this in their constructors.
	 */
	protected boolean writeTitleId = false;
	protected boolean writePlannerId = false;
	
	public AbstractIngestMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	/**
	 * Runs before performIngest, so a missing parameter stops the request before any ingest work
	 * is done.
	 */
	protected abstract void validateRequiredParameters(WorkflowMessage request);
	/**
	 * The returned result must have a saved title, because getValidationStatus and getTitleId
	 * dereference it without a null check.
	 */
	protected abstract TitleIngestResult performIngest(WorkflowMessage request);
	
	/**
	 * An exception from validation or from the ingest leaves this method before an ack is created,
	 * so a failed request never gets a partial ack.
	 */
	@Override
	@Transactional
	protected WorkflowMessage generateResponse(WorkflowMessage request)
	{
		//validate input parameters
		validateRequiredParameters(request);
		//perform ingest
		TitleIngestResult result = performIngest(request);
		//prepare the ack message
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		//update response parameters
		updateResponseParameters(response, request, result);

		return response;
	}
	
	protected void updateResponseParameters(WorkflowMessage response, WorkflowMessage request, TitleIngestResult result)
	{
		if(writeTitleId)response.putValue("titleId", getTitleId(result));
		if(writePlannerId)response.putValue(PLANNER_ID, getPlannerId(result));
		// Unlike the title and planner ids, the validation status is written on every response.
		response.putValue(VALIDATION_STATUS, getValidationStatus(result));
	}
	
	protected String getTitleId(TitleIngestResult result)
	{
		return getOutputValue(result.getSavedTitle().getTitle().getId());
	}
	
	protected String getPlannerId(TitleIngestResult result)
	{
		return getOutputValue(result.getPlannerId());
	}
	
	protected String getValidationStatus(TitleIngestResult result)
	{
		//Title is accepted if it is not in DRAFT state
		Title title = result.getSavedTitle().getTitle();
		// Any status other than DRAFT counts as accepted; for example, a DRAFT title yields
		// "false" and any other status yields "true". A null status would throw here, because
		// equals is called on it.
		boolean valid = !(title.getStatus().equals(TitleStatus.DRAFT));
		return Boolean.toString(valid);
	}

	/**
	 * Returns the first metadata mapping in the map's iteration order. It returns null when the
	 * map is null or holds no metadata mapping, so callers must handle a null return.
	 */
	protected FileMapResult getMetadataFileMapping(TitleIngestResult result)
	{
		//get all the mappings
		Map<String, FileMapResult> mappings = result.getMappings();
		if(mappings != null)
		{
			for(FileMapResult mapResult : mappings.values())
			{
				//check if this is a metadata file mapping
				if(mapResult.isMetadata())
				{
					return mapResult;
				}
			}
		}
		return null;
	}
	
	protected Collection<FileMapResult> getMappedContentFileMappings(TitleIngestResult result)
	{
		return getContentFileMappings(result, true, false);
	}
	
	protected Collection<FileMapResult> getUnmappedContentFileMappings(TitleIngestResult result)
	{
		return getContentFileMappings(result, false, true);
	}
	
	protected Collection<FileMapResult> getAllContentFileMappings(TitleIngestResult result)
	{
		return getContentFileMappings(result, true, true);
	}
	
	/**
	 * Keeps only non-metadata mappings and then filters them by the two flags. (true, false) keeps
	 * mapped files only, (false, true) keeps unmapped files only, and (true, true) keeps both. The
	 * result is never null: it is an empty list when the map is null.
	 */
	private Collection<FileMapResult> getContentFileMappings(TitleIngestResult result, boolean includeMapped, boolean includeUnmapped)
	{
		Collection<FileMapResult> contentFileMappings = new ArrayList<FileMapResult>();
		//get all the mappings
		Map<String, FileMapResult> mappings = result.getMappings();
		if(mappings != null)
		{
			for(FileMapResult mapResult : mappings.values())
			{
				//check if this is not a metadata file mapping
				if(!mapResult.isMetadata())
				{
					boolean mapped = mapResult.isMapped();
					if((includeMapped && mapped) || (includeUnmapped && !mapped)) contentFileMappings.add(mapResult);
				}
			}
		}
		return contentFileMappings;
	}
	
	protected String getParentAssetId(FileMapResult mapping)
	{
		// A mapping with no parent asset passes a null id to getOutputValue instead of failing.
		Long assetId = mapping.getParentAsset()!=null ? mapping.getParentAsset().getId() : null;
		return getOutputValue(assetId);
	}
	
	protected String getParentAssetType(FileMapResult mapping)
	{
		Asset asset = mapping.getParentAsset();
		String assetType = asset!=null ? asset.getType() : null;
		return getOutputValue(assetType);
	}
	
	protected String getFileAssetId(FileMapResult mapping)
	{
		Long fileAssetId = mapping.getFile()!=null ? mapping.getFile().getId() : null;
		return getOutputValue(fileAssetId);
	}
	
	/**
	 * Mappings without a parent asset are skipped. For example, three mappings where one has no
	 * parent give two ids, so this list can be shorter than the count reported for the same
	 * collection.
	 */
	protected String getAssetIds(Collection<FileMapResult> fileMapResults)
	{
		List<Long> assetIds = new ArrayList<Long>();
		for(FileMapResult fileMapResult : fileMapResults)
		{
			if(fileMapResult.getParentAsset() != null)
			{
				assetIds.add(fileMapResult.getParentAsset().getId());
			}
		}
		return getCSVString(assetIds);
	}
	
	/**
	 * Mappings with a null path are skipped, so the joined paths may be fewer than the mappings
	 * passed in.
	 */
	protected String getFilePaths(Collection<FileMapResult> fileMapResults)
	{
		List<String> filePaths = new ArrayList<String>();
		for(FileMapResult fileMapResult : fileMapResults)
		{
			if(fileMapResult.getPath() != null)
			{
				filePaths.add(fileMapResult.getPath());
			}
		}
		return getCSVString(filePaths);
	}
}
