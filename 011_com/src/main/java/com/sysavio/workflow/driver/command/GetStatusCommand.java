package com.sysavio.workflow.driver.command;

import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.ProcessStatus;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.command.locate.TokenLocatorException;
import com.sysavio.workflow.driver.service.IPersistenceService;
import com.sysavio.workflow.message.WorkflowMessage;

import org.jbpm.graph.exe.Token;

/**
 * This is a concrete class and implements features of BaseTokenCommand. It implements
 * executeImpl method to provide functionality to get the status of
 * work order.
 *
 * @see BaseTokenCommand
 */

public class GetStatusCommand extends BaseTokenCommand
{
    /**
     * Looked up once, when the command is built, and used to find a token directly by id.
     */
    private IPersistenceService ps;

    /**
     * @param message WorkflowMessage.
     */
    public GetStatusCommand( WorkflowMessage message )
    {
        super( message );
        
        ps = ServiceRegistry.getDefault().
                lookup(IPersistenceService.class);
    }
    
    /**
     * It returns WorkflowMessageAcknowledged.
     * @return WorkflowMesage object
     */
     protected WorkflowMessage executeImpl( Token token )
     {
         // TODO: lock token for status query
         
         WorkflowMessage ack = createSuccessResponse();

         // Status is read from the token without any lock, so it may change at the same moment.
         CustomToken ct = CustomToken.class.cast(token);
         ProcessStatus status = ct.getStatus();
             
         ack.getPayload().putValue("Status", status.name());

         return ack;
     }

    /**
     * Override default implementation to provide flexibility to get the status of
     * work order given the request key.
     */
    @Override
    protected Token getToken() throws TokenLocatorException
    {
        // The request key must be the numeric token id; a missing key or text that is not a number
        // is reported as an invalid request key.
        Object key = message.getKey();
        if (key == null)
        {
            throw new TokenLocatorException("Invalid request key " + key);
        }
        long tokenId = parseTokenId(key);
        CustomToken token = ps.getToken(tokenId);
        
        if (token != null)
        {
            return token;
        }
        
        throw new TokenLocatorException("Invalid request key " + tokenId);
    }
}
