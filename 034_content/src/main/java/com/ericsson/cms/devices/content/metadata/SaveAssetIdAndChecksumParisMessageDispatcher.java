/*
 * Merges checksums for chosen assets into a title property that maps asset identifiers to
 * checksums. The stored property ("DISTRIBUTED_ASSETS", or prefixed by 'propertyName') and the
 * incoming 'assetIdChecksumPairs' text, both in the form "id:checksum;id:checksum", are parsed
 * into maps by getAssetIdChecksumPairs. For each numeric id in 'assetIdList' the asset is looked
 * up on the title, its /Fields/Identifier/Id value is taken as the map key, and a matching
 * incoming checksum overwrites the stored one. buildProperty then turns the map back into text,
 * which is written to the same property it was read from. If 'assetIdList' is missing or empty, an
 * ack is returned and nothing is written.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Required parameter: 'titleId'. Optional parameters: 'assetIdChecksumPairs', 'assetIdList', 'propertyName'
 *
 */
public class SaveAssetIdAndChecksumParisMessageDispatcher extends ContentMessageDispatcher {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(SaveAssetIdAndChecksumParisMessageDispatcher.class));
	private static final String TITLE_ID = "titleId";
	
	private static final String ASSETID_CHECKSUM_PAIRS = "assetIdChecksumPairs";
	private static final String ASSETID_LIST = "assetIdList";
	private static final String PROPERTY_NAME = "propertyName";
	private static final String XPATH_ASSET_ID = "/Fields/Identifier/Id";
	
	
	@Override
	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		return doPerformOperation(this, message, response);
	}
	

	/**
	 * Entries that do not split into exactly two parts are logged and skipped. "A1:abc:def" and
	 * "A1:" (trailing empty parts are dropped, leaving one part) are both skipped. A later
	 * duplicate id replaces an earlier one, and a null array gives an empty map.
	 */
	private Map<String, String> getAssetIdChecksumPairs(String[] assetIdChecksumProperty) {
		Map<String, String> assetIdChecksumPairs = new HashMap<String, String>();
        String assetId = "";
        String chkSum = "";
        
        if( assetIdChecksumProperty != null ){
            for(String assetIdChksumPair : assetIdChecksumProperty){
            
                //assetIdChksumPair is expected to be "assetId:checksum"
                String[] chksumPair = assetIdChksumPair.split(":");
            
                if(chksumPair.length != 2){
                    logger.warn(String.format("Got an invalid property pair: %s", assetIdChksumPair));
                    continue;
                }
                
                logger.debug(String.format("chksumPair: %s", assetIdChksumPair));
                assetId = chksumPair[0];
                chkSum = chksumPair[1];
                assetIdChecksumPairs.put(assetId, chkSum);
            }
        }
        
        return assetIdChecksumPairs;
	}
	
	/**
	 * This is the inverse of the parse: {A1=abc, B2=def} becomes "A1:abc;B2:def". Entries follow
	 * HashMap iteration order, so the order in the text can differ from the stored text. A null or
	 * empty map gives "".
	 */
	private String buildProperty(Map<String, String> assetIdChecksumMap) {
    	StringBuilder builder = new StringBuilder();
    	String assetIdChecksumString = "";
    	if (assetIdChecksumMap != null) {
    		for (Map.Entry<String, String> pair: assetIdChecksumMap.entrySet()) {
    			if (builder.length() != 0) {
    				builder.append(";");
    			}
    			
    			builder.append(pair.getKey());
    			builder.append(":");
    			builder.append(pair.getValue());
    		}
    	}
    	
    	assetIdChecksumString = builder.toString();
    	return assetIdChecksumString;
    }
	
	private static final WorkflowMessage doPerformOperation(SaveAssetIdAndChecksumParisMessageDispatcher localThis, WorkflowMessage message,
			WorkflowMessage aReposnse) {
		Util.validateRequired(message, new String[]{TITLE_ID});
		Long titleId = Util.getLongValue(message, TITLE_ID);
		String currentAssetIdChecksum = Util.getStringValueTrimmed(message, ASSETID_CHECKSUM_PAIRS);
		String propertyName = Util.getStringValueTrimmed(message, PROPERTY_NAME);
		// Each element is parsed with Long.parseLong further down, so a non-numeric id throws
		// NumberFormatException partway through the loop.
		List<String> assetIdList = (List<String>)message.getParameterValue(ASSETID_LIST);
		
		Title title = localThis.getTitle(titleId);
		// The stored list is read from the same property that is written below:
		// "DISTRIBUTED_ASSETS", or "<propertyName>.DISTRIBUTED_ASSETS" when 'propertyName' is given.
		String lastAssetIdChecksumProperty = EjbServicesProvider.getTitleManager().getProperty(titleId, StringUtils.isBlank(propertyName) ? "DISTRIBUTED_ASSETS" : propertyName + "." + "DISTRIBUTED_ASSETS");
		// This return comes after the title and stored property have already been read, but before
		// anything is written.
		if (assetIdList == null || assetIdList.isEmpty()) {
			return WorkflowMessageFactory.createAckMessage(message);
		}
		String[] currentAssetIdChecksumPairs = null;
		String[] lastAssetIdChecksumPairs = null;
		// A missing value leaves the array null, which getAssetIdChecksumPairs treats as no pairs.
		if (currentAssetIdChecksum != null) {
			currentAssetIdChecksumPairs = currentAssetIdChecksum.split(";");
		}
		
		if (lastAssetIdChecksumProperty != null) {
			lastAssetIdChecksumPairs = lastAssetIdChecksumProperty.split(";");
		}
		
		Map<String, String> currentAssetIdChecksumPairsMap = localThis.getAssetIdChecksumPairs(currentAssetIdChecksumPairs);
		// The stored map is the base that gets updated, so entries for assets not in 'assetIdList'
		// are kept unchanged.
		Map<String, String> lastAssetIdChecksumPairsMap = localThis.getAssetIdChecksumPairs(lastAssetIdChecksumPairs);
		for (String assetId: assetIdList) {
			Asset asset = localThis.getAsset(title, Long.parseLong(assetId));
			String longAssetId = "";
			Field f = null;
			// Without an identifier field the key stays "", which only an incoming pair with an
			// empty id, such as ":abc", could match.
			if ((f = asset.getFirstField(XPATH_ASSET_ID)) != null) {
				longAssetId = f.getValue();
			}
			
			
			// For example, stored "A1:old;B2:x", incoming "A1:new" and a listed asset whose
			// identifier is A1 give A1:new with B2:x kept. An incoming pair for an asset that is
			// not listed is ignored.
			if (currentAssetIdChecksumPairsMap.containsKey(longAssetId)) {
				String currentChecksum = currentAssetIdChecksumPairsMap.get(longAssetId);
				if (currentChecksum != null && !currentChecksum.isEmpty()) {
					lastAssetIdChecksumPairsMap.put(longAssetId, currentChecksum);
				}
			}
		}
		
		lastAssetIdChecksumProperty = localThis.buildProperty(lastAssetIdChecksumPairsMap);
		// The property name is derived the same way as for the read, so the merged text replaces
		// what was loaded.
		EjbServicesProvider.getTitleManager().setProperty(titleId, StringUtils.isBlank(propertyName) ? "DISTRIBUTED_ASSETS" : propertyName + "." + "DISTRIBUTED_ASSETS", lastAssetIdChecksumProperty);
		return WorkflowMessageFactory.createAckMessage(message);
	}
	
	
}
