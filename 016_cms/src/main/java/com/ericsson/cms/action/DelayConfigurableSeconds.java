/*
 * Blocks the executing thread for a number of seconds read from the process variable named by
 * delay. It falls back to one second when that variable is missing, is not a String, or is empty.
 */
package com.ericsson.cms.action;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class DelayConfigurableSeconds implements ActionHandler {

	private static final long serialVersionUID = 1L;

	private static final Long DEFAULT_DELAY = 1000L;

	private String delay;

	@Override
	public void execute(ExecutionContext context) throws Exception {
		Long interval = DEFAULT_DELAY;
		String delayStr = null;
		if (context.getVariable(delay) != null && context.getVariable(delay) instanceof String) {
			delayStr = (String) context.getVariable(delay);
		}
		if (delayStr != null && !delayStr.isEmpty()) {
			// For example, "3" becomes 3000 ms. Non-integer text such as "1.5" throws
			// NumberFormatException.
			interval = Long.valueOf(delayStr) * 1000L;
		}

		Thread.sleep(interval);
	}
	
	public String getDelay() {
		return delay;
	}

	public void setDelay(String delay) {
		this.delay = delay;
	}

}
