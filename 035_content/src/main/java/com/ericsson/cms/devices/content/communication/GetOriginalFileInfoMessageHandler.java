package com.ericsson.cms.devices.content.communication;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

/**
 * The GetOriginalFileInfoMessageHandler class is responsible for retrieving
 * the information necessary to build the file ingest messages for the original file
 * type from the metadata and placing it in a outgoing message.
 * 
 */

public class GetOriginalFileInfoMessageHandler extends CMDeprecatedDispatcher
{

    private static final String MATERIAL_ID = "materialId";
    private static final String ENCODE_PROFILE = "encodeProfile";
    private static final String ENCODE_FORMAT = "encodeFormat";
    private static final String HEIGHT = "height";
    private static final String WIDTH = "width";
    private static final String ASPECTRATIO = "aspectratio";
    private static final String BITRATE = "bitrate";
    private static final String LOOKUP_KEY = "lookupKey";
    private static final String DURATION = "duration";
    private static final String RESOLUTION = "resolution";
    private static final String MIME_TYPE = "mimeType";
    private static final String FILE_SIZE = "fileSize";
    private static final String FILE_NAME = "fileName";
    private static final String FILE_URI = "fileUri";
    private static final String TITLE_ID = "titleId";
    private static final String ASSET_ID = "assetId";
    private static final String CHECKSUM = "checksum";

    /**
     * Constructor.
     * 
     * @param
     * conf, destination
     * 
     */
    public GetOriginalFileInfoMessageHandler(IDispatcherConfiguration conf, IDestination destination)
    {
        // The message code and display name passed here identify this handler to the deprecated
        // dispatcher base.
        super(conf, destination, "01CM78", "Get Original File Properties");
    }


    /**
     * Method that returns appropriate File value from the metadata based
     * on the xPath provided.
     * 
     * @param
     * file, xPath
     * 
     */
    private Object getFieldValue(File file, String xPath)
    {
        // Stays null when the file has no field at the given path, so callers must accept a null
        // value.
        Object result = null;

        // Only the first matching field is read, so any later fields with the same path are
        // ignored.
        Field field = file.getFirstField(xPath);

        if (field != null)
        {
            result = field.getTypedValue();
        }

        return result;
    }

    /**
     * These paths select the value attribute of a named custom field on the file's metadata; the
     * name in each predicate must match the custom field name exactly.
     */
    private static final String LOOKUP_KEY_XPATH = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";
    private static final String MATERIAL_ID_XPATH = "/Fields/CustomFields/CustomField[@name=MaterialId]/@value";
    private static final String ENCODE_PROFILE_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeProfile]/@value";
    private static final String ENCODE_FORMAT_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeFormat]/@value";

    /**
     * Handles incoming message - retrieves appropriate title, asset group
     * from the message, then finds the appropriate asset (item) in that
     * group, finds the Original file for that item and retrieves the file
     * properties from the metadata and constructs the appropriate key value
     * pairs in a response message
     * 
     * @param message
     *            the incoming message - should contain the titleId and the
     *            assetId
     * 
     * @return an ack message containing the key value pairs of the various
     * properties of the file that should be converted into an outgoing(file ingest)
     * message
     */
    @Transactional
    public WorkflowMessage handleWorkflowMessage(final WorkflowMessage message) throws Exception
    {
        // The incoming message should include a titleId and an assetId
        // belonging to the title
        Util.validateRequired(message, new String[] {
                TITLE_ID, ASSET_ID });

        // The titleId was checked as present above, so this only parses it as a Long.
        Long titleId = Util.getLongValue(message, TITLE_ID);

        // Try to pull the title from the persistence service.
        ServiceRegistry registry = ServiceRegistry.getDefault();
        // The title manager is looked up on each call rather than held in a field.
        ITitleManager service = registry.lookup(ITitleManager.class);
        Title title = null;

        // Any failure while reading the title becomes an ERR-003 handler exception, with the cause
        // kept, so the caller sees the same error code as for a missing title.
        try
        {
            title = service.get(titleId);
        }
        catch (Exception e)
        {
            String msg = "Failed to read the Title from the persistence service, error: " + e.getMessage();
            throw new MessageHandlerException("ERR-003", msg, e);
        }

        // A lookup that returns nothing is reported with the same ERR-003 code as a failed read.
        if (title == null)
        {
            String msg = "Did not get a Title from the persistence service.";
            throw new MessageHandlerException("ERR-003", msg);
        }

        // Now get the assetId from the message and find the appropriate asset (in
        // this case the item). Then get all the
        // original files in that item and get the original file (there should only be one).
        // Then get the metadata for that
        // file.
        Long assetId = Util.getLongValue(message, ASSET_ID);

        // The title's own asset is the group; the requested asset is searched for among its
        // descendants.
        Asset groupAsset = title.getAsset();

        if (groupAsset == null)
        {
            String msg = "Did not get a group object for a given title.";
            throw new MessageHandlerException("ERR-003", msg);
        }

        Asset targetAsset = null;

        // The first asset whose id matches the assetId wins; the search stops there.
        for (Asset asset : groupAsset.getAllAssets(false))
        {
            if (asset.getId() == assetId)
            {
                targetAsset = asset;
                break;
            }
        }

        // Without a matching asset, no file can be found, so the handler fails here with ERR-003.
        if (targetAsset == null)
        {
            String msg = "Did not get an item object for a given assetId.";
            throw new MessageHandlerException("ERR-003", msg);
        }

        File originalFile = null;

        // A null list is handled the same as an empty one: both lead to the missing original file
        // error below.
        List<File> files = targetAsset.getChildrenOfType(File.class);

        if (files != null)
        {
            // Only the first file marked as original is used; any other original files are
            // ignored.
            for (File file : files)
            {
                if (file.isOriginal())
                {
                    originalFile = file;
                    break;
                }
            }
        }

        if (originalFile == null)
        {
            String msg = "Could not find an original file associated with the given assetId.";
            throw new MessageHandlerException("ERR-003", msg);
        }

        IMessageUID uid = message.getMessageUID();
        IMessageKey key = message.getKey();
        // The reply reuses the incoming message's UID and key so it is matched to the request as
        // its ack.
        WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);

        // Null string properties are replaced with empty strings, so these response keys are never
        // null.
        String fileUri = originalFile.getURL() != null ? originalFile.getURL() : "";
        String fileName = originalFile.getName() != null ? originalFile.getName() : "";
        String fileSize = originalFile.getSize();
        String mimeType = originalFile.getMIMEType() != null ? originalFile.getMIMEType() : "";
        String resolution = originalFile.getResolution() != null ? originalFile.getResolution() : "";
        String duration = originalFile.getDuration() != null ? originalFile.getDuration() : "";
        String bitrate = originalFile.getBitrate() != null ? originalFile.getBitrate() : "";
        String aspectratio = originalFile.getAspectratio() != null ? originalFile.getAspectratio() : "";
        String checksum = originalFile.getChecksum() != null ? originalFile.getChecksum() : "";
        // Width and height are turned into text by string concatenation; for example, a width of
        // 1920 is sent as "1920".
        String width = originalFile.getWidth() + "";
        String height = originalFile.getHeight() + "";

        // These custom field values may be null when the field is absent. Unlike the file
        // properties above, they are not replaced with empty strings.
        String encodeFormat = (String) getFieldValue(originalFile, ENCODE_FORMAT_XPATH);
        String encodeProfile = (String) getFieldValue(originalFile, ENCODE_PROFILE_XPATH);
        String materialId = (String) getFieldValue(originalFile, MATERIAL_ID_XPATH);
        String lookupKey = (String) getFieldValue(originalFile, LOOKUP_KEY_XPATH);

        // Every key is always put on the response, even when its value is empty, so each property
        // of the original file is reported.
        response.putValue(FILE_URI, fileUri);
        response.putValue(FILE_NAME, fileName);
        response.putValue(FILE_SIZE, fileSize);
        response.putValue(MIME_TYPE, mimeType);
        response.putValue(RESOLUTION, resolution);
        response.putValue(DURATION, duration);
        response.putValue(BITRATE, bitrate);
        response.putValue(ASPECTRATIO, aspectratio);
        response.putValue(WIDTH, width);
        response.putValue(HEIGHT, height);

        response.putValue(ENCODE_FORMAT, encodeFormat);
        response.putValue(ENCODE_PROFILE, encodeProfile);
        response.putValue(MATERIAL_ID, materialId);
        response.putValue(LOOKUP_KEY, lookupKey);

        response.putValue(CHECKSUM, checksum);

        return response;
    }
}
