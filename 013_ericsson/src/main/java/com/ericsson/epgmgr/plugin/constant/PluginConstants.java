package com.ericsson.epgmgr.plugin.constant;

/**
 * Holds shared string keys. The private constructor also stops it from being subclassed.
 */
public class PluginConstants {

    // definition for export data Integrity check
    public static final String EXPORT_DATA_INTEGRITY_VALUE = "DATA_INTEGRITY_VALUE";
    /**
     * Most values drop the EXPORT_ prefix of the constant name, so a lookup only ever sees the
     * value.
     */
    public static final String EXPORT_DATA_INTEGRITY_SHOW = "DATA_INTEGRITY_SHOW";

    // definition for output graphic support
    public static final String EXPORT_OUTPUT_GRAPHIC_SUPPORT = "OUTPUT_GRAPHIC_SUPPORT";

    // KEY - used to indicate the value that export plugin is exported to folder or not.
    public static final String EXPORT_IS_EXPORT_TO_FOLDER = "IS_EXPORT_TO_FOLDER";

    // KEY - indicates the saved file name for the exported variety parts.
    public static final String EXPORT_VARIETY_PART_FILENAME = "VARIETY_PART_FILENAME";

    // KEY - indicates the original target file name of the saved output file.
    public static final String ORIGINAL_TARGET_FILE_NAME = "ORIGINAL_TARGET_FILE_NAME";

    // KEY - indicates the content type of the exported output.
    public static final String EXPORT_CONTENT_TYPE = "EXPORT_CONTENT_TYPE";

    /**
     * The header name is lower case. HTTP header names are case-insensitive.
     */
    public static final String HTTP_CONTENT_TYPE = "content-type";

    private PluginConstants() {
        // DO Nothing in this line as no 1 should be able to instantiate it
    }
}
