/*
 * HQL keywords and separators, mostly padded with spaces so fragments can be concatenated
 * directly; toString returns the token, which string concatenation uses.
 */
package com.ericsson.cms.epgmgmt.rule.search;

enum HQLQuery {
    PERIOD("."),
    FROM(" from "),
    WHERE(" where "),
    WITH(" with "),
    AND(" and "),
    OR(" or "),
    ASC(" asc "), 
    DESC(" desc "),
    SELECT(" select "),
    SELECT_DISTINCT(" select distinct "),
    COUNT(" count(*) "),
    ORDERBY(" order by "),
    INNER_JOIN(" join "),
    LEFT_JOIN(" left outer join ");
    
    private final String value;
    
    HQLQuery(String value)
    {
        this.value = value;
    }
    
    public String toString()
    {
        return value;
    }
}
