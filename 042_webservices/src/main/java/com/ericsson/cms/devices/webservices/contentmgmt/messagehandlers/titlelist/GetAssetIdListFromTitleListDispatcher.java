package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.titlelist;

import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListAssetMap;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;



import org.apache.log4j.Logger;

/**
 * The request values are as follows:
 * <pre>
 * {@link #TITLELIST_ID}: The title list id, {@link Long}. Required.
 * </pre>
 * The result is as follows:
 * <pre>
 * {@link #ASSET_ID_LIST}: The comma separated asset ids, {@link String}.
 * </pre>
 */
public class GetAssetIdListFromTitleListDispatcher extends TitleListMessageDispatcher 
{
	private static final Logger logger = Logger.getLogger(GetAssetIdListFromTitleListDispatcher.class);

	/**
	 * Request key for the title list id, read as a long and required.
	 */
	private static final String TITLELIST_ID = "titleListId";
	
	private static final String ASSET_ID_LIST = "assetIdList";


	@Override
	@Transactional
	protected WorkflowMessage performOperation(final WorkflowMessage messageRequest, final WorkflowMessage messageResponse) throws Exception
	{
		return doPerformOperation(this, messageRequest, messageResponse);
	}
	
	private static final WorkflowMessage doPerformOperation(GetAssetIdListFromTitleListDispatcher _this, WorkflowMessage messageRequest, WorkflowMessage messageResponse)
	{
				
		// * Validate required request values exist.
		Util.validateRequired(messageRequest, new String[]{TITLELIST_ID});			

		// * Retrieve values from the request.
		long titleListId = Util.getLongValue(messageRequest, TITLELIST_ID);
		
		IAssetListManager assetListManager = _this.getAssetListManagerService();			

		// The result is null when no title list has the given id.
		AssetList assetList = assetListManager.get(titleListId);
		if (assetList == null)
			throw new IllegalArgumentException(new StringBuilder("Title list id:").append(titleListId).append(" does not exist").toString());
		
		logger.debug(new StringBuilder("Generating asset id list for title list id:").append(titleListId).toString()); 

		// Ids are joined with a comma only between entries, e.g. assets 7, 9, 12 give "7,9,12"; an
		// empty map gives "".
		StringBuilder sb = new StringBuilder();
		boolean insertComa=false;
		// Duplicates are kept and the order follows the asset map's iteration order.
		for (AssetListAssetMap assetsMap : assetList.getAssetsMap()) {
		    if(insertComa)
		        sb.append(',');
		    sb.append(assetsMap.getAssetId());
		    insertComa=true;
		}
				
		logger.debug(new StringBuilder("Asset id list:").append(sb.toString()).toString()); 

        // The response passed in is replaced by a fresh ack built from the request.
        messageResponse = WorkflowMessageFactory.createAckMessage(messageRequest);
        
        messageResponse.putValue(ASSET_ID_LIST, sb.toString());

		return messageResponse;
	}		


}
