/*
 * Answers a request for a file's properties with an acknowledgement that carries each property as
 * a message parameter. generateResponse asks the subclass for the file, builds an ack from the
 * request, and then setParameters copies the file id and each field value into it. Each field is
 * looked up by its XPath and written under the matching parameter name from FileFieldNames. The
 * lookup helpers accept a null file, so when getFile finds nothing the response still carries
 * every parameter, each set to an empty string.
 */
package com.ericsson.cms.devices.content.file;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

/**
 * Base class for dispatchers that return the properties of a file. Provides handy
 * utility methods to be used by subclasses.
 */
public abstract class AbstractGetFilePropertiesMessageDispatcher extends ContentMessageDispatcher
{
	public AbstractGetFilePropertiesMessageDispatcher (IDispatcherConfiguration conf, IDestination destination)
	{
		super (conf, destination);
	}

	@Override
	protected WorkflowMessage generateResponse (WorkflowMessage request)
	{
		// The subclass decides how the request maps to a file, and it may return null, since every
		// helper below checks for a null file.
		File file = getFile (request);
				
		// The ack is created from the request first, so setParameters only has to add values to an
		// existing message.
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage (request);
		setParameters (response, file);
		
		return response;		
	}

	protected abstract File getFile (WorkflowMessage request);

	protected void setParameters (WorkflowMessage message, File file)
	{
		// The id is the entity's own id, not a field, so it has no XPath; for example, id 42
		// becomes "42", and a null file gives null, which setParameter later sends as "".
		String fileId = (file != null ? Long.toString (file.getId()) : null);
		
		// All values are read before any are written, and each read takes only the first field
		// that matches its XPath.
		String aspectratio = getFieldStringValue (file, FileFieldNames.ASPECTRATIO_XPATH);
		String bitrate = getFieldStringValue (file, FileFieldNames.BITRATE_XPATH);
		String checksum = getFieldStringValue (file, FileFieldNames.CHECKSUM_XPATH);
		String duration = getFieldStringValue (file, FileFieldNames.DURATION_XPATH);
		String encodeFormat = getFieldStringValue (file, FileFieldNames.ENCODE_FORMAT_XPATH);
		String encodeProfile = getFieldStringValue (file, FileFieldNames.ENCODE_PROFILE_XPATH);
		String fileName = getFieldStringValue (file, FileFieldNames.FILE_NAME_XPATH);
		String fileSize = getFieldStringValue (file, FileFieldNames.FILE_SIZE_XPATH);
		String fileType = getFieldStringValue (file, FileFieldNames.FILE_TYPE_XPATH);
		String fileUri = getFieldStringValue (file, FileFieldNames.FILE_URI_XPATH);		
		String height = getFieldStringValue (file, FileFieldNames.HEIGHT_XPATH);
		String lookupKey = getFieldStringValue (file, FileFieldNames.LOOKUP_KEY_XPATH);
		String materialId = getFieldStringValue (file, FileFieldNames.MATERIAL_ID_XPATH);
		String mimeType = getFieldStringValue (file, FileFieldNames.MIME_TYPE_XPATH);
		String resolution = getFieldStringValue (file, FileFieldNames.RESOLUTION_XPATH);		
		String width = getFieldStringValue (file, FileFieldNames.WIDTH_XPATH);

		// Every parameter name is always put, even when its value is missing, so a receiver can
		// rely on each key being present.
		setParameter (message, FileFieldNames.FILE_ID, fileId);
		setParameter (message, FileFieldNames.ASPECTRATIO, aspectratio);
		setParameter (message, FileFieldNames.BITRATE, bitrate);
		setParameter (message, FileFieldNames.CHECKSUM, checksum);
		setParameter (message, FileFieldNames.DURATION, duration);
		setParameter (message, FileFieldNames.ENCODE_FORMAT, encodeFormat);
		setParameter (message, FileFieldNames.ENCODE_PROFILE, encodeProfile);
		setParameter (message, FileFieldNames.FILE_NAME, fileName);
		setParameter (message, FileFieldNames.FILE_SIZE, fileSize);
		setParameter (message, FileFieldNames.FILE_TYPE, fileType);
		setParameter (message, FileFieldNames.FILE_URI, fileUri);
		setParameter (message, FileFieldNames.HEIGHT, height);
		setParameter (message, FileFieldNames.LOOKUP_KEY, lookupKey);
		setParameter (message, FileFieldNames.MATERIAL_ID, materialId);
		setParameter (message, FileFieldNames.MIME_TYPE, mimeType);
		setParameter (message, FileFieldNames.RESOLUTION, resolution);
		setParameter (message, FileFieldNames.WIDTH, width);
	}

	/**
	 * Returns the field's value as a string, or null when the file is null or has no field at that
	 * XPath.
	 */
	protected String getFieldStringValue (File file, String fieldXPath)
	{
		Field field = getField (file, fieldXPath);
		
		return (field != null ? field.getValue() : null);
	}

	/**
	 * Same lookup as getFieldStringValue, but it returns the field's typed value instead of its
	 * string form, with the same null cases.
	 */
	protected Object getFieldValue (File file, String fieldXPath)
	{
		Field field = getField (file, fieldXPath);

		return (field != null ? field.getTypedValue() : null);
	}

	/**
	 * This is the one place that guards against a null file, so both value getters inherit that
	 * check.
	 */
	protected Field getField (File file, String fieldXPath)
	{
		return (file != null ? file.getFirstField (fieldXPath) : null);
	}

	protected void setParameter (WorkflowMessage message, String name, String value)
	{
		// A missing value is sent as an empty string.
		if (value == null)
		{
			value = "";
		}

		// The parameter is stored under name; value is non-null by this point.
		message.putValue (name, value);
	}
}
