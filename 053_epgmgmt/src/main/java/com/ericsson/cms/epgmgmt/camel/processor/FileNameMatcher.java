/*
 * Checks a job endpoint's semicolon-separated wildcard patterns against the file names in a group
 * of exchanges and returns the patterns that no file matched. It returns null when the list is
 * null or the pattern string is blank, and an empty string when every pattern matched. Otherwise
 * each missing pattern is followed by ";". For example, patterns "a*.xml;b*.xml" against the
 * single file "a1.xml" return "b*.xml;".
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.job.Job;

import java.util.List;

import org.apache.camel.Exchange;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/**
 * This class is used to query file which not contain in groupExchanges from the fileNameMatcher.
 * 
 */

public class FileNameMatcher {

    public static final String LACK_FILE_HEADER = "Lack_File";

    /**
     * get file which is not in groupExchanges.
     * 
     * @param job
     *            job
     * @param groupExchanges
     *            List<Exchange>
     * @return fileName which not in groupExchanges
     */
    public static String findMissingFileNames(final Job job, final List<Exchange> groupExchanges) {
        if (groupExchanges == null) {
            return null;
        }
        // Any earlier Lack_File entry is removed before the blank-pattern check, but only when a
        // list was passed; this method never sets that entry itself.
        job.getContext().remove(LACK_FILE_HEADER);

        Endpoint endpoint = job.getTask().getEndpoint();
        String fileNameMatcher = endpoint.getFileNameMatcher();
        if (StringUtils.isBlank(fileNameMatcher)) {
            return null;
        }

        String[] fileNames = new String[groupExchanges.size()];
        for (int i = 0; i < fileNames.length; i++) {
            // Names come from the file-name-only header, so any directory part is not compared
            // against the patterns.
            fileNames[i] = groupExchanges.get(i).getIn().getHeader(Exchange.FILE_NAME_ONLY, String.class);
        }

        // split drops trailing empty segments, so "a;" yields one pattern, while an empty middle
        // segment in "a;;b" is treated as matched.
        String[] matchers = fileNameMatcher.split(";");
        String missingFiles = "";
        for (String matcher : matchers) {
            if (!findMatchFile(matcher, fileNames)) {
                missingFiles = missingFiles + matcher + ";";
            }
        }
        return missingFiles;
    }

    private static boolean findMatchFile(final String matcher, final String[] fileNames) {
        // An empty pattern counts as found, so it is never reported as missing.
        if (matcher.isEmpty()) {
            return true;
        }
        for (String fileName : fileNames) {
            // wildcardMatch with no case argument compares case-sensitively, so "A1.xml" does not
            // match "a*.xml".
            if (FilenameUtils.wildcardMatch(fileName, matcher)) {
                return true;
            }
        }
        return false;
    }
}
