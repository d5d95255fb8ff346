/*
 * Handles a workflow request that starts distribution of a title by id. It reads TitleID, looks up
 * the site manager through JNDI, calls its distribute method, and then returns an ack.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;

import javax.naming.InitialContext;

import org.apache.log4j.Logger;

public class DistributeSiteTitleRequestMessageDispatcher  extends AbstractMessageHandler {
        
    private Logger logger = Logger.getLogger(DistributeSiteTitleRequestMessageDispatcher.class);
    
    public DistributeSiteTitleRequestMessageDispatcher() {
        setLogger(logger);
    }
    
    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
        
        validateRequired(request, "TitleID");

        try {
            Long titleId = Util.getLongValue(request, "TitleID");

            ISiteManager siteManager = (ISiteManager) new InitialContext().lookup("cms/SiteManager/local");
            logger.debug("Inside " + this.getClass().getSimpleName() + ", titleId=" + titleId);

            // Unlike the immediate variant, this handler runs no title or site checks before the
            // call.
            siteManager.distribute(titleId);

        } catch (Exception e) {
            // Errors from the lookup and from distribution both end here, with the original
            // message added to the text.
            throw new RuntimeException("Failed to distribute the Site Title, error: " + e.getMessage());
        }

        response.setType(WorkflowMessage.MessageType.ack);
        return response;
    }
}
