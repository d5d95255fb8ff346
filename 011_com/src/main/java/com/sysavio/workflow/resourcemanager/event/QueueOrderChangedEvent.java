/*
 * Immutable event that carries the token whose queue position changed and the priority it now has,
 * together with the event source.
 */
package com.sysavio.workflow.resourcemanager.event;

import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.ProcessPriority;
import com.sysavio.workflow.core.event.WorkflowEvent;

/**
 * The priority of a queued token was changed, which reorders the resource group queue.
 */
public class QueueOrderChangedEvent extends WorkflowEvent {

    private static final long serialVersionUID = 1L;

    private final CustomToken token;
    /**
     * The token's new priority, which decides where it now sits in the group queue.
     */
    private final ProcessPriority priority;

    public QueueOrderChangedEvent(Object source, CustomToken token, ProcessPriority priority) {
        super(source);
        this.token = token;
        this.priority = priority;
    }

    public CustomToken getToken() {
        return token;
    }

    public ProcessPriority getPriority() {
        return priority;
    }
}
