/*
 * Updates an existing title from a metadata file, as a deprecated message whose ack and nack both
 * point to its replacement. Its hooks require titleId and metadataFilePath. They run the update
 * through the title ingest service with an action source built from three source fields that are
 * not required, and they put the validation status on the response. The superclass builds both the
 * normal response and the nack, and then each one gets the same deprecation notice under the
 * _message_ key.
 */
package com.ericsson.cms.devices.content.ingest;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestException;
import com.sysavio.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Updates the specified title using title metadata.
 * 
 * @deprecated
 * This message has been deprecated, please use the 01CM41 Update Title for Metadata message instead.
 */
@Deprecated
public class MergeTitleMessageDispatcher extends AbstractIngestMessageDispatcher {
	/**
	 * Request keys for the title to update and the metadata file to apply; only these two are
	 * validated as required.
	 */
	private static String TITLE_ID = "titleId";
	private static String METADATA_FILE_PATH = "metadataFilePath";
	/**
	 * Request keys naming where the update came from; they are not required and only feed the
	 * action source.
	 */
	private static final String SOURCE_COMPONENT_NAME = "sourceComponentName";
	private static final String SOURCE_ENTITY_NAME = "sourceEntityName";
	private static final String SOURCEID = "sourceId";
	/**
	 * Response key for the validation status, taken from the ingest result.
	 */
	private static final String VALIDATION_SUCCEDED = "validationSucceeded";

	/**
	 * Response key that carries the deprecation notice; the two constants below identify the
	 * replacement message quoted in it.
	 */
	private static final String DEPRECATION_MESSAGE = "_message_";
	private static final String REPLACEMENT_UID = "01CM41";
	private static final String REPLACEMENT_MESSAGE_NAME = "Update Title for Metadata";

	/**
	 * Creation of a new instance.
	 * 
	 * @param conf
	 * @param destination
	 */
	public MergeTitleMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {
		Util.validateRequired(request, TITLE_ID, METADATA_FILE_PATH);
	}

	/**
	 * Merge the title using metadata
	 */
	@Override
	protected TitleIngestResult performIngest(WorkflowMessage request) {
		String metadataPath = Util.getStringValueTrimmed(request, METADATA_FILE_PATH);
		Long titleId = Util.getLongValue(request, TITLE_ID);
		TitleIngestResult result = null;
		try {
			// The action source is built for each request from the source fields right before the
			// service call.
			result = getIngestService().updateTitleForMetadata(metadataPath, titleId, getActionSource(request));
		} catch (TitleIngestException e) {
			String msg = "Failed to update title[" + titleId + "] for metadata: " + metadataPath + ", error: "
					+ e.getLocalizedMessage();
			// Wrapped as unchecked, with the title id, the path and the cause kept.
			throw new RuntimeException(msg, e);
		}
		return result;
	}

	/**
	 * Returns a source of the action using the message parameters
	 * 
	 * @param message
	 * @return Source of the action
	 */
	@Override
	protected ITitleActionSource getActionSource(WorkflowMessage message) {
		String componentName = Util.getStringValueTrimmed(message, SOURCE_COMPONENT_NAME);
		String entityName = Util.getStringValueTrimmed(message, SOURCE_ENTITY_NAME);
		String sourceId = Util.getStringValueTrimmed(message, SOURCEID);
		ITitleActionSource source = new TitleActionSource(componentName, entityName, sourceId);
		return source;
	}

	@Override
	protected void updateResponseParameters(WorkflowMessage response, WorkflowMessage request, TitleIngestResult result) {
		response.putValue(VALIDATION_SUCCEDED, getValidationStatus(result));
	}

	@Override
	protected WorkflowMessage generateResponse(WorkflowMessage request) {
		// The notice is added after the superclass has built the response, so it sits alongside
		// whatever that response already holds.
		WorkflowMessage response = super.generateResponse(request);
		writeDeprecationMessage(response, REPLACEMENT_UID, REPLACEMENT_MESSAGE_NAME);
		return response;
	}
	
	@Override
	protected WorkflowMessage generateNackMessage(WorkflowMessage request, String errorMessage) {		
		// Nack responses built here get the same notice as acks.
		WorkflowMessage response = super.generateNackMessage(request, errorMessage);
		writeDeprecationMessage(response, REPLACEMENT_UID, REPLACEMENT_MESSAGE_NAME);
		return response;
	}

	private void writeDeprecationMessage(WorkflowMessage response, String replacementUID,
			String replacementMessageName) {
		// With the constants above, the text reads: This message has been deprecated, please
		// consider using 01CM41 - Update Title for Metadata.
		String message = "This message has been deprecated, please consider using " + replacementUID + " - "+ replacementMessageName;
		response.putValue(DEPRECATION_MESSAGE, message);		
	}
}
