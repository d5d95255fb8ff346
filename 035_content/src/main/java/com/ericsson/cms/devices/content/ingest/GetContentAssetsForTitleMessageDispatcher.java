/*
 * Answers a request for a title's content assets. It validates and reads titleId, asks the ingest
 * service for the title's assets, and replies with an ack that carries the asset ids as a CSV
 * string and their count. It extends TitleIngestMessageDispatcher directly, so it skips the
 * validate-then-ingest sequence used by the ingest dispatchers.
 */
package com.ericsson.cms.devices.content.ingest;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the request to get content assets for a title message
 */
public class GetContentAssetsForTitleMessageDispatcher extends TitleIngestMessageDispatcher
{
	private static final String CONTENT_ASSET_COUNT 	= "contentAssetCount";
	private static final String CONTENT_ASSET_ID_LIST 	= "contentAssetIdList";
	
	public GetContentAssetsForTitleMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	@Transactional
	protected WorkflowMessage generateResponse(WorkflowMessage request)
	{
		//Mandatory parameters
		Util.validateRequired(request, new String[] { "titleId" });
		// This read happens after validateRequired, so a request without titleId is rejected
		// before the service is called.
		Long titleId = Util.getLongValue(request, "titleId");
		
		List<Asset> assetList = null;
		try
		{
			assetList = getIngestService().getContentAssets(titleId);
		}
		catch(TitleIngestException e)
		{
			// A service failure becomes a RuntimeException that carries the title id, and no ack
			// is built.
			String msg = "Failed to get the content assets for title["+titleId+"], error: "+e.getLocalizedMessage();
			throw new RuntimeException(msg, e);
		}
		//Build the asset Id list
		List<Long> assetIds = new ArrayList<Long>();
		// The loop uses the returned list without a null check. An empty list produces an empty id
		// list and a zero-size collection for getCount.
		for(Asset asset : assetList)
		{
			assetIds.add(asset.getId());
		}

		// Return asset Ids list as an ack message
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		// Both values come from the same id list, so the list and the count describe the same
		// assets.
		response.putValue(CONTENT_ASSET_ID_LIST, getCSVString(assetIds));
		response.putValue(CONTENT_ASSET_COUNT, getCount(assetIds));
		
		return response;
	}
}
