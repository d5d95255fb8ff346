/*
 * Sends the trimmed mfTitleIds value from the workflow message to the REST client's title-link
 * create-or-update call and wraps the media-first reply as the workflow response. mfTitleIds is
 * required. Any failure, including a missing value, is logged and rethrown as
 * MediaFirstRunTimeException with the cause's message appended.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class CreateOrUpdateTitleLinkMessageDispatcher extends AbstractMediaFirstMessageDispatcher {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(CreateOrUpdateTitleLinkMessageDispatcher.class));

    public CreateOrUpdateTitleLinkMessageDispatcher() {
    }

    public CreateOrUpdateTitleLinkMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            Util.validateRequired(workflowMessage, new String[] { "mfTitleIds" });
            String mfTitleIds = Util.getStringValueTrimmed(workflowMessage, "mfTitleIds");
            // The whole mfTitleIds string is passed as one value; no splitting is done here.
            return buildResponse(workflowMessage, this.getMediaFirstRestClient().createOrUpdateTitleLink(mfTitleIds));
        } catch (Exception e) {
            // The cause's message follows the period directly, with no space between them.
            String nackMsg = "An error occurs during the Title Link creation or update." + e.getMessage();
            logger.error(nackMsg, e);
            throw new MediaFirstRunTimeException(nackMsg, e);
        }

    }
}
