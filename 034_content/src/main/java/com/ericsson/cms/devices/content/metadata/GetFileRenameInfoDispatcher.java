package com.ericsson.cms.devices.content.metadata;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

/**
 * In this class, it implements all the rules to file rename
 */
public class GetFileRenameInfoDispatcher extends GenerateStringWithPatternDispatcher {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetFileRenameInfoDispatcher.class));

    private static final String PLACEHOLDER_ORIGINAL_FILENAME = "{ORIGIN_FILENAME}";

    private static final String ARG_TRANSCODE_FILE_RENAME_PATTERN = "transcodeFileRenamePattern";
    private static final String ARG_CURRENT_FILE_NAME = "currentFileName";
    private static final String FIELD_FILE_RENAME_PATTERN = "File_Rename_Pattern";
    private static final String REP_FIELD_RENAMED_FILE_NAME = "renamedFileName";

    @Override
    protected void validateRequiredParameters(WorkflowMessage request) {
        super.validateRequiredParameters(request);
        // currentFileName is required on top of the base class parameters; the transcode pattern
        // is optional.
        Util.validateRequired(request, ARG_CURRENT_FILE_NAME);
    }

    @Override
    protected WorkflowMessage performAssetOperation(WorkflowMessage request, Title title, Asset asset) {

        WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);

        String transcodeFileRenamePattern = Util.getStringValueTrimmed(request, ARG_TRANSCODE_FILE_RENAME_PATTERN);
        String currentFileName = Util.getStringValueTrimmed(request, ARG_CURRENT_FILE_NAME);
        // a name without a dot has no extension
        int extensionIndex = currentFileName.lastIndexOf(".");
        if (extensionIndex < 0) {
            extensionIndex = currentFileName.length();
        }
        String crtNameWithoutExt = currentFileName.substring(0, extensionIndex);
        String crtNameExtention = currentFileName.substring(extensionIndex);

        String fileRenamePatternXPath = getCustomFieldXPath(FIELD_FILE_RENAME_PATTERN);
        String fileRenamePattern = getFieldValue(asset, fileRenamePatternXPath);

        String finalPattern = "";
        String renamedFileName = "";

        //  If there is a non-empty file rename pattern Field on the asset, use this to rename the asset.
        if (!isEmptyStringWithTrim(fileRenamePattern)) {
            finalPattern = fileRenamePattern;
        } else if (!isEmptyStringWithTrim(transcodeFileRenamePattern)) {
            // Otherwise, if the transcoding profile has a non-empty file rename pattern, use this.
            finalPattern = transcodeFileRenamePattern;
        }
        logger.debug("Pattern to be used: " + finalPattern);

        // If no non-empty pattern was found, then do not rename the file.
        if (!isEmptyStringWithTrim(finalPattern)) {
            // if the pattern contains the {ORIGIN_FILENAME} placeholder, it is replaced before the pattern is applied
            renamedFileName = constructNewFileName(crtNameWithoutExt, finalPattern, title, asset) + crtNameExtention;
        } else {
            // With no usable pattern the name is returned unchanged, extension included.
            renamedFileName = currentFileName;
        }

        response.putValue(REP_FIELD_RENAMED_FILE_NAME, renamedFileName);
        return response;
    }

    private String constructNewFileName(String currentFileName, String filePattern, Title title, Asset asset) {
        StringBuilder pattern = new StringBuilder(filePattern);

        logger.debug("before replacement: " + pattern);

        // replacing the first placeholder with the current file name
        if (pattern.indexOf(PLACEHOLDER_ORIGINAL_FILENAME) >= 0) {
            int start = pattern.indexOf(PLACEHOLDER_ORIGINAL_FILENAME);
            int end = pattern.indexOf(PLACEHOLDER_ORIGINAL_FILENAME) + PLACEHOLDER_ORIGINAL_FILENAME.length();
            pattern.replace(start, end, currentFileName);
        }

        // The remaining placeholders are expanded by the base class against the title and asset.
        String result = generateStringWithPattern(title, asset, null, pattern.toString(), null);

        logger.debug("after replacement: " + result);

        return result;

    }

    private boolean isEmptyStringWithTrim(String filePattern) {
        return null == filePattern || "".equals(filePattern.trim());
    }
}
