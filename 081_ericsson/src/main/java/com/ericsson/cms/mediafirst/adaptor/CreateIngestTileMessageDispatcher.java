/*
 * Creates a MediaFirst title from a template id and the metadata read from a file, and replies
 * with the client's response. When the result is true, it also adds the feature and preview ids
 * parsed from the response's JSON body, plus a creation time. Any error is logged and rethrown
 * wrapped.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.ericsson.cms.mediafirst.util.FileUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Creates a MediaFirst title from the metadata file and returns the resulting
 * feature id, preview id and creation time.
 */
public class CreateIngestTileMessageDispatcher extends AbstractMediaFirstMessageDispatcher {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(CreateIngestTileMessageDispatcher.class));
    /**
     * These names are used both as keys looked up in the response JSON and as keys written to the
     * reply message.
     */
    private static final String MF_FEATURE_ID = "featureId";
    private static final String MF_PREVIEW_ID = "previewId";
    
    public CreateIngestTileMessageDispatcher() {
    }

    public CreateIngestTileMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            Util.validateRequired(workflowMessage, "templateId", "metadataPath");
            String templateId = Util.getStringValueTrimmed(workflowMessage, "templateId");
            String metadataPath = Util.getStringValueTrimmed(workflowMessage, "metadataPath");
            
            // The time is taken before the create call, in epoch milliseconds as a decimal string.
            String createTime = String.valueOf(System.currentTimeMillis());

            MediaFirstResponse mfResponse = getMediaFirstRestClient().createTitle(templateId, FileUtil.readMetadata(metadataPath));
            WorkflowMessage responseMsg = buildResponse(workflowMessage, mfResponse);
            if (mfResponse.getResult()) {
	            // The response message is parsed as a JSON object. A body that is not a JSON
	            // object throws, which ends in the catch below.
	            Map<?,?> mapObj = new ObjectMapper().readValue(mfResponse.getMessage(), Map.class);
	
	            // A missing or null id is written as an empty string, so the key is always present
	            // on a successful reply.
	            responseMsg.putValue(MF_FEATURE_ID, (mapObj.get(MF_FEATURE_ID) != null ? mapObj.get(MF_FEATURE_ID).toString() : ""));
	            responseMsg.putValue(MF_PREVIEW_ID, (mapObj.get(MF_PREVIEW_ID) != null ? mapObj.get(MF_PREVIEW_ID).toString() : ""));
	            responseMsg.putValue("createTime", createTime);            
            }	
            
            return responseMsg;
            
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            // The exception's own message is reused as the text, so the wrapped exception carries
            // the same text as the log entry.
            throw new MediaFirstRunTimeException(e.getMessage(), e);
        }

    }

}
