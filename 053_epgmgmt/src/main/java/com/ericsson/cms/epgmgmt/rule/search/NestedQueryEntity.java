/*
 * Turns an entity into a subquery condition: its where fragment is the complete alias, an in or
 * not in operator, and a bracketed query that QueryBuilder builds from its single child entity.
 */
package com.ericsson.cms.epgmgmt.rule.search;

public class NestedQueryEntity extends Entity
{

    public NestedQueryEntity(String name, Class<?> clazz, String alias)
    {
        super(name, clazz, alias);
    }

    public String getPartialWhereClause()
    {
        SearchCriteria crit = new SearchCriteria();

        // More than one subparameter is rejected, and a single non-entity subparameter is dropped,
        // which leaves the inner criteria empty so buildQuery throws.
        if (subparameters.size() > 1)
        {
            throw new RuntimeException("");
        }

        for (SearchParameter subparameter : subparameters)
        {
            if (subparameter instanceof Entity)
            {
                crit.addParameter(subparameter);
            }
        }

        String s = QueryBuilder.newInstance().buildQuery(crit);

        return getCompleteAlias() + " " + getOperator().toString() + " (" + s + ")";
    }

    public String getPartialFromClause(int count)
    {
        return clazz.getName() + " " + getCompleteAlias();
    }

    public String getPartialOrderByClause()
    {
        return "";
    }
    
    public String getSelectClause ()
    {
        throw new RuntimeException("Select Clause should never be created for this NestedQueryEntity");
    }

    public void setOperator(SearchOperator operator) 
    {
        // Only IN and NOTIN are accepted; NOTIN renders as not in.
        if (operator == SearchOperator.IN || operator == SearchOperator.NOTIN)
        {
            super.setOperator(operator);
        }
        else
        {
            throw new RuntimeException("Search operator is invalid: " + operator);
        }
    }
}
