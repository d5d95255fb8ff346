/*
 * Updates an existing title from a metadata file, and stamps the response with a deprecation
 * notice. The request must name a title id and a metadata file path. performIngest reads them,
 * builds an action source from three source fields, and calls the ingest service's
 * updateTitleForMetadata. updateResponseParameters adds the validation status taken from the
 * ingest result. handleMessage lets the inherited handling build the response, then adds a notice
 * that points to the replacement message.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * This class handles the MERGE_TITLE message. It will use the given metadata to
 * update title located in the given title Id.
 *
 */
@Deprecated
public class MergeTitleMessageDispatcher extends AbstractIngestMessageDispatcher {

	private static final String SOURCEID = "sourceId";

	private static String METADATA_FILE_PATH = "metadataFilePath";

	private static final String SOURCE_COMPONENT_NAME = "sourceComponentName";

	private static final String SOURCE_ENTITY_NAME = "sourceEntityName";

	private static final String VALIDATION_SUCCEDED = "validationSucceeded";
	
	/**
	 * Response key under which the deprecation notice text is stored.
	 */
	private static final String DEPRECATION_MESSAGE = "_message_"; 
	
	/**
	 * Identifier of the replacement message, quoted as is in the notice text.
	 */
	private static final String REPLACEMENT_UID = "01CM41"; 
	
	private static final String REPLACEMENT_MESSAGE_NAME = "Update Title for Metadata";
	
	/**
	 * This method validates the parameters required for this message.
	 *
	 * @param request
	 *            The request message
	 */
	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {
		Util.validateRequired(request, new String[] {
			"titleId",
			METADATA_FILE_PATH });
	}

	/** {@inheritDoc} */
	@Override
	protected TitleIngestResult performIngest(WorkflowMessage request) {
		String metadataPath = Util.getStringValueTrimmed(request, METADATA_FILE_PATH);
		Long titleId = Util.getLongValue(request, "titleId");
		TitleIngestResult result = null;
		try {
			// A TitleIngestException is rethrown as a RuntimeException whose text names the title
			// id and metadata path; the original stays attached as the cause.
			result = getIngestService().updateTitleForMetadata(metadataPath, titleId, getActionSource(request));
		} catch (TitleIngestException e) {
			String msg = "Failed to update title[" + titleId + "] for metadata: " + metadataPath + ", error: "
							+ e.getLocalizedMessage();
			throw new RuntimeException(msg, e);
		}
		return result;
	}
		
	/**
	 * Builds the source record for the update from the sourceComponentName, sourceEntityName and
	 * sourceId values. None of these keys is checked by validateRequiredParameters, so the request
	 * is not required to carry them.
	 */
	protected ITitleActionSource getActionSource(WorkflowMessage request) {
		String sourceComponentName = Util.getStringValueTrimmed(request, SOURCE_COMPONENT_NAME);
		String sourceEntityName = Util.getStringValueTrimmed(request, SOURCE_ENTITY_NAME);
		String sourceId = Util.getStringValueTrimmed(request, SOURCEID);
		ITitleActionSource actionSource =
			new TitleActionSource(sourceComponentName, sourceEntityName, sourceId);
		return actionSource;

	}

	/** {@inheritDoc} */
	@Override
	protected void updateResponseParameters(WorkflowMessage response, WorkflowMessage request,
											TitleIngestResult result) {
		response.putValue(VALIDATION_SUCCEDED, getValidationStatus(result));
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public WorkflowMessage handleMessage(final WorkflowMessage message) {
		WorkflowMessage responseMsg = super.handleMessage(message);
		// Runs after the inherited handling, so the notice goes into the finished response; if
		// that handling throws, no notice is written.
		writeDeprecationMessage(responseMsg, REPLACEMENT_UID, REPLACEMENT_MESSAGE_NAME);
		return responseMsg;
	}
	
	/**
	 * Writes the deprecation notice into the response message.
	 * 
	 * @param responseMsg
	 * @param replacementUID
	 * @param replacementMessageName
	 */
	private void writeDeprecationMessage(WorkflowMessage responseMsg, String replacementUID, String replacementMessageName){
		// With this class's constants the text reads "This message has been deprecated, please
		// consider using 01CM41 - Update Title for Metadata".
		String message = "This message has been deprecated, please consider using " + replacementUID + " - " + replacementMessageName;
		responseMsg.putValue(DEPRECATION_MESSAGE, message);
	}
}
