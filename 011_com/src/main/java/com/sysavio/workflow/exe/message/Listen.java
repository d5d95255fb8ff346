/*
 * Registers the current token as waiting for a named message by posting an event asynchronously.
 * The event carries correlation values read from process variables, and the action returns without
 * waiting.
 */
package com.sysavio.workflow.exe.message;

import com.sysavio.workflow.core.AutomaticTaskNode;
import com.sysavio.workflow.core.CustomToken;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.driver.event.MessageListenEvent;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.def.Node;
import org.jbpm.graph.exe.ExecutionContext;

public class Listen implements ActionHandler {

	private static final long serialVersionUID = 7341138400047801545L;
	private static final Logger logger = Logger.getLogger(Listen.class);

	@Override
	public void execute(ExecutionContext context) throws Exception {

		Node n = context.getToken().getNode();
		// Nodes that are not an AutomaticTaskNode are skipped without any effect.
		if ((n instanceof AutomaticTaskNode) == false) {
			return;
		}
		AutomaticTaskNode node = AutomaticTaskNode.class.cast(n);
		CustomToken token = (CustomToken) context.getToken();
		String uid = node.getMessage();

		Map<String, String> keys = node.getCorrelationKeys();
		Map<String, Object> parameters = new HashMap<String, Object>();
		// Each correlation entry maps a process variable name to a parameter name, so an entry
		// from orderId to order, with orderId = 17, gives parameter order = 17.
		for (String key : keys.keySet()) {
			Object value = context.getVariable(key);
			parameters.put(keys.get(key), value);
		}
		// Without a message id nothing is posted, even though the parameters were already built.
		if (uid != null) {
			logger.info(token + ", (" + node.getName() + ") waiting for message " + uid);
			DefaultMediator.getInstance().sendAsync(new MessageListenEvent(this, token, uid, parameters));
		}
	}
}
