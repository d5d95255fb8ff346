/*
 * Reads or deletes one common property in the distributed cache. The action comes from the
 * dispatcher's configured processType, not from the message. The message supplies titleId and
 * name, which are joined into the cache key. GET answers with an ack whose result is the stored
 * value or an empty string, and REMOVE answers with an ack flagged remove_success. Any exception
 * becomes a nack with its message.
 */
package com.ericsson.cms.common.property.dispatcher;

import com.ericsson.cms.common.property.entity.CommonProperty;
import com.ericsson.cms.common.property.service.ICommonPropertyService;
import com.ericsson.cms.common.property.service.impl.CommonPropertyServiceImpl;
import com.ericsson.cms.prepack.cache.entity.StringKey;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

public class GetOrRemoveCommonPropertyDispatcher extends CommonPropertyDispatcherBase {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetOrRemoveCommonPropertyDispatcher.class));

    public GetOrRemoveCommonPropertyDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        WorkflowMessage responseMessage = null;
        try {
            String titleId = (String) workflowMessage.getParameterValue("titleId");
            String name = (String) workflowMessage.getParameterValue("name");

            logger.debug("GetOrRemoveCommonPropertyDispatcher.performOperation(). Getting or removing common property by name: " + name + "with title id: " + titleId);
            String processType = getConfiguration().getParameterValue("processType");
            // valueOf throws for a missing or unknown processType, and the catch below turns that
            // into a nack, so a misconfigured dispatcher nacks every request.
            ProcessType processTypeEumn = ProcessType.valueOf(processType);

            ICommonPropertyService commonPropertyService = new CommonPropertyServiceImpl();
            // Key layout: titleId 42 and name rating give TITLE_42_rating, and a missing parameter
            // is concatenated as the text null.
            StringKey cpKey = new StringKey("TITLE_" + titleId + "_" + name);

            CommonProperty cp = null;
            switch (processTypeEumn) {
                case GET:
                    cp = commonPropertyService.getContent(cpKey);
                    break;
                case REMOVE:
                    commonPropertyService.removeContent(cpKey);
                    responseMessage = WorkflowMessageFactory.createAckMessage(workflowMessage);
                    responseMessage.putValue("remove_success", true);
                    // Returning here skips the lookup below, so a remove reply carries
                    // remove_success but no result field.
                    return responseMessage;
            }

            // An absent property yields an empty result rather than a nack, so callers cannot tell
            // a missing property from one stored with an empty value.
            String value = "";
            if (cp != null) {
                value = cp.getValue();
            }

            logger.debug("Common Property value: " + value);
            responseMessage = WorkflowMessageFactory.createAckMessage(workflowMessage);
            responseMessage.putValue("result", value);
        } catch (Exception e) {
            logger.error("Error while getting or removing common property.", e);
            responseMessage = generateNackMessage(workflowMessage, e.getMessage());
        }

        return responseMessage;
    }
}
