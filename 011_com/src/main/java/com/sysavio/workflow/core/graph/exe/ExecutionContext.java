package com.sysavio.workflow.core.graph.exe;

import org.jbpm.graph.exe.Token;

/**
 * An execution context made outside a running node, on a given token (e.g. a process's root
 * token), so that messages can be built for it.
 */
public class ExecutionContext extends org.jbpm.graph.exe.ExecutionContext {

	public ExecutionContext(Token token) {
		super(token);
	}
}
