/*
 * Finds the files of one asset in a title that the ingest service reports as unmapped, and returns
 * their paths and count. titleId and assetId are both required and read as longs. The service
 * returns a TitleAssetMapping, whose file paths are written into a new ack built from the request.
 * An ingest failure is rethrown as a RuntimeException naming both ids, and the method carries the
 * Transactional annotation.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ingest.TitleAssetMapping;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

/** Title Ingest message dispatcher that handles the get unmapped content for title asset requests.
 *
 */
public class GetUnmappedContentForTitleAssetMessageDispatcher extends TitleIngestMessageDispatcher
{
	private final static String FILE_COUNT = "fileCount";
	private final static String FILE_PATHS = "filePaths";


	@Override
	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage ack) throws Exception
	{
		Util.validateRequired(request, "titleId", "assetId");

        Long titleId = Util.getLongValue(request, "titleId");
        Long assetId = Util.getLongValue(request, "assetId");

        TitleAssetMapping titleAssetMap = null;

        try
        {
        	titleAssetMap = getIngestService().getUnmappedContentForTitleAsset( titleId, assetId );
        }
		catch( TitleIngestException e )
		{
			String errStr = "Failed to get unmapped content for asset ["+assetId+"] in title ["+
								titleId +"], error: " + e.getLocalizedMessage();
			throw new RuntimeException(errStr, e);
		}

		ack = WorkflowMessageFactory.createAckMessage(request);

		// The count and the path list both come from the same getFilePaths result, and
		// ContentMessageHelper formats both, so the two values always match.
		ack.putValue(FILE_COUNT, ContentMessageHelper.getCount(titleAssetMap.getFilePaths()) );
		ack.putValue(FILE_PATHS, ContentMessageHelper.getCSVString(titleAssetMap.getFilePaths()) );

        return ack;
	}

}
