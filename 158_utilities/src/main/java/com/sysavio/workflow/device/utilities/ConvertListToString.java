/*
 * Joins the items of the request's list parameter into one string with a delimiter and returns it
 * in an ACK under strResult. A missing list counts as empty, and a missing or empty delimiter
 * falls back to a comma.
 */
package com.sysavio.workflow.device.utilities;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Dispatcher which converts a List to a string using specified delimiter.
 *
 */

public class ConvertListToString extends AbstractMessageDispatcher {
    
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ConvertListToString.class));
    private static final String PARAM_DELIMITER = "delimiter";
    private static final String PARAM_STRRESULT = "strResult";
    private static final String PARAM_LIST = "list";
    private static final String DEFAULT_DELIMITER = ",";
    
    /**
     * constructor.
     * 
     * @param conf
     *            iDispatcher configuration.
     * @param destination
     *            IDestination.
     */
    public ConvertListToString(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.workflow.device.utilities.AbstractMessageDispatcher#send()
     */
    @Override
    protected WorkflowMessage send() throws Exception {
        String dlm = getDelimiterParameter();
        logger.debug(String.format("delimiter to use: %s", dlm));
        List<Object> origList = getListParameter();
        
        StringBuilder res = new StringBuilder();
        // Each item is rendered with String.valueOf, so a null item becomes the text null. For [a,
        // b, c] with delimiter - the builder holds a-b-c- after the loop.
        for (Object obj: origList) {
            res.append(String.valueOf(obj)).append(dlm);
        }
        // Remove the last delimiter.
        if (res.toString().endsWith(dlm)) {
            // Drops the trailing delimiter, giving a-b-c in that example; an empty list leaves an
            // empty builder, so nothing is cut.
            res.setLength(res.length() - dlm.length());
        }
        logger.debug(String.format("result string: %s", res.toString()));
        
        // Generate response message and return
        WorkflowMessage response = createAckResponse();
        response.putValue(PARAM_STRRESULT, res.toString());
        return response;
    }
    
    @SuppressWarnings("unchecked")
    private List<Object> getListParameter() {
        // A list parameter that is present but not a List fails this cast with ClassCastException,
        // which the base dispatcher turns into a NACK.
        List<Object> objList = (List<Object>) getRequest().getParameterValue(PARAM_LIST);
        if (objList == null) {
            objList = new ArrayList<Object>();
        }
        return objList;
    }
    
    private String getDelimiterParameter() {
        Object value = getRequest().getParameterValue(PARAM_DELIMITER);
        // Any non-null value is used through toString, so a non-string delimiter still works.
        if (value != null && !value.toString().isEmpty()) {
            return value.toString();
        } else {
            return DEFAULT_DELIMITER;
        }
    }
}
