package com.ericsson.cms.epgmgmt.entity.enumeration;

/**
 * Constants are lower-case, so name() and valueOf() use exactly these spellings.
 */
public enum ConditionValueTypeEnum {

    /**
     * use this value directly
     */
    value,
    /**
     * use the value with mapped field
     */
    mappedField,
    /**
     * use the value with partial string
     */
    partialValue;
}
