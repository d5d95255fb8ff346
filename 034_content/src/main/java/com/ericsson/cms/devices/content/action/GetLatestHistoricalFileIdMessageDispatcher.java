package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Retrieves the latest historical file id for an asset on a specified title.
 * This information is extracted from the property on title
 * LATEST_HISTORICAL_ASSET_FILE_IDS_PROPERTY.
 */

public class GetLatestHistoricalFileIdMessageDispatcher extends
		ContentMessageDispatcher {

	private final static String TITLE_ID = "titleId";

	private final static String ASSET_ID = "assetId";

	private final static String LATEST_HISTORICAL_FILE_ID = "latestHistoricalFileId";

	private static final String LATEST_HISTORICAL_ASSET_FILE_IDS_PROPERTY="LATEST_HISTORICAL_ASSET_FILE_IDS_PROPERTY";

	private static final String COLON=":";
	
	private static final String SEMICOLON=";";

	/**
	 * Processes the request. Looks up the latest historical file id of the
	 * provided assetId using the property on the provided titleId.
	 *
	 * @param message - Message from WatchPoint.
	 * @param response - Initialized ACK message
	 * @return ACK message carrying the latest historical file id of the asset.
	 * @throws Exception if fails
	 */
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message,WorkflowMessage response) throws Exception {
		Util.validateRequired(message, new String[]{TITLE_ID, ASSET_ID});

		long titleId = Util.getLongValue(message, TITLE_ID);

		String assetId= Util.getStringValueTrimmed(message, ASSET_ID);
		
		String assetIdsMappingToFileIdsString=EjbServicesProvider.getTitleManager().getProperty(titleId, LATEST_HISTORICAL_ASSET_FILE_IDS_PROPERTY);

		Map<String,String> assetIdsToFileIdsMap=stringAsMap(assetIdsMappingToFileIdsString);

		// Null when the asset has no entry or the property is unset; the response then carries
		// that null value.
		String returnValue=assetIdsToFileIdsMap.get(assetId);

	    // Replaces the passed-in response, so any value set on it by the caller is not returned.
	    response = WorkflowMessageFactory.createAckMessage(message);

		response.putValue(LATEST_HISTORICAL_FILE_ID,returnValue);

		return response;
	}

	/**
	 * Parses "A1:7;A2:9" into {A1=7, A2=9}. Null or blank input yields an empty map, never null.
	 */
	private Map<String,String> stringAsMap(String s) {	
		if(s==null || s.trim().isEmpty()) {	
			return new HashMap<String,String>();
		}		

		String[] entriesArray=s.split(SEMICOLON);

		if(entriesArray==null || entriesArray.length==0){
			return new HashMap<String,String>();
		}

		for(int i=0;i<entriesArray.length;i++) {
			entriesArray[i]=entriesArray[i].trim();
		}

		Map<String,String> resultMap=new HashMap<String,String>();

		for(String entry:entriesArray) {
			String[] entryArray=null;
			if(entry!=null)
				entryArray=entry.split(COLON);		
			// Entries without exactly one colon are skipped, so "a:1:2", "a:" and "a" all drop
			// out; split discards trailing empty strings, which is why "a:" gives length one.
			if(entryArray==null || entryArray.length !=2 || entryArray[0]==null || entryArray[1]==null	)	
				continue;			
			// Keys and values are trimmed, so " A1 : 7 " maps A1 to 7; a later duplicate key
			// replaces the earlier value.
			resultMap.put(entryArray[0].trim(), entryArray[1].trim());
		}
		return resultMap;
	}
}
