/*
 * Workflow request message for saving a multiple-value field of an asset. Each setter stores its
 * argument with putValue under a fixed key: assetId, fieldXpath, values or rowIndex. The
 * constructor takes its message id from MessageIDConstants.
 */
package com.ericsson.cms.common.action.message;

import com.sysavio.workflow.message.MessageUIDImpl;

import java.util.List;

import org.jbpm.graph.exe.ExecutionContext;

public class SaveMultipleValueFieldWFSMessage extends GenericActionRequestMessage {

	private static final long serialVersionUID = 1L;

	
	public void setAssetId(String assetId){
		putValue("assetId", assetId);
	}
	
	
	public void setFieldXpath(String fieldXpath){
		putValue("fieldXpath", fieldXpath);
	}
	
	public void setValue(List<String> values){
		putValue("values", values);
		
	}
	
	
	public void setRowIndex(String rowIndex){
		putValue("rowIndex", rowIndex);
		
	}
	
	public SaveMultipleValueFieldWFSMessage(ExecutionContext ec) {
		super(new MessageUIDImpl(MessageIDConstants.MSG_UID_SAVE_MULTIPLE_VALUE_FILED.toString()), ec);
	}
	
}
