package com.ericsson.ps.workflow.adaptor.command;

import com.sysavio.workflow.message.WorkflowMessage;

/**
 * This interface defined any commands that will be executed by
 * {@link AbstractPSAdaptor}. Any command which needs to be executed by adaptor
 * class must implement this interface directly or indirectly by extending
 * {@link AbstractAdaptorCommand}.
 * 
 */
public interface IAdaptorCommand {
    /**
     * Values select the execution path in AdaptorExecutor. Any value other than 1 or 3 is treated
     * as a task update command.
     */
    public static final int DEFAULT_COMMAND_TYPE = 1;
    public static final int TASK_UPDATE_COMMAND_TYPE = 2;
    public static final int INTERNAL_WORKFLOW_COMMAND = 3;

    /**
     * This method should provide url used for this command.
     * 
     * @return
     */
    public String getURL();

    /**
     * This is the main method which should implemented adaptor operation.
     * 
     * @throws PSAdaptorException
     */
    public void execute() throws PSAdaptorException;

    /**
     * This is a hook method provided to fill any response parameters for a
     * given command. For e.g. getEncodingStatus command will need to set the
     * status value in the response parameter. This method allows any command to
     * fill their own parametes.
     * 
     * @param responseMessage
     *            . WFS message where command can set response parameters.
     */
    public void fillParametersInAckMessage(WorkflowMessage responseMessage);

    /**
     * This is a hook method provided to fill any response parameters for a given
     * command. This is identical to fillParametersInAckMessage, except it is
     * used in case of failure, this must be implemented by commands where they
     * want to provide additional NACK parameters and avoid it in ACK messages.
     * 
     * @param message
     */
    public void fillParametersInNackMessage(WorkflowMessage message);

    /**
     * This method should provide command type of the main command.
     * 
     * @return Command type which is used by {@link AdaptorExecutor} to
     * execute this command.
     * @see IAdaptorCommand#DEFAULT_COMMAND_TYPE
     * @see IAdaptorCommand#TASK_UPDATE_COMMAND_TYPE
     * @see IAdaptorCommand#INTERNAL_WORKFLOW_COMMAND
     */
    public int getCommandType();
}
