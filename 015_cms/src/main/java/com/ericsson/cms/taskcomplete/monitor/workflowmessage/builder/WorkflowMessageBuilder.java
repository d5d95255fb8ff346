package com.ericsson.cms.taskcomplete.monitor.workflowmessage.builder;

import com.sysavio.workflow.comm.ISource;
import com.sysavio.workflow.comm.internal.DeviceFactory;
import com.sysavio.workflow.core.graph.exe.ExecutionContext;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.net.MalformedURLException;

/**
 * The WorkflowMessageBuilder provides a set of APIs to easily create workflow-messages.
 * It provides methods for easily building the main parts of a workflow-message.
 */
public class WorkflowMessageBuilder {

    public static final String TASK_UPDATE = "task-update";
    public static final String TASK_COMPLETE = "task-complete";

    /**
     * Holds no message until a create method runs. Calling any setter first throws
     * NullPointerException, and build() then returns null.
     */
    private WorkflowMessage message;

    /**
     * Create WorkflowMessage.
     *
     * @param uid message uid
     * @return WorkflowMessageBuilder
     */
    public WorkflowMessageBuilder createWorkflowMessage(final String uid) {
        // Calling a create method again replaces the message, so values set on the earlier one are
        // not carried over.
        this.message = WorkflowMessageFactory.createControlMessage(uid);
        return this;
    }

    /**
     * Create WorkflowMessage with ExecutionContext.
     *
     * @param uid message uid
     * @param ctx execution context
     * @return WorkflowMessageBuilder
     */
    public WorkflowMessageBuilder createWorkflowMessage(final String uid, final ExecutionContext ctx) {
        this.message = WorkflowMessageFactory.createControlMessage(uid, ctx);
        return this;
    }

    /**
     * Set the message key for the WorkflowMessage.
     *
     * @param key messageKey
     * @return WorkflowMessageBuilder
     */
    public WorkflowMessageBuilder messageKey(final String key) {
        this.message.setKey(new MessageKeyImpl(key));
        return this;
    }

    /**
     * Set messageType for a WorkflowMessage.
     *
     * @param type messageType
     * @return WorkflowMessageBuilder
     */
    public WorkflowMessageBuilder messageType(final WorkflowMessage.MessageType type) {
        this.message.setType(type);
        return this;
    }

    /**
     * Set the notification messageType.
     *
     * @return WorkflowMessageBuilder
     */
    public WorkflowMessageBuilder notificationType() {
        // Shorthand for messageType(notification). A later messageType call overrides it, since
        // the last call wins.
        messageType(WorkflowMessage.MessageType.notification);
        return this;
    }

    /**
     * Set message command.
     *
     * @param command workflow message command.
     * @return WorkflowMessageBuilder
     */
    public WorkflowMessageBuilder command(final String command) {
        this.message.setCommand(new WPCLCommand(command));
        return this;
    }

    /**
     * Set TaskComplete Command.
     *
     * @return WorkflowMessageBuilder
     */
    public WorkflowMessageBuilder taskCompleteCommand() {
        // Sets the command to TASK_COMPLETE. A later command call replaces it.
        command(TASK_COMPLETE);
        return this;
    }

    /**
     * Set the source. The String based source is converted to a source object.
     *
     * @param connectionString connection string that will be converted into a source
     * @return WorkflowMessageBuilder
     * @throws MalformedURLException if the connection string is malformed
     */
    public WorkflowMessageBuilder source(final String connectionString) throws MalformedURLException {
        // The cast assumes the device built from the connection string is an ISource. Any other
        // device type fails with ClassCastException, and the message's source is left unchanged.
        final ISource input = (ISource) DeviceFactory.newInstance().createDevice(connectionString);
        this.message.setSource(input);
        return this;
    }

    /**
     * Set parameters value to a workflow message.
     *
     * @param name  workflow message Key
     * @param value workflow message Value
     * @return WorkflowMessageBuilder
     */
    public WorkflowMessageBuilder parameters(final String name, final String value) {
        this.message.putValue(name, value);
        return this;
    }

    /**
     * Set parameters value to a workflow message overloaded.
     *
     * @param name  workflow message Key
     * @param value workflow message Value
     * @return WorkflowMessageBuilder
     */
    public WorkflowMessageBuilder parameters(final String name, final Object value) {
        this.message.putValue(name, value);
        return this;
    }

    /**
     * Build the resulting message.
     *
     * @return the built Workflow Message
     */
    public WorkflowMessage build() {
        // Returns the same instance the builder holds, not a copy. Setter calls after build()
        // still change the returned message.
        return this.message;
    }

}
