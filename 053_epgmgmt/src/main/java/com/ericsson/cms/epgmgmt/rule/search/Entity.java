/*
 * Models one queried class, or a joined property of one, together with the child parameters that
 * filter, sort or join from it, and renders its share of each HQL clause. getPartialFromClause
 * numbers this entity and its children through setObjectCount. The select, where and order-by
 * fragments then read those numbers through getCompleteAlias. Child entities become joins, and
 * left outer joins carry their conditions in a with clause.
 */
package com.ericsson.cms.epgmgmt.rule.search;

import java.util.ArrayList;
import java.util.List;

public class Entity extends SearchParameter
{
    /**
     * Holds filters, sort parameters, groupings and joined child entities, in the order they are
     * rendered.
     */
    protected List<SearchParameter> subparameters;
    protected Class<?> clazz;
    protected String property;
    /**
     * Only the class constructor sets this to true; entities made from a property start
     * unselected.
     */
    protected boolean fetch;
    protected Join join;
	/**
	 * When empty, the whole entity alias is selected instead of named properties.
	 */
	protected List<String> selectPropertyNames;

    public Entity(String name, Class<?> clazz, String alias)
    {
        super (name);
        this.clazz = clazz;
        this.subparameters = new ArrayList<SearchParameter>();
        this.alias = alias;
        this.fetch = true;
        this.join = Join.INNER;
        this.selectPropertyNames = new ArrayList<String>(); 
    }

    /**
     * Describes a child reached through a property of its parent entity; the parent's from clause
     * renders the join from that property, and clazz is left null.
     */
    public Entity(String name, String property, String alias)
    {
        super (name);
        this.property = property;
        this.subparameters = new ArrayList<SearchParameter>();
        this.alias = alias;
        this.join = Join.INNER;
        this.selectPropertyNames = new ArrayList<String>(); 
    }
    
    public Class<?> getEntityClass() 
    {
        return clazz;
    }
    
    public String getProperty() 
    {
        return property;
    }

    public boolean isFetch ()
    {
        return fetch;
    }
    
    public void setFetch (boolean fetch)
    {
        this.fetch = fetch;
    }
    
    public Join getJoin ()
    {
        return join;
    }

    public void setJoin (Join join)
    {
        this.join = join;
    }

    public List<SearchParameter> getSubParameters ()
    {
        return subparameters;
    }
    
    /**
     * Selects this entity's names plus those of each direct child entity that is fetched.
     * Grandchildren and nested queries are not added, and an unfetched entity yields an empty
     * string.
     */
    public String getSelectClause ()
    {
        if (!fetch) return "";
        
        String clause = getSelectedNames();
        
        for (SearchParameter subparameter : getSubParameters())
        {
            if (subparameter instanceof NestedQueryEntity)
                continue;
            
            if (!(subparameter instanceof Entity))
                continue;
            
            Entity e = Entity.class.cast(subparameter);
            if (e.isFetch())
            {
                clause += ", " + e.getSelectedNames();
            }
        }
        
        return clause;
    }
    
    protected String getSelectedNames()
    {
    	String alias = getCompleteAlias();
    	
    	// With names id and title and complete alias p0, the result is p0.id, p0.title; the null
    	// check matters because the setter accepts any list.
    	if(selectPropertyNames != null && selectPropertyNames.size() > 0)
    	{
    		StringBuilder sb = new StringBuilder();
    		for(String paramName: selectPropertyNames)
    		{
    			if(sb.length() > 0)
    			{
    				sb.append(", ");
    			}
    			sb.append(alias + "." + paramName);
    		}
    		return sb.toString();
    	}
    	else
    	{
    		return alias;
    	}
    }

    public String getPartialFromClause(int count)
    {
        String clause = "";

        // Numbers must be set before any alias below is read, since getCompleteAlias appends
        // objectCount.
        setObjectCount(count);
        
        for (SearchParameter subparameter : subparameters)
        {
            if (subparameter instanceof NestedQueryEntity)
                continue;
            
            if (!(subparameter instanceof Entity))
                continue;
            
            Entity e = Entity.class.cast(subparameter);

            // The join path is the parent's alias plus the child's property, for example
            // p0.channel c0 when the parent and its first child entity are both numbered 0.
            String name = (getCompleteAlias() + HQLQuery.PERIOD + e.getProperty());

            HQLQuery jointype = (e.getJoin() == Join.INNER) ? HQLQuery.INNER_JOIN : HQLQuery.LEFT_JOIN;
            
            clause += System.getProperty("line.separator");
            clause += jointype + name + " " + e.getCompleteAlias();

            // Left outer joins keep their filter in the with clause, because getPartialWhereClause
            // skips them, so unmatched parent rows stay in the result.
            if (e.getJoin() == Join.LEFT_OUTER)
            {
                String partialWhere = e.getPartialWhereClause();
                if (partialWhere.length() > 0)
                {
                    clause += HQLQuery.WITH + partialWhere;
                }
            }
        }

        return clazz.getName() + " " + alias + objectCount + clause;
    }

    public String getPartialWhereClause()
    {
        String clause = "";
        SearchParameter prev = null;

        for (SearchParameter subparameter : subparameters)
        {
            if (subparameter.getDecoratedParameter() instanceof SortParameter)
                continue;
            
            if (subparameter instanceof Entity)
            {
                Entity e = Entity.class.cast(subparameter);
                // Conditions of left outer joins were already placed in the with clause of the
                // from clause.
                if (e.getJoin() == Join.LEFT_OUTER)
                    continue;
            }

            String fragment = subparameter.getPartialWhereClause();
            if (fragment.length() == 0)
                continue;

            // No and/or goes before a closing bracket or right after an opening one; otherwise the
            // current parameter's isConjunction picks and or or. For example, a, (, b, c with c
            // not a conjunction, ) renders a and (b or c).
            if (!((subparameter instanceof GroupingEntity) && ((GroupingEntity)subparameter).isClosed()))
            {
                if (prev == null || !((prev instanceof GroupingEntity) && ((GroupingEntity)prev).isOpen()))
                {
                    if (clause.length() > 0)
                    {
                        if (subparameter.isConjunction())
                        {
                            clause += System.getProperty("line.separator") + "\t" + HQLQuery.AND;
                        }
                        else
                        {
                            clause += System.getProperty("line.separator") + "\t" + HQLQuery.OR;
                        }
                    }
                }
            }

            prev = subparameter;
            clause += fragment;
        }

        return clause;
    }
    
    /**
     * Child entities add their own order-by recursively, and sort parameters are prefixed with
     * this alias, giving for example p0.title ASC; any other parameter is ignored.
     */
    public String getPartialOrderByClause()
    {
        String clause = "";
        
        for (SearchParameter parameter : getSubParameters())
        {
            if (parameter instanceof Entity)
            {
                String childOrder = parameter.getPartialOrderByClause();
                if (clause.length() > 0 && childOrder.length() > 0)
                {
                    clause += ", ";
                }
                clause += childOrder;
            }
            else if (parameter.getDecoratedParameter() instanceof SortParameter)
            {
                if (clause.length() > 0)
                {
                    clause += ", ";
                }
                
                clause += getCompleteAlias() + HQLQuery.PERIOD + parameter.getPartialOrderByClause();
            }
        }
        
        return clause;
    }
    
    /**
     * Nested queries and plain parameters share this entity's number, while child entities receive
     * successive numbers starting at count itself, so with count 3 the first child entity gets 3
     * and the next 4.
     */
    @Override
    public void setObjectCount(int count)
    {
        objectCount = count;
        
        for (SearchParameter subparameter : subparameters)
        {
            if (subparameter instanceof NestedQueryEntity)
            {
                subparameter.setObjectCount(objectCount);
            }
            else if (subparameter instanceof Entity)
            {
                subparameter.setObjectCount(count++);
            }
            else
            {
                subparameter.setObjectCount(objectCount);
            }
        }
    }
    
    /**
     * A bare SearchParameterBase is wrapped and given this entity's alias, so its where fragment
     * names this entity; its number comes later from setObjectCount.
     */
    public void addParameter (SearchParameterBase parameter)
    {
        SearchParameter subparameter = null;
        
        if (parameter instanceof SearchParameter)
        {
            subparameter = (SearchParameter)parameter;
        }
        else
        {
            subparameter = new SearchParameter (parameter);
            subparameter.setAlias(alias);
        }
        
        subparameters.add(subparameter);
    }
    
    /**
     * Same as the single-argument form, but also sets whether the parameter joins the where clause
     * with and (true) or or (false).
     */
    public void addParameter (SearchParameterBase parameter, boolean isConjunction)
    {
        SearchParameter subparameter = null;
        
        if (parameter instanceof SearchParameter)
        {
            subparameter = (SearchParameter)parameter;
        }
        else
        {
            subparameter = new SearchParameter (parameter);
            subparameter.setAlias(alias);
        }
        
        subparameter.setConjunction(isConjunction);
        subparameters.add(subparameter);
    }
    
    public List<String> getSelectPropertyNames() {
		return selectPropertyNames;
	}

	public void setSelectPropertyNames(List<String> selectPropertyNames) {
		this.selectPropertyNames = selectPropertyNames;
	}
}
