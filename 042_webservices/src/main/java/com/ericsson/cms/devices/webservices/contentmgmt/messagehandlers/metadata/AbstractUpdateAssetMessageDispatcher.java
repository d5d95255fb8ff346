package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.List;

/**
 * Abstract base class for message handlers which involve updating and existing
 * asset in the Title.
 * 
 * This class provides a framework for performing operations about a segment.
 * It has some common methods like updateField for updating the field. 
 * However, sub-classes are supposed to be concerned only with operations
 * about a segment and should not concern themselves with how fields are updated.
 * 
 * The sub-class should implement the updateAsset method and utilize all the
 * methods for updating and retrieving the properties.
 */
public abstract class AbstractUpdateAssetMessageDispatcher extends AbstractAssetMessageDispatcher {
	
	/**
	 * Loads the title through the update path, since this subclass changes and saves it.
	 */
	@Override
	protected Title getTitle(WorkflowMessage request) {
		return HandlerUtil.getTitleForUpdate(getTitleId(request));
	}
	
	@Override
	protected WorkflowMessage performAssetOperation(WorkflowMessage request, Title title,
			Asset asset) {
		
		// The title is saved only when the subclass reports a change, so a request with nothing to
		// change writes nothing.
		boolean updated = updateAsset(request, title, asset);
		ISavedTitle savedTitle = null;
		if (updated) {
			// Passes the asset's own field tree back through its setter before the title is saved.
			asset.setFieldTree(asset.getFieldTree());
			
			try {
				savedTitle = HandlerUtil.getTitleManager().save(title, HandlerUtil.getActionSource(request));
				
			} catch(TitleValidationException e) {
				String message = "Failed to save title after updating asset, error: " + e.getLocalizedMessage();
				throw new RuntimeException(message,e);
			}
		}
		
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		// savedTitle is null when nothing was updated; overrides must allow for that.
		updateResponseParameters(response, request, title, asset, savedTitle);
		return response;
	}
	
	/**
	 * Updates the segment and returns whether changes were done or not
	 * 
	 * @param request
	 * @param title
	 * @param asset
	 * @return true if asset was updated
	 */
	protected abstract boolean updateAsset(WorkflowMessage request, Title title,
			Asset asset);
	
	/**
	 * Can be over-ridden by sub-classes to update the response parameters
	 * which needs to be set for the workflow. 
	 * 
	 * By default, we do not add any response parameters.
	 * 
	 * @param response
	 * @param request
	 * @param title
	 * @param asset
	 * @param savedTitle
	 */
	protected void updateResponseParameters(WorkflowMessage response, WorkflowMessage request,
			Title title, Asset asset, ISavedTitle savedTitle) {
		
	}
	
	/**
	 * Updates the field with the given values in the asset.
	 * 
	 * @param asset
	 * @param fieldXPath
	 * @param fieldValue
	 * @return boolean determining if field value was updated or not
	 */
	protected boolean updateAssetField(Asset asset, String fieldXPath, String fieldValue) {

		boolean updated = false;

		Field field = AssetUtils.getFirstField(asset, fieldXPath);
		// A null value means remove the field; any other value sets it or creates it.
		if (fieldValue != null) {
			String val = field != null ? field.getValue() : null;
			// An equal value counts as no change, so an unchanged title is not saved again.
			if (!fieldValue.equals(val)) {
				if (field != null) {
					field.setValue(fieldValue);
				} else {
					Field newField = new Field(fieldXPath, fieldValue);
					updateFieldIndices(newField);
					asset.addField(newField);
				}
				updated = true;
			}
		} else {
			if (field != null) {
				// Only the first matching field is removed; any later duplicates stay.
				asset.getFields().remove(field);
				updated = true;
			}
		}

		return updated;
	}
	
	private void updateFieldIndices(Field field) {

		String xPath = field.getTtvXPath();
		List<Integer> indices = field.getIndices();

		int len = xPath.length();
		for (int i = 0; i <= len - 1; i++) {
			if (xPath.charAt(i) == '/' && i != len - 1) {
				// attribute steps (starting with @) get no index
				if (xPath.charAt(i + 1) != '@') {
					indices.add(new Integer(1));
				}
			}
		}
	}
}
