/*
 * Merges one asset's new checksum into a distributed list of asset checksums kept as a single
 * string, and reports whether that list changed. Both the updated and the distributed strings use
 * the form id:checksum;id:checksum. performOperation parses each string into a map with
 * getAssetIDChecksumPairMap. It compares the entries for the requested assetID and, only on a
 * difference, writes the merged map back to a string with convertAssetIDChecksumPairMaptoString.
 * The response always carries checksumUpdated and updatedDistributedAssetIDChecksum.
 */
package com.ericsson.cms.devices.content.commondistribution;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class UpdateDistributedAssetContentTagDsipatcher extends ContentMessageDispatcher{

	/**
	 * Message parameter keys read from the request and written to the response; the two delimiters
	 * define the id:checksum;id:checksum format that is both parsed and produced here.
	 */
	private static final String UPDATED_ASSET_ID_CHECKSUM = "updatedAssetIDChecksum";
	private static final String DISTRIBUTED_ASSET_ID_CHECKSUM = "distributedAssetIDChecksum";
	private static final String ASSET_ID = "assetID";
	private static final String UPDATED_DISTRIBUTED_ASSET_ID_CHECKSUM = "updatedDistributedAssetIDChecksum";
	private static final String CHECKSUM_UPDATED = "checksumUpdated";
	private static final String ASSET_ID_CHECKSUM_PAIR_DLIMETER = ";";
	private static final String ASSET_ID_CHECKSUM_DLIMETER = ":";
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(UpdateDistributedAssetContentTagDsipatcher.class));
	
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message,
			WorkflowMessage response) throws Exception {
		Util.validateRequired(message, new String[]{ASSET_ID});
		Util.validateRequired(message, new String[]{UPDATED_ASSET_ID_CHECKSUM});
		
		String assetId = Util.getStringValueTrimmed(message, ASSET_ID);
		String updatedAssetIDChecksumString = (String)message.getParameterValue(UPDATED_ASSET_ID_CHECKSUM);
		// The distributed list is optional; when it is null or empty it parses to an empty map, so
		// any checksum for the asset counts as new.
		String distributedAssetIDChecksumString = (String) message.getParameterValue(DISTRIBUTED_ASSET_ID_CHECKSUM);
		
		logger.info(String.format("assetId=%s, updatedAssetIDChecksum=%s, distributedAssetIDChecksum=%s", assetId, updatedAssetIDChecksumString, distributedAssetIDChecksumString));
		
		Map<String, String> updatedAssetIDChecksumPairsMap = getAssetIDChecksumPairMap(updatedAssetIDChecksumString);
		Map<String, String> distributedAssetIDChecksumPairsMap = getAssetIDChecksumPairMap(distributedAssetIDChecksumString);
		
		boolean checksumUpdated = false;
		String updatedAssetChecksum = updatedAssetIDChecksumPairsMap.get(assetId);
		// If the updated list holds no checksum for this asset, the distributed string is returned
		// exactly as received and the flag stays false.
		if(StringUtils.isEmpty(updatedAssetChecksum)){
			response.putValue(CHECKSUM_UPDATED, checksumUpdated);
			response.putValue(UPDATED_DISTRIBUTED_ASSET_ID_CHECKSUM, distributedAssetIDChecksumString);
			
			return response;
		}
		
		String lastDistributedAssetChecksum = distributedAssetIDChecksumPairsMap.get(assetId);
		// A missing distributed entry gives null, and equals(null) is false, so that case is an
		// insert. For example, with assetID A2, updated "A1:x;A2:y" and distributed "A1:x", A2:y
		// is added and the flag becomes true.
		if(!updatedAssetChecksum.equals(lastDistributedAssetChecksum)){
			logger.debug(String.format("Update the asset checksum %s into distributed asset checksum.", updatedAssetChecksum));
			distributedAssetIDChecksumPairsMap.put(assetId, updatedAssetChecksum);
			checksumUpdated = true;
			// The rebuilt string follows HashMap iteration order, so pairs may come out in a
			// different order than the input. Each pair is followed by ';', so it ends with a
			// trailing ';'.
			distributedAssetIDChecksumString = convertAssetIDChecksumPairMaptoString(distributedAssetIDChecksumPairsMap);
		}
		
		// When the checksums already match, the original distributed string is passed through
		// unchanged with the flag false.
		response.putValue(CHECKSUM_UPDATED, checksumUpdated);
		response.putValue(UPDATED_DISTRIBUTED_ASSET_ID_CHECKSUM, distributedAssetIDChecksumString);
		
		return response;
	}

	private Map<String, String> getAssetIDChecksumPairMap(String assetIDChecksum){
		HashMap<String, String> assetIDChecksumPairMap = new HashMap<String, String>();
		if(StringUtils.isNotEmpty(assetIDChecksum)){
			// A trailing ';' such as the one convertAssetIDChecksumPairMaptoString writes gives no
			// empty last element, because String.split drops trailing empty strings, so the output
			// parses again.
			String[] assetIDChecksumPairsList = assetIDChecksum.split(ASSET_ID_CHECKSUM_PAIR_DLIMETER);
			for(String assetIDChecksumPair : assetIDChecksumPairsList){
				String[] entry = assetIDChecksumPair.split(ASSET_ID_CHECKSUM_DLIMETER);
				// A repeated id keeps the checksum from its last pair.
				assetIDChecksumPairMap.put(entry[0], entry[1]);
			}
		}

		return assetIDChecksumPairMap;
	}
	
	private String convertAssetIDChecksumPairMaptoString(Map<String, String> assetIDChecksumPairMap){
		StringBuilder assetIDChecksumBuilder = new StringBuilder();
		Set<Map.Entry<String, String>> assetIDChecksumPairSet = assetIDChecksumPairMap.entrySet();
		for(Map.Entry<String, String> entry : assetIDChecksumPairSet){
			assetIDChecksumBuilder.append(entry.getKey()).append(ASSET_ID_CHECKSUM_DLIMETER).append(entry.getValue()).append(ASSET_ID_CHECKSUM_PAIR_DLIMETER);
		}
		return assetIDChecksumBuilder.toString();
	}

}
