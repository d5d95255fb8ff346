/*
 * Builds an equality condition between two entities for the where clause, each side being an
 * entity's numbered alias, optionally followed by a property. QueryBuilder leaves it out of the
 * from clause, so both entities must also appear in the criteria to get their numbers.
 */
package com.ericsson.cms.epgmgmt.rule.search;

public class Association extends SearchParameter
{
    protected Tuple t1;
    protected Tuple t2;
    
    protected Association (String name)
    {
        super (name);
    }

    public Association(String name, Entity e1, String property1, Entity e2, String property2) 
    {
        this(name);
        t1 = new Tuple(e1, property1);
        t2 = new Tuple(e2, property2);
    }
    
    public String getPartialWhereClause ()
    {
        Entity e1 = t1.entity;
        Entity e2 = t2.entity;
        
        // With aliases p0 and c1 and properties channelId and id, this gives p0.channelId = c1.id.
        String clause = e1.getCompleteAlias();
        if (t1.property != null)
        {
            clause += HQLQuery.PERIOD + t1.property;
        }
        
        clause += " = " + e2.getCompleteAlias();
        if (t2.property != null)
        {
            clause += HQLQuery.PERIOD + t2.property;
        }
        
        return clause;
    }
    
    class Tuple
    {
        Entity entity;
        String property;
        
        Tuple(Entity entity, String property)
        {
            this.entity = entity;
            this.property = property;
        }
    }
}
