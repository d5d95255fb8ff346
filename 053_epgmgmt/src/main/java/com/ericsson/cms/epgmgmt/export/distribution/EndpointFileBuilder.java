/*
 * Derives the target file names for a delivery split into a given number of parts.
 */
package com.ericsson.cms.epgmgmt.export.distribution;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

public class EndpointFileBuilder {
    /**
     * Create multiple part of the file names
     * 
     * @param orginalFileName
     * @param parts
     * @return
     */
    public String[] createMultiPartFileNames(String orginalFileName, int parts) {
        // A ";"-separated list is used as is when there is one part or one name per part;
        // otherwise numbered names are built. Example: "epg.tar.gz" with 3 parts gives
        // epg-01.tar.gz, epg-02.tar.gz and epg-03.tar.gz, with the 7-character ".tar.gz" kept
        // whole.
        String[] fileNames = StringUtils.split(orginalFileName, ";");
        if (parts == 1 || parts == fileNames.length) {
            return fileNames;
        }

        String baseName = FilenameUtils.getBaseName(orginalFileName);
        String extName = FilenameUtils.getExtension(orginalFileName);
        if (orginalFileName.endsWith("tar.gz")) {
            extName = "tar.gz";
            baseName = orginalFileName.substring(0, orginalFileName.length() - 7);
        }

        fileNames = new String[parts];

        for (int i = 1; i <= parts; i++) {

            // Numbers below 10 get a leading zero; 10 and above are used as is.
            String tag = ((i < 10) ? "0" + i : Integer.toString(i));
            fileNames[i - 1] = baseName + "-" + tag + "." + extName;
        }

        return fileNames;
    }
}
