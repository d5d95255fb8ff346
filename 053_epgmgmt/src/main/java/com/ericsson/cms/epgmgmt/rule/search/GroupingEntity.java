/*
 * Emits an opening or closing bracket into an entity's where clause; Entity uses isOpen and
 * isClosed to suppress and/or next to brackets.
 */
package com.ericsson.cms.epgmgmt.rule.search;

public class GroupingEntity extends SearchParameter
{
    private boolean isOpen = true;
    
    public GroupingEntity (String  name, boolean isOpen)
    {
        super (name);
        this.isOpen = isOpen;
    }

    public String getPartialWhereClause()
    {
        return isOpen ? "(" : ")";
    }
    
    boolean isOpen ()
    {
        return isOpen;
    }

    boolean isClosed ()
    {
        return !isOpen;
    }
}
