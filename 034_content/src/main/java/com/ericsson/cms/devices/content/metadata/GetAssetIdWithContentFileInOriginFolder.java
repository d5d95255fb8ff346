/*
 * Answers a workflow request with the ids of a title's original assets whose content file is
 * present in a given origin directory. performOperation reads the required titleId, an optional
 * originDir and the isIncludeEncrypted flag, and takes the candidate assets from
 * PrepackCommonUtil.getOriginalAssets. For each asset, getAssetFileName takes the base file name
 * from its URL field, and RemoteContentNASFileUtil checks whether that file exists under
 * originDir. Both the early return and the normal path end in generateResponseWithAssetList, which
 * puts the kept ids into an ACK under assetIdList.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.prepack.common.PrepackCommonUtil;
import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class GetAssetIdWithContentFileInOriginFolder extends ContentMessageDispatcher {

    private static final String TITLE_ID = "titleId";
    private static final String ORIGIIN_DIR = "originDir";
    private static final String IS_INCLUDE_ENCRYPTED = "isIncludeEncrypted";
    private static final String ASSET_ID_LIST = "assetIdList";
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetAssetIdWithContentFileInOriginFolder.class));

    /**
     * Hands the class logger to the base dispatcher so its logging goes through the same wrapped
     * logger.
     */
    public GetAssetIdWithContentFileInOriginFolder() {
        setLogger(logger);
    }

    @Transactional(readOnly = true)
    @Override
    protected WorkflowMessage performOperation(WorkflowMessage workflowMessage, WorkflowMessage responseWorkflowMessage)
            throws Exception {

        Util.validateRequired(workflowMessage, TITLE_ID);

        long titleId = Util.getLongValue(workflowMessage, TITLE_ID);
        String originDir = Util.getStringValueTrimmed(workflowMessage, ORIGIIN_DIR);
        boolean isIncludeEncrypted = Util.getBooleanValue(workflowMessage, IS_INCLUDE_ENCRYPTED);
        List<Asset> assetList = new ArrayList<>();
        // The title is fetched before the directory check, so the lookup happens even when
        // originDir turns out to be blank.
        Title title = getTitle(titleId);

        // With no directory to look in, nothing can match, so the reply is an ACK built from the
        // still-empty list.
        if (StringUtils.isBlank(originDir)) {
            logger.debug("The input origin directory is empty");
            return generateResponseWithAssetList(workflowMessage, assetList);
        }

        List<Asset> originalAssets = PrepackCommonUtil.getOriginalAssets(title, isIncludeEncrypted);
        for (Asset asset : originalAssets) {
            String fileName = getAssetFileName(asset);
            // An asset with no URL field, or a null URL value, cannot be located on disk and is
            // skipped with a debug log.
            if (StringUtils.isBlank(fileName)) {
                logger.debug(String.format("Got a blank file name of %s", asset.getAssetType()));
                continue;
            }
            // The full path is built from originDir and the bare file name, so any folders in the
            // URL are ignored. Only assets whose file exists there make it into the reply.
            if (RemoteContentNASFileUtil.exists(PrepackCommonUtil.getFilePath(originDir, fileName))) {
                assetList.add(asset);
            }
        }

        return generateResponseWithAssetList(workflowMessage, assetList);
    }

    /**
     * Returns null when the URL field is missing or has no value. Otherwise it returns the text
     * after the last File.separator, which depends on the platform. For example, with "/" as the
     * separator, "/media/in/movie.ts" gives "movie.ts", while a value with no separator is
     * returned whole.
     */
    private String getAssetFileName(Asset asset) {
        Field fileNameField = asset.getFirstField(FieldName.URL.toString());
        if (fileNameField == null || fileNameField.getValue() == null) {
            return null;
        }

        String fileNameValue = fileNameField.getValue();
        int pathSeperaterIndex = fileNameValue.lastIndexOf(File.separator);
        return pathSeperaterIndex < 0 ? fileNameValue : fileNameValue
                .substring(pathSeperaterIndex + 1, fileNameValue.length());
    }

    /**
     * Ids are collected in the order of the filtered list and written as one CSV string, using the
     * base class's getCSVString, into an ACK of the request.
     */
    private WorkflowMessage generateResponseWithAssetList(WorkflowMessage workflowMessage, List<Asset> assetList) {
        List<Long> assatIds = new ArrayList<Long>();
        for (Asset asset : assetList) {
            assatIds.add(asset.getId());
        }
        WorkflowMessage response = WorkflowMessageFactory.createAckMessage(workflowMessage);
        response.putValue(ASSET_ID_LIST, getCSVString(assatIds));
        return response;
    }
}
