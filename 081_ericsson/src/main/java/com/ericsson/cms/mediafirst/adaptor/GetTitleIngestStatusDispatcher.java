/*
 * Asks the remote service for the ingest status of one title and copies three fields of its JSON
 * reply into the workflow response. performOperation reads the trimmed title id from the incoming
 * message, calls the base class's REST client, and lets buildResponse wrap the result. Only when
 * the result flag is Boolean.TRUE is the reply body parsed with Jackson and its fields added. Any
 * exception is logged and rethrown as an unchecked exception that keeps the original as its cause.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * GetTitleIngestStatusDispatcher: base on mediaFirst mfTitleId to get the
 * ingest status
 */
public class GetTitleIngestStatusDispatcher extends AbstractMediaFirstMessageDispatcher {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetTitleIngestStatusDispatcher.class));
    
    /**
     * Field names in the reply body. The first two equal the values of STATUS and OFFER_END_UTC,
     * and the third is used as the response key itself, so each value keeps the name it had in the
     * body.
     */
    private static final String MF_RESPONSE_INGEST_STATUS = "status";
    private static final String MF_RESPONSE_END_UTC = "endUtc";
    private static final String MF_RESPONSE_PERCENTAGE = "percentageCompleted";
    
    public GetTitleIngestStatusDispatcher() {        
    }
    
    public GetTitleIngestStatusDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }
    
    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) { 
        try {
            // check if the mediaFirst title Id in workfowMessage
            Util.validateRequired(workflowMessage, MediaFirstWfsMessageConstant.MF_TITLE_ID);           
            String mfTitleId = Util.getStringValueTrimmed(workflowMessage, MediaFirstWfsMessageConstant.MF_TITLE_ID);    
            
            MediaFirstResponse mfResponse = getMediaFirstRestClient().getTitleIngestStatus(mfTitleId);
            // Built before the result is checked, so an unsuccessful lookup still returns this
            // message, only without the status fields.
            WorkflowMessage responseMsg = buildResponse(workflowMessage, mfResponse); 
            
            if (Boolean.TRUE.equals(mfResponse.getResult())) { 
                
                // For a body such as {"status":"Completed","percentageCompleted":50}, the response
                // gets status "Completed", endUtc "" and percentageCompleted "50". Absent fields
                // become empty strings and numbers are turned into text.
                Map<?, ?> mapObj = new ObjectMapper().readValue(mfResponse.getMessage(), Map.class);   
                
                responseMsg.putValue(MediaFirstWfsMessageConstant.STATUS,
                                    getValueFromMap(mapObj, MF_RESPONSE_INGEST_STATUS));
                responseMsg.putValue(MediaFirstWfsMessageConstant.OFFER_END_UTC, 
                                    getValueFromMap(mapObj, MF_RESPONSE_END_UTC));
                responseMsg.putValue(MF_RESPONSE_PERCENTAGE, 
                                    getValueFromMap(mapObj, MF_RESPONSE_PERCENTAGE));
            } 
            
            return responseMsg;
        } catch (Exception e) {
            String nackMsg = "An error occurs when getting title ingestion status.";
            logger.error(nackMsg, e);
            // The original message is appended with no separator, and the exception is kept as the
            // cause.
            throw new RuntimeException(nackMsg + e.getLocalizedMessage(), e);
        }        
    }
    
    private String getValueFromMap(Map<?, ?> mapObj, String key) {
        // Jackson returns null when the body is the JSON literal null. This check turns that into
        // an exception, which the caller's catch wraps again.
        if (null == mapObj) {
            String nackMsg = "Converting the response from MediaFirst failed";
            throw new RuntimeException(nackMsg);
        }       
        return null != mapObj.get(key) ? mapObj.get(key).toString() : "";
    }
}
