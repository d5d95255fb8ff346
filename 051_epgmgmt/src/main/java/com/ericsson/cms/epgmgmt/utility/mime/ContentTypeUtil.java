package com.ericsson.cms.epgmgmt.utility.mime;

import javax.activation.MimetypesFileTypeMap;

/**
 * Maps a bare file suffix to a MIME type using the JDK activation file-type map.
 */
public class ContentTypeUtil {
    private static final MimetypesFileTypeMap MIME_TYPES = new MimetypesFileTypeMap();

    private ContentTypeUtil() {
    }

    /**
     * Get the content type of file on suffix.
     *
     * @param suffix file suffix
     * @return content type
     */
    public static String getContentType(String suffix) {
        // The map resolves types by file-name extension only, so a placeholder base name is put in
        // front of the suffix. Unknown suffixes get the map's default "application/octet-stream".
        return MIME_TYPES.getContentType("probe." + suffix);
    }
}
