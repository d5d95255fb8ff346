/*
 * Records one progress entry for a title from a workflow request and replies with an
 * acknowledgement. The transactional performOperation first checks that titleId, status and
 * success are present and that success reads as true or false. It then checks the title, reads the
 * action source from the request, and passes all these values to ProgressManager.updateStatus.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.properties;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.ProgressManager;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

/**
 * Performs a response that adds a progress to the title action progress
 * information.
 */
public class AddTitleProgressMessageDispatcher extends
        AbstractMessageHandler {

    private static final String SCHEDULE_ID = "scheduleId";
    private static final String STATUS = "status";
    private static final String VALUE = "value";
    private static final String SUCCESS = "success";

    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage request,
            WorkflowMessage response) throws Exception {
        Util.validateRequired(request, "titleId", STATUS, SUCCESS);

        // The trimmed text is compared ignoring case, so " TRUE " passes and "1" or "yes" is
        // rejected before getBooleanValue reads it below.
        if (!"true".equalsIgnoreCase(Util.getStringValueTrimmed(request,
                SUCCESS))
                && !"false"
                        .equalsIgnoreCase(Util.getStringValueTrimmed(request,
                                SUCCESS))) {
            throw new RuntimeException(
                    "Parameter success does not have valid values. Expected true or false.");
        }

        long titleID = Util.getLongValue(request, "titleId");

        // The title is checked before any progress is written.
        HandlerUtil.getTitleManager().verifyTitleExists(titleID);

        ITitleActionSource source = HandlerUtil.getActionSource(request);

        // scheduleId and value were not in the required list, so they may be absent from the
        // request.
        ProgressManager.newInstance().updateStatus(
                titleID,
                Util.convertZeroOrLessToNull(Util.getLongValue(request,
                        SCHEDULE_ID)),
                Util.getStringValueTrimmed(request, STATUS),
                Util.getStringValueTrimmed(request, VALUE),
                Util.getBooleanValue(request, SUCCESS),
                source.getComponentName(),
                source.getEntityName(),
                source.getID());

        response = WorkflowMessageFactory.createAckMessage(request);

        return response;
    }
}
