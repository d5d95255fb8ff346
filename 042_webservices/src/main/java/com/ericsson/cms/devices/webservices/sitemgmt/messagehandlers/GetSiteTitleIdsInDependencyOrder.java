/*
 * Returns the site title ids of one master title, in the dependency order the site manager service
 * gives, as a list in an ack response. A negative master id is rejected before the service is
 * looked up.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;

import java.util.List;

public class GetSiteTitleIdsInDependencyOrder extends AbstractMessageHandler {

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        validateRequired(message, "MasterTitleId");

        Long masterTitleId = Util.getLongValue(message, "MasterTitleId");
        // Zero passes this check; only values below zero, such as -1, are refused.
        if (masterTitleId < 0L) {
            throw new RuntimeException("Parameter MasterTitleId is Negative");
        }

        List<Long> orderedSiteTitleIds;

        try {
            ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);

            orderedSiteTitleIds = siteManager.getSiteTitleIdsInDependencyOrder(masterTitleId);

            response.setType(MessageType.ack);
            // The list is passed through unchanged, so its order is the service's dependency
            // order.
            response.putValue("SiteTitleIds", orderedSiteTitleIds);
        }
        catch (Exception e) {
            String msg = new StringBuilder().append("Failed to obtain the Site Titles, error: ").append(e.getMessage()).toString();
            throw new RuntimeException(msg);
        }
        return response;
    }
}
