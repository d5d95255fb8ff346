package com.sysavio.workflow.driver.command;

import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.command.locate.TokenLocatorException;
import com.sysavio.workflow.driver.service.IPersistenceService;
import com.sysavio.workflow.driver.service.IProcessManagerService;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.concurrent.Future;

import org.jbpm.graph.exe.Token;

/**
 * This is a concrete class and implements features of BaseTokenCommand. It implements
 * executeImpl method to provide functionality to restart the work order.
 *
 * @see BaseTokenCommand
 */

public class RestartCommand extends BaseTokenCommand
{
    private IProcessManagerService service;
    private IPersistenceService pm;

    /**
     * @param message WorkflowMessage.
     */
    public RestartCommand( WorkflowMessage message )
    {
        super( message );
        
        service = ServiceRegistry.getDefault().
                lookup(IProcessManagerService.class);
        pm = ServiceRegistry.getDefault().
                lookup(IPersistenceService.class);
    }
    
    /**
     * It returns WorkflowMessageAcknowledged.
     * @return WorkflowMesage object
     */
     protected WorkflowMessage executeImpl( Token token )
     {
         WorkflowMessage ack = createSuccessResponse();
         
         // Restart works on the whole process instance, whose id is passed to the service.
         long pid = token.getProcessInstance().getId();
         try
        {
            Future<CustomToken> f = service.restart(pid);
            // The call blocks until the restart finishes; the new root token's id is returned as
            // the new request key.
            ack.getPayload().putValue("NewRequestKey", Long.toString(f.get().getId()));
        }
        catch (Exception e)
        {
            return createErrorResponse(e.getMessage());
        }

         return ack;
     }

    /**
     * Override default implementation to locate the root token of the
     * work order given the request key.
     */
    @Override
    protected Token getToken() throws TokenLocatorException
    {
        // The key must be a numeric token id, as for the status command; a missing key or one that
        // does not parse is reported as a locator failure.
        Object key = message.getKey();
        if (key == null)
        {
            throw new TokenLocatorException("Missing request key");
        }
        long tokenId = parseTokenId(key);
        CustomToken token = pm.getToken(tokenId);
        if (token == null)
        {
            throw new TokenLocatorException("Invalid request key " + tokenId);
        }
        
        // Restart always works on the root token, even when the key names a child token.
        if (!token.isRoot())
        {
            token = token.getProcessInstance().getRootToken();
        }

        // A refused restart is reported as a locator failure, so execute returns an error response
        // and also logs the message.
        if (token.getProcessInstance().getCanBeRestarted() == false)
        {
            throw new TokenLocatorException("Restart from status " + 
                    token.getStatus() + " is not allowed");
        }

        return token;
    }
}
