/*
 * Applies file properties from a request to a file within a title, saves the title and replies
 * with an acknowledgement. generateResponse runs in a fixed order: the subclass validates the
 * request, the title is loaded by the id the subclass extracts, and the subclass picks the file
 * given that title. setFileFields then copies trimmed request values onto the file, the title
 * manager saves the title, and the subclass fills the response. A validation failure on save is
 * rethrown unchecked with the title id in its message.
 */
package com.ericsson.cms.devices.content.file;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

/**
 * Base class for dispatchers that set the properties of a file and save its title.
 * Provides handy utility methods to be used by subclasses.
 */
public abstract class AbstractSetFilePropertiesMessageDispatcher extends ContentMessageDispatcher
{
	public AbstractSetFilePropertiesMessageDispatcher (IDispatcherConfiguration conf, IDestination destination)
	{
		super (conf, destination);
	}

	@Transactional		
	@Override
	protected WorkflowMessage generateResponse (WorkflowMessage request)
	{
		// Validation runs before the title is loaded, so a request that is missing parameters
		// fails before anything is read or changed.
		validateRequiredParameters (request);

		Title title = getTitle (request);
		// The loaded title is handed to the subclass, so it can find the file in that same title
		// object, which is the one saved below.
		File file = getFile (request, title);

		// Fields are set before the save, so the saved title includes them.
		setFileFields (request, title, file);
		
		ISavedTitle savedTitle = null;

		try
		{
			savedTitle = getTitleManager().save (title, getActionSource (request));
		}
		catch (TitleValidationException tve)
		{
			// For title 17 this reads "Failed to save title[17] after setting file properties,
			// error: " followed by the validation message.
			String message = "Failed to save title[" + title.getId() + "] after setting file properties, error: " + tve.getLocalizedMessage();

			// Wrapping the exception keeps TitleValidationException as the cause while letting it
			// leave generateResponse unchecked.
			throw new RuntimeException (message, tve);
		}

		WorkflowMessage response = WorkflowMessageFactory.createAckMessage (request);		
		// The subclass gets the request, the edited title and file, and the save result, so it can
		// report values that exist only after saving.
		updateResponseParameters (response, request, title, file, savedTitle);
		
		return response;
	}

	/**
	 * Expected to reject a request that lacks what the subclass needs; generateResponse calls it
	 * first.
	 */
	protected abstract void validateRequiredParameters (WorkflowMessage request);

	protected Title getTitle (WorkflowMessage request)
	{
		return getTitleForUpdate (getTitleId (request));
	}

	/**
	 * Supplies the id passed to getTitleForUpdate by the default getTitle.
	 */
	protected abstract long getTitleId (WorkflowMessage request);

	protected abstract File getFile (WorkflowMessage request, Title title);

	/**
	 * fileType and fileUri are not read here, so this dispatcher never changes those fields even
	 * though the get dispatcher reports them.
	 */
	protected void setFileFields (WorkflowMessage request, Title title, File file)
	{
		String aspectratio = Util.getStringValueTrimmed (request, FileFieldNames.ASPECTRATIO);
		String bitrate = Util.getStringValueTrimmed (request, FileFieldNames.BITRATE);
		String checksum = Util.getStringValueTrimmed (request, FileFieldNames.CHECKSUM);
		String duration = Util.getStringValueTrimmed (request, FileFieldNames.DURATION);
		String encodeFormat = Util.getStringValueTrimmed (request, FileFieldNames.ENCODE_FORMAT);
		String encodeProfile = Util.getStringValueTrimmed (request, FileFieldNames.ENCODE_PROFILE);
		String fileName = Util.getStringValueTrimmed (request, FileFieldNames.FILE_NAME);
		String fileSize = Util.getStringValueTrimmed (request, FileFieldNames.FILE_SIZE);
		String height = Util.getStringValueTrimmed (request, FileFieldNames.HEIGHT);
		String lookupKey = Util.getStringValueTrimmed (request, FileFieldNames.LOOKUP_KEY);
		String materialId = Util.getStringValueTrimmed (request, FileFieldNames.MATERIAL_ID);
		String mimeType = Util.getStringValueTrimmed (request, FileFieldNames.MIME_TYPE);
		String resolution = Util.getStringValueTrimmed (request, FileFieldNames.RESOLUTION);		
		String width = Util.getStringValueTrimmed (request, FileFieldNames.WIDTH);

		// The lookup key is changed through the title, not with setField, and a null key leaves it
		// as it is.
		if (lookupKey != null)
		{
			title.updateFileLookupKey (file, lookupKey);
		}
		
		// Each setField call skips null, so only the properties present with a value are written.
		setField (file, FileFieldNames.ASPECTRATIO_XPATH, aspectratio);
		setField (file, FileFieldNames.BITRATE_XPATH, bitrate);
		setField (file, FileFieldNames.CHECKSUM_XPATH, checksum);
		setField (file, FileFieldNames.DURATION_XPATH, duration);
		setField (file, FileFieldNames.ENCODE_FORMAT_XPATH, encodeFormat);
		setField (file, FileFieldNames.ENCODE_PROFILE_XPATH, encodeProfile);
		setField (file, FileFieldNames.FILE_NAME_XPATH, fileName);
		setField (file, FileFieldNames.FILE_SIZE_XPATH, fileSize);
		setField (file, FileFieldNames.HEIGHT_XPATH, height);
		setField (file, FileFieldNames.MATERIAL_ID_XPATH, materialId);
		setField (file, FileFieldNames.MIME_TYPE_XPATH, mimeType);
		setField (file, FileFieldNames.RESOLUTION_XPATH, resolution);
		setField (file, FileFieldNames.WIDTH_XPATH, width);
	}

	/**
	 * A null value returns at once, so it never clears a field. Otherwise the first field at
	 * ttvXPath is overwritten, or a new field is appended if there is none; for example, width
	 * "1920" on a file with no width field adds Field(WIDTH_XPATH, "1920").
	 */
	protected void setField (File file, String ttvXPath, String value)
	{
		if (value == null)
		{
			return;
		}
		
		// Only the first matching field is updated, and any later duplicates at the same XPath
		// keep their old values.
		Field field = file.getFirstField (ttvXPath);
		
		if (field != null)
		{
			field.setValue (value);
		}
		else
		{
			file.addField (new Field (ttvXPath, value));
		}
	}

	/**
	 * Called last, after the ack exists and the title has been saved.
	 */
	protected abstract void updateResponseParameters (WorkflowMessage response, WorkflowMessage request, Title title, File file, ISavedTitle savedTitle);
}
