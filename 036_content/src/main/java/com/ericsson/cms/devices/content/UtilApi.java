/*
 * Wraps a handful of content-management SOAP operations behind typed helper methods that the tests
 * use to build and remove fixture data. Each method sets the operation code in UID, puts its
 * inputs into the shared params map, and calls SoapCaller.invokeApi with the fixed message origin.
 * It then reads one key from the returned map. The id and URI getters treat a non-null
 * "error-message" entry as failure and turn it into -1 or null. Because params is never cleared,
 * keys put by one call are still sent by every later call on the same instance.
 */
package com.ericsson.cms.devices.content;

import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.MessageKeyImpl;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class UtilApi {
	
	String destUrl;
	String UID;
	/**
	 * Static, so each UtilApi constructed replaces the caller that all instances share; destUrl is
	 * read from whichever caller was built last.
	 */
	static SoapCaller soapCaller ;
	/**
	 * Created once per instance and only ever added to. For example, after getAssetId, a call to
	 * getTitleListId still sends titleId and assetType.
	 */
	Map<String,String> params ;
	/**
	 * Holds the map from the most recent invokeApi call; each method overwrites it before reading
	 * its result key.
	 */
	Map<String,Object> response;
	String msgOrigin = "171381";
    /**
     * Built from msgOrigin during field initialisation, before the constructor body runs;
     * messageOrigin below is the same object, typed as the interface that invokeApi takes.
     */
    MessageKeyImpl messageKey = new MessageKeyImpl(msgOrigin);
    IMessageKey messageOrigin = messageKey ;
    
	 private static Logger logger=Logger.getLogger(UtilApi.class);

	/**
	 * Builds the caller first, so its URL can be read into destUrl.
	 */
	public UtilApi() throws IOException {
		params = new HashMap<String,String>();
		soapCaller = new SoapCaller();
		 destUrl = soapCaller.getUrl();
	}

	/**
	 * Creates a title from a fixed metadata file, provider and content class, and returns the new
	 * id, or -1 when the response carries an error-message.
	 */
	public int createTitleForMetadata()throws Exception {
		  
		logger.debug("UtilApi : CreateTitleforMetadata MessageOrigin -> "+messageOrigin);	
		UID = "01CM40";  //CreateTitleForMetadata
		// The product directory comes from the system property com.sysavio.cms.product.dir and
		// falls back to /opt/sysavio/cms; the fixed workflow template path is appended to it.
		String METADATA_FILE_PATH = System.getProperty("com.sysavio.cms.product.dir", "/opt/sysavio/cms") + "/workflow/lib/content-management-template/ADI_TTV_474080.xml";
		String PROVIDER_ID = "TTV.COM";
		String CONTENT_CLASS_NAME = "Default";
		int titleid;
		params.put("metadataPath", METADATA_FILE_PATH);
        params.put("providerId", PROVIDER_ID);
        params.put("contentClassName", CONTENT_CLASS_NAME);
        response = soapCaller.invokeApi(UID, messageOrigin, params);
        logger.debug("UtilApi : CreateTitelforMetadata -> Title Id "+response.get("titleId"));
    	 if(response.get("error-message") != null){
        	titleid=-1 ;
     		logger.debug("UtilApi : CreateTitelforMetadata -> Error Message"+response.get("error-message"));
        }else{
        	 // With no error-message, titleId must be a numeric String. A missing or non-numeric
        	 // value makes Integer.valueOf throw NumberFormatException, and a non-String value
        	 // throws ClassCastException.
        	 titleid = Integer.valueOf((String) response.get("titleId"));
        }
        
         return titleid;
       
	}
	
	/**
	 * Reports the outcome only through the log. Nothing is returned or thrown on an error-message,
	 * so a caller cannot tell whether the delete succeeded.
	 */
	public void deleteMasterTitle(int titleId)throws Exception {
		
		// DeleteMasterTitle - Parameter --> titleId 
		 logger.debug("UtilApi : DeleteMasterTitle MessageOrigin -> "+messageOrigin);	
		UID = "01CM05";
		params.put("titleId", String.valueOf(titleId));
		response=soapCaller.invokeApi(UID, messageOrigin, params);
		 if(response.get("error-message") != null){
	     		logger.debug("UtilApi : DeleteMasterTitle -> Error Message"+response.get("error-message"));
	     }
		 else{
	     	logger.debug("UtilApi :DeleteMasterTitle -> Successfully deleted Title : "+titleId);
	     }	
	}
	
	 /**
	  * Looks up the asset of the given type under a title and returns its id, or -1 on an
	  * error-message. The same parsing rules as in createTitleForMetadata apply to assetId.
	  */
	 public int getAssetId(int titleId, String assetType)throws Exception {
		 // GetAssetId - Parameter --> titleId, assetType
			
		 logger.debug("UtilApi : GetAssetId MessageOrigin -> "+messageOrigin);	
		
		 UID = "01CM28";
		 int assetId;
		 params.put("titleId", String.valueOf(titleId));
		 params.put("assetType", assetType);
		 response = soapCaller.invokeApi(UID, messageOrigin, params);
		 if(response.get("error-message") != null)
	     {
	        	assetId = -1;
	        	logger.debug("UtilApi : GetAssetId -> Error Message"+response.get("error-message"));
	     }
		 else
		 { 
			 logger.debug("UtilApi :GetAssetId -> Asset Id  : "+response.get("assetId"));
			 
		 	 assetId = Integer.valueOf((String)response.get("assetId")); 
	     }
		 	
		 return assetId;
	}
	
	 /**
	  * Puts no keys of its own, so the request carries whatever params earlier calls left behind.
	  * Returns the first id of the comma-separated titleListIds, or -1.
	  */
	 public int getTitleListId()throws Exception {
	   //  81 GetTitleListIds  
			
		 logger.debug("UtilApi : GetTitleListId MessageOrigin -> "+messageOrigin);
		
		 UID = "01CM81";
		 int titleListId;
		 response = soapCaller.invokeApi(UID, messageOrigin, params);
		 if(response.get("error-message") != null)
	     {
	        	titleListId = -1;
	        	logger.debug("UtilApi : GetTitleListId -> Error Message"+response.get("error-message"));
	     }
		 else
		 { 
			 logger.debug("UtilApi :GetTitleListId -> Title List Ids  : "+response.get("titleListIds"));
			 // A null titleListIds at this point would make the split below throw
			 // NullPointerException.
			 String listIDs = (String)response.get("titleListIds");
			 logger.debug("UtilApi :GetTitleListId -> ListIDS  : "+listIDs);
			 // split never returns an empty array for a non-empty string, so list[0] is the first
			 // id, e.g. "12,34" gives 12. An empty string yields one empty element, which
			 // takes the -1 branch.
			 String []list=listIDs.split(",");
			 
			 if(list.length>0 && list[0].length()>0){
			 titleListId =Integer.valueOf(list[0]); 
			 }else
			 {
				 titleListId =-1; 
			 }
	     }
		 	
		 return titleListId;
	}

	 // Parameters --> titleId, assetId, lookupKey
	 public int getOriginalFileId(int titleId,int assetId,String lookUpKey)throws Exception {

		 // Returns the fileId for the title, asset and lookup key, or -1 when error-message is
		 // set.
		 logger.debug("UtilApi : GetOriginalFileId MessageOrigin -> "+messageOrigin);	
		 UID = "01CM74";
		 int fileId;
		 params.put("titleId", String.valueOf(titleId));
		 params.put("assetId", String.valueOf(assetId));
		 params.put("lookupKey", lookUpKey);
		 logger.debug("UtilApi : GetOriginalFileId Title ID -> "+params.get("titleId")+" Asset ID -> "+params.get("assetId")
				 +" Lookup Key -> "+params.get("lookupKey"));
		 response = soapCaller.invokeApi(UID, messageOrigin, params);
		 if(response.get("error-message") != null)
	     {
	        	logger.debug("UtilApi : GetOriginalFileId File ID -> "+response.get("fileId"));
	        	fileId = -1;
	     }
		 else
		 { 
			 logger.debug("UtilApi : GetOriginalFileId File ID -> "+response.get("fileId"));
			 fileId  = Integer.valueOf((String)response.get("fileId")); 
	     }
		 	
		 return fileId;
	}
	 
	 public String getFileURI(int titleId,int assetId,String lookUpKey)throws Exception {
	   // Parameters --> titleId, assetId, lookupKey
		 logger.debug("UtilApi : GetFileURI MessageOrigin -> "+messageOrigin);	
		 // Uses the same operation code and the same three inputs as getOriginalFileId; only the
		 // key read from the response differs, fileUri instead of fileId.
		 UID = "01CM74";
		 String fileUri;
		 params.put("titleId", String.valueOf(titleId));
		 params.put("assetId", String.valueOf(assetId));
		 params.put("lookupKey", lookUpKey);
		 logger.debug("UtilApi : GetOriginalFileId Title ID -> "+params.get("titleId")+" Asset ID -> "+params.get("assetId")
				 +" Lookup Key -> "+params.get("lookupKey"));
		 response = soapCaller.invokeApi(UID, messageOrigin, params);
		 if(response.get("error-message") != null)
	     {
			// Null is this method's failure value, the counterpart of -1 in the int getters.
			fileUri = null;	
	        logger.debug("UtilApi : GetFileURI File Uri -> "+response.get("fileUri"));
	       
	     }
		 else
		 { 
			 logger.debug("UtilApi : GetFileURI File Uri -> "+response.get("fileUri"));
			 fileUri =  (String)response.get("fileUri"); 
	     }
		 	
		 return fileUri;
	 }
	 
	 /**
	  * Asks for SERIES assets whose AssetName field equals Demo, and returns the raw seriesIds
	  * value.
	  */
	 public String getSeriesIds()throws Exception {
		// Looks up asset ids of type SERIES by asset name
		 String FIELD1_XPATH = "/Fields/AssetName";
		 String FIELD1_ASSET_TYPE = "SERIES";
		 String FIELD1_VALUE = "Demo";
		 UID = "01CM85";
		 params.put("field1Xpath", FIELD1_XPATH);
		 params.put("field1AssetType", FIELD1_ASSET_TYPE);
		 params.put("field1Value", FIELD1_VALUE);
		 
		 logger.debug("UtilApi GetSeriesIds : ");
		 logger.debug("Field1 XPath -> "+params.get("field1Xpath")+" Field1 AssetType -> "+params.get("field1AssetType")
				 +" Field1 Value -> "+params.get("field1Value"));
		 response = soapCaller.invokeApi(UID, messageOrigin, params);
		 logger.debug("UtilApi GetSeriesIds : Series Ids "+response.get("seriesIds"));
		 // There is no error-message check here, so on failure this returns whatever the map holds
		 // for seriesIds, possibly null.
		 return (String) response.get("seriesIds");
	 }

}
