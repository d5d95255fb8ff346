/*
 * Handles a workflow request to retire a title: it reads the required title id, confirms the title
 * exists, asks the title manager to retire it under the request's action source, and answers with
 * a plain ack.
 */
package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class RetireTitleMessageDispatcher extends ContentMessageDispatcher {

    private final static String TITLE_ID = "titleId";

    public RetireTitleMessageDispatcher(IDispatcherConfiguration conf,
            IDestination destination) {
        super(conf, destination);
    }

    @Override
    @Transactional
    protected WorkflowMessage generateResponse(WorkflowMessage request) {
        Util.validateRequired(request, new String[]{TITLE_ID});
        long titleId = Util.getLongValue(request, TITLE_ID);
        ITitleManager manager = getTitleManager();
        // The existence check sits outside the try, so its failures propagate unchanged, while
        // failures from retire are wrapped with the title id and the original as the cause.
        manager.verifyTitleExists(titleId);
        try {
            manager.retire(titleId, getActionSource(request));
        }
        catch (Exception e) {
            throw new RuntimeException("Failed to retire title[" + titleId
                    + "], error: " + e.getLocalizedMessage(), e);
        }
        return WorkflowMessageFactory.createAckMessage(request);
    }
}
