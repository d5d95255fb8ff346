/*
 * Turns a request that carries titleId and assetId into a lock or unlock result for that asset's
 * content file. doGenerateResponse first sends a separate metadata request to learn the asset's
 * content URI. It then derives the lock file name from that URI through the inherited
 * getContentFileLockFileName and calls the subclass hook doRequestLockOrUnlock. The outcome goes
 * into an ack under the key the subclass passes in. When the metadata lookup fails, a
 * FileSystemLockException is thrown and no ack is built.
 */
package com.ericsson.cms.prepack.workflow.lock.dispatcher;

import com.ericsson.cms.action.client.routing.AdaptorRouterFactory;
import com.ericsson.cms.action.client.routing.IRouter;
import com.ericsson.cms.prepack.workflow.lock.entity.FileSystemLockException;
import com.ericsson.cms.prepack.workflow.lock.entity.LockOwer;
import com.ericsson.cms.taskcomplete.monitor.workflowmessage.builder.WorkflowMessageBuilder;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

/**
 * Subclasses supply generateResponse, which picks the response key, and doRequestLockOrUnlock,
 * which picks lock or unlock.
 */
public abstract class ContentFileLockWithAssetIdDispatcherBase extends WorkflowLockMessageDispatcherBase  {
    private final static Logger logger = new TitleWoContextLogger(Logger.getLogger(ContentFileLockWithAssetIdDispatcherBase.class));
    private final static String TITLE_ID = "titleId";
    private final static String ASSET_ID = "assetId";
    private final static String FIELD = "field";
    private final static String FIELD_VALUE = "value";
    /**
     * This is the message UID of the metadata request; the same UID also selects the router that
     * the request is sent through.
     */
    private static final String GET_ASSET_METADATA_MESSAGE_UID= "01CM32";
    /**
     * The field path sent to the metadata service; its answer is the URI that names the content
     * file.
     */
    private static final String URI_XPATH = "/Fields/Content/Locator/Uri";

    public ContentFileLockWithAssetIdDispatcherBase(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    /**
     * The steps must run in order: read the ids, resolve the URI, derive the lock name, then lock
     * or unlock.
     */
    protected WorkflowMessage doGenerateResponse(WorkflowMessage request, String acquiredOrReleased) {
        Util.validateRequired(request, new String[]{TITLE_ID, ASSET_ID});

        // The ids are read as longs and turned back into text with String.valueOf, so the metadata
        // request carries their plain decimal form.
        long titleId = Util.getLongValue(request, TITLE_ID);
        long assetId = Util.getLongValue(request, ASSET_ID);

        // The whole URI string is passed on as it is. The path-based base class keeps only the
        // last name element instead.
        String fileName = retrieveAssetFileName(constructRequest(String.valueOf(titleId), String.valueOf(assetId), URI_XPATH));
        String lockFileName = getContentFileLockFileName(fileName);
        logger.debug("lockFileName: "+ lockFileName + " for title:  " + titleId);

        // The owner is taken from the original request, not from the metadata request built above.
        boolean lockFlag = doRequestLockOrUnlock(lockFileName, getOwner(request));

        // The ack is built from the original request, so it answers the caller and not the
        // metadata exchange.
        WorkflowMessage responseMessage = WorkflowMessageFactory.createAckMessage(request);
        responseMessage.putValue(acquiredOrReleased, Boolean.toString(lockFlag));

        return responseMessage;
    }

    public abstract boolean doRequestLockOrUnlock(String lockFileName, LockOwer lockOwer);

    private WorkflowMessage constructRequest(String titleId, String assetId, String fieldName) {
        WorkflowMessageBuilder msgBuilder = new WorkflowMessageBuilder();
        // The builder's notificationType setting is applied before the title, asset and field
        // values are added.
        WorkflowMessage request = msgBuilder.createWorkflowMessage(GET_ASSET_METADATA_MESSAGE_UID).notificationType().build();

        request.putValue(TITLE_ID, titleId);
        request.putValue(ASSET_ID, assetId);
        request.putValue(FIELD, fieldName);

        return request;
    }

    private String retrieveAssetFileName(WorkflowMessage request) {
        IRouter msgSender = null;
        WorkflowMessage response = null;
        try {
            // A new router is created for every call, keyed by the request's own UID. Any
            // exception from creating it or from send is wrapped in FileSystemLockException,
            // keeping the message and the cause.
            msgSender = AdaptorRouterFactory.createAdaptorRouter(request.getMessageUID().getUID());
            response = msgSender.send(request);
        } catch (Exception e) {
            throw new FileSystemLockException(e.getMessage(), e);
        }

        // Only a nack counts as failure; its "error-message" parameter is copied into the
        // exception text.
        if (WorkflowMessage.MessageType.nack == response.getType()) {
            throw new FileSystemLockException("Fail to retrieve asset metadata, error: " + response.getParameterValue("error-message"));
        }

        // The URI is read from the "value" parameter and cast to String.
        return (String) response.getParameterValue(FIELD_VALUE);
    }
}
