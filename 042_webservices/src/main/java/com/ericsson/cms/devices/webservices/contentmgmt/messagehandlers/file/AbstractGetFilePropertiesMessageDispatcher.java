/*
 * Base for handlers that answer with the properties of one metadata file. A subclass supplies the
 * File for a request, and performOperation builds an ack for that request and copies a fixed set
 * of file properties into it as string parameters. Values are read by XPath, using the first
 * matching field of the file. A null file or a missing field gives an empty string, so every
 * response carries the same seventeen parameter names. The incoming response argument is replaced,
 * not filled.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.file;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public abstract class AbstractGetFilePropertiesMessageDispatcher extends AbstractMessageHandler {

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
		
		File file = getFile(request);
		
		// create response message
		response = WorkflowMessageFactory.createAckMessage(request);
		
		// set parameters
		setParameters(response, file);
		
		return response;
	}
	
	/**
	 * May return null; the ack is then still sent, with every parameter empty.
	 */
	protected abstract File getFile(WorkflowMessage request);

	protected void setParameters(WorkflowMessage message, File file)
	{
		// The id comes from the file entity itself, not from a field, and stays null when there is
		// no file.
		String fileId = (file != null) ? Long.toString(file.getId()) : null;
		String aspectratio = getFieldStringValue(file, FileFieldNames.ASPECTRATIO_XPATH);
		String bitrate = getFieldStringValue(file, FileFieldNames.BITRATE_XPATH);
		String checksum = getFieldStringValue(file, FileFieldNames.CHECKSUM_XPATH);
		String duration = getFieldStringValue(file, FileFieldNames.DURATION_XPATH);
		// Custom fields are selected by their name attribute and their value attribute is
		// returned.
		String encodeFormat = getFieldStringValue(file, "/Fields/CustomFields/CustomField[@name=EncodeFormat]/@value");
		String encodeProfile = getFieldStringValue(file, "/Fields/CustomFields/CustomField[@name=EncodeProfile]/@value");
		String fileName = getFieldStringValue(file, FileFieldNames.FILE_NAME_XPATH);
		String fileSize = getFieldStringValue(file, FileFieldNames.FILE_SIZE_XPATH);
		String fileType = getFieldStringValue(file, FileFieldNames.FILE_TYPE_XPATH);
		String fileUri = getFieldStringValue(file, FileFieldNames.FILE_URI_XPATH);
		String height = getFieldStringValue(file, FileFieldNames.HEIGHT_XPATH);
		String lookupKey = getFieldStringValue(file, "/Fields/CustomFields/CustomField[@name=LookupKey]/@value");
		String materialId = getFieldStringValue(file, "/Fields/CustomFields/CustomField[@name=MaterialId]/@value");
		String mimeType = getFieldStringValue(file, FileFieldNames.MIME_TYPE_XPATH);
		String resolution = getFieldStringValue(file, FileFieldNames.RESOLUTION_XPATH);
		String width = getFieldStringValue(file, FileFieldNames.WIDTH_XPATH);
		
		setParameter(message, "fileId", fileId);
		setParameter(message, "aspectratio", aspectratio);
		setParameter(message, "bitrate", bitrate);
		setParameter(message, "checksum", checksum);
		setParameter(message, "duration", duration);
		setParameter(message, "encodeFormat", encodeFormat);
		setParameter(message, "encodeProfile", encodeProfile);
		setParameter(message, "fileName", fileName);
		setParameter(message, "fileSize", fileSize);
		setParameter(message, "fileType", fileType);
		setParameter(message, "fileUri", fileUri);
		setParameter(message, "height", height);
		setParameter(message, "lookupKey", lookupKey);
		setParameter(message, "materialId", materialId);
		setParameter(message, "mimeType", mimeType);
		setParameter(message, "resolution", resolution);
		setParameter(message, "width", width);
	}
	
	/**
	 * Gives the first matching field's string value, or null when the file or field is absent.
	 */
	protected String getFieldStringValue(File file, String fieldXPath)
	{
		Field field = getField(file, fieldXPath);
		return (field != null) ? field.getValue() : null;
	}
	
	/**
	 * Like getFieldStringValue, but returns the field's typed value instead of its string form.
	 */
	protected Object getFieldValue(File file, String fieldXPath)
	{
		Field field = getField(file, fieldXPath);
		return (field != null) ? field.getTypedValue() : null;
	}
	
	protected Field getField(File file, String fieldXPath)
	{
		// This is the single null guard for the file that both value getters rely on.
		return (file != null) ? file.getFirstField(fieldXPath) : null;
	}
	
	protected void setParameter(WorkflowMessage message, String name, String value)
	{
		// A null becomes an empty string, so absent values still appear in the response under
		// their names.
		if (value == null)
			value = "";
		message.putValue(name, value);
	}
}
