/*
 * A serializable holder for one search hit, filled through its setters and addVariable. The
 * variable list is created once and returned live, so changes made through getVariables show in
 * the result.
 */
package com.sysavio.workflow.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One process found by a search: its id, its template's name, its token and the variables asked
 * for.
 */
public class WFSearchResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private int processId;
	private String processDefinitionName;
	private WFToken token;
	private final List<WFVariable> variables = new ArrayList<WFVariable>();

	public int getProcessId() {
		return processId;
	}

	public void setProcessId(int processId) {
		this.processId = processId;
	}

	public String getProcessDefinitionName() {
		return processDefinitionName;
	}

	public void setProcessDefinitionName(String processDefinitionName) {
		this.processDefinitionName = processDefinitionName;
	}

	public WFToken getToken() {
		return token;
	}

	public void setToken(WFToken token) {
		this.token = token;
	}

	public List<WFVariable> getVariables() {
		return variables;
	}

	/**
	 * Appends with no check for duplicates or null and keeps the order in which variables are
	 * added.
	 */
	public void addVariable(WFVariable variable) {
		variables.add(variable);
	}

}
