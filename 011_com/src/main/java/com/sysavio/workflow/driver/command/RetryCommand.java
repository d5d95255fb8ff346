package com.sysavio.workflow.driver.command;

import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.command.locate.TokenLocatorException;
import com.sysavio.workflow.driver.service.IPersistenceService;
import com.sysavio.workflow.driver.service.IProcessManagerService;
import com.sysavio.workflow.message.WorkflowMessage;

import org.jbpm.graph.exe.Token;

/**
 * This is a concrete class and implements features of BaseTokenCommand. It implements
 * executeImpl method to provide functionality to retry the work order.
 *
 * @see BaseTokenCommand
 */

public class RetryCommand extends BaseTokenCommand
{
    private IProcessManagerService pm;
    private IPersistenceService ps;

    /**
     * @param message WorkflowMessage.
     */
    public RetryCommand( WorkflowMessage message )
    {
        super( message );
        pm = ServiceRegistry.getDefault().
                lookup(IProcessManagerService.class);
        ps = ServiceRegistry.getDefault().
                lookup(IPersistenceService.class);
    }
    
    /**
     * Override default implementation to locate the token of the
     * work order given the request key.
     */
    @Override
    protected Token getToken() throws TokenLocatorException
    {
        // The key must be a numeric token id; unlike restart, the token named is used as it is,
        // without moving to the root.
        Object key = message.getKey();
        if (key == null)
        {
            throw new TokenLocatorException("Missing request key");
        }
        long tokenId = parseTokenId(key);
        CustomToken token = ps.getToken(tokenId);
        if (token == null)
        {
            throw new TokenLocatorException("Invalid request key " + tokenId);
        }
        
        // A refused retry is reported as a locator failure, so it produces an error response from
        // execute.
        if (token.getProcessInstance().getCanBeRetried() == false)
        {
            throw new TokenLocatorException("Retry from status " + 
                    token.getStatus() + " is not allowed");
        }

        return token;
    }

    /**
     * It returns WorkflowMessageAcknowledged.
     * @return WorkflowMesage object
     */
     protected WorkflowMessage executeImpl( Token token )
     {
         try
        {
            // The cast relies on getToken above, which always returns a CustomToken.
            pm.resume((CustomToken)token);
        }
        catch (Exception e)
        {
            return createErrorResponse(e.getMessage());
        }

         return createSuccessResponse();
     }
}
