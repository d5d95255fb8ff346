/*
 * Chooses whether a child entity is inner or left outer joined to its parent.
 */
package com.ericsson.cms.epgmgmt.rule.search;

public enum Join
{
    INNER,
    LEFT_OUTER;
}
