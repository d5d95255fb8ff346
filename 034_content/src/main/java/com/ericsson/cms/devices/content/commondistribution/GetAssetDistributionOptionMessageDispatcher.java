/*
 * Decides whether one asset needs distribution. It reads the asset id, the list of updated asset
 * ids and the list of asset ids already collected for distribution from the message. It answers
 * with an ack carrying needDistribution and a new distribution list. The new list is the old one
 * with this asset appended when the asset was updated and is not yet present, so calling it once
 * per asset builds up the list.
 */
package com.ericsson.cms.devices.content.commondistribution;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class GetAssetDistributionOptionMessageDispatcher extends ContentMessageDispatcher {

	private static final String UPDATED_ASSET_ID_LIST = "updateAssetIdList";
	private static final String OLD_ASSET_ID_DISTRIBUTION_LIST = "oldAssetIdDistributionList";
	private static final String ASSET_ID = "assetId";
	
	private static final String NEW_ASSET_ID_DISTRIBUTION_LIST = "newAssetIdDistributionList";
	private static final String NEED_DISTRIBUTION = "needDistribution";
	
	private static final Logger logger = new TitleWoContextLogger(Logger
			.getLogger(GetAssetDistributionOptionMessageDispatcher.class));

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message,
			WorkflowMessage response) throws Exception {
		
		// Only assetId is required. Both list parameters may be absent and are then read as null.
		Util.validateRequired(message, ASSET_ID);

		String assetId = Util.getStringValueTrimmed(message, ASSET_ID);
		
		//get input parameters
		@SuppressWarnings("unchecked")
		List<String> updateAssetIdList  = (List<String>) message.getParameterValue(UPDATED_ASSET_ID_LIST);
		@SuppressWarnings("unchecked")
		List<String> oldAssetIdDistributionList  = (List<String>) message.getParameterValue(OLD_ASSET_ID_DISTRIBUTION_LIST);
		
		boolean needDistribution = false;
		
		response = WorkflowMessageFactory.createAckMessage(message);
		
		// A null or empty update list means nothing changed. needDistribution is then false, and
		// the old list is returned unchanged, or a new empty list is returned when the old one is
		// null or empty.
		if(updateAssetIdList != null && !updateAssetIdList.isEmpty())
		{
			// Copies the old list rather than changing the list from the message. For example, old
			// [1,2] and updated [3] give [1,2,3] and true for assetId 3, but [1,2] and false for
			// assetId 4.
			List<String> newAssetIdDistributionList = new ArrayList<String>();
			//clear all previous data
			newAssetIdDistributionList.clear();
			if(oldAssetIdDistributionList != null) {
				for(String existingAssetId: oldAssetIdDistributionList) {
					newAssetIdDistributionList.add(existingAssetId);
				}
			}
			//check if current asset need to be added to distribution list
			if(updateAssetIdList.contains(assetId)) {				
				// Skips the add when the asset is already present, so this step adds no duplicate.
				// needDistribution still becomes true.
				if(!newAssetIdDistributionList.contains(assetId)){
					newAssetIdDistributionList.add(assetId);
				}
				needDistribution = true;	
			}
			
			response.putValue(NEED_DISTRIBUTION, needDistribution);
			response.putValue(NEW_ASSET_ID_DISTRIBUTION_LIST, newAssetIdDistributionList);
		}
		else{
			logger.debug("updateAssetIdList is empty!");
			response.putValue(NEED_DISTRIBUTION, false);
			if(oldAssetIdDistributionList !=null && !oldAssetIdDistributionList.isEmpty()) {
				logger.debug("oldAssetIdDistributionList is not empty!");
				response.putValue(NEW_ASSET_ID_DISTRIBUTION_LIST, oldAssetIdDistributionList);
			}
			else {
				response.putValue(NEW_ASSET_ID_DISTRIBUTION_LIST, new ArrayList<String>());
			}
		}
		
		return response;
	}
	
	/**
	 * Prints an empty list's toString and then the text between its brackets. It is not used by
	 * performOperation.
	 */
	public static void main(String [] args) {
		List<String> a = new ArrayList<String>();
		
		System.out.println(a.toString());
		System.out.println("result: "+a.toString().substring(1, a.toString().length()-1)+"===================");
		
	}

}
