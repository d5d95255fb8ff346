/*
 * Pairs file properties with two string constants each: a locator into the asset metadata and a
 * short parameter name. Most locators are the string form of a FieldName constant. The four
 * custom-field locators (encode format, encode profile, lookup key, material id) are literal paths
 * into /Fields/CustomFields. FILE_ID is the only name with no locator, and the lookup-key handler
 * reads it back from its acknowledgement.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.file;

import com.sysavio.metadatamanager.model.FieldName;

public final class FileFieldNames {

    /**
     * The private constructor stops instances being made, since the class holds only constants.
     */
    private FileFieldNames() {
    }

    /**
     * These locators take their text from FieldName.toString(), so they follow whatever string
     * those constants give rather than a path written here.
     */
    public static final String ASPECTRATIO_XPATH = FieldName.ASPECTRATIO.toString();
    public static final String ASPECTRATIO = "aspectratio";
    public static final String BITRATE_XPATH = FieldName.BITRATE.toString();
    public static final String BITRATE = "bitrate";
    public static final String CHECKSUM_XPATH = FieldName.FILE_CHECKSUM.toString();
    public static final String CHECKSUM = "checksum";
    public static final String DURATION_XPATH = FieldName.DURATION.toString();
    public static final String DURATION = "duration";
    /**
     * A custom-field locator selects the value attribute of the CustomField whose name matches,
     * EncodeFormat here.
     */
    public static final String ENCODE_FORMAT_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeFormat]/@value";
    public static final String ENCODE_FORMAT = "encodeFormat";
    public static final String ENCODE_PROFILE_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeProfile]/@value";
    public static final String ENCODE_PROFILE = "encodeProfile";
    public static final String FILE_NAME_XPATH = FieldName.FILE_NAME.toString();
    public static final String FILE_NAME = "fileName";
    /**
     * FILE_ID has no matching _XPATH constant, unlike every other property name here.
     */
    public static final String FILE_ID = "fileId";
    public static final String FILE_SIZE_XPATH = FieldName.FILE_SIZE.toString();
    public static final String FILE_SIZE = "fileSize";
    public static final String FILE_TYPE_XPATH = FieldName.TYPE.toString();
    public static final String FILE_TYPE = "fileType";
    public static final String FILE_URI_XPATH = FieldName.FILE_URL.toString();
    public static final String FILE_URI = "fileUri";
    public static final String HEIGHT_XPATH = FieldName.HEIGHT.toString();
    public static final String HEIGHT = "height";
    public static final String LOOKUP_KEY_XPATH = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";
    public static final String LOOKUP_KEY = "lookupKey";
    public static final String MATERIAL_ID_XPATH = "/Fields/CustomFields/CustomField[@name=MaterialId]/@value";
    public static final String MATERIAL_ID = "materialId";
    public static final String MIME_TYPE_XPATH = FieldName.MIME_TYPE.toString();
    public static final String MIME_TYPE = "mimeType";
    public static final String RESOLUTION_XPATH = FieldName.RESOLUTION.toString();
    public static final String RESOLUTION = "resolution";
    public static final String WIDTH_XPATH = FieldName.WIDTH.toString();
    public static final String WIDTH = "width";

}
