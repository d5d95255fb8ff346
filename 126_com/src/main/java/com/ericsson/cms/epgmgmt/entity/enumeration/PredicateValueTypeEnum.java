package com.ericsson.cms.epgmgmt.entity.enumeration;

/**
 * enum to represent type of value associated to the rule.
 * a normalization rule action could either be updating a column
 * with a 'literal' value or a 'mapped' value.
 */
public enum PredicateValueTypeEnum
{
    // the value is supplied literally by the rule
    LITERALVALUE,
    // the new value is derived from a field referenced
    // by an entity mapping
    MAPPEDVALUE
}
