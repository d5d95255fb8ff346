package com.sysavio.workflow.api.model.process;

/**
 * A start variable of a template: its name, display name, data type (e.g. STRING, INT, BOOLEAN,
 * DATE) and whether a process must be started with it.
 */
public class Variable {

	private String name;
	private String displayname;
	private String type;
	private boolean required;

	public String getName() {
		return name;
	}

	public String getDisplayname() {
		return displayname;
	}

	public String getType() {
		return type;
	}

	public boolean getRequired() {
		return required;
	}
}
