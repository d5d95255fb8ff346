/*
 * Reads a metadata file's content through the remote NAS file utility and turns any failure into
 * an unchecked MediaFirstRunTimeException.
 */
package com.ericsson.cms.mediafirst.util;

import com.ericsson.cms.mediafirst.adaptor.MediaFirstRunTimeException;
import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;

public class FileUtil {

    private FileUtil() {

    }

    public static String readMetadata(final String metadataPath) {
        try {
            final String metadata = RemoteContentNASFileUtil.getFileContent(metadataPath);
            return metadata;
        } catch (final Exception e) {
            throw new MediaFirstRunTimeException("Error to read the metadatafile from path: " + metadataPath, e);
        }
    }

}
