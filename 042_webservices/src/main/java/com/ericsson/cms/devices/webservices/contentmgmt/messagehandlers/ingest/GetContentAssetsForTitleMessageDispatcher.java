/*
 * Answers a request for the content assets of one title. It reads the required titleId and asks
 * the ingest service for that title's assets. It then reduces the assets to their ids and returns
 * the ids and their count in a new ack message. A checked ingest failure is rethrown unchecked
 * with the title id in its text, and the method carries the Transactional annotation.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

/** Title Ingest message dispatcher that handles the get contentassets for title requests.
 *
 */
public class GetContentAssetsForTitleMessageDispatcher extends TitleIngestMessageDispatcher
{
	private final static String CONTENT_ASSET_COUNT = "contentAssetCount";
	private final static String CONTENT_ASSET_ID_LIST = "contentAssetIdList";

	@Override
	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage ack) throws Exception
	{
		Util.validateRequired(request, "titleId");

        Long titleId = Util.getLongValue(request, "titleId");

		List<Asset> assetList = null;

		try
		{
			assetList = getIngestService().getContentAssets( titleId );
		}
		catch( TitleIngestException e )
		{
			String errStr = "Failed to get the content assets for title["+
								titleId+"], error: " + e.getLocalizedMessage();
			throw new RuntimeException(errStr, e);
		}

		// Only the ids go back, in the order the service listed the assets; for example, assets
		// with ids 7 and 9 give [7, 9].
		List<Long> assetIdList = new ArrayList<Long>();

		for( Asset asset : assetList )
			assetIdList.add( asset.getId() );

		// The ack passed in is not used; a new ack is built from the request so that it answers
		// that request.
		ack = WorkflowMessageFactory.createAckMessage(request);

		// The id list and its count are both formatted by ContentMessageHelper from the same list,
		// so they always describe the same assets.
		ack.putValue(CONTENT_ASSET_ID_LIST, ContentMessageHelper.getCSVString(assetIdList) );
		ack.putValue(CONTENT_ASSET_COUNT, ContentMessageHelper.getCount(assetIdList) );

        return ack;
	}

}
