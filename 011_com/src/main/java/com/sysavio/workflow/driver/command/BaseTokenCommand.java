package com.sysavio.workflow.driver.command;

import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.ProcessStatus;
import com.sysavio.workflow.core.ResourceGroupAware;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.command.buffer.IDelayedCommandService;
import com.sysavio.workflow.driver.command.locate.CompositeKeyMatcher;
import com.sysavio.workflow.driver.command.locate.RequestKeyLookup;
import com.sysavio.workflow.driver.command.locate.TokenLocatorException;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.command.AbstractCommand;
import com.sysavio.workflow.message.event.WorkflowMessageLogEvent;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.resourcemanager.FinderException;
import com.sysavio.workflow.resourcemanager.ResourceManagement;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroupQueueItem;
import com.sysavio.workflow.util.DeviceTypeUtil;

import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.Token;
import org.w3c.dom.Document;

/**
 * This class must be extended by all commands that need to find the token
 * representing the work order upon which this command will act.
 */
public abstract class BaseTokenCommand extends AbstractCommand
{
    /**
     * Both helpers are created per command and used only to render the message as XML when token
     * lookup fails.
     */
    protected Marshaller marshaller;
    protected TransformerFactory transformerFactory;
    private static final Logger logger = Logger.getLogger(BaseTokenCommand.class);

    /**
     * @param message The message to be processed (must not be null). 
     */
    protected BaseTokenCommand(WorkflowMessage message)
    {
        super(message);
        
        marshaller = Marshaller.newMarshaller();
        transformerFactory = TransformerFactory.newInstance();
    }

    /**
     * Finds the token associated with the message, by request key if the message
     * has one, otherwise by composite key matching.
     * @return  The Token associated with the message.
     */
    protected Token getToken() throws TokenLocatorException
    {
        // A non-empty request key means the sender names the work order directly, so the exact
        // lookup is preferred; a null or empty key falls back to matching on the message contents.
        IMessageKey key = message.getKey();
        if (key != null && key.toString().length() > 0)
        {
            return new RequestKeyLookup().locate(message);
        }

        return new CompositeKeyMatcher().locate(message);
    }

    /**
     * Check whether this command is ready to be executed or it should be delayed.  Commands 
     * are delayed when the work order is in QUEUED status, its resources were not internally 
     * acquired and it is not in the waiting queue of its resource group.
     * 
     * @param token The token located for the message.
     * @return true if the command can be executed now, false if it should be delayed.
     */
    private boolean isReady(CustomToken token)
    {
        // Only QUEUED work orders can be held back; any other status runs at once.
        if (token.getStatus() == ProcessStatus.QUEUED)
        {
            ResourceManagement rm = ServiceRegistry.getDefault().
                    lookup(ResourceManagement.class);
            // If the current node has no resource group id, or the group cannot be found, this is
            // null and there is no group to wait on, so the command runs.
            ResourceGroup group = getResourceGroup(rm, token);            
            
            // An internally acquired group needs no queue check, so the command runs.
            if ( group != null && !group.isInternallyAcquired() )
            {
                for (ResourceGroupQueueItem item : group.getQueue())
                {
                    // Token ids are compared as numbers, so a token waiting in its group's queue
                    // counts as ready even though it is still QUEUED.
                    if (item.getTokenId() == token.getId())
                    {
                        return true;
                    }
                }
                // Queued, not internally acquired and not in the group's queue: the caller buffers
                // the command for later.
                return false;
            }
        }

        return true;
    }

    /**
     * Determines the resource group associated with the token.
     * @param rm Resource manager service.
     * @param token Jbpm token object.
     * @return ResourceGroup object.
     */
    private ResourceGroup getResourceGroup(ResourceManagement rm, Token token)
    {
        // Both casts throw ClassCastException if the token is not a CustomToken or its current
        // node does not implement ResourceGroupAware.
        CustomToken ct = CustomToken.class.cast(token);
        Node node = ct.getCurrentNode();
        
        ResourceGroupAware t = ResourceGroupAware.class.cast(node);
        Long id = t.getResourceGroupID();
        if (id == null)
        {
            return null;
        }

        ResourceGroup group = null;
        try
        {
            // A FinderException is logged, and an unknown group id gives null, just as a missing
            // id does.
            group = rm.getResourceGroup(id);
        }
        catch (FinderException e)
        {
            logger.warn("Resource group " + id + " not found for " + token, e);
        }

        return group;
    }

    /**
     * Reads a request key as the numeric token id.
     * @throws TokenLocatorException if the key is not a number
     */
    protected long parseTokenId(Object key) throws TokenLocatorException
    {
        try
        {
            return Long.parseLong(key.toString());
        }
        catch (NumberFormatException e)
        {
            throw new TokenLocatorException("Invalid request key " + key);
        }
    }

    /**
     * The concrete class must provide the implementation which will be 
     * run after request token is located.
     * @return Success or error response. Should never return null.
     */
    protected abstract WorkflowMessage executeImpl(Token token);

    /**
     * Main method which is used to initiate request processing.
     * @return Success or error response. Should never return null.
     */
    public WorkflowMessage execute()
    {
        // getToken may return null without throwing; that case is buffered below, like a token
        // that is not ready.
        CustomToken token = null;
        try
        {
            token = CustomToken.class.cast(getToken());
        }
        catch (TokenLocatorException tle)
        {
            logger.error(tle.getMessage(), tle);
            
            // The full message is written to the error log so that an unmatched message can be
            // examined afterwards.
            logMessage(message);
            
            return createErrorResponse(tle.getMessage());
        }

        // Only a located token that is ready is handed to the subclass; everything else goes to
        // the delayed buffer.
        if (token != null && isReady(token))
        {
            IMessageUID uid = message.getMessageUID();
            logger.info("Located " + token + " for received message [" + uid + "]"); 

            // Save the incoming message for logging
            if ( !message.getMessageUID().isMessageOutgoing() )
            {
                saveRequest( message, token );
            }

            return executeImpl(token);
        }
        
        IDelayedCommandService service = ServiceRegistry.getDefault().
                lookup(IDelayedCommandService.class);
        
        // If no delayed-command service is registered, the command is dropped, yet success is
        // still returned.
        if (service != null)
        {
            logger.debug("Adding [" + message.getMessageUID() + "] to delayed buffer");
            service.addCommand(this);
        }
        
        // The command is delayed, so report success
        return createSuccessResponse();
    }

    /**
     * Saves the message.
     * @param message
     * @param token
     */
    protected void saveRequest(WorkflowMessage message, CustomToken token)
    {
        Resource resource = null;
        
        ResourceManagement rm = ServiceRegistry.getDefault().lookup(ResourceManagement.class);
        // The resource is looked up first by the token that holds it, then by the sender's
        // connection string within the node's resource group.
        resource = rm.getResourceByToken(token.getId());
        
        if (resource == null)
        {
            Node node = token.getCurrentNode();
            if (node instanceof ResourceGroupAware)
            {
                String address = DeviceTypeUtil.getConnectionString(message.getSource());
                
                Long id = ((ResourceGroupAware)node).getResourceGroupID();
                if (id != null)
                {
                    logger.debug(token + ", searching for resource in group " + id + " address " + address);
                    resource = rm.getResourceByConnectionString(address, id.longValue());
                }
            }
        }
        

        // The event is sent even when no resource was found, with a null resource.
        WorkflowMessageLogEvent event = new WorkflowMessageLogEvent(token, token.getNode(), true, 
                resource, message); 
        DefaultMediator.getInstance().send(event);
    }

    /**
     * Logs the workflow message in the case it failed due to a token lookup failure.
     * @param message The workflow message.
     */
    private void logMessage(WorkflowMessage message)
    {
        // Any failure while logging is caught so that it cannot replace the error response being
        // built.
        try
        {
            Document messageDoc = marshaller.marshal(message);

            StringWriter writer = new StringWriter();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.transform(new DOMSource(messageDoc), new StreamResult(writer));
            String contents = writer.toString();

            logger.error("The message that failed to locate the token: " + contents);
        }
        catch( Exception ex )
        {
            logger.error("Failed to log the incoming message[" + message.getMessageUID() +
                "] that failed to locate a token.");
        }
    }
}
