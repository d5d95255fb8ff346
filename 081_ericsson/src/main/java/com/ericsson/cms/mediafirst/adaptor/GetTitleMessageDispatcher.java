/*
 * Fetches one title from the remote service and copies its series id, match status, universal
 * program id and encoded titles into the workflow response. The title id is read trimmed from the
 * incoming message and passed to the base class's REST client, and buildResponse wraps the result.
 * If the result flag is not Boolean.TRUE, that wrapper is returned as it is. Otherwise the JSON
 * body is parsed with Jackson into a map and its fields are added. Errors of any kind are logged
 * and rethrown as MediaFirstRunTimeException.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * GetTitleMessageDispatcher: base on mediaFirst mfTitleId to get the related mf
 * seriesId, match status, universal program id and encoded titles
 */
public class GetTitleMessageDispatcher extends AbstractMediaFirstMessageDispatcher {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetTitleMessageDispatcher.class));
    
    /**
     * JSON field names in the title body. Each one is copied under a differently named workflow
     * key from MediaFirstWfsMessageConstant, for example seriesId goes to mfSeriesId.
     */
    private static final String MF_RESPONSE_SERIES_ID = "seriesId";
    private static final String MF_RESPONSE_MATCH_STATUS = "matchStatus";
    private static final String MF_RESPONSE_ENCODED_TITLES = "encodedTitles";
    private static final String MF_RESPONSE_UNIVERSAL_PROGRAM_ID = "universalProgramId";
    
    public GetTitleMessageDispatcher() {
    }
    
    public GetTitleMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {        
        try {
            // check if mediaFirst mfTitleId is null or empty
            Util.validateRequired(workflowMessage, MediaFirstWfsMessageConstant.MF_TITLE_ID);
            String mfTitleId = Util.getStringValueTrimmed(workflowMessage,
                                                          MediaFirstWfsMessageConstant.MF_TITLE_ID);
                    
            MediaFirstResponse mfResponse = getMediaFirstRestClient().getTitle(mfTitleId);
            WorkflowMessage responseMsg = buildResponse(workflowMessage, mfResponse);           
            // Anything but an explicit TRUE, including a null flag, skips parsing, so the body of
            // an unsuccessful call is never read.
            if (!Boolean.TRUE.equals(mfResponse.getResult())) {
                return responseMsg;
            }            
            
            Map<?, ?> mapObj = new ObjectMapper().readValue(mfResponse.getMessage(), Map.class); 
            
            // get mediaFirst series ID based on mediaFirst titleId mapKey is
            // "seriesId"
            responseMsg.putValue(MediaFirstWfsMessageConstant.MF_SERIES_ID,
                                (mapObj.get(MF_RESPONSE_SERIES_ID) != null ? mapObj.get(MF_RESPONSE_SERIES_ID).toString() :""));   
            
            // get mediaFirst match status based on mediaFirst titleId mapKey is
            // "matchStatus"
            responseMsg.putValue(MediaFirstWfsMessageConstant.MF_MATCH_STATUS,
                                (mapObj.get(MF_RESPONSE_MATCH_STATUS) != null ? mapObj.get(MF_RESPONSE_MATCH_STATUS).toString() :""));
            
            // get mediaFirst universal program id based on mediaFirst titleId mapKey is
            // "universalProgramId"            
            responseMsg.putValue(MediaFirstWfsMessageConstant.MF_UNIVERSAL_PROGRAM_ID,
                                 (mapObj.get(MF_RESPONSE_UNIVERSAL_PROGRAM_ID) != null ? mapObj.get(MF_RESPONSE_UNIVERSAL_PROGRAM_ID).toString() :""));
                                  
            // The cast is unchecked. If encodedTitles is present but not a JSON array, it fails
            // here; elements that are not JSON objects fail in the loop below. Either way the
            // catch turns the error into MediaFirstRunTimeException.
            List<Map<?,?>> encodedTitles = (List<Map<?, ?>>) mapObj.get(MF_RESPONSE_ENCODED_TITLES);
           
            // get mediaFirst encoded titles as JSON strings, mapKey is
            // "encodedTitles"
            List<String> encodedTitlesStrList = new ArrayList<String>();
            if (null != encodedTitles && !encodedTitles.isEmpty()) {                
 
                ObjectMapper mapper = new ObjectMapper();
                for (Map<?, ?> encodedTitle : encodedTitles) {
                        
                    // Each element is written back as a compact JSON string, so
                    // [{"id":"a"},{"id":"b"}] becomes a list of two strings, {"id":"a"} and
                    // {"id":"b"}.
                    encodedTitlesStrList.add(mapper.writeValueAsString(encodedTitle));
                }
                responseMsg.putValue(MediaFirstWfsMessageConstant.MF_REQUEST_ENCODED_TITLES,
                                     encodedTitlesStrList);
            } else {
                
                // A missing or empty array still writes the key, holding an empty list, so the key
                // is present on every successful reply.
                responseMsg.putValue(MediaFirstWfsMessageConstant.MF_REQUEST_ENCODED_TITLES,
                                     encodedTitlesStrList);
            }            
            return responseMsg;
        } catch (Exception e) {
            String nackMsg = "An error occurs when getting Title.";
            logger.error(nackMsg, e);
            
            // The original message is appended without a separator, and the exception is kept as
            // the cause.
            throw new MediaFirstRunTimeException(nackMsg + e.getLocalizedMessage(), e);
        }
    }
}
