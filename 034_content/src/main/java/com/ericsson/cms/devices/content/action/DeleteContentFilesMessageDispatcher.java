/*
 * Removes a title's content files by asking the content service to delete them. performOperation
 * checks that titleId names an existing title and collects the content file paths of the assets
 * under the title's group asset. It then sends one request to the content service carrying those
 * paths joined with ",", plus the safe-delete regex and the file-type black list that the static
 * fields read from CMAResourceTypeProperties when the class loads. It answers with an ack after
 * the response is checked or when there are no paths, and with a nack when the title has no group
 * asset.
 */
package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.action.client.routing.AdaptorRouterImpl;
import com.ericsson.cms.action.client.routing.IRouter;
import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.util.CMAResourceTypeProperties;
import com.ericsson.cms.devices.content.util.RemoveContentFileHelper;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/** This message dispatcher asks the content service to remove the content files of a title.
 */

@Deprecated
public class DeleteContentFilesMessageDispatcher extends ContentMessageDispatcher {
    // Request property names
    private static final String TITLE_ID = "titleId";

    // regex for safe file delete list
    public static final String safeDelRegex = CMAResourceTypeProperties.getInstance()
                                                                       .getProperty("safe.delete.file.filter.regx");

    // comma separated list of title file types that should never be delete
    public static final String fileDelBlackList = CMAResourceTypeProperties.getInstance()
                                                                           .getProperty("file.delete.black.list");

    /*
     * Logger
     */
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(DeleteContentFilesMessageDispatcher.class));

    @Override protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response)
                                                                                                           throws Exception {

        /* Verify the Title ID to make sure the title exists. */
        Util.validateRequired(message, new String[] { TITLE_ID });

        Long titleId = Util.getLongValue(message, TITLE_ID);

        ITitleManager manager = EjbServicesProvider.getTitleManager();
        // The title manager checks that the title exists before getTitle loads it without a lock.
        // getTitle also fails on a null result.
        manager.verifyTitleExists(titleId);
        Title title = getTitle(titleId);

        /* Get the group asset. */
        Asset groupAsset = title.getAsset();
        if (groupAsset == null) {
            String msg = "Did not get a group object for a given title.";
            // The exception is only created and its stack trace printed. It is not thrown, and the
            // caller receives a nack carrying the same message.
            new MessageHandlerException("ERR-003", msg).printStackTrace();
            response = WorkflowMessageFactory.createNackMessage(message);
            response.putValue("error-message", msg);
            return response;
        }

        try {
            List<String> contentFilePaths = RemoveContentFileHelper.collectContentFilePaths(groupAsset.getAllAssets(false),
                                                                                            titleId);
            // No request is sent when there is nothing to delete.
            if (contentFilePaths.isEmpty()) {
                logger.debug(String.format("All content file paths for title %s are empty.", titleId));
                return WorkflowMessageFactory.createAckMessage(message);
            }
            Map<String, String> params = new HashMap<>();
            // Example: the paths "/a/x.mpg" and "/a/y.xml" are sent as FILE_PATHS
            // "/a/x.mpg,/a/y.xml".
            params.put("FILE_PATHS", StringUtils.join(contentFilePaths, ","));
            params.put("SAFE_REGEX", safeDelRegex);
            params.put("BLACK_LIST", fileDelBlackList);
            RemoveContentFileHelper.checkResponse(new AdaptorRouterImpl(IRouter.URL.TOMCAT_CONTENT_SERVICE.value())
                                                      .send(RemoveContentFileHelper.constructRequest("01CT02",
                                                                                                     params)));

            return WorkflowMessageFactory.createAckMessage(message);
        }
        catch (Exception e) {
            // Any failure while collecting paths, sending the request or checking its response is
            // logged with its cause, then rethrown as a RuntimeException that carries only the
            // message, not the cause.
            String errorMsg = "Unexpected error occurred on deleting content of title: " + titleId;
            logger.error(errorMsg, e);
            throw new RuntimeException(errorMsg);
        }
    }
}
