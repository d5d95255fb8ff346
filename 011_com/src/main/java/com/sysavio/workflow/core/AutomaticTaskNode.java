package com.sysavio.workflow.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Element;
import org.jbpm.graph.node.TaskNode;
import org.jbpm.jpdl.xml.JpdlXmlReader;

/**
 * A task node done by a device of the node's resource group. The node may wait for a message
 * (its <code>message</code> attribute, a message UID) that is matched to the token by correlation
 * keys: each <code>&lt;correlation variable="..." parameter="..."/&gt;</code> child maps a process
 * variable to the message parameter that must carry its value.
 */
public class AutomaticTaskNode extends TaskNode implements ResourceGroupAware {

	private static final long serialVersionUID = 1L;

	private Long resourceGroupID;
	private String message;
	private Map<String, String> correlationKeys = new LinkedHashMap<String, String>();

	public AutomaticTaskNode() {
	}

	@Override
	public void read(Element element, JpdlXmlReader reader) {
		super.read(element, reader);
		message = element.attributeValue("message");
		for (Iterator<?> i = element.elementIterator("correlation"); i.hasNext();) {
			Element correlation = (Element) i.next();
			String variable = correlation.attributeValue("variable");
			String parameter = correlation.attributeValue("parameter", variable);
			if (variable == null) {
				reader.addWarning("correlation without a variable in node " + getName());
				continue;
			}
			correlationKeys.put(variable, parameter);
		}
	}

	public Long getResourceGroupID() {
		return resourceGroupID;
	}

	public void setResourceGroupID(Long resourceGroupID) {
		this.resourceGroupID = resourceGroupID;
	}

	/**
	 * @return the UID of the message the node waits for, or null
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return process variable name to message parameter name
	 */
	public Map<String, String> getCorrelationKeys() {
		return correlationKeys;
	}
}
