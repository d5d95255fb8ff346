/*
 * Collects asset-id and checksum pairs for the assets listed in the request and returns them as
 * one string under assetIdChecksumPairs in an ack. Each pair is "id:checksum", and pairs are
 * joined by ";", as in "A1:abc;A2:def".
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.List;

public class GetAssetIdAndChksumParisMessageDispatcher extends ContentMessageDispatcher {
     private static final String TITLE_ID = "titleId";   
     private static final String DB_ASSET_ID_LIST = "dbAssetIdsList";
 	 private static final String ASSETID_CHECKSUM_PAIRS = "assetIdChecksumPairs";
 	
 	 private static final String XPATH_ASSET_ID = "/Fields/Identifier/Id";
 	
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message,
			WorkflowMessage response) throws Exception {
		 Util.validateRequired(message,TITLE_ID);
        
		 Long titleId = Util.getLongValue(message, TITLE_ID);
		 
         Title title=getTitle(titleId);

		 // The list must hold numeric strings, since each is passed to Long.parseLong; a
		 // non-numeric entry throws NumberFormatException out of this method. A missing list
		 // yields an ack with an empty string.
		 List<String> dbAssetIdsList = (List<String>) message.getParameterValue(DB_ASSET_ID_LIST);
		 
		 String assetIdChecksumPairs = "";
		 
		 StringBuilder buf=new StringBuilder();
		 
		 if(dbAssetIdsList != null) {
		     for(String assetId:dbAssetIdsList){
		    	 Asset asset = getAsset(title, Long.parseLong(assetId));        	                  
		     
		         // A pair is added for every original direct-descendant file, so an asset with two
		         // original files contributes two pairs with the same id.
		         for (File file : asset.getDirectDescendantFiles()) {
			         if (file.isOriginal()){
			              //Get checksum
			             String currentChksum = file.getChecksum();
			              
			             //Get assetId
			             Field f = asset.getFirstField(XPATH_ASSET_ID);                     
			             // The id written out is the asset's /Fields/Identifier/Id value, not the
			             // numeric id from the request list.
			             String longAssetId= f != null ? f.getValue() : "";
  
			             // A pair is skipped when either the id field or the checksum is missing
			             // or empty.
			             if (!longAssetId.isEmpty() && currentChksum != null && !currentChksum.isEmpty()){
			            	 // The separator is written only before the second and later pairs, so
			            	 // the string has no leading or trailing ";".
			            	 if (buf.length() !=0 ) {
			            		 buf.append(";");
			            	 }
			            	 
					         buf.append(longAssetId);
					         buf.append(":");
					         buf.append(currentChksum);
			             }
			         }	          
	             }            	  
		     }
		 }
		 
		 assetIdChecksumPairs = buf.toString(); 	 
		 	
		 WorkflowMessage ackResponse = WorkflowMessageFactory.createAckMessage(message);
	     ackResponse.putValue(ASSETID_CHECKSUM_PAIRS, assetIdChecksumPairs);
        
		 return ackResponse;
	 }
}
