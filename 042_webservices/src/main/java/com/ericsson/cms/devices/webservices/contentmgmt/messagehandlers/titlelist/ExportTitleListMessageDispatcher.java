package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.titlelist;

import com.sysavio.cms.contentmgmt.titlelist.service.AssetListExporterException;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;




/**
 * The request values are as follows:
 * <pre>
 * {@link #TITLELIST_ID}: The title list id, {@link Long}. Required.
 * {@link #DIR_PATH}: The directory path, {@link String}. Required.
 * </pre>
 * The result is as follows:
 * <pre>
 * {@link #FILE_PATH}: The exported file path, {@link String}.
 * </pre>
 * @see AssetListExporterException
 */
public class ExportTitleListMessageDispatcher extends TitleListMessageDispatcher 
{

	/**
	 * Request key for the title list id, read as a long and required.
	 */
	private static final String TITLELIST_ID = "titleListId";
	
	private static final String DIR_PATH = "dirPath";
	
	private static final String FILE_PATH = "filePath";


	@Override
	@Transactional
	protected WorkflowMessage performOperation(final WorkflowMessage messageRequest, final WorkflowMessage messageResponse) throws Exception
	{
		return doPerformOperation(this, messageRequest, messageResponse);
	}

	private static final WorkflowMessage doPerformOperation(ExportTitleListMessageDispatcher _this, WorkflowMessage messageRequest, WorkflowMessage messageResponse)
	{
				
		// * Validate required request values exist.
		Util.validateRequired(messageRequest, new String[]{TITLELIST_ID, DIR_PATH});			

		// * Retrieve values from the request.
		long titleListId = Util.getLongValue(messageRequest, TITLELIST_ID);
		
		String dirPath = Util.getStringValueTrimmed(messageRequest, DIR_PATH);
		
		// Obtained before the export so a failure to get the service surfaces before any file work
		// starts.
		IAssetListManager assetListManager = _this.getAssetListManagerService();			

		String filePath = "";
		
		// An exporter validation failure is rethrown as a RuntimeException so the enclosing
		// transaction rolls back.
		try {
			filePath =  assetListManager.export(titleListId, dirPath);
		}
		catch (AssetListExporterException e) {
			String msg =new StringBuilder("Failed to export the title list because of validation errors. Error: ")
			.append(e.getMessage()).toString();			
			throw new RuntimeException(msg);
		}
		
        // The response passed in is replaced by a fresh ack built from the request.
        messageResponse = WorkflowMessageFactory.createAckMessage(messageRequest);  	     		
        messageResponse.putValue(FILE_PATH, filePath);
		
		return messageResponse;
	}


}
