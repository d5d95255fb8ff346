/*
 * Answers a request naming a title, an asset and a lookup key with the properties of one file
 * under that asset. performOperation loads the title through the ITitleManager from the default
 * ServiceRegistry. It then searches the assets returned by the title's top asset for the requested
 * asset id, and scans that asset's direct descendant files for one whose LookupKey custom field
 * equals the key. Failing to get the title, top asset or asset throws MessageHandlerException with
 * ERR-003. A missing file is not an error: the ack response carries result FAILED and no file
 * properties. On a match the response holds SUCCESS plus the file's URL, name, size, media
 * attributes, checksum and three custom field values read through getFieldValue.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.communication;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;

import java.util.List;

/**
 * Returns File properties for the given Lookup Key
 *
 * @see com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.communication.CMDeprecatedDispatcher
 */
@Deprecated
public class GetFileInfoMessageHandler extends CMDeprecatedDispatcher {

    /**
     * Key for the SUCCESS or FAILED outcome, which is put on both branches of a returned response.
     */
    private static final String RESULT = "result";

    /**
     * Response keys for the file properties; of these, only LOOKUP_KEY and ASSET_ID are also read
     * from the request.
     */
    private static final String MATERIAL_ID    = "materialId";
    private static final String ENCODE_PROFILE = "encodeProfile";
    private static final String ENCODE_FORMAT  = "encodeFormat";
    private static final String HEIGHT         = "height";
    private static final String WIDTH          = "width";
    private static final String ASPECTRATIO    = "aspectratio";
    private static final String BITRATE        = "bitrate";
    private static final String LOOKUP_KEY     = "lookupKey";
    private static final String DURATION       = "duration";
    private static final String RESOLUTION     = "resolution";
    private static final String MIME_TYPE      = "mimeType";
    private static final String FILE_SIZE      = "fileSize";
    private static final String FILE_NAME      = "fileName";
    private static final String FILE_URI       = "fileUri";
    private static final String ASSET_ID       = "assetId";
    private static final String CHECKSUM       = "checksum";

    private static final String LOOKUP_KEY_XPATH    = "/Fields/CustomFields/CustomField[@name=" + "LookupKey" + "]/@value";
    private static final String MATERIAL_ID_XPATH   = "/Fields/CustomFields/CustomField[@name=" + "MaterialId" + "]/@value";
    private static final String ENCODE_PROFILE_XPATH = "/Fields/CustomFields/CustomField[@name=" + "EncodeProfile" + "]/@value";
    private static final String ENCODE_FORMAT_XPATH = "/Fields/CustomFields/CustomField[@name=" + "EncodeFormat" + "]/@value";

    public GetFileInfoMessageHandler() {
        // Passes this handler's code 01CM74 and description to CMDeprecatedDispatcher.
        super("01CM74", "Get File Properties by Lookup Key");
    }

    /**
     * The responseMsg argument is replaced by a new ack message below, so nothing put into it by a
     * caller is returned.
     */
    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage requestMsg, WorkflowMessage responseMsg) throws Exception {
        // Names the three keys this method reads to validateRequired before any service is called.
        validateRequired(requestMsg, "titleId", ASSET_ID, LOOKUP_KEY);

        Long groupId = Util.getLongValue(requestMsg, "titleId");

        /*
         * Getting TITLE OBJECT
         * ====================
         */
        ServiceRegistry sReg = ServiceRegistry.getDefault();
        ITitleManager titleMgr = sReg.lookup(ITitleManager.class);
        Title title = null;
        // Any exception from the title manager becomes ERR-003, with its message appended and the
        // exception kept as the cause.
        try {
            title = titleMgr.get(groupId);
        } catch (Exception e) {
            StringBuilder errMsg = new StringBuilder();
            errMsg.append("Failed to read the Title from the persistence service, error: ").append(e.getMessage());
            throw new MessageHandlerException("ERR-003", errMsg.toString(), e);
        }

        // A null title, as opposed to an exception, also ends the request with ERR-003.
        if (title == null) {
            String errMsg = "Did not get a Title from the persistence service.";
            throw new MessageHandlerException("ERR-003", errMsg);
        }

        Long assetId = Util.getLongValue(requestMsg, ASSET_ID);

        /*
         * LOOKS FOR AN ASSET IN A GIVEN TITLE
         * ===================================
         */
        Asset group = title.getAsset();
        if (group == null) {
            String errMsg = "Did not get a group object for a given title.";
            throw new MessageHandlerException("ERR-003", errMsg);
        }

        // The first asset whose id equals the requested one is used, and the search stops there.
        List<Asset> assets = group.getAllAssets(false);
        Asset asset = null;
        boolean assetFound = false;
        for (Asset a : assets) {
            // Both sides are Long objects, so numeric values are compared with equals.
            if (assetId.equals(a.getId())) {
                assetFound = true;
                asset = a;
                break;
            }
        }

        // After this check asset is non-null, so the file search below can call it directly.
        if (!assetFound) {
            String errMsg = "Did not get an item object for a given assetId.";
            throw new MessageHandlerException("ERR-003", errMsg);
        }

        /*
         * LOOKS FOR A FILE (NUMBER) FOR A GIVEN LOOKUP KEY AND RETURNS FILE PROPERTIES TO CALLER
         * =======================================================================================
         */
        String lookupKey = Util.getStringValueTrimmed(requestMsg, LOOKUP_KEY);

        List<File> files = null;
        File file = null;
        boolean fileFound = false;

        // Only files directly under the matched asset are searched. A null list leaves fileFound
        // false, which yields FAILED.
        files = asset.getDirectDescendantFiles();

        if (files != null) {
            for (File f : files) {
                // Files without a LookupKey field are skipped. A match needs the typed value to
                // equal the trimmed request string, so a request key of " ABC " matches a field
                // value of ABC.
                if (f.getFirstField(LOOKUP_KEY_XPATH) != null && f.getFirstField(LOOKUP_KEY_XPATH).getTypedValue().equals(lookupKey)) {
                    fileFound = true;
                    file = f;
                    break;
                }
            }
        }

        // preparing response message
        IMessageUID messageUID = requestMsg.getMessageUID();
        IMessageKey messageKey = requestMsg.getKey();
        MessageType messageType = MessageType.ack;
        // The new ack reuses the request's UID and key so the reply pairs with the request.
        responseMsg = new WorkflowMessage(messageUID, messageKey, messageType);

        String result = "";

        if (fileFound) {
            result = "SUCCESS";

            // getting file properties
            String fileUri = file.getURL() != null ? file.getURL() : "";
            String fileName = file.getName() != null ? file.getName() : "";
            String fileSize = file.getSize();
            String mimeType = file.getMIMEType() != null ? file.getMIMEType() : "";
            String resolution = file.getResolution() != null ? file.getResolution() : "";
            String duration = file.getDuration() != null ? file.getDuration() : "";
            String bitrate = file.getBitrate() != null ? file.getBitrate() : "";

            String aspectratio = file.getAspectratio() != null ? file.getAspectratio() : "";
            String width = file.getWidthStringValue();
            String height = file.getHeightStringValue();

            // The casts expect each typed value to be a String. getFieldValue gives null when the
            // file lacks the field.
            String encodeFormat = (String) getFieldValue(file, ENCODE_FORMAT_XPATH);
            String encodeProfile = (String) getFieldValue(file, ENCODE_PROFILE_XPATH);
            String materialId = (String) getFieldValue(file, MATERIAL_ID_XPATH);

            String checksum = file.getChecksum() != null ? file.getChecksum() : "";

            // setting file properties
            responseMsg.putValue(FILE_URI, fileUri);
            responseMsg.putValue(FILE_NAME, fileName);
            responseMsg.putValue(FILE_SIZE, fileSize);
            responseMsg.putValue(MIME_TYPE, mimeType);
            responseMsg.putValue(RESOLUTION, resolution);
            responseMsg.putValue(DURATION, duration);
            responseMsg.putValue(BITRATE, bitrate);
            responseMsg.putValue(ASPECTRATIO, aspectratio);
            responseMsg.putValue(WIDTH, width);
            responseMsg.putValue(HEIGHT, height);
            responseMsg.putValue(ENCODE_FORMAT, encodeFormat);
            responseMsg.putValue(ENCODE_PROFILE, encodeProfile);
            responseMsg.putValue(MATERIAL_ID, materialId);
            responseMsg.putValue(CHECKSUM, checksum);
        } else {
            result = "FAILED";
        }

        // Set on both branches, so a returned response always carries a result.
        responseMsg.putValue(RESULT, result);
        return responseMsg;
    }

    /**
     * Returns the typed value of the first field the XPath selects on the file, or null when there
     * is none.
     */
    private Object getFieldValue(File file, String field) {
        Object fieldValue = null;

        Field f = file.getFirstField(field);

        if (f != null) {
            fieldValue = f.getTypedValue();
        }

        return fieldValue;
    }
}
