package com.ericsson.extended_interface;

import com.ericsson.extended_interface.impl.RulesLicensingFieldOption;

import java.util.List;

/**
 * A license field as the rules engine sees it: name, data type, identifier and its options.
 */
public interface IRulesLicensingField {

	enum DataType {
		STRING, LONG, FLOAT, DATE, BOOLEAN
	}

	String getDisplayName();

	DataType getFieldDataType();

	String getFieldIdentifier();

	List<RulesLicensingFieldOption<?>> getOptions();
}
