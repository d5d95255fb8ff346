package com.sysavio.workflow.driver.command;

import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.driver.event.message.TaskUpdateEvent;
import com.sysavio.workflow.message.WorkflowMessage;

import org.jbpm.graph.exe.Token;

/**
 * This is a concrete class and implements features of BaseTokenCommand. It implements
 * executeImpl method to provide functionality to handle task update messages from
 * external systems.
 *
 * @see BaseTokenCommand
 */
public class TaskUpdateCommand extends BaseTokenCommand
{
    /**
     * @param message WorkflowMessage.
     */
    public TaskUpdateCommand( WorkflowMessage message )
    {
        super( message );
    }
    
    /**
     * It returns WorkflowMessageAcknowledged.
     * @return WorkflowMesage object
     */
    @Override
     protected WorkflowMessage executeImpl( Token token )
     {            
         // The percent value is passed on exactly as received; it may be null and is not parsed or
         // range-checked here.
         String pct = message.getCommand().getParameterValue("percent");
         // The update is only announced through an asynchronous event, so success is returned
         // before any listener runs.
         DefaultMediator.getInstance().sendAsync(new TaskUpdateEvent(this, token, message, pct));
         return createSuccessResponse();
     }
}
