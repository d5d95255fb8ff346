/*
 * Deletes the content files of a title's assets chosen by comma-separated platform keys.
 * performOperation validates the input, confirms the title exists, takes the first asset found for
 * each key, collects their content file paths through RemoveContentFileHelper and deletes them
 * through RemoteContentNASFileUtil. Success returns a new ack with result true. When no path is
 * found, the deletion fails or collection or deletion throws, logAndSetErrorMsgToContext turns the
 * passed-in response into a nack with result false and an error message.
 */
package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.util.RemoveContentFileHelper;
import com.ericsson.cms.prepack.common.PrepackCommonUtil;
import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This dispatcher deletes the content files of the assets of media according to
 * platform keys.
 * <ul>
 * <li>Input parameters
 * <ul>
 * <li>{@value #TITLE_ID} Type: long</li>
 * <li>{@value #PLATFORM_KEYS}
 * <ul>
 * <li>Type: String(A comma separated list of platform keys that are looked up
 * with)</li>
 * </ul>
 * <li>Output parameters
 * <ul>
 * <li>{@value #RESULT} Type: boolean</li>
 * </ul>
 * </ul>
 *
 */
public class RemoveContentFilesByPlatformKeysMessageDispatcher extends ContentMessageDispatcher
{
    public static final String TITLE_ID = "titleId";
    public static final String PLATFORM_KEYS = "platformKeys";
    public static final String RESULT = "result";
    public static final String SOURCE_ASSET_ID_XPATH = "/Fields/Derived/SourceAssetId";

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(RemoveContentFilesByPlatformKeysMessageDispatcher.class));

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception
    {
        // Missing titleId or platformKeys fails before any lookup; this and the title loading sit
        // outside the try, so their exceptions propagate instead of becoming a nack.
        Util.validateRequired(message, new String[] { TITLE_ID, PLATFORM_KEYS });
        Long titleId = Util.getLongValue(message, TITLE_ID);
        String platformKeys = Util.getStringValueTrimmed(message, PLATFORM_KEYS);

        ITitleManager manager = EjbServicesProvider.getTitleManager();
        // Title existence is checked through the title manager before the title is loaded.
        manager.verifyTitleExists(titleId);

        Title title = getTitle(titleId);
        List<Asset> assetsToBeRemovedContent = new ArrayList<>();
        // Each key is trimmed; for example, "k1, k2" looks up "k1" and "k2".
        for (String platformKey : platformKeys.split(","))
        {
            List<Asset> assets = PrepackCommonUtil.getAssetsByPlatformKey(title, platformKey.trim());
            if (assets == null || assets.isEmpty())
            {
                // Unknown keys are only logged, so the operation fails only if no selected asset
                // yields a content path.
                logger.info("Could not find the assets by platform key. titleId: " + titleId + " platformKey: " + platformKey);
                continue;
            }
            // Only the first asset found for a key has its content removed.
            Asset asset = assets.get(0);
            assetsToBeRemovedContent.add(asset);

        }

        String errorMsg = null;

        try
        {
            List<String> contentFilePathList = RemoveContentFileHelper.collectContentFilePaths(assetsToBeRemovedContent, titleId);
            // An empty path list, including when no key matched any asset, ends with a nack before
            // anything is deleted.
            if (contentFilePathList.isEmpty())
            {
                errorMsg = "Can not find any paths for the specified platform assets.";
                logAndSetErrorMsgToContext(response, errorMsg, null);
                return response;
            }

            boolean isDeleted = RemoteContentNASFileUtil.deleteContentFilesByPath(contentFilePathList, true);

            if (!isDeleted)
            {
                errorMsg = "Failed to delete content files.";
                logAndSetErrorMsgToContext(response, errorMsg, null);
                return response;
            }

            logger.debug(String.format("Content files: %s are deleted successfully", contentFilePathList));
            // The success reply is a fresh ack built from the request, not the response passed in.
            WorkflowMessage ackResponse = WorkflowMessageFactory.createAckMessage(message);
            ackResponse.putValue(RESULT, Boolean.valueOf(true));
            return ackResponse;
        }
        catch (Exception ex)
        {
            // Every exception from path collection or deletion becomes a nack naming the requested
            // platform keys; the stack trace is logged.
            errorMsg = "Unexptected error occurred while deleting content of following assets [ " + platformKeys + "]";
            logAndSetErrorMsgToContext(response, errorMsg, ex);
            return response;
        }
    }

    /**
     * An util method. Logs the error message and updates the response message
     * content
     * 
     * @param response the response message to be updated
     * @param errorMsg error message
     * @param ex exception, may be null if there is no exception at all(a known
     *            error)
     */
    private void logAndSetErrorMsgToContext(WorkflowMessage response, String errorMsg, Exception ex)
    {
        // Known failures pass a null exception and are logged without a stack trace.
        if (ex == null)
        {
            logger.error(errorMsg);
        }
        else
        {
            logger.error(errorMsg, ex);
        }

        // Mutates the response passed to performOperation, which the callers above then return.
        response.setType(WorkflowMessage.MessageType.nack);
        response.putValue(RESULT, Boolean.valueOf(false));
        response.putValue("error-message", errorMsg);
    }
}
