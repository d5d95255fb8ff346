package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Dispatcher to collect the QC files for the original file. If the original file doesn't exist
 * an empty list is returned; otherwise the original file, or the files in its directory matching
 * the regex filter, are listed, optionally with the original file prefix replaced by a new one.
 */
public class GetAndNormalizeQCFilesMessageDispatcher extends ContentMessageDispatcher {
    /**
     * Request and reply keys. qcFileList is always set, and may be an empty list.
     */
    public static final String ORIGINAL_FILE_URI = "originalFileUri";
    public static final String ORG_FILE_PREFIX = "orgFilePrefix";
    public static final String NEW_FILE_PREFIX = "newFilePrefix";
    public static final String REGEX_FILTER = "regexFilter";
    public static final String QC_FILE_LIST = "qcFileList";

    @Override protected WorkflowMessage performOperation(final WorkflowMessage message, WorkflowMessage response)
                                                                                                                 throws Exception {
        //1. Validates the request message.
        Util.validateRequired(message, new String[] { ORIGINAL_FILE_URI });

        response = WorkflowMessageFactory.createAckMessage(message);

        String filter = Util.getStringValueTrimmed(message, REGEX_FILTER);
        String originalFileUri = Util.getStringValueTrimmed(message, ORIGINAL_FILE_URI);
        String orgFilePrefix = Util.getStringValueTrimmed(message, ORG_FILE_PREFIX);
        String newFilePrefix = Util.getStringValueTrimmed(message, NEW_FILE_PREFIX);
        File orgFile = new File(originalFileUri);

        // A missing original file gives an empty list, not a NACK.
        if (!RemoteContentNASFileUtil.isFile(originalFileUri)) {
            List<String> filePaths = new ArrayList<String>();
            response.putValue(QC_FILE_LIST, filePaths);
            return response;
        }

        //No filter: only the original file is returned.
        if (StringUtils.isEmpty(filter)) {
            List<String> filePaths = new ArrayList<String>();
            // The prefix is replaced only when both prefixes are given.
            if (StringUtils.isEmpty(orgFilePrefix) || StringUtils.isEmpty(newFilePrefix)) {
                filePaths.add(originalFileUri);
            } else {
                // The prefixes are plain text, so characters such as "." or "\"
                // in a path are taken literally.
                filePaths.add(StringUtils.replaceOnce(originalFileUri, orgFilePrefix, newFilePrefix));
            }

            response.putValue(QC_FILE_LIST, filePaths);
        } else {
            // With a filter, only files in the original file's directory that match it are listed;
            // the original itself is included only if it matches.
            List<String> filePaths = getFilesWithFilter(orgFile.getParentFile(), filter, orgFilePrefix, newFilePrefix);

            response.putValue(QC_FILE_LIST, filePaths);

        }

        return response;
    }

    /**
     * Get all files based on filter
     * @param dirctory
     * @param regexFilter
     * @param orgFilePrefix
     * @param newFilePrefix
     * @return List<String>
     */
    private List<String> getFilesWithFilter(File dirctory, String regexFilter, String orgFilePrefix, String newFilePrefix) {
        File[] files = RemoteContentNASFileUtil.listFiles(dirctory.getPath(), regexFilter);
        List<String> filePaths = new ArrayList<String>();

        // A null listing yields an empty list rather than an error.
        if (files != null) {
            // Check whether needs to replace part of the path.
            boolean replacePrefix = !(StringUtils.isEmpty(orgFilePrefix) || StringUtils.isEmpty(newFilePrefix));
            for (File f : files) {

                if (replacePrefix) {
                    filePaths.add(StringUtils.replaceOnce(f.getPath(), orgFilePrefix, newFilePrefix));
                } else {
                    filePaths.add(f.getPath());
                }
            }
        }

        return filePaths;
    }
}
