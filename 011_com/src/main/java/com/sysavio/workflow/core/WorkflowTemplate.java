package com.sysavio.workflow.core;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jbpm.graph.def.ProcessDefinition;

import com.sysavio.workflow.auth.domain.ProtectionKey;

/**
 * A workflow template: the jPDL process definition processes are started from, with the
 * annotations (tags) and the protection keys the template declares.
 */
public class WorkflowTemplate extends ProcessDefinition {

	private static final long serialVersionUID = 1L;

	private Set<String> annotations = new LinkedHashSet<String>();

	private Set<ProtectionKey> protectionKeys = new LinkedHashSet<ProtectionKey>();

	public WorkflowTemplate() {
	}

	public WorkflowTemplate(String name) {
		super(name);
	}

	/**
	 * @return the template's annotations; the template reader adds to this set
	 */
	public Set<String> getAnnotations() {
		return annotations;
	}

	/**
	 * @return the protection keys the template declares; its processes' tokens hold them
	 */
	public Set<ProtectionKey> getProtectionKeys() {
		return protectionKeys;
	}

	public void addProtectionKey(ProtectionKey key) {
		protectionKeys.add(key);
	}
}
