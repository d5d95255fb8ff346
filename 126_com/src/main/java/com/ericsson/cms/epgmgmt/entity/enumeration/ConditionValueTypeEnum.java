package com.ericsson.cms.epgmgmt.entity.enumeration;

/**
* enum to represent data type of clause value 
* either a value or a mapped field.
*/
public enum ConditionValueTypeEnum
{
    // Indicates the clause value is a literal value
    // and is stored in CLAUSE.LITERAL_VALUE column
    value,
    // Indicates the clause value is an existing db field 
    // and the corresponding Entity Mapping is referenced
    // by CLAUSE.MAPPED_VALUE column
    mappedField;
}
