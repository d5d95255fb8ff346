/*
 * Builds a control-type workflow message from a jBPM execution context. The constructor takes the
 * caller's message UID and derives both the message key and the origin key from the context's
 * token, each through a new DefaultMessageKeyGenerator. The two setters store the title and
 * provider ids in the message's value map under fixed key names. Subclasses pass only their own
 * UID and the context.
 */
package com.ericsson.cms.common.action.message;

import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.DefaultMessageKeyGenerator;
import com.sysavio.workflow.message.util.IMessageKeyGenerationStrategy;

import org.jbpm.graph.exe.ExecutionContext;

public class GenericActionRequestMessage extends WorkflowMessage
{
    /** Title id */
    public static final String TITLE_ID = "titleId";
    
    /** Provider id */
    public static final String PROVIDER_ID = "providerId";
   
    private static final long serialVersionUID = -3445568279825344414L;

    public GenericActionRequestMessage(IMessageUID uid, ExecutionContext ec)
    {
        // createMessageKey and createOrigin have to be static because they run as arguments to
        // super, before this instance exists.
        super(uid, createMessageKey(ec), createOrigin(ec), MessageType.control);
    }
    
    public void setTitleId(String titleId)
    {
        putValue(TITLE_ID, titleId);
    }
    
    public void setProviderId(String providerId)
    {
        putValue(PROVIDER_ID, providerId);
    }
    
    /**
     * Dereferences ec, so ec must not be null, and its token is what the generator works from.
     */
    private static IMessageKey createMessageKey(ExecutionContext ec)
    {
        IMessageKeyGenerationStrategy keyGenStrategy = new DefaultMessageKeyGenerator();
        IMessageKey key = keyGenStrategy.generate(ec.getToken());
        
        return key;  
    }
    
    private static IMessageKey createOrigin(ExecutionContext ec)
    {
        IMessageKeyGenerationStrategy keyGenStrategy = new DefaultMessageKeyGenerator();
        IMessageKey key = keyGenStrategy.generateOrigin(ec.getToken());
        
        return key;  
    }
}
