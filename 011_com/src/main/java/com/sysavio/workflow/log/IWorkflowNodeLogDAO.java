package com.sysavio.workflow.log;

import com.sysavio.workflow.log.entities.WorkflowNodeLog;

import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.Token;

/**
 * DAO for {@link WorkflowNodeLog} entities.
 */
public interface IWorkflowNodeLogDAO {
	
	/**
	 * Find current workflow node log for the passed in token and node.
	 * 
	 * @param token execution token instance.
	 * @param node node instance. 
	 * @return the current workflow node log for the passed in token and node.
	 */
	WorkflowNodeLog findCurrentByTokenAndNode(Token token, Node node);
}
