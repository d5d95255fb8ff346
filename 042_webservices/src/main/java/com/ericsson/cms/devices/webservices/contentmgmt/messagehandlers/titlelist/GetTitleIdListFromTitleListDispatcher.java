package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.titlelist;

import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListAssetMap;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.HashSet;
import java.util.Set;


import org.apache.log4j.Logger;

/**
 * The request values are as follows:
 * <pre>
 * {@link #TITLELIST_ID}: The title list id, {@link Long}. Required.
 * </pre>
 * The result is as follows:
 * <pre>
 * {@link #TITLE_ID_LIST}: The comma separated title ids, {@link String}.
 * </pre>
 */
public class GetTitleIdListFromTitleListDispatcher extends TitleListMessageDispatcher 
{
	private static final Logger logger = Logger.getLogger(GetTitleIdListFromTitleListDispatcher.class);

	/**
	 * Request key for the title list id, read as a long and required.
	 */
	private static final String TITLELIST_ID = "titleListId";
	
	private static final String TITLE_ID_LIST = "titleIdList";


	@Override
	@Transactional
	protected WorkflowMessage performOperation(final WorkflowMessage messageRequest, final WorkflowMessage messageResponse) throws Exception
	{
		return doPerformOperation(this, messageRequest, messageResponse);
	}

	private static final WorkflowMessage doPerformOperation(GetTitleIdListFromTitleListDispatcher _this, WorkflowMessage messageRequest, WorkflowMessage messageResponse)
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
		
		logger.debug(new StringBuilder("Generating title id list for title list id:").append(titleListId).toString()); 

        // Tracks title ids already written so each appears once, in first-seen order.
        Set<Long> titleIds = new HashSet<Long>();
        
		StringBuilder sb = new StringBuilder();
		boolean insertComa=false;
		// For example, titles 4, 4, 8 across three assets give "4,8"; an empty map gives "".
		for (AssetListAssetMap assetsMap : assetList.getAssetsMap()) {
		    // An entry without a title would throw on the next line.
		    Title title = assetsMap.getTitle();
		    Long titleId = title.getId();
		    if(titleIds.contains(titleId))
		        continue;
		    titleIds.add(titleId); // a title may appear with several assets in the map
		    if(insertComa)
		        sb.append(',');
		    sb.append(titleId);
		    insertComa=true;
		}
				
		logger.debug(new StringBuilder("Title id list:").append(sb.toString()).toString()); 

        // The response passed in is replaced by a fresh ack built from the request.
        messageResponse = WorkflowMessageFactory.createAckMessage(messageRequest);
        
        messageResponse.putValue(TITLE_ID_LIST, sb.toString());

		return messageResponse;
	}		


}
