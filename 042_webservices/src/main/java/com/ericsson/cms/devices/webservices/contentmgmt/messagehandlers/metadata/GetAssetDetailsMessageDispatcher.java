package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Processes the asset details request and generates the response.
 * 
 * The request refers to a Catalog Asset of a Catalog Title. 'File' assets are
 * not supported.
 * 
 * The response contains the <i>assetType</i>, <i>parentAssetId</i> and
 * <i>parentAssetType</i> parameters, and the values of the response
 * parameters. For Catalog Assets that do not contain the respective field,
 * the response will contain, as value for the parameter, the empty string.
 * 
 */
public class GetAssetDetailsMessageDispatcher extends AbstractAssetMessageDispatcher {
	
	/** Prefix for the parameters related to the names of the fields to be retrieved */
	private static final String METADATA_RESPONSE_PARAMETERS = "MetadataResponseParameters";
	
	/** The suffix related to the field name parameter names. */
	private static final String METADATA_RESPONSE_FIELD_NAME_SUFFIX = ".FieldName";
	
	/** The assetType parameter name */
	private static final String ASSET_TYPE = "assetType";
	
	/** The parentAssetType parameter name */
	private static final String PARENT_ASSET_TYPE = "parentAssetType";
	
	/** The parentAssetId parameter name */
	private static final String PARENT_ASSET_ID = "parentAssetId";


	@Override
	protected Asset getAsset(WorkflowMessage message, Title title) {
		Asset asset = super.getAsset(message, title);

		// File assets are refused here, before any response is built, so performAssetOperation
		// never receives one.
		if (asset instanceof File) {
			throw new RuntimeException("The asset[" + asset.getId() + "] in title["
					+ title.getId() + "] is a 'File' asset, cannot get asset details.");
		}

		return asset;
	}

	@Override
	protected WorkflowMessage performAssetOperation(WorkflowMessage request, Title t, Asset a) {
		// create and init the response message
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		response.putValue(ASSET_TYPE, a.getType());

        // get the parent asset id and asset type
		Asset parent = null;
        Asset te = t.getAsset();
        // The title's top asset has no parent, so both parent values in the response stay "" for
        // it.
        if(!a.equals(te)) {
        	parent = te.getAssetsParent(a);
        }
        // A null parent, from the top asset or from a failed lookup, gives an empty id and type
        // rather than an error.
        String peid = parent != null? Long.toString(parent.getId()) : "";
        String petype =  parent != null? parent.getAssetType() : "";
		response.putValue(PARENT_ASSET_ID, peid);
		response.putValue(PARENT_ASSET_TYPE, petype);
        
		// retrieve the fields that needs to be retrieved and reflect their
		// values in the response.
		List<String> params = this.getResponseParameters();
		// The parameter list is built empty, so as written this loop adds no field values to the
		// response.
		for (String param : params) {
			String paramNameXPath = getParameterXPath(param);
			// A null xpath from getParameterXPath is passed on to getFieldXPath unchanged.
			String fieldXPath = getFieldXPath(paramNameXPath);
			String value = AssetUtils.getFieldValue(a, fieldXPath);
			response.putValue(param, value);
		}

		return response;
	}

	private List<String> getResponseParameters() {
		List<String> params = new ArrayList<String>();
		return params;
	}

	private String getParameterXPath(String param) {
		String xpath = null;
		return xpath;
	}
}
