/*
 * Event carrying a jBPM token, the id of a resource group and an allocation key string, together
 * with the source passed up to WorkflowEvent. The values are set once in the constructor and only
 * read through the getters.
 */
package com.sysavio.workflow.resourcemanager.event;

import com.sysavio.workflow.core.event.WorkflowEvent;

import org.jbpm.graph.exe.Token;

public class AcquireResourceEvent extends WorkflowEvent {

    private Token token;
    private Long resourceGroupId;
    private String resourceAllocationKey;

    public AcquireResourceEvent(Object source, Token token, Long resourceGroupId, String resourceAllocationKey) {
        super(source);
        this.token = token;
        this.resourceGroupId = resourceGroupId;
        this.resourceAllocationKey = resourceAllocationKey;
    }

    public Token getToken() { return token; }
    public Long getResourceGroupId() { return resourceGroupId; }
    public String getResourceAllocationKey() { return resourceAllocationKey; }

}
