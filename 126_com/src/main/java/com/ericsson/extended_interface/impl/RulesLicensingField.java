/*
 * Describes one field exposed to rules: a display label, a data type, an identifier in
 * ScreenName/FieldId form and its selectable options. Only value can change after construction,
 * and the constructor leaves it null.
 */
package com.ericsson.extended_interface.impl;

import com.ericsson.extended_interface.IRulesLicensingField;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;

@Local(IRulesLicensingField.class)
@Stateless
public class RulesLicensingField implements IRulesLicensingField {

	private String displayName;
	private DataType dataType;
	private String fieldIdentifier; // ScreenName/FieldId
	private String value;
	private List<RulesLicensingFieldOption<?>> optionsList;

	public RulesLicensingField(String displayName, DataType dataType,
			String fieldIdentifier, List<RulesLicensingFieldOption<?>> optionsList) {
		this.displayName = displayName;
		this.dataType = dataType;
		this.fieldIdentifier = fieldIdentifier;
		this.optionsList = optionsList;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public DataType getFieldDataType() {
		return dataType;
	}

	@Override
	public String getFieldIdentifier() {
		// Calling toString on a String returns the same text; a null identifier makes this throw
		// NullPointerException.
		return this.fieldIdentifier.toString();
	}

	@Override
	public List<RulesLicensingFieldOption<?>> getOptions() {
		return optionsList;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
