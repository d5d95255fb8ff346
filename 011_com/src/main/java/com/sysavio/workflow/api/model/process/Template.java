package com.sysavio.workflow.api.model.process;

import com.sysavio.workflow.api.model.resource.ResourceGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A workflow template as the API gives it: a template list gives its id and name; the template
 * asked for by id also gives its resource groups and start variables.
 */
public class Template {

	private String id;
	private String name;
	private List<ResourceGroup> groups = new ArrayList<ResourceGroup>();
	private List<Variable> variables = new ArrayList<Variable>();

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<ResourceGroup> getGroups() {
		return groups;
	}

	public List<Variable> getVariables() {
		return variables;
	}
}
