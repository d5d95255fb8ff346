/*
 * Builds a sprite manifest and writes it to the output path through RemoteContentNASFileUtil. Its
 * inputs are keyframe width and height, grid size, interval, sprite file names, and the keyframe
 * count read from totalNumberOfImages.txt in the keyframe folder. Each *Key field holds the name
 * of a process variable. Validation problems do not throw: the message is logged, stored in the
 * variable named by errorMsgKey, and execute returns. Checks run in a fixed order and stop at the
 * first failure, so that variable holds only the first problem. Success sets it to "", and only a
 * write failure throws.
 */
package com.ericsson.cms.action;

import com.ericsson.cms.action.helper.SpritesManifestHelper;
import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class GenerateManifestFileForSpritesActionHandler implements ActionHandler {

    private static final long serialVersionUID = 5744394217190534738L;
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GenerateManifestFileForSpritesActionHandler.class));

    private String keyframeHeightKey;
    private String keyframeWidthKey;
    private String gridsizeKey;
    private String keyframeFolderPathKey;
    private String spriteFileNameListKey;
    private String intervalKey;
    private String outputPathKey;
    private String errorMsgKey;
    private static final String KEYFRAMES_NUMBER_FILE_NAME = "totalNumberOfImages.txt";

    @Override
    public void execute(ExecutionContext context) throws Exception {

        // Values are cast before validation, so a non-String value throws ClassCastException here
        // instead of being reported through errorMsgKey.
        String keyframeHeight = (String) context.getVariable(keyframeHeightKey);
        String keyframeWidth = (String) context.getVariable(keyframeWidthKey);
        String gridsize = (String) context.getVariable(gridsizeKey);
        String keyframeFolderPath = (String) context.getVariable(keyframeFolderPathKey);
        String intervalStr = (String) context.getVariable(intervalKey);
        String outputPath = (String) context.getVariable(outputPathKey);
        List<String> spriteFileNameList = (List<String>) context.getVariable(spriteFileNameListKey);

        if (!isAllRequiredParameterValid(context)) {
            return;
        }
        // Plain concatenation with no separator inserted, so the folder path must end with one:
        // "/k/" gives "/k/totalNumberOfImages.txt".
        String keyframesNumberFilePath = keyframeFolderPath.concat(KEYFRAMES_NUMBER_FILE_NAME);
        logger.debug(String.format("The keyframs number file path is: %s", keyframesNumberFilePath));
        String keyframesNumberStr = RemoteContentNASFileUtil.getFileContent(keyframesNumberFilePath);
        if (StringUtils.isBlank(keyframesNumberStr)) {
            String errorMsg = "The keyframes number is empty";
            logAndSetErrorMsgToContext(context, errorMsg);
            return;
        }

        // The file name list is not part of isAllRequiredParameterValid, since that handles only
        // String variables, so it is checked here.
        if (spriteFileNameList == null || spriteFileNameList.isEmpty()) {
            String errorMsg = "The spriteFileNameList is null or empty";
            logAndSetErrorMsgToContext(context, errorMsg);
            return;
        }

        if (!isGridsizeRight(gridsize)) {
            String errorMsg = "Illegal format for grid size";
            logAndSetErrorMsgToContext(context, errorMsg);
            return;
        }

        // Width, height, keyframe count and interval are parsed here. Non-numeric text throws
        // NumberFormatException out of execute without setting the error variable.
        SpritesManifestHelper spritesManifestHelper = new SpritesManifestHelper(
                Integer.parseInt(keyframeWidth),
                Integer.parseInt(keyframeHeight),
                Integer.parseInt(keyframesNumberStr), 
                gridsize,
                Integer.parseInt(intervalStr), 
                spriteFileNameList);

        // When the helper reports the name list index as exceeded, nothing is written.
        if (spritesManifestHelper.isSpriteFileNameListIndexExceeded()) {
            String errorMsg = "spriteFileNameList index is exceeded";
            logAndSetErrorMsgToContext(context, errorMsg);
            return;
        }

        try {
            RemoteContentNASFileUtil.writeFile(outputPath, spritesManifestHelper.generateManifestFileContent());
            // The error variable is cleared only after the write has succeeded.
            context.setVariable(errorMsgKey, "");
        } catch (IOException e) {
            String errorMsg = "Error occurs when write file to remote server";
            logAndSetErrorMsgToContext(context, errorMsg);
            // A write failure both records the message and throws, keeping the IOException as
            // cause.
            throw new IllegalStateException(errorMsg, e);
        }
    }

    private void logAndSetErrorMsgToContext(ExecutionContext context, String errorMsg) {
        logger.error(errorMsg);
        context.setVariable(errorMsgKey, errorMsg);
    }

    /**
     * Checks the six required names in order and stops at the first empty one. That check has
     * already recorded its own message, so this method only reports the result.
     */
    private boolean isAllRequiredParameterValid(ExecutionContext context) {

        if (!isRequiredParameterValid(context, keyframeHeightKey)) {
            return false;
        }

        if (!isRequiredParameterValid(context, keyframeWidthKey)) {
            return false;
        }

        if (!isRequiredParameterValid(context, gridsizeKey)) {
            return false;
        }
        if (!isRequiredParameterValid(context, keyframeFolderPathKey)) {
            return false;
        }
        if (!isRequiredParameterValid(context, intervalKey)) {
            return false;
        }
        if (!isRequiredParameterValid(context, outputPathKey)) {
            return false;
        }
        return true;
    }

    private boolean isRequiredParameterValid(ExecutionContext context, String parameterName) {
        // isEmpty is true for null or "", but whitespace such as "  " passes. A non-String value
        // throws ClassCastException at the cast.
        if (StringUtils.isEmpty((String) context.getVariable(parameterName))) {
            String errorMsg = String.format("The parameter %s is empty", parameterName);
            logAndSetErrorMsgToContext(context, errorMsg);

            return false;
        }
        return true;
    }

    /**
     * Only counts the parts: "5x5" splits into two and passes. "5x" splits into just "5" because
     * split drops trailing empty strings, so it fails. "axb" passes even though it is not numeric.
     */
    private boolean isGridsizeRight(String gridsize) {
        return gridsize.split("x").length == 2;
    }

    public String getKeyframeHeightKey() {
        return keyframeHeightKey;
    }

    public void setKeyframeHeightKey(String keyframeHeightKey) {
        this.keyframeHeightKey = keyframeHeightKey;
    }

    public String getKeyframeWidthKey() {
        return keyframeWidthKey;
    }

    public void setKeyframeWidthKey(String keyframeWidthKey) {
        this.keyframeWidthKey = keyframeWidthKey;
    }

    public String getGridsizeKey() {
        return gridsizeKey;
    }

    public void setGridsizeKey(String gridsizeKey) {
        this.gridsizeKey = gridsizeKey;
    }

    public String getSpriteFileNameListKey() {
        return spriteFileNameListKey;
    }

    public void setSpriteFileNameListKey(String spriteFileNameListKey) {
        this.spriteFileNameListKey = spriteFileNameListKey;
    }

    public String getIntervalKey() {
        return intervalKey;
    }

    public void setIntervalKey(String intervalKey) {
        this.intervalKey = intervalKey;
    }

    public String getOutputPathKey() {
        return outputPathKey;
    }

    public void setOutputPathKey(String outputPathKey) {
        this.outputPathKey = outputPathKey;
    }

    public String getErrorMsgKey() {
        return errorMsgKey;
    }

    public void setErrorMsgKey(String errorMsgKey) {
        this.errorMsgKey = errorMsgKey;
    }

    public String getKeyframeFolderPathKey() {
        return keyframeFolderPathKey;
    }

    public void setKeyframeFolderPathKey(String keyframeFolderPathKey) {
        this.keyframeFolderPathKey = keyframeFolderPathKey;
    }

}
