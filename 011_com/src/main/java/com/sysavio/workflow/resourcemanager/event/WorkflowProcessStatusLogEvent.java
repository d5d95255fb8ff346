/*
 * Event recording a status snapshot of a process step: whether it is queued, plus its token, node,
 * task instance, resource group, resource, start and end times, and operational and admin
 * statuses. All of these are fixed at construction. getNode reports the enclosing super-state in
 * place of the node itself when one exists, and toString builds a one-line summary from the
 * getters.
 */
package com.sysavio.workflow.resourcemanager.event;

import com.sysavio.workflow.core.ProcessStatus;
import com.sysavio.workflow.core.event.WorkflowEvent;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;

import java.util.Date;

import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.Token;
import org.jbpm.taskmgmt.exe.TaskInstance;

public class WorkflowProcessStatusLogEvent extends WorkflowEvent {

    private boolean queued;
    private Token token;
    private Node node;
    private TaskInstance taskInstance;
    private ResourceGroup resourceGroup;
    private Resource resource;
    private Date startTime;
    private Date endTime;
    private ProcessStatus operationalStatus;
    private ProcessStatus adminStatus;

    public WorkflowProcessStatusLogEvent(boolean queued, Token token, Node node, TaskInstance taskInstance, ResourceGroup resourceGroup, Resource resource, Date startTime, Date endTime, ProcessStatus operationalStatus, ProcessStatus adminStatus) {
        this.queued = queued;
        this.token = token;
        this.node = node;
        this.taskInstance = taskInstance;
        this.resourceGroup = resourceGroup;
        this.resource = resource;
        this.startTime = startTime;
        this.endTime = endTime;
        this.operationalStatus = operationalStatus;
        this.adminStatus = adminStatus;
    }

    public ProcessStatus getAdminStatus() {
        return adminStatus;
    }

    public Date getEndTime() {
        return endTime;
    }

    /**
     * Goes only one level up: a node nested in super-state S yields S, and a top-level node yields
     * itself. The raw node stored here cannot be reached through any getter when a super-state
     * exists.
     */
    public Node getNode() {
        if (node.getSuperState() != null) {
            return node.getSuperState();
        } else {
            return node;
        }
    }

    public TaskInstance getTaskInstance() {
        return taskInstance;
    }

    public ProcessStatus getOperationalStatus() {
        return operationalStatus;
    }

    public boolean isQueued() { return queued; }

    public Resource getResource() {
        return resource;
    }

    public ResourceGroup getResourceGroup() {
        return resourceGroup;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Token getToken() {
        return token;
    }

    @Override
    public String toString() {
        // Dereferences the token, node, resource group and operational status, so a null in any of
        // them throws NullPointerException. The resource is null-checked and printed as null,
        // while the task instance and admin status are printed through string concatenation.
        return this.getClass().getName() + " : [" +
               "token:" + getToken().getId() +
               " node:" + getNode().getId() +
               " taskInstance:" + getTaskInstance() +
               " resourcegroup:" + getResourceGroup().getId() +
               " resource:" + (getResource() == null ? null : getResource().getId()) +
               " startTime:" + getStartTime() +
               " endTime:" + getEndTime() +
               " operationalStatus:" + getOperationalStatus().name() +
               " adminStatus:" + getAdminStatus() +
               "]";
    }

}
