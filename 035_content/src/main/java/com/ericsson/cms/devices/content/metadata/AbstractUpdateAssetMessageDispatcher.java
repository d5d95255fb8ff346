package com.ericsson.cms.devices.content.metadata;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.List;

/**
 * Base for operations that change an asset and save the owning title only when something changed.
 */
public abstract class AbstractUpdateAssetMessageDispatcher extends AbstractAssetMessageDispatcher {

	
	public AbstractUpdateAssetMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	
	@Override
	protected Title getTitle(WorkflowMessage request) {
		// Loads the title via the update path instead of the plain lookup used for reads.
		return getTitleForUpdate(getTitleId(request));
	}


	@Override
	protected WorkflowMessage performAssetOperation(WorkflowMessage request, Title title, Asset asset) {
		boolean changed = updateAsset(request, title, asset);
		ISavedTitle savedTitle = null;
		if(changed) {
			// Resetting the field tree to itself after a change, before saving the title.
			asset.setFieldTree(asset.getFieldTree());			
			try {
				// Save happens only when updateAsset reports a change; otherwise savedTitle stays
				// null for the response hook.
				savedTitle = getTitleManager().save(title, getActionSource(request));
			} catch (TitleValidationException e) {
				String message = "Failed to save title after updating asset, error: "+e.getLocalizedMessage();
				throw new RuntimeException(message, e);
			}
		}
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		updateResponseParameters(response, request, title, asset, savedTitle);
		return response;
	}
	
	
	protected abstract boolean updateAsset(WorkflowMessage request, Title title, Asset asset);
	
	
	
	/**
	 * Sets, adds or removes only the first field at the XPath and returns whether anything
	 * changed. A null value removes the field; an equal value is a no-op.
	 */
	protected boolean updateAssetField(Asset asset, String fieldXPath, String fieldValue) {		
		boolean changed = false;
		Field firstField = AssetUtils.getFirstField(asset, fieldXPath);
		if(fieldValue != null) {
			String oldValue = firstField != null ? firstField.getValue() : null;
			if(!fieldValue.equals(oldValue)) {
				if(firstField != null)
					firstField.setValue(fieldValue);
				else {
					// A new field needs its indices set before it is added to the asset.
					Field field = new Field(fieldXPath, fieldValue);
					updateFieldIndices(field);
					asset.addField(field);
				}
				changed = true;
			}
		}		
		else {
			if(firstField != null) {
				asset.getFields().remove(firstField);
				changed = true;
			}
		}
		
		return changed;
	}


	/**
	 * A helper method to properly set indices for the field.
	 * Indices are important for propagation of field's ECMF to TTV mapping.
	 * This is not a universal method and mostly intended to be used with custom fields
	 * because their ECMF XPath has fixed value.
	 */
	private void updateFieldIndices(Field field) {
		String xpath = field.getTtvXPath();
		List<Integer> indices = field.getIndices();
		// initially we will assume the index to be at first position and set it attempting to parse xpath 
		int maxIndex = xpath.length() - 1;
		for(int index = 0; index <= maxIndex; ++index) {
			// Adds index 1 for each '/' that begins an element step, skipping '/@' attribute steps
			// and a trailing '/'; e.g. "/a/b/@c" gives [1, 1].
			if(xpath.charAt(index) == '/' && index != maxIndex && xpath.charAt(index+1) != '@') {
				indices.add(new Integer(1));
			}
		}		
	}

	
	
	protected void updateResponseParameters(WorkflowMessage response, WorkflowMessage request, Title title, Asset asset, ISavedTitle savedTitle) {
		// derived classes can override to update response parameters
	}


}
