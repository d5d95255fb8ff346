/*
 * Changes the priority of the running workflow process to the value held in the process variable
 * named by workorderPriority. A null or blank value leaves the priority unchanged.
 */
package com.ericsson.cms.action;

import com.sysavio.workflow.core.ProcessPriority;
import com.sysavio.workflow.core.WorkflowProcess;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * This action class set the current WFS job priority.
 */
public class SetJobPriorityAction implements ActionHandler {

    private static final long serialVersionUID = 3255815432046621238L;

    private String workorderPriority;

    @Override
    public void execute(ExecutionContext context) throws Exception {
        String priority = (String) context.getVariable(getWorkorderPriority());
        if (priority != null && !priority.trim().equals("")) {
            WorkflowProcess process = (WorkflowProcess) context.getToken().getProcessInstance();
            // Only the blank test trims; the stored string is passed to ProcessPriority.valueOf
            // exactly as read.
            process.setPriority(ProcessPriority.valueOf(priority));
        }
    }

    public String getWorkorderPriority() {
        return workorderPriority;
    }

    public void setWorkorderPriority(String workorderPriority) {
        this.workorderPriority = workorderPriority;
    }
}
