package com.ericsson.enumeration;

/**
 * Data type of a user-defined field.
 */
public enum FieldType {
	Text, Alphanumeric, Number, Percentage, Date, Currency, Frequency
}
