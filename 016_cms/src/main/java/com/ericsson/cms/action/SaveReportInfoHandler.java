/*
 * Does nothing when run: execute is empty, so any node that invokes it just continues.
 */
package com.ericsson.cms.action;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

@Deprecated
public class SaveReportInfoHandler implements ActionHandler {

	private static final long serialVersionUID = 1L;

	@Override
	public void execute(ExecutionContext executionContext) throws Exception {
	}

}
