/*
 * Wraps a SearchParameterBase and renders it against a numbered entity alias, or serves as the
 * base of entities, associations and groupings when built from a name alone. The owning entity
 * sets the alias and object count, and getCompleteAlias joins them, so alias p with count 2 gives
 * p2.
 */
package com.ericsson.cms.epgmgmt.rule.search;

public class SearchParameter extends SearchParameterBase
{
    protected SearchParameterBase parameter;
    /**
     * True joins this parameter's where fragment to the previous one with and, false with or.
     */
    protected boolean isConjunction = true;
    private SearchOperator operator = null;
    
    /**
     * Leaves parameter null; subclasses built this way override getPartialWhereClause, which would
     * otherwise read it.
     */
    protected SearchParameter(String name) 
    {
        super (name, SearchType.STRING);
    }

    public SearchParameter(SearchParameterBase parameter)
    {
        super (parameter.getFieldName());
        this.parameter = parameter;
    }
    
    public SearchParameterBase getDecoratedParameter()
    {
        return parameter;
    }
    
    public String getPredicate()
    {
        return parameter.getPredicate();
    }
    
    public int getObjectCount()
    {
        return objectCount;
    }
    
    public void setObjectCount(int count)
    {
        objectCount = count;
    }
    
    public String getAlias()
    {
        return alias;
    }
    
    public void setAlias(String alias)
    {
        this.alias = alias;
    }
    
    public boolean isConjunction()
    {
        return isConjunction;
    }

    public void setConjunction(boolean isConjunction)
    {
        this.isConjunction = isConjunction;
    }

    public String getPartialFromClause (int count)
    {
        throw new UnsupportedOperationException();
    }
    
    public String getCompleteAlias()
    {
        return alias + objectCount;
    }
    
    public String getFieldName()
    {
        if (parameter != null)
        {
            return parameter.getFieldName();
        }
        else
        {
            return super.getFieldName();
        }
    }
    
    /**
     * Sort accessors delegate only when the wrapped parameter is a SortParameter and otherwise
     * throw, so callers check getDecoratedParameter first, as Entity does.
     */
    public String getSortingColumn()
    {
        if (parameter instanceof SortParameter)
        {
            return parameter.getSortingColumn();
        }
        else
        {
            throw new RuntimeException ("This is not a sort parameter");
        }
    }
    
    public SortingOrder getSortingOrder()
    {
        if (parameter instanceof SortParameter)
        {
            return parameter.getSortingOrder();
        }
        else
        {
            throw new RuntimeException ("This is not a sort parameter");
        }
    }
    
    public String getPartialOrderByClause()
    {
        if (parameter instanceof SortParameter)
        {
            // Anything other than ASCENDING, including null, renders as DESC; a column title
            // sorted ascending gives title ASC.
            String order = (getSortingOrder() == SortingOrder.ASCENDING) ? " ASC" : " DESC";
            
            return getSortingColumn() + order;
        }
        else
        {
            throw new RuntimeException ("This is not a sort parameter");
        }
    }

    public String getPartialWhereClause()
    {
        String property = parameter.getFieldName();
        String predicate = parameter.getPredicate();

        // Case-insensitive matches wrap the path in lower(), for example lower(p2.title) followed
        // by the predicate.
        if (parameter.getIgnoreCase())
        {
            return "lower(" + getCompleteAlias() + "." + property + ") " + predicate;
        }
        else
        {
            return getCompleteAlias() + "." + property + " " + predicate;
        }
    }
    
    public void setOperator(SearchOperator operator)
    {
    	this.operator = operator;
    }
    public SearchOperator getOperator() 
    {
    	return operator;
    }
}
