package com.sysavio.workflow.driver.command;

import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.ManualTaskNode;
import com.sysavio.workflow.core.TaskVariable;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.event.message.TaskCompleteEvent;
import com.sysavio.workflow.driver.service.IMessageQueueService;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.command.CommandException;

import java.util.Collection;

import org.apache.log4j.Logger;
import org.jbpm.graph.exe.Token;
import org.jbpm.taskmgmt.exe.TaskInstance;
import org.jbpm.taskmgmt.exe.TaskMgmtInstance;

/**
 * This is a concrete class and implements features of BaseTokenCommand. It implements
 * executeImpl method to provide functionality to handle task complete messages from
 * external systems controllers.  When the token is at a manual task node, it
 * will attempt to locate corresponding task instance and complete it.  Otherwise
 * the message is handed to the IMessageQueueService, which stores it in the queue 
 * associated with the token.
 *
 * @see BaseTokenCommand
 */

public class TaskCompleteCommand extends BaseTokenCommand
{
    private static final Logger logger = Logger.getLogger(TaskCompleteCommand.class);

    /**
     * @param message WorkflowMessage.
     */
    public TaskCompleteCommand( WorkflowMessage message )
    {
        super( message );
    }
    
    /**
     * It returns WorkflowMessageAcknowledged.
     * @return WorkflowMesage object
     */
     protected WorkflowMessage executeImpl( Token token )
     {    
         try
        {
            // A manual task is finished in place; any other node queues the message for that node
            // to use later.
            if (token.getNode() instanceof ManualTaskNode)
            {
                TaskInstance ti = getTaskInstance(token);
                if (ti == null)
                {
                    return createErrorResponse("No suitable manual task found");
                }

                // Variables are copied before either ending or failing, so a required value that
                // is missing rejects the message and leaves the task unchanged.
                copyVariables(ti);
                
                // A nack fails the work order and leaves the task instance open; any other type
                // ends the task.
                if (message.getType() == WorkflowMessage.MessageType.nack)
                {
                    CustomToken.class.cast(token).fail();
                }
                else
                {
                    ti.end();
                }
            }
            else
            {
                // Store controller message in the external node queue.
                IMessageQueueService service = ServiceRegistry.getDefault().
                        lookup(IMessageQueueService.class);

                service.addMessage(token, message);
            }
        }
        catch (CommandException e)
        {
            return createErrorResponse(e.getMessage());
        }

         // The event is sent only on success, and it is sent whether the node was manual or not.
         DefaultMediator.getInstance().sendAsync(new TaskCompleteEvent(this, token, message));
         return createSuccessResponse();
     }
     
     /**
     * Locates task instance associated with the current token.
     * @param token
     * @return The unfinished task instance of the token, or null if none is found.
     */
    private TaskInstance getTaskInstance(Token token)
    {
        TaskMgmtInstance tmi = token.getProcessInstance().getTaskMgmtInstance();
        if (tmi == null)
        {
            return null;
        }

        Collection<TaskInstance> instances = tmi.getTaskInstances();
        if (instances == null)
        {
            return null;
        }
        
        // Only an open task instance on this exact token counts; ended ones and those on other
        // tokens are skipped.
        for (TaskInstance ti : instances)
        {
            if ( ti.hasEnded() )
            {
                continue;
            }
            
            if ( token.equals( ti.getToken() ) )
            {
                return ti;
            }
        }
        
        return null;
    }

    /**
     * Copies message payload variables to the task instance.
     * @param ti
     */
    @SuppressWarnings("unchecked")
    private void copyVariables(TaskInstance ti)
     {
         Collection<TaskVariable> variables = 
                 ti.getTask().getTaskController().getVariableAccesses();

         // Every required value is checked before any variable is written to the task.
         for (TaskVariable variable : variables)
         {
             String value = message.getValue(variable.getMappedName());
             if (variable.isWritable() && variable.isRequired() && (value == null || value.length() == 0))
             {
                 throw new CommandException("Value of " + variable.getMappedName() + " is required");
             }
         }

         for (TaskVariable variable : variables)
         {
             String name = variable.getMappedName();
             logger.debug(ti.getToken() + ", variable " + name);
             
             // Read-only variables are never overwritten by the message.
             if ( !variable.isWritable() )
             {
                 continue;
             }
             
             String value = message.getValue(name);
             logger.debug(ti.getToken() + ", value " + value);

             // An empty string counts as missing for a required variable, while an optional one is
             // set to null or empty.
             if (variable.isRequired() && (value == null || value.length() == 0))
             {
                 throw new CommandException("Value of " + name + " is required");
             }
             
             ti.setVariable(name, value);
         }
     }
}
