/*
 * Writes parallel lists of field xpaths and values from the request into a file as one JSON object
 * keyed by xpath, then returns an acknowledgement. Only the file path is validated up front. The
 * two lists are fetched inside the write, so any failure there is logged and rethrown as
 * CMAdditionalException.
 */
package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.exception.CMAdditionalException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * save the content evaluation result to a file
 */
public class SaveContentEvaluationResultMessageDispatcher extends ContentMessageDispatcher {

    public static final String CONTENT_EVALUATION_RESULT_FILE_PATH = "filePath";
    public static final String FIELD_XPATHS = "fieldXpaths";
    public static final String FIELD_VALUES = "fieldValues";
    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(SaveContentEvaluationResultMessageDispatcher.class));

    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        return doPerformOperation(this, message, response);
    }

    /**
     * Returns the parameter as a list of strings only when it is a List; a missing or differently
     * typed parameter fails at once. This cast does not check the element types.
     */
    @SuppressWarnings("unchecked")
    protected List<String> getListParameter(WorkflowMessage workflowMessage, String name) {
        Object value = workflowMessage.getParameterValue(name);
        if (value instanceof List) {
            return (List<String>) value;
        } else {
            throw new CMAdditionalException("Parameter not exists or parameter is not a list object: " + name);
        }
    }

    private static final WorkflowMessage doPerformOperation(SaveContentEvaluationResultMessageDispatcher dispatcher, WorkflowMessage message,
            WorkflowMessage response) {
        Util.validateRequired(message, CONTENT_EVALUATION_RESULT_FILE_PATH);
        String filePath = Util.getStringValueTrimmed(message, CONTENT_EVALUATION_RESULT_FILE_PATH);
        // The output file is opened before the lists are read, so it is created or truncated even
        // when a list parameter is missing. Try-with-resources closes it on every path.
        try (OutputStream output = new FileOutputStream(filePath)) {
            List<String> xpaths = dispatcher.getListParameter(message, FIELD_XPATHS);
            List<String> values = dispatcher.getListParameter(message, FIELD_VALUES);
            Map<String, String> result = new HashMap<String, String>();
            // Pairs entries by index: xpaths [a, b] with values [1, 2] give {a=1, b=2}. A repeated
            // xpath keeps its later value. A values list shorter than the xpaths list throws, and
            // the catch below wraps that error.
            for (int i = 0; i < xpaths.size(); i++) {
                result.put(xpaths.get(i), values.get(i));
            }
            StringWriter jsonStringWriter = new StringWriter();
            new ObjectMapper().writeValue(jsonStringWriter, result);
            IOUtils.write(jsonStringWriter.toString(), output);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Content evaluation result saved to: " + filePath);
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            throw new CMAdditionalException(e.getMessage(), e);
        }
        return WorkflowMessageFactory.createAckMessage(message);
    }



}
