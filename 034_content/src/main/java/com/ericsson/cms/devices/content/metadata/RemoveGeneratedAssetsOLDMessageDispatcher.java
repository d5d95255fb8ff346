package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.prepack.common.PrepackCommonUtil;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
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
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Removes previously generated assets of a title, selected by the requested removal methods
 * (ALL, UNNECESSARY, NO_FILE), and optionally deletes their files.
 */
public class RemoveGeneratedAssetsOLDMessageDispatcher extends ContentMessageDispatcher
{

   private static final String TITLE_ID = "titleId";
   private static final String REMOVE_ENCRYPTED_ASSETS_METHOD="removeEncryptedAssetsMethod";
   private static final String REMOVE_ENCRYPTED_ASSETS="removeEncryptedAssets";
   private static final String IS_DELETE_FILES="isDeleteFiles";

   private static final String FIELD_PLATFORM_LIST = "/Fields/CustomFields/CustomField[@name=PlatformList]/@value";
   private static final String FIELD_ENCRYPTION_REQ = "/Fields/CustomFields/CustomField[@name=Encryption_Required]/@value";
   private static final String FIELD_PLATFORM = "/Fields/CustomFields/CustomField[@name=Platform]/@value";
   private static final String ENCRYPTED_PARENT_ASSET_TYPE_FIELD="/Fields/CustomFields/CustomField[@name=ParentAssetType]/@value";
   private static final String FIELD_COMBINE_REQ = "/Fields/CustomFields/CustomField[@name=Combine_Required]/@value";
   
   private static final String DERIVED_SOURCE_ID="/Fields/Derived/SourceAssetId";
   private static final String ASSET_ID="/Fields/Identifier/Id";
   
   private String METHOD_ALL="ALL";
   private String METHOD_UNNECESSARY="UNNECESSARY";
   private String METHOD_NO_FILE="NO_FILE"; 
   private String PLATFORM_COMBINER="COMBINER";
   
   private static final Logger logger = Logger.getLogger(RemoveGeneratedAssetsOLDMessageDispatcher.class);

   @Override
   protected WorkflowMessage performOperation(final WorkflowMessage message, WorkflowMessage response)
         throws Exception
   {

      // validate message and extract fields
      Util.validateRequired(message,
                            new String[] {TITLE_ID,
                            			  REMOVE_ENCRYPTED_ASSETS_METHOD,
                            			  REMOVE_ENCRYPTED_ASSETS});

      final long titleId = Util.getLongValue(message, TITLE_ID);

      // load the title
      final Title title = getTitleForUpdate(titleId);

      // check if we should remove encrypted assets
      final String removeEncryptedAssets = Util.getStringValueTrimmed(message, REMOVE_ENCRYPTED_ASSETS);
      
      final String removeEncryptedAssetsMethod = Util.getStringValueTrimmed(message, REMOVE_ENCRYPTED_ASSETS_METHOD);
      
      final String isDeleteFiles =Util.getStringValueTrimmed(message, IS_DELETE_FILES);
      
      List<String> filePathsToBeDeleted = new ArrayList<String>();
      // only removed encrypted assets if requested
      if(removeEncryptedAssets.equals("true"))
      {
    	  List<Asset> assetsToBeRemoved = new ArrayList<Asset>();
    	  
    	  // Method names are split on commas, ignoring surrounding whitespace, so "ALL, NO_FILE"
    	  // matches both ALL and NO_FILE.
    	  List<String> removeEncryptedAssetsMethodList = Arrays.asList(removeEncryptedAssetsMethod.split("\\s*,\\s*"));
    	  
    	  // ALL already covers every generated asset, so the narrower methods are skipped when it
    	  // is present.
    	  if(removeEncryptedAssetsMethodList.contains(METHOD_ALL))
    	  {
    		  mergeAssetList(assetsToBeRemoved, getAllGeneratedAssets(title));
    	  }
    	  else
    	  {
    		  if(removeEncryptedAssetsMethodList.contains(METHOD_UNNECESSARY))
    			  mergeAssetList(assetsToBeRemoved, getUnnecessaryAssets(title));
    		  
    		  if(removeEncryptedAssetsMethodList.contains(METHOD_NO_FILE))
    			  mergeAssetList(assetsToBeRemoved, getAllNoFileGeneratedAssets(title));
    	  }
    	  
    	  // Only non-empty selections are removed; the save below runs either way.
    	  if(assetsToBeRemoved.size() > 0)
    		  filePathsToBeDeleted = removeAssets(title, assetsToBeRemoved);
      }
      
      // now save
      try
      {
         EjbServicesProvider.getTitleManager().save(title, getActionSource(message));
      }
      catch (Exception e)
      {
         final String msg = "Failed to save title after removing generated assets, error: " + e.getLocalizedMessage();
         // Only the message is kept; the original exception and its stack trace are dropped.
         throw new RuntimeException(msg);
      }

      // files are deleted only after the title has been saved
      if ("true".equals(isDeleteFiles))
      {
         for (String fileToBeDeleted : filePathsToBeDeleted)
         {
            deleteGeneratedFileFolder(fileToBeDeleted);
         }
      }

      // send success ack back to webservices
      response = WorkflowMessageFactory.createAckMessage(message);

      return response;
   }
   
   //This method will get all the generated asset
   private List<Asset> getAllGeneratedAssets(Title title)
   {
	   //get all prepack assets
       List<Asset> allPrepackAssets = PrepackCommonUtil.getAllPrepackAssets(title); 
       
       //get all original assets
       List<Asset> originalAssets = PrepackCommonUtil.getOriginalAssets(title);
       
       List<Asset> allGeneratedAssets = new ArrayList<Asset>();
       
       //check to get the generated only
       for(Asset prepackAsset : allPrepackAssets)
       {
    	   boolean found = false;
    	   for(Asset originalAsset : originalAssets)
    	   {
    		   // Ids are compared with ==, so this matches by value only if getId returns a
    		   // primitive; a boxed id would compare references.
    		   if(prepackAsset.getId() == originalAsset.getId())
    		   {
    			   found = true;
    			   break;
    		   }
    	   }
    	   
    	   if(!found)
    	   {
	           //add the asset to the list
	    	   allGeneratedAssets.add(prepackAsset);
    	   }
       }
       
       return allGeneratedAssets;
   }
   
   
   //this will get all the no file generated asset
   private List<Asset> getAllNoFileGeneratedAssets(Title title)
   {
	   List<Asset> allNoFileGeneratedAssets = new ArrayList<Asset>();
	   // A generated asset with no direct descendant files is selected here.
	   List<Asset> allGeneratedAssets = getAllGeneratedAssets(title);
	   
	   for(Asset generatedAsset : allGeneratedAssets)
	   {
		   if(generatedAsset.getDirectDescendantFiles().size() == 0)
		   {
			   allNoFileGeneratedAssets.add(generatedAsset);
		   }
	   }
	   
	   return allNoFileGeneratedAssets;
   }
   
   //this will check of the asset is platform asset
   private boolean isAssetHasPlatform(Asset asset)
   {
	   String platform = getFieldValue(asset,FIELD_PLATFORM);
	   // An asset without a Platform field reads as "", so it counts as having no platform.
	   return !platform.isEmpty();
   }
   
   /**
    * Returns "" rather than null when the field is absent, which lets callers call equals and
    * isEmpty directly.
    */
   private String getFieldValue(Asset asset, String fieldName)
   {
	   Field f = null;
	   String value ="";
	   if((f = asset.getFirstField(fieldName)) != null)
	   {
		   value = f.getValue();
	   }
	   
	   return value;
   }
   
   private List<String> removeAssets(Title title, List<Asset> assetsToBeRemoved)
   {
	   List<String> filePathsToBeDeleted = new ArrayList<String>();
	   
	   for(Asset toBeRemovedAsset : assetsToBeRemoved)
	   {
		   // Null entries are skipped. File URLs are collected before the asset is detached from
		   // the title.
		   if(toBeRemovedAsset != null)
       	   {
			   for(File fileToBeRemoved : toBeRemovedAsset.getDirectDescendantFiles())
			   {
				   filePathsToBeDeleted.add(fileToBeRemoved.getURL());
			   }
			   
               title.removeAsset(toBeRemovedAsset);
       	   }
	   }

      logger.debug("Files to delete: " + filePathsToBeDeleted);
      return filePathsToBeDeleted;
   }
   
   /**
    * Helper to delete the folder containing a generated file.
    * 
    * @param fileUrl
    */
   private void deleteGeneratedFileFolder(String fileUrl)
   {
      try
      {
         if (fileUrl != null)
         {
        	java.io.File ioFile = new java.io.File(fileUrl);
            
            // The whole parent directory is deleted, not just the file, so any sibling files in
            // that folder are removed as well.
            ioFile = ioFile.getParentFile();
            
            FileUtils.deleteDirectory(ioFile);
         }
      }
      catch (Exception e)
      {
         // A failure is logged and the loop goes on to the next path.
         logger.warn("Failed to delete title content file: " + fileUrl + ", error: " + e.getMessage());
      }
   }
   
   //this is a helper function to merge the list
   private void mergeAssetList(List<Asset> originalAssets, List<Asset>  newAssets)
   {
       for(Asset newAsset : newAssets) 
       {
    	   // Uses Asset.equals to skip assets already selected by another method.
    	   if(!originalAssets.contains(newAsset)) 
    	   {
    		   originalAssets.add(newAsset);
    	   }
       }
   }
   
   //this will get a list of unnecessary asset
   private List<Asset> getUnnecessaryAssets(Title title)
   {
	   List<Asset> unNecessarAssets = new ArrayList<Asset>();
	   for(Asset generatedAsset : getAllGeneratedAssets(title))
	   {
		   if(!isAssetNecessary(title, generatedAsset))
		   {
			   unNecessarAssets.add(generatedAsset);
		   }
	   }
	   
	   return unNecessarAssets;
   }
   
   //this will check if the asset is necessary
   private boolean isAssetNecessary(Title title, Asset asset)
   {
	   if(AssetType.MOVIE.name().equals(asset.getAssetType()) || AssetType.PREVIEW.name().equals(asset.getAssetType())) 
	   {
		   //get the parent asset
		   Asset originalAsset = getOriginalAsset(title, asset.getAssetType());
           
		   //check if this original asset exists
		   if(originalAsset == null)
			   return false;
		   
		   // A generated MOVIE or PREVIEW is kept only when it is a COMBINER copy and its original
		   // has Combine_Required "true"; any other platform makes it unnecessary.
		   return ((getFieldValue(asset, FIELD_PLATFORM).equals(PLATFORM_COMBINER) && getFieldValue(originalAsset, FIELD_COMBINE_REQ).equals("true")));
	   }
	   else if(AssetType.ENCRYPTED.name().equals(asset.getAssetType()))
	   {
		   //get the platform type
           String platform = getFieldValue(asset, FIELD_PLATFORM);
           
           //get the parent asset type field
		   String parentAssetType = getFieldValue(asset, ENCRYPTED_PARENT_ASSET_TYPE_FIELD);
		   
		   //check if the platform is empty
		   if(platform.isEmpty())
		   {
			   //the platform is empty so platform of the parent is empty we will use title encryption
			   
			   //getting the parent asset for the encrypted asset
			   Asset parent = getParentAsset(asset, title);
			   
			   if(parent == null)
				   return false;
			   
			   // For an encrypted parent, the root original named by its ParentAssetType must
			   // still exist, or this asset counts as unnecessary.
			   if(AssetType.ENCRYPTED.name().equals(parent.getAssetType()))
			   {
				   String rootAssetType = getFieldValue(parent, ENCRYPTED_PARENT_ASSET_TYPE_FIELD);
				   Asset rootAsset = getOriginalAsset(title, rootAssetType);
				   if(rootAsset == null)
					   return false;
			   }
			   
			   //check of the encryption_required is true
			   return getFieldValue(parent, FIELD_ENCRYPTION_REQ).equals("true");
		   }
		   else
		   {
			   //platform is not empty so platform of parent is not empty
			   //first get the parent
			   Asset parentToProcess = getOriginalAsset(title, parentAssetType);
			   
			   if(parentToProcess == null)
				   return false;
			   
			   //get the platform list from the parent to process
			   String platformList = getFieldValue(parentToProcess, FIELD_PLATFORM_LIST);
			   
			   //check if the platform is in the list
			   return platformListContains(platformList, platform);
		   }
		   
	   }
	   
	   //everything else should be necessary
	   return true;
   }
   
   //this will check if the list contains a specific platform
   private boolean platformListContains(String platformList, String platform)
   {
	   //splits the list by comma
	   String[] platforms = platformList.split(",");
	   
	   //loop to find the match
	   for(String platformInList : platforms)
	   {
		   // Entries are trimmed but matched case-sensitively, so "A, B" contains "B" but not "b".
		   if(platformInList.trim().equals(platform))
			   return true;
	   }
	   
	   return false;
   }
   
   /**
    * Only MOVIE and PREVIEW, matched case-insensitively, have originals; any other type returns
    * null.
    */
   private Asset getOriginalAsset(Title title, String assetType)
   {
	   Asset movieAsset = getOriginalMovie(title);
       Asset previewAsset = getOriginalPreview(title);
       
       if(assetType.equalsIgnoreCase(AssetType.MOVIE.name()))
   		   return movieAsset;
   	   else if (assetType.equalsIgnoreCase(AssetType.PREVIEW.name()))
   		   return previewAsset;
   	   
   	   return null;
   }
   
   //this will find the original movie
   private Asset getOriginalMovie(Title title) 
   {
	   Collection<Asset> movieAssetList =  title.getAssets(AssetType.MOVIE.name());
	  
	   for(Asset movieAsset : movieAssetList) 
	   {  
	       // The first asset of this type without a Platform field is taken as the original.
	       if(!isAssetHasPlatform(movieAsset))
	         return  movieAsset;
	   }
	   
	   return null;
   }

   //this will find the original preview
   private Asset getOriginalPreview(Title title) 
   {
	   Collection<Asset> previewAssetList = title.getAssets(AssetType.PREVIEW.name());
	   
       for(Asset previewAsset : previewAssetList) 
       {
          if(!isAssetHasPlatform(previewAsset))
             return previewAsset;
       }
       
       return null;
   }

   //this will find the parent asset
   private Asset getParentAsset(Asset currentAsset, Title title)
   {
       // Get all assets from title
       Collection<Asset> assetList = title.getAllAssets(false);
       String derivedSourceId = getFieldValue(currentAsset, DERIVED_SOURCE_ID);
          
       for(Asset asset : assetList)
       {
           String assetMetadataId = getFieldValue(asset, ASSET_ID);
        	        
           // An asset with no DerivedSourceId gives "", which matches the first asset whose
           // Identifier/Id is also missing.
           if(derivedSourceId.equals(assetMetadataId))
           {
              return asset;
           }
       }    
       return null;
   }
}
