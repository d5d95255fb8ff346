package com.sysavio.workflow.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A process variable as a search returns it: a name and its values.
 */
public class WFVariable implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private final List<String> values = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getValues() {
		return values;
	}

	public void addValue(String value) {
		values.add(value);
	}
}
