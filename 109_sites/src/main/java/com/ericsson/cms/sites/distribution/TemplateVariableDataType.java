package com.ericsson.cms.sites.distribution;

import java.io.Serializable;

/**
 * Type used to differentiate between different categories of data types a template variable might take.
 */
public enum TemplateVariableDataType implements Serializable {
	/** 
	 * unknown type, this should not really be used.
	 */
	UNKNOWN,
	/**
	 * variable is expected to be the String representation of a single long value
	 */
	INTEGER,
	/** 
	 * variable is expected to hold a single String value
	 */
	STRING,
	/**
	 * variable is expected to be the String representation of a single boolean value
	 */
	BOOLEAN,
	/**
	 * variable is expected to be the long representation of the time in millis
	 */
	DATE
}
