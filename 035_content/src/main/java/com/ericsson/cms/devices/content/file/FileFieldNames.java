/*
 * Holds constants only: the class is final and its constructor is private. Each file property is
 * paired with a metadata field XPath and a workflow message parameter name. The get and set
 * dispatchers use the XPath to read or write File fields and the name as the message key. Most
 * XPaths come from FieldName values through toString. Encode format, encode profile, lookup key
 * and material id are written as literal custom-field paths that select the value attribute of the
 * CustomField with that name.
 */
package com.ericsson.cms.devices.content.file;

import com.sysavio.metadatamanager.model.FieldName;

/**
 * Field XPaths and message parameter names for file properties
 */
final public class FileFieldNames
{
	/**
	 * The private constructor means no instance can be created; use the static fields.
	 */
	private FileFieldNames ()
	{
	}

	// Each *_XPATH is a field XPath, the constant after it the matching parameter name
	public static final String ASPECTRATIO_XPATH = FieldName.ASPECTRATIO.toString();
	public static final String ASPECTRATIO = "aspectratio";
	
	public static final String BITRATE_XPATH = FieldName.BITRATE.toString();	
	public static final String BITRATE = "bitrate";
	
	/**
	 * The checksum parameter maps to the FILE_CHECKSUM field name.
	 */
	public static final String CHECKSUM_XPATH = FieldName.FILE_CHECKSUM.toString();
	public static final String CHECKSUM = "checksum";

	public static final String DURATION_XPATH = FieldName.DURATION.toString();
	public static final String DURATION = "duration";
	
	/**
	 * This literal path must match the CustomField name stored on the file exactly, or reads
	 * return null and writes add a separate field.
	 */
	public static final String ENCODE_FORMAT_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeFormat]/@value";
	public static final String ENCODE_FORMAT = "encodeFormat";

	public static final String ENCODE_PROFILE_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeProfile]/@value";
	public static final String ENCODE_PROFILE = "encodeProfile";

	/**
	 * fileId has no XPath because it is taken from the file's id, not from a field.
	 */
	public static final String FILE_ID = "fileId";
	
	public static final String FILE_NAME_XPATH = FieldName.FILE_NAME.toString(); 
	public static final String FILE_NAME = "fileName";

	public static final String FILE_SIZE_XPATH = FieldName.FILE_SIZE.toString();
	public static final String FILE_SIZE = "fileSize";

	/**
	 * fileType and fileUri are only reported by the get dispatcher; the set dispatcher does not
	 * write them.
	 */
	public static final String FILE_TYPE_XPATH = FieldName.TYPE.toString();
	public static final String FILE_TYPE = "fileType";

	public static final String FILE_URI_XPATH = FieldName.FILE_URL.toString();
	public static final String FILE_URI = "fileUri";
	
	public static final String HEIGHT_XPATH = FieldName.HEIGHT.toString();
	public static final String HEIGHT = "height";

	// LookupKey is a special CustomField, set through the title rather than directly on the file.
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
