/*
 * Compares two workflow messages in tests, first converting generic IMessage objects to
 * WorkflowMessage, and fails through JUnit assertions on the first mismatch.
 */
package com.ericsson.cms.devices.test.common;

import com.ericsson.cms.devices.test.common.util.MessageConvertUtil;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.Map;

import junit.framework.Assert;

/**
 * Provides methods for asserting objects of
 * {@link com.sysavio.workflow.message.WorkflowMessage} objects.
 */
public class WorkflowResponseMessageAssertion {

    public static void assetWorkflowResponse(WorkflowMessage messageExpect, WorkflowMessage resultToCheck) {
        // The types must match, and then each parameter in the result's payload must equal the
        // expected message's value for that key, so keys present only in the expected message are
        // not compared.
        Assert.assertEquals(messageExpect.getType(), resultToCheck.getType());
        Map<String, Object> resultMap = resultToCheck.getPayload().getAll();
        for (Map.Entry<String, Object> parameter : resultMap.entrySet()) {
            Assert.assertEquals(messageExpect.getParameterValue(parameter.getKey()), parameter.getValue());
        }
    }

    public static void assetWorkflowResponse(IMessage messageExpect, IMessage resultToCheck) throws Exception {
        WorkflowMessage expectMessage = MessageConvertUtil.toWorkflowMessage(messageExpect);
        WorkflowMessage actualMessage = MessageConvertUtil.toWorkflowMessage(resultToCheck);
        assetWorkflowResponse(expectMessage, actualMessage);
    }

}
