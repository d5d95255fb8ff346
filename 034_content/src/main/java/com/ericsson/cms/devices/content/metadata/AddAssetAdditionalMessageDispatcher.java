/*
 * Adds a child asset of a requested type to a title, saves the title, and then fills in the new
 * asset's metadata from the request. performAddAsset validates titleId and assetType, then picks
 * the parent: either the asset named by parentAssetId or the title's root asset. It rejects FILE
 * types and a second TITLE asset, creates and attaches the child, and applies content class
 * metadata before saving. It then reloads the title and hands the new asset to the inherited
 * performAssetOperation. The updateAsset and updateResponseParameters overrides supply the
 * metadata edits and the response's assetId for the base class
 * ExtendedAbstractUpdateAssetMessageDispatcher.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.exception.CMAdditionalException;
import com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata.AssetUtils;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class AddAssetAdditionalMessageDispatcher extends ExtendedAbstractUpdateAssetMessageDispatcher {
    
    private static final String TITLE_ID = "titleId";

    private static final String ASSET_TYPE = "assetType";

    private static final String PARENT_ASSET_ID = "parentAssetId";
    
    private static final String DERIVED_ASSET_ID = "derivedAssetId";
    
    private static final String DERIVED_PROVIDER_ID = "derivedProviderId";
    
    private static final String ASSET_ID = "assetId";
    
    private static final String FIELD_PREFIX = "field";
    
    private static final String FIELD_VALUE_PREFIX = "value";

    private static final String ASSET_ID_XPATH = "/Fields/Identifier/Id";
    
    private static final String DERIVED_ASSET_ID_XPATH = "/Fields/Derived/SourceAssetId";
    
    private static final String DERIVED_PROVIDER_ID_XPATH = "/Fields/Derived/SourceProviderId";
    
    private static final int ASSET_ID_LEN_BEGIN = 0;
    
    /**
     * Maximum length kept for the asset identifier field; longer values are cut to this many
     * characters.
     */
    private static final int ASSET_ID_LEN = 20;
   
    
  private static final Logger logger = new TitleWoContextLogger(
      Logger.getLogger(AddAssetAdditionalMessageDispatcher.class));
  
  @Override
  @Transactional
  protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
    // The static helper receives this instance explicitly, so all title access, action source and
    // the final metadata update go through the dispatcher's own methods.
    return performAddAsset(this, message, response);
  }

  /* (non-Javadoc)
   * @see com.ericsson.cms.devices.content.metadata.ExtendedAbstractUpdateAssetMessageDispatcher#updateAsset(com.sysavio.workflow.message.WorkflowMessage, com.sysavio.watchpoint.pmm.entities.Title, com.sysavio.metadatamanager.model.Asset)
   */
  @Override
  protected boolean updateAsset(WorkflowMessage request, Title title, Asset asset) {
    
    boolean changed = false;
    
    
    // Truncate the asset id to its maximum length
    String assetIdValue = getFieldValue(asset, ASSET_ID_XPATH);    
    // For example, a 25-character id keeps its first 20 characters, and the field is written back
    // and reported as a change.
    if(assetIdValue.length() > ASSET_ID_LEN){
    	logger.info("The length of Asset_ID has been rectified! ");
    	assetIdValue = assetIdValue.substring(ASSET_ID_LEN_BEGIN, ASSET_ID_LEN);
    	updateAssetField(asset, ASSET_ID_XPATH, assetIdValue);
    	changed = true;
    }
    
    String derivedAssetId = Util.getStringValueTrimmed(request, DERIVED_ASSET_ID);
    String derivedProviderId = Util.getStringValueTrimmed(request, DERIVED_PROVIDER_ID);
    
    // The provider id is written only when a derived asset id is present, even if the provider id
    // itself is blank. These two writes do not affect the returned changed flag.
    if(StringUtils.isNotBlank(derivedAssetId)){
    	updateAssetField(asset, DERIVED_ASSET_ID_XPATH, derivedAssetId);    	
    	updateAssetField(asset, DERIVED_PROVIDER_ID_XPATH, derivedProviderId);
    }
    
    // Custom fields come from up to ten indexed parameter pairs, numbered 1 to 10, built from the
    // prefixes "field" and "value". An index with no name parameter is skipped, and later indices
    // are still examined.
    for(int index=1; index<=10; index++){
    	String fieldParameter = getIndexedParameterName(FIELD_PREFIX, index);
        String name = Util.getStringValueTrimmed(request, fieldParameter);
        
        if(name != null){
        	String fieldValueParameter = getIndexedParameterName(FIELD_VALUE_PREFIX, index);
        	
			// The name is used unquoted inside the path built by getCustomFieldXPath, giving
			// /Fields/CustomFields/CustomField[@name=NAME]/@value. The |= keeps changed true once
			// any field reports a change.
			String value = Util.getStringValueTrimmed(request, fieldValueParameter);
			// Append 'field'(name) directly with field-getCustomFieldXPath(name)
	        changed |= updateAssetField(asset, getCustomFieldXPath(name), value);
			
	        logger.info("Setting custom field(" + name +")  value to : " + value);
        }
    }
    
    return changed;
  }

  @Override
  protected void updateResponseParameters(WorkflowMessage response, WorkflowMessage request, Title title, Asset asset,
      ISavedTitle savedTitle) {
    // The new asset's id is returned under "assetId" so callers can address the asset that was
    // just created.
    Long assetId = asset.getId();
    response.putValue(ASSET_ID, assetId);
  }
  
  /**
   * Adds a new asset of the requested type to the title and updates its metadata.
   */
  private static final WorkflowMessage performAddAsset(AddAssetAdditionalMessageDispatcher dispatcher, WorkflowMessage message, WorkflowMessage response) {
      
    Long titleId, parentAssetId;
    try {
      Util.validateRequired(message, new String[]{ TITLE_ID, ASSET_TYPE });
      // parentAssetId starts as null here and stays null unless a non-empty parentAssetId
      // parameter is given below, which selects the title's root asset as parent.
      titleId = null;
      parentAssetId = null;
    } catch (Exception e) {
      // Any failure of the required-parameter check is replaced by one generic message, and the
      // original exception is not attached.
      throw new CMAdditionalException("One or more required parameters are missing.");
    }
    
    String assetType;
    try {
      titleId = Util.getLongValue(message, TITLE_ID);
      if (titleId == null) {
        throw new CMAdditionalException("Title Id are required. Only numeric values are allowed.");
      }
      
     assetType = Util.getStringValueTrimmed(message, ASSET_TYPE);
     
     /* restrict not to allow file type */
     String fileType = Item.ItemType.FILE.name();
     // This is an exact, case-sensitive comparison with the FILE enum name on the raw value, made
     // before any '/' prefix is stripped.
     if (fileType.equals(assetType)) {
       throw new CMAdditionalException(fileType + " asset type is not supported.");
     }
              
     String assetIdStr = Util.getStringValueTrimmed(message, PARENT_ASSET_ID);
     if (assetIdStr != null &&  assetIdStr.length() > 0) {
         parentAssetId = Util.getLongValue(message, PARENT_ASSET_ID);
     }
    } catch (NumberFormatException ne) {
        throw new CMAdditionalException("Invald input. Only numeric values are allowed for "
            + "Title Id, Asset Id. Asset Id is optional and can be null, but if present must be numeric.");
    }
    
    Title title = dispatcher.getTitleForUpdate(titleId);

    Asset parentAsset;
    if (parentAssetId != null) {
        // An explicit parent id must resolve within the loaded title, otherwise the request fails
        // before anything is modified.
        parentAsset = AssetUtils.getAsset(title, parentAssetId);
        if (parentAsset == null) {
            throw new CMAdditionalException("No asset found with Asset ID = "
                    + parentAssetId);
        }                
    } else {
        parentAsset = title.getAsset();
    }
    
    /* Remove any prefix separated by '/' to get the ECMF asset type. */
    String[] parts = assetType.split("/");    
    // For example "a/b/Movie" becomes "Movie"; a value with no '/' is left as is.
    assetType = parts[parts.length - 1];
    
    /* Only a single asset of type title is allowed */
    if (assetType.equalsIgnoreCase(Item.ItemType.TITLE.name())) {
      // The existing TITLE assets are looked up from the chosen parent asset, and the type
      // comparison ignores case.
      List<Asset> titleAssets = parentAsset.getAllAssetsOfType(Item.ItemType.TITLE.name());
      if (! titleAssets.isEmpty()) {
        throw new CMAdditionalException(" You cannot have more than one asset of type " + assetType);
      }
    }
    
    Asset newAsset = AssetUtils.createAsset(parentAsset, assetType);            
    // A null result means the parent's type does not accept a child of this type, as the error
    // message states.
    if (newAsset == null) {
        throw new CMAdditionalException(
          parentAsset.getAssetType() + " cannot have a child asset of type " + assetType);
    }
    
    parentAsset.addChild(newAsset);
    
    /* re-initialize the asset paths of the tree after adding the asset */
    Asset.setPaths(title.getAsset(), null);
    
    /* apply content class after new asset has been created */    
    try {
    	// Content class metadata is applied after the asset is in the tree and its paths are
    	// reset, so the new asset is covered before the save.
    	EjbServicesProvider.getContentClassService().applyContentClassMetadataForIngest(title);
	} catch (ContentClassPersistenceException e) {
        throw new CMAdditionalException("Error applying content class, error: " + e.getLocalizedMessage());
	}
    
    try {
        // Validation failures on save become CMAdditionalException with the validation message;
        // the title is not reloaded in that case.
        EjbServicesProvider.getTitleManager().save(title, dispatcher.getActionSource(message));        
    } catch (TitleValidationException e) {
      String msg = "Failed to save title after adding asset, error: " + e.getLocalizedMessage();
      throw new CMAdditionalException(msg);
    }
    
    /* reload the title and the new asset after saving */
    title = dispatcher.getTitleForUpdate(titleId);
    // The lookup uses the id of the asset object created before the save, so the asset handed on
    // for the metadata update is the instance from the freshly loaded title.
    newAsset = title.getAsset(newAsset.getId());

    /* update the metadata of the new asset */
    return dispatcher.performAssetOperation(message, title, newAsset);
  }

}
