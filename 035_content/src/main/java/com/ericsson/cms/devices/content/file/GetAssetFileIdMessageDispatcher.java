/*
 * Answers a request naming a title and an asset with the ids of that asset's direct descendant
 * files. generateResponse requires both ids, resolves the title and then the asset within it, and
 * drops the asset itself from the descendant list. It then collects each remaining file's id and
 * returns them in the ack as one string under fileIdList.
 */
package com.ericsson.cms.devices.content.file;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Message dispatcher that retrieves the ids of the direct descendant files of an asset
 * 
 */
public class GetAssetFileIdMessageDispatcher extends ContentMessageDispatcher
{
	/**
	 * These are the request parameter names; both are required.
	 */
	private static final String TITLE_ID = "titleId";
	private static final String ASSET_ID = "assetId";

	private static final String FILE_ASSET_ID_LIST = "fileIdList";


	public GetAssetFileIdMessageDispatcher (IDispatcherConfiguration conf, IDestination destination)
	{
		super (conf, destination);
	}
	
	@Transactional
	@Override
	protected WorkflowMessage generateResponse (WorkflowMessage request)
	{
		// Both ids are checked before they are parsed, so a request missing either one fails here
		// rather than when it is converted.
		Util.validateRequired (request, new String[] {TITLE_ID, ASSET_ID});

		long titleId = Util.getLongValue (request, TITLE_ID);
		long assetId = Util.getLongValue (request, ASSET_ID);
		
		Title title = getTitle (titleId);
		Asset asset = getAsset (title, assetId);

		// getDirectDescendantFiles returns an untyped list, so the elements are assumed to be File
		// and the warning is suppressed.
		@SuppressWarnings("unchecked")
		List<File> fileList = asset.getDirectDescendantFiles();
		fileList.remove (asset); //remove the asset, we're only looking for the subordinate files
		
		List<Long> fileAssetIds = new ArrayList<Long>();
		
		// Ids are collected in the order the list returns them, and the response string keeps that
		// order.
		for (File file : fileList)
		{
			fileAssetIds.add (Long.valueOf (file.getId()));
		}
	
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage (request);		
		// The id list is joined into a single string value, because the response carries it as one
		// parameter.
		response.putValue(FILE_ASSET_ID_LIST, getCSVString (fileAssetIds));
		
		return response;
	}
}
