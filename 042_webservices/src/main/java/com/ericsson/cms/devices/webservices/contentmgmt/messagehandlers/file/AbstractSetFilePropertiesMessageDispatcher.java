/*
 * Base for handlers that write request parameters onto a metadata file and save the title that
 * owns it. performOperation runs a fixed order: subclass parameter validation, loading the title
 * for update by the subclass's title id, subclass choice of the file, copying request values onto
 * the file, saving the title with the request's action source, then an ack that the subclass fills
 * through updateResponseParameters. Only parameters present in the request change the file. A
 * TitleValidationException on save becomes a RuntimeException naming the title id.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.file;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public abstract class AbstractSetFilePropertiesMessageDispatcher extends AbstractMessageHandler
{
	@Override
	@Transactional
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response)
            throws Exception
    {
        // Runs first, so an incomplete request fails before any title is loaded.
        validateRequiredParameters(request);

        // get title and file
        Title title = getTitle(request);
        // The loaded title is passed in so the subclass can pick the file from it.
        File file = getFile(request, title);
        
        setFileFields(request, title, file);

        // save title
        ISavedTitle savedTitle = null;
        try
        {
            // The save comes after all field changes, so the stored title includes them.
            savedTitle = HandlerUtil.getTitleManager().save(title, HandlerUtil.getActionSource(request));
        }
        catch (TitleValidationException e)
        {
            // For a title with id 7 the text reads "Failed to save title[7] after setting file
            // properties, error: " followed by the validation message.
            String message = "Failed to save title[" + title.getId() + "] after setting file properties, error: " + e.getLocalizedMessage();
            throw new RuntimeException(message, e);
        }

        // create response message
        response = WorkflowMessageFactory.createAckMessage(request);

        // set parameters
        updateResponseParameters(response, request, title, file, savedTitle);

        // The subclass has already added its parameters through updateResponseParameters, using
        // the saved title.
        return response;
    }

	protected abstract void validateRequiredParameters(WorkflowMessage request);
	
	protected Title getTitle(WorkflowMessage request)
	{
	    return HandlerUtil.getTitleForUpdate(getTitleId(request));
	}
	
	protected abstract long getTitleId(WorkflowMessage request);
	
	protected abstract File getFile(WorkflowMessage request, Title title);
	
	/**
	 * Reads the same parameter names as the get side except fileType and fileUri, which this
	 * method never changes.
	 */
	protected void setFileFields(WorkflowMessage request, Title title, File file)
	{
        // get parameters
        String aspectratio = Util.getStringValueTrimmed(request, "aspectratio");
        String bitrate = Util.getStringValueTrimmed(request, "bitrate");
        String checksum = Util.getStringValueTrimmed(request, "checksum");
        String duration = Util.getStringValueTrimmed(request, "duration");
        String encodeFormat = Util.getStringValueTrimmed(request, "encodeFormat");
        String encodeProfile = Util.getStringValueTrimmed(request, "encodeProfile");
        String fileName = Util.getStringValueTrimmed(request, "fileName");
        String fileSize = Util.getStringValueTrimmed(request, "fileSize");
        String height = Util.getStringValueTrimmed(request, "height");
        String lookupKey = Util.getStringValueTrimmed(request, "lookupKey");
        String materialId = Util.getStringValueTrimmed(request, "materialId");
        String mimeType = Util.getStringValueTrimmed(request, "mimeType");
        String resolution = Util.getStringValueTrimmed(request, "resolution");
        String width = Util.getStringValueTrimmed(request, "width");

        // if there is a value for lookupKey, we need to invoke the Title.updateFileLookupKey method
        if (lookupKey != null)
        {
            // lookupKey goes through the title's updateFileLookupKey and is not passed to setField
            // below.
            title.updateFileLookupKey(file, lookupKey);
        }
        
        // set file fields
        setField(file, FileFieldNames.ASPECTRATIO_XPATH, aspectratio);
        setField(file, FileFieldNames.BITRATE_XPATH, bitrate);
        setField(file, FileFieldNames.CHECKSUM_XPATH, checksum);
        setField(file, FileFieldNames.DURATION_XPATH, duration);
        setField(file, "/Fields/CustomFields/CustomField[@name=EncodeFormat]/@value", encodeFormat);
        setField(file, "/Fields/CustomFields/CustomField[@name=EncodeProfile]/@value", encodeProfile);
        setField(file, FileFieldNames.FILE_NAME_XPATH, fileName);
        setField(file, FileFieldNames.FILE_SIZE_XPATH, fileSize);
        setField(file, FileFieldNames.HEIGHT_XPATH, height);
        setField(file, "/Fields/CustomFields/CustomField[@name=MaterialId]/@value", materialId);
        setField(file, FileFieldNames.MIME_TYPE_XPATH, mimeType);
        setField(file, FileFieldNames.RESOLUTION_XPATH, resolution);
        setField(file, FileFieldNames.WIDTH_XPATH, width);
	}

	protected void setField(File file, String ttvXPath, String value)
	{
	    // A null value means the parameter was absent, and the existing field is left untouched.
	    if (value == null)
        {
            return; // no changes
        }
        // The first field matching the XPath is updated; if none matches, a new field keyed by
        // that XPath is added. The file must not be null.
        Field field = file.getFirstField(ttvXPath);
        if (field != null)
        {
            field.setValue(value);
        }
        else
        {
            field = new Field(ttvXPath, value);
            file.addField(field);
        }
	}
	
	/**
	 * Receives both messages plus the title, file and save result, so the subclass can echo
	 * request values or report saved state.
	 */
	protected abstract void updateResponseParameters(
	        WorkflowMessage response, WorkflowMessage request,
	        Title title, File file, ISavedTitle savedTitle);
}
