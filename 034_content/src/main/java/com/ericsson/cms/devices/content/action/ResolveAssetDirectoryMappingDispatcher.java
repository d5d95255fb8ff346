/*
 * Turns a flat asset-to-directory mapping string taken from the request into three separate lists
 * and returns them on an acknowledgement message. The string is split on commas into groups, then
 * each group on semicolons into elements, then each element on colons into a key and a value. The
 * key picks which list receives the value. The three lists are filled independently, so their
 * positions only line up when every group supplies each key exactly once and well formed.
 */
package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;


import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class ResolveAssetDirectoryMappingDispatcher extends ContentMessageDispatcher {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ResolveAssetDirectoryMappingDispatcher.class));
    private static final String PARAM_ASSET_DIRECTORY_MAPPING = "assetDirectoryMapping";
    private static final String PARAM_ASSET_FILE_LIST = "assetFileList";
    private static final String PARAM_ASSET_ID_LIST = "assetIdList";
    private static final String PARAM_DIRECTORY_LIST = "directoryList";
    private static final String ASSETID_KEY = "assetId";
    private static final String DIRECTORY_KEY = "directory";
    private static final String ASSETFILES_KEY = "assetFiles";

    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        // Delegates to the static worker and passes this instance so the worker can build the
        // reply; the transaction annotation sits on this override.
        return doPerformOperation(this, message, response);
    }

    private WorkflowMessage generateAckResponse(WorkflowMessage request,
            List<String> assetIdList, List<String> directoryList, List<String> assetFileList) {
        WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
        response.putValue(PARAM_ASSET_FILE_LIST, assetFileList);
        response.putValue(PARAM_ASSET_ID_LIST, assetIdList);
        response.putValue(PARAM_DIRECTORY_LIST, directoryList);
        return response;
    }

    private static final WorkflowMessage doPerformOperation(ResolveAssetDirectoryMappingDispatcher dispatcher, WorkflowMessage message,
            WorkflowMessage response) {
        // A missing parameter becomes an empty string here, so the emptiness check below cannot
        // fail on null.
        String mapping = StringUtils.defaultString(Util.getStringValueTrimmed(message, PARAM_ASSET_DIRECTORY_MAPPING));
        logger.debug("Got " + PARAM_ASSET_DIRECTORY_MAPPING + ": " + mapping);
        List<String> assetIdList = new ArrayList<>();
        List<String> directoryList = new ArrayList<>();
        List<String> assetFileList = new ArrayList<>();
        // Blank input still yields an acknowledgement, carrying three empty lists.
        if(mapping.trim().isEmpty()) {
            return dispatcher.generateAckResponse(message, assetIdList, directoryList, assetFileList);
        }

        String[] assets = mapping.split(",");
        for(String ass : assets){

            String[] elems = ass.split(";");
            for(String elm : elems){

                // An element must split into exactly two parts. A value containing a colon, such
                // as directory:C:/x, gives three parts and is skipped with a warning, and so is an
                // element with no colon or with nothing after it, such as assetId:.
                String[] pair = elm.split(":");
                if((pair == null) || (pair.length != 2)){
                    logger.warn("Got an illegal mapping element: " + elm);
                    continue;
                }

                // Example: assetId:7;directory:/in/7,assetId:8;directory:/in/8 gives asset ids [7,
                // 8], directories [/in/7, /in/8] and an empty file list. An element with an
                // unknown key is logged and dropped.
                if(ASSETID_KEY.equals(pair[0])){
                    assetIdList.add(pair[1]);
                }else if(DIRECTORY_KEY.equals(pair[0])){
                    directoryList.add(pair[1]);
                }else if(ASSETFILES_KEY.equals(pair[0])){
                    assetFileList.add(pair[1]);
                }else{
                    logger.warn("Got an illegal mapping element: " + elm);
                }

            }
        }

        return dispatcher.generateAckResponse(message, assetIdList, directoryList, assetFileList);
    }



}
