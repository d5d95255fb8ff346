package com.ericsson.extended_interface.impl;

/**
 * One choice of a license field: the label shown and the value it stands for.
 */
public class RulesLicensingFieldOption<T> {

	private final String label;
	private final T value;

	public RulesLicensingFieldOption(String label, T value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public T getValue() {
		return value;
	}
}
