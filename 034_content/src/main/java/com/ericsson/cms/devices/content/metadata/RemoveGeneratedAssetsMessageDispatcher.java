package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.action.client.routing.AdaptorRouterImpl;
import com.ericsson.cms.action.client.routing.IRouter;
import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.exception.CMAdditionalException;
import com.ericsson.cms.prepack.common.PlatformKeyAssetMappingGenerator;
import com.ericsson.cms.prepack.common.PrepackCommonUtil;
import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.ericsson.cms.prepack.common.util.fileloader.PlatformRequiredMappingLoader;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.ericsson.cms.taskcomplete.monitor.workflowmessage.builder.WorkflowMessageBuilder;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Removes all generated assets or unnecessary generated assets 
 * 
 */
public class RemoveGeneratedAssetsMessageDispatcher extends ContentMessageDispatcher {
	private static final String TITLE_ID = "titleId";
    private static final String REMOVE_ENCRYPTED_ASSETS_METHOD = "removeEncryptedAssetsMethod";	
    private static final String REMOVE_ENCRYPTED_ASSETS = "removeEncryptedAssets";
    private static final String IS_DELETE_FILES = "isDeleteFiles"; 
    
	//message UID for retrieving a profile parameter
	private static final String GET_PROFILE_PARAMETER_MESSAGE_UID = "01PL01"; 
	private static final String PROFILE_NAME = "profileName";
	private static final String FIELD = "field";
	private static final String FIELD_VALUE = "value";
	private static final String ASSET_PROCESSING_PLATFORM_XPATH = "/generated_asset/@platform";
	private static final String ASSET_PROCESSING_PROFILE_XPATH = "/Fields/CustomFields/CustomField[@name=AssetProcessingProfile]/@value";

	private String METHOD_ALL = "ALL";
	private String METHOD_UNNECESSARY = "UNNECESSARY";
	 private String METHOD_NO_FILE = "NO_FILE";
	
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(RemoveGeneratedAssetsMessageDispatcher.class));
	
	private Properties platformRequiredMapping;
	public RemoveGeneratedAssetsMessageDispatcher(){
		try{
			platformRequiredMapping = PlatformRequiredMappingLoader.getInstance().getProperties();
		}catch (ObjectLoadingException e){
			logger.error("Error loading Platform Required Mapping.", e);
			throw new CMAdditionalException("Error loading Platform Required Mapping.", e);
		}
	}
    
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
    	Util.validateRequired(message, new String[]{TITLE_ID, REMOVE_ENCRYPTED_ASSETS_METHOD, REMOVE_ENCRYPTED_ASSETS});
        
        long titleId = Util.getLongValue(message, TITLE_ID);
        
        // get the title object by title id
        Title title = getTitleForUpdate(titleId);        
        
        String removeEncryptedAssets = Util.getStringValueTrimmed(message, REMOVE_ENCRYPTED_ASSETS);        
        String removeEncryptedAssetsMethod = Util.getStringValueTrimmed(message, REMOVE_ENCRYPTED_ASSETS_METHOD);        
		String isDeleteFiles =  Util.getStringValueTrimmed(message, IS_DELETE_FILES);

        // Only the exact lowercase "true" triggers removal; otherwise the title is still saved
        // unchanged and acked.
        List<String> filePathsToBeDeleted = new ArrayList<String>();
        if (removeEncryptedAssets.equals("true")) {
        	List<Asset> assetsToBeRemoved = new ArrayList<Asset>();
        	
        	List<String> removeEncryptedAssetsMethodList = Arrays.asList(removeEncryptedAssetsMethod.split("\\s*,\\s*"));
        	
        	// ALL covers every generated asset, so UNNECESSARY and NO_FILE are not checked when it
        	// is present.
        	if (removeEncryptedAssetsMethodList.contains(METHOD_ALL)) {
        		mergeAssetList(assetsToBeRemoved, getAllGeneratedAssets(title));
        	} else {
        		if (removeEncryptedAssetsMethodList.contains(METHOD_UNNECESSARY)) {
        			mergeAssetList(assetsToBeRemoved, getUnnecessaryAssets(title));
        		}
        		if (removeEncryptedAssetsMethodList.contains(METHOD_NO_FILE)) {
        			mergeAssetList(assetsToBeRemoved, getAllNoFileGeneratedAssets(title));
        		}
        	}
        	
        	if (!assetsToBeRemoved.isEmpty()) {
        		// files are deleted from NAS only after the title has been saved
        		filePathsToBeDeleted = removeAssets(title, assetsToBeRemoved);
        	}
        }
        
        try {
        	//save title to DB, and remove the asset at DB
			EjbServicesProvider.getTitleManager().save(title, getActionSource(message));
		} catch (Exception e) {
			String msg = "Failed to save title after removing generated assets, error: " + e.getLocalizedMessage();
			// Only the message text is kept here; the original exception is not attached as the
			// cause.
			throw new CMAdditionalException(msg);
		}
        
        // delete file from NAS once the title is saved
        if ("true".equals(isDeleteFiles)) {
            for (String fileToBeDeleted : filePathsToBeDeleted) {
            	deleteGeneratedFileFolder(fileToBeDeleted);
            }
        }
        
		//build the response message
		response = WorkflowMessageFactory.createAckMessage(message);

        return response;
    }
    
    /**
     * Get all generated assets
     * 
     * @param title
     * @return
     */
    private List<Asset> getAllGeneratedAssets(Title title) {
    	List<Asset> allPrepackAssets = PrepackCommonUtil.getAllPrepackAssets(title);
    	List<Asset> originalAssets = PrepackCommonUtil.getOriginalAssets(title);
    	
    	List<Asset> allGeneratedAssets = new ArrayList<Asset>();
    	
    	// An asset counts as generated when its id matches no original asset; ids are compared
    	// with ==, so getId must return a primitive for this to match by value.
    	for (Asset prepackAsset : allPrepackAssets) {
    		boolean found = false;
    		for (Asset originalAsset : originalAssets) {
    			if (prepackAsset.getId() == originalAsset.getId()) {
    				found = true;
    				break;
    			}
    		}
    		
    		if (!found) {
    			allGeneratedAssets.add(prepackAsset);
    		}
    	}
    	
    	return allGeneratedAssets;
	}
    
    
	/**
	 * Get all generated assets whose direct descendant files are empty, and these assets will be deleted.
	 * 
	 * @param title
	 * @return all generated assets whose direct descendant files are empty, and these assets will be deleted
	 */
	private List<Asset> getAllNoFileGeneratedAssets(Title title) {
		List<Asset> allNoFileGeneratedAssets = new ArrayList<Asset>();
		
		List<Asset> allGeneratedAssets =  getAllGeneratedAssets(title);
		
		for (Asset generatedAsset : allGeneratedAssets) {
			// collect generated assets without generated files
			if (generatedAsset.getDirectDescendantFiles().isEmpty()) {
				allNoFileGeneratedAssets.add(generatedAsset);
			}
		}
		
		return allNoFileGeneratedAssets;
	}
    
	
	private List<String> removeAssets(Title title, List<Asset> assetsToBeRemoved) {
		List<String> filePathsToBeDeleted = new ArrayList<String>();
        for (Asset toBeRemovedAsset : assetsToBeRemoved) {
            if (toBeRemovedAsset != null) {
                for (File fileToBeRemoved : toBeRemovedAsset.getDirectDescendantFiles()) {
                    filePathsToBeDeleted.add(fileToBeRemoved.getURL());
                }
                title.removeAsset(toBeRemovedAsset);
            }
        }
		
		logger.debug("Files to delete: " + filePathsToBeDeleted);
		return filePathsToBeDeleted;
	}
    
   
    /**
     * The whole parent folder of the file is deleted, not just the file; failures are logged and
     * swallowed so removal carries on.
     */
    private void deleteGeneratedFileFolder(String fileUrl) {
    	
    	try {
        	if (fileUrl != null) {
				String generatedFileFolder = PrepackCommonUtil.getFileParentPath(fileUrl);
				
				if (RemoteContentNASFileUtil.exists(generatedFileFolder)) {
					// delete the entire folder
					RemoteContentNASFileUtil.delete(generatedFileFolder);
					
					logger.debug(String.format("Files in directory: %s are deleted", generatedFileFolder));

				}
        	}
		} catch (Exception e) {
			// only log a warning, the failure is not propagated
			logger.warn("Failed to delete title content file: " + fileUrl + ", error: " + e.getMessage());
		}
	}  
    
    /**
     * Adds the assets of sourceList that are not yet contained in destList
     * 
     * @param destList
     * @param sourceList
     */
    private void mergeAssetList(List<Asset> destList, List<Asset> sourceList) {
    	for (Asset sourceAsset : sourceList) {
    		// Duplicates are detected with contains, so two lists that hold the same asset add it
    		// once.
    		if (!destList.contains(sourceAsset)) {
    			destList.add(sourceAsset);
    		}
    	}
    }
    
    /**
     * Get all unnecessary assets
     * @param title
     * @return
     */
    private List<Asset> getUnnecessaryAssets(Title title) {
    	// Necessary ids are computed over all prepack assets; only generated assets outside that
    	// set are returned.
    	List<Long> necessaryAssetIds = findNecessaryAssetIds(title);
    	
    	List<Asset> unNecessarAssets = new ArrayList<Asset>();
    	
    	List<Asset> allGeneratedAssets = getAllGeneratedAssets(title);
    	
    	for (Asset generatedAsset : allGeneratedAssets) {
    		// collect the generated assets that are not necessary
    		if (!necessaryAssetIds.contains(generatedAsset.getId())) {
    			unNecessarAssets.add(generatedAsset);
    		}  
    	}
    	
    	return unNecessarAssets;
    }
    
    
    /**
     * find all necessary asset ids
     * 
     * @param title
     * @return the list of necessary asset ids
     */
    private List<Long> findNecessaryAssetIds(Title title) {
    	// The reverse map holds one key per asset id; if an asset appears under several platform
    	// keys, the last entry visited wins.
    	Map<String, List<Asset>> platformKeyAssetMap = new PlatformKeyAssetMappingGenerator().getPlatformKeyAssetMapping(title);
    	Map<Long, String> assetIdPlatformKeyMap = convertToAssetIdPlatformKeyMap(platformKeyAssetMap);
    	
    	List<Long> necessaryAssetIds = new ArrayList<Long>();
    	List<Asset> allPrepackAssets = PrepackCommonUtil.getAllPrepackAssets(title);
		for (Asset asset : allPrepackAssets) {
			tryAddNecessaryAsset(asset, necessaryAssetIds, platformKeyAssetMap, assetIdPlatformKeyMap);
		}
		
		return necessaryAssetIds;
    }
    

    /**
     * Convert platformKeyAssetMap to assetIdPlatformKeyMap
     * 
     * @param platformKeyAssetMap
     * @return
     */
    private Map<Long, String> convertToAssetIdPlatformKeyMap(Map<String, List<Asset>> platformKeyAssetMap) {
		Map<Long, String> assetIdPlatformKeyMap = new HashMap<Long, String>();
    	for (Map.Entry<String, List<Asset>> entry : platformKeyAssetMap.entrySet()) {
    		for (Asset asset : entry.getValue()) {
    			assetIdPlatformKeyMap.put(asset.getId(), entry.getKey());
    		}
    	}
		return assetIdPlatformKeyMap;
	}



	/**
     * Adds the asset id to necessaryAssetIds if its parent is necessary and its platform is required
     * 
     * @param asset
     * @param necessaryAssetIds
     * @param platformKeyAssetMap
     * @param assetIdPlatformKeyMap
     * @return true if the asset is necessary
     */
    private boolean tryAddNecessaryAsset(Asset asset, List<Long> necessaryAssetIds, Map<String, List<Asset>> platformKeyAssetMap, Map<Long, String> assetIdPlatformKeyMap) {  
    	// Already-marked assets return true at once, which also stops the recursion from walking a
    	// parent twice.
    	if (necessaryAssetIds.contains(asset.getId())) {
    		return true;
    	}
    	
    	String currentAssetPlatformKey = assetIdPlatformKeyMap.get(asset.getId());
    	logger.debug("--tryAddNecessaryAsset--currentAssetPlatformKey: " + currentAssetPlatformKey + " -------");     

    	// An asset with no entry in the map has a null key here and throws NullPointerException.
    	int separatorIndex = currentAssetPlatformKey.lastIndexOf("-");

		// The key is split at its last "-": "A-B-C" gives parent key "A-B" and platform "C";
		// "##@##" inside the platform part is turned back into "-".
		if (separatorIndex >= 0) {	
			// get parent platform key
    		String parentPlatformKey = currentAssetPlatformKey.substring(0, separatorIndex);
    		logger.debug("--tryAddNecessaryAsset--parentPlatformKey: " + parentPlatformKey + " -------");
    		
    		// get all assets under the parent platform key
    		List<Asset> parentAssets = platformKeyAssetMap.get(parentPlatformKey);
    		// An asset whose parent key has no assets is unnecessary.
    		if (parentAssets == null || parentAssets.isEmpty()) {
    			return false;
    		}
    		
    		//get the current platform
    		String currentPlatform = currentAssetPlatformKey.substring(separatorIndex + 1).replace("##@##", "-");
    		
    		// retrieve the parent necessary
    		boolean isParentNecessary = tryAddNecessaryAsset(parentAssets.get(0), necessaryAssetIds, platformKeyAssetMap, assetIdPlatformKeyMap);
    		
    		boolean isCurrentPlatformRequired = isCurrentPlatformRequired(parentAssets.get(0), currentPlatform);
    		logger.debug("--tryAddNecessaryAsset--isParentNecessary: " + isParentNecessary + " isCurrentPlatformRequired:  " +  isCurrentPlatformRequired + " -------");   

    		if (!isParentNecessary || !isCurrentPlatformRequired) {
    			return false;
    		}
		} else {
			// if current platform key is "NONE", set isNecessary is false, which also means that the assets whose platform is "NONE" are unnecessary
			if ("NONE".equals(currentAssetPlatformKey)) {
				return false;
			}
		}

		// A key with no "-" other than "NONE" is a root and always necessary, which ends the
		// recursion.
		necessaryAssetIds.add(asset.getId());
		return true;
    }
    
    /**
     * Checks whether the current platform is required by the parent asset
     * 
     * @param parentAsset
     * @param currentPlatform
     * @return true if the platform is required
     */
    private boolean isCurrentPlatformRequired(Asset parentAsset, String currentPlatform) {

		// A custom field mapped for the platform decides alone; the profile lists below are then
		// ignored.
		String platformRequiredCustomField = platformRequiredMapping.getProperty(currentPlatform);
		if (platformRequiredCustomField != null && !platformRequiredCustomField.isEmpty()) {
			return "true".equals( getFieldValue(parentAsset, "/Fields/CustomFields/CustomField[@name="+ platformRequiredCustomField + "]/@value") );
		}

		String platformList = "";
		// Posters and box covers take their platforms from ImageProcess_Profile only; other assets
		// join PlatformList with the asset processing profile platforms, comma separated.
		if (parentAsset.getAssetType().equalsIgnoreCase(AssetType.POSTER.name()) || parentAsset.getAssetType().equalsIgnoreCase(AssetType.BOXCOVER.name())) {
			platformList = getFieldValue(parentAsset, "/Fields/CustomFields/CustomField[@name=ImageProcess_Profile]/@value");
		} else {		
			platformList = getFieldValue(parentAsset, "/Fields/CustomFields/CustomField[@name=PlatformList]/@value");
			String assetProcessingPlatformList = getAssetProcessingPlatformList(parentAsset);
			// A profile that returns no value yields null here and throws NullPointerException on
			// isEmpty.
			if (!assetProcessingPlatformList.isEmpty()) {
				if (!platformList.isEmpty()) {
					platformList += ",";
				}
				platformList += assetProcessingPlatformList;
			}
			logger.debug("----platformList: " + platformList + " -------");    
		}
		
		return platformListContains(platformList, currentPlatform);
    }
    
    
    
    /**
     * Returns "" when the asset has no processing profile, so no remote request is made.
     */
    private String getAssetProcessingPlatformList(Asset asset) {
    	String assetProcessingPlatformList = "";
    	
		String profileName = getFieldValue(asset, ASSET_PROCESSING_PROFILE_XPATH);
		logger.debug("-----Asset Processing Profile Name: " + profileName + " -------");    

		if (!profileName.isEmpty()) {
			// retrieve asset processing profile details
			WorkflowMessage retrieveAssetProcessingPlatformListRequest = constructRetrieveAssetProcessingPlatformListRequest(profileName);
			assetProcessingPlatformList = retrieveAssetProcessingPlatformList(retrieveAssetProcessingPlatformListRequest);
		}
		
		return assetProcessingPlatformList;
	}

	private WorkflowMessage constructRetrieveAssetProcessingPlatformListRequest(String profileName){
		WorkflowMessageBuilder msgBuilder = new WorkflowMessageBuilder();
		WorkflowMessage request = msgBuilder.createWorkflowMessage(GET_PROFILE_PARAMETER_MESSAGE_UID).notificationType().build();
		request.putValue(PROFILE_NAME, profileName);
		request.putValue(FIELD, ASSET_PROCESSING_PLATFORM_XPATH);
		
		logger.debug("build request for get Asset Processing Profile platform(s): " + request.toString() +" -------");
		
		return request;
	}
	
	/**
	 * Retrieve the Asset Processing Profile Parameter via the WF-Adaptor service
	 * 
	 * @param request
	 * @return assetProcessingPlatformList
	 */
	private String retrieveAssetProcessingPlatformList(WorkflowMessage request) {
		IRouter msgSender = null;
		WorkflowMessage response = null;
		
		try {
			msgSender = new AdaptorRouterImpl(IRouter.URL.WORKFLOW_ADAPTOR_SERVICE.value());
			// A failure to reach the adaptor aborts the whole operation, not just this platform
			// check.
			response = msgSender.send(request);
		} catch (Exception e) {
			String msg = e.getMessage();
			logger.error("retrieve Asset Processing platform(s) meet error: " + msg);
			throw new CMAdditionalException(msg, e);
		}

		// A nack is turned into an exception carrying its error-message text.
		if (WorkflowMessage.MessageType.nack == response.getType()) {
			String msg = (String)response.getParameterValue("error-message");
			String msgPrefix = "Fail to retrieve Asset Processing platform(s), error: ";
			
			logger.error(msgPrefix + msg);
			throw new CMAdditionalException(msgPrefix +  msg);
		}
		
		String assetProcessingPlatformList = (String)response.getParameterValue(FIELD_VALUE);
		
		logger.debug("get Asset Processing Profile platform(s): " + assetProcessingPlatformList +" -------");
		
		return assetProcessingPlatformList;
	}   
    
	/**
	 * Get field value from asset
	 * @param asset
	 * @param fieldName
	 * @return
	 */
	private String getFieldValue(Asset asset, String fieldName) {
		Field f = null;
		// A missing field reads as "", so callers can test isEmpty without a null check.
		return ((f = asset.getFirstField(fieldName)) != null) ? f.getValue() : "";
	}

	/**
	 * checks that the platformList (comma separated list of platform ids) contains the platform
	 * 
	 * @param platformList
	 * @param platform
	 * @return true if the platformList contains the platform
	 */
	private boolean platformListContains(String platformList, String platform) {
		// Entries are trimmed, so "a, b" contains "b"; matching is case sensitive.
		for (String platformInList : platformList.split(",")) {
			if (platformInList.trim().equals(platform)) {
				return true;
			}
		}
		return false;
	}
}
