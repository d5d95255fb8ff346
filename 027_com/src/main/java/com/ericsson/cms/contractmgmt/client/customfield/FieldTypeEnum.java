package com.ericsson.cms.contractmgmt.client.customfield;

/**
 * Data type of a user-defined field on the screens (the names of the server's FieldType).
 */
public enum FieldTypeEnum {
    Text, Alphanumeric, Number, Percentage, Date, Currency, Frequency
}
