/*
 * Gathers the paths to remove for a set of assets and handles the workflow request and reply
 * around removing content files. collectContentFilePaths takes either a file's own URL or its
 * parent folder, depending on the asset. constructRequest builds a control message from a
 * parameter map, and checkResponse turns a nack reply into an exception. The class has a private
 * constructor and only static members.
 */
package com.ericsson.cms.devices.content.util;

import com.ericsson.cms.prepack.common.PrepackCommonUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 *        This is a utility for common behavior 
 */

public class RemoveContentFileHelper {
    private final static Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(RemoveContentFileHelper.class));
    
    public static final String FILE_PATHS = "FILE_PATHS";
    public static final String SAFE_REGEX = "SAFE_REGEX";
    public static final String BLACK_LIST = "BLACK_LIST";
    public static final String MSG_UID_DEL_CONTENT_FILES = "01CT02";
    /**
     * isOriginalAsset reads this field; an asset with no value here counts as an original rather
     * than a derived one.
     */
    public static final String SOURCE_ASSET_ID_XPATH = "/Fields/Derived/SourceAssetId";

    public static final String SAFE_DELETE_FILE_REGX = "safe.delete.file.filter.regx";
    public static final String FILE_DELETE_BLACK_LIST = "file.delete.black.list";
    
    private RemoveContentFileHelper(){}

    /**
     *         Collect all the asset file paths.
     */
    public static List<String> collectContentFilePaths(List<Asset> assetsToBeDelete, long titleId) {
        String path = "";
        List<String> filePaths = new ArrayList<String>();
        for (Asset asset : assetsToBeDelete) {
            for (File contentFile : asset.getDirectDescendantFiles()) {
                if (contentFile != null && contentFile.getURL() != null) {
                	String urlLog = "titleId: " + titleId + " fileUrl: " + contentFile.getURL();
                	LOGGER.debug(urlLog);

                    // Only a non-encrypted original asset adds its exact file URL; an encrypted or
                    // derived asset adds the folder holding the file, through
                    // PrepackCommonUtil.getFileParentPath. Paths are not deduplicated, so two
                    // files of one derived asset in the same folder add that folder twice.
                    if (!Item.ItemType.ENCRYPTED.name().equals(asset.getAssetType())
                            && isOriginalAsset(asset)) {
                        path = contentFile.getURL();
                    } else {
                        path = PrepackCommonUtil.getFileParentPath(contentFile.getURL());
                    }
                    filePaths.add(path);
                } else {
                	// A null file, or a file with a null URL, is logged and left out, so the list
                	// can be shorter than the file count.
                	LOGGER.info("Got a not existing file, skip it. titleId: " + titleId + ". fileUrl: null");
                }
            }
        }
        return filePaths;
    }

    /**
     * Constructs a workflow request for given msg uid and parameters.
     *
     * @param msgUID     msg uid
     * @param params     parameters
     * @return request
     */
    public static WorkflowMessage constructRequest(String msgUID, Map<String, String> params) {
        WorkflowMessage request = WorkflowMessageFactory.createControlMessage(msgUID);
        // Each map entry becomes a message value under its own key; a null map throws
        // NullPointerException here.
        for (Map.Entry<String, String> en : params.entrySet()) {
            request.putValue(en.getKey(), en.getValue());
        }
        return request;
    }

    /**
     * Test if delete is succeed.
     *
     */
    public static void checkResponse(WorkflowMessage resp) {
        // Only a nack reply counts as failure, and its error-message parameter goes into the
        // exception text; any other reply type returns normally.
        if (WorkflowMessage.MessageType.nack == resp.getType()) {
            throw new RuntimeException("Fail to remove content files, error: " + resp.getParameterValue("error-message"));
        }
    }
    private static Boolean isOriginalAsset(Asset asset) {
        // True when the field is absent or its value is empty, false otherwise.
        if (asset.getField(SOURCE_ASSET_ID_XPATH) == null
                || asset.getField(SOURCE_ASSET_ID_XPATH).getValue().isEmpty()) {
            return true;
        } else {
            return false;
        }
    }
}
