package com.sysavio.workflow.core.graph;

import org.jbpm.graph.def.Transition;

/**
 * The transition class the workflow template reader creates for every <code>transition</code>
 * element of a template.
 */
public class ExtendedTransition extends Transition {

	private static final long serialVersionUID = 1L;

	public ExtendedTransition() {
	}
}
