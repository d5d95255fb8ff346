/*
 * Handles a request naming a title: it requires and reads TitleID, looks up the site manager
 * through JNDI and asks it to target that title with its rules. The reply is an ack echoing the
 * request's UID and key, or a nack when the lookup or targeting fails.
 */
package com.ericsson.cms.devices.sites;

import com.ericsson.cms.sites.core.ISiteManager;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import javax.naming.InitialContext;

import org.apache.log4j.Logger;

public class TargetTitleMessageDispatcher extends SMDispatcher {

    private Logger logger = Logger.getLogger(TargetTitleMessageDispatcher.class);
    
    public TargetTitleMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage generateResponse(WorkflowMessage message) {
        // These two calls sit outside the try. Any runtime exception from them reaches
        // SMDispatcher.send and becomes a nack with its generic text.
        Util.validateRequired(message, new String[]{"TitleID"});
        Long titleId = Util.getLongValue(message, "TitleID");

        try {
            logger.debug("Inside " + this.getClass().getSimpleName() + ", titleId=" + titleId);
            ISiteManager siteManager;
            // A new InitialContext is created and the lookup is repeated on every request.
            siteManager = (ISiteManager)new InitialContext().lookup("cms/SiteManager/local");
            siteManager.targetWithRules(titleId);

        } catch (Exception e) {
            String msg = "Failed to target the title, error: " + e.getMessage();
            return generateNackMessage(message, msg); 
        }

        IMessageUID uid = message.getMessageUID();
        IMessageKey key = message.getKey();
        // The ack carries no values, only the request's UID and key so the sender can match it.
        WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
        return response;
    }

}
