/*
 * Holds one name and value string pair, the Context it belongs to and a Long id that stays null
 * until set.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * A name/value property of a container's context.
 */
public class ContainerProperty implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;
	private String name;
	private String value;
	private Context context;

	/**
	 * Leaves every field null, to be filled through the setters.
	 */
	public ContainerProperty() {
	}

	public ContainerProperty(String name, String value) {
		// Leaves the context null; set it later through setContext or use the three-argument
		// constructor.
		this(name, value, null);
	}

	public ContainerProperty(String name, String value, Context context) {
		this.name = name;
		this.value = value;
		this.context = context;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
