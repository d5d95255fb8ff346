package com.ericsson.cms.epgmgmt.entity.enumeration;

/**
 * enum to represent type of rules in entity RULE.
 */
public enum PredicateTypeEnum
{
    // log the records affected by the rule
    // but don't make the actual DB changes
    LOGONLY,
    // apply rule by updating table in which column is found to an appropriate value 
    UPDATE,
    // add a new record to a table in which entity mapping 
    // field is found against supplied information
    INSTERT,
    // delete a record from a table specified in entity mapping target
    // table for which clause is true 
    DELETE;
}
