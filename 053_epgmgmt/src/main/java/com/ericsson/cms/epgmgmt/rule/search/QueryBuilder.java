/*
 * Assembles an HQL query string from a SearchCriteria whose list holds entities and associations.
 * buildQuery builds the from clause first because it numbers every entity's alias, and the select,
 * where and order-by parts then reuse those numbers. Each part is gathered by asking every
 * top-level parameter for its fragment and joining the results with commas or and.
 */
package com.ericsson.cms.epgmgmt.rule.search;

public class QueryBuilder
{
    protected QueryBuilder()
    {
    }

    public static QueryBuilder newInstance()
    {
        return new QueryBuilder();
    }

    /**
     * Build a count query based on the criteria
     * 
     * @param criteria The criteria
     * @return The count query
     */
    public String buildCountQuery(SearchCriteria criteria)
    {
        // Counts distinct instances of the first entity in the list, using the same from and where
        // clauses as buildQuery.
        Entity e = null;

        for (SearchParameterBase s : criteria.getSearchList())
        {
            if (s instanceof Entity)
            {
                e = (Entity)s;
                break;
            }
        }

        String select = "select count(distinct " + e.getCompleteAlias() + ")";

        return select + getFromClause(criteria) + getWhereClause(criteria);
    }
    
    /**
     * Build a query based on the criteria
     * 
     * @param criteria
     *            The criteria
     * @return The query
     */
    public String buildQuery(final SearchCriteria criteria)
    {
        if (criteria.getSearchList() == null || criteria.getSearchList().size() == 0)
        {
            throw new IllegalArgumentException("Criteria must not be empty");
        }

        // Order matters: getFromClause sets object counts that the later clauses read through
        // getCompleteAlias.
        String from = getFromClause(criteria);
        String select = getSelectClause(criteria);
        String where = getWhereClause(criteria);
        String orderBy = getOrderByClause(criteria);

        return select + from + where + orderBy;
    }

    public String getSelectClause(final SearchCriteria criteria)
    {

        String clause = "";

        for (SearchParameterBase parameter : criteria.getSearchList())
        {
            if (parameter instanceof Entity)
            {
                if (clause.length() > 0)
                {
                    clause += ", ";
                }

                clause += Entity.class.cast(parameter).getSelectClause();
            }
        }

        // With two fetched top-level entities aliased p and c, this yields select distinct
        // followed by p0, c1 and a line break.
        return HQLQuery.SELECT_DISTINCT + " " + clause + System.getProperty("line.separator");
    }

    public String getFromClause(final SearchCriteria criteria)
    {

        String clause = "";
        // Top-level entities are numbered 0, 1, 2 in list order, and each passes its number on to
        // its children through setObjectCount.
        int count = 0;

        for (SearchParameterBase parameter : criteria.getSearchList())
        {
            if (parameter instanceof Entity || parameter instanceof Association)
            {
                if (parameter instanceof Association) // Associations do not
                                                      // participate in
                                                      // from-clause.
                    continue;

                Entity p = Entity.class.cast(parameter);
                if (clause.length() > 0)
                {
                    clause += ", ";
                }

                clause += p.getPartialFromClause(count++);
            }
            else
            {
                // Any parameter that is neither an entity nor an association fails the whole
                // query.
                throw new RuntimeException("Criteria must contain only entities or associations");
            }
        }

        clause = HQLQuery.FROM + clause + System.getProperty("line.separator");
        return (clause);
    }

    public String getWhereClause(final SearchCriteria criteria)
    {

        String clause = "";

        for (SearchParameterBase parameter : criteria.getSearchList())
        {
            if (parameter instanceof Entity || parameter instanceof Association)
            {
                SearchParameter p = SearchParameter.class.cast(parameter);

                String c = p.getPartialWhereClause();
                // Blank fragments are skipped so no dangling and is produced; top-level parts are
                // always joined with and, whatever their conjunction flag.
                if ((c.trim()).length() > 0)
                {
                    if (clause.length() > 0)
                    {
                        clause += System.getProperty("line.separator") + "\t" + HQLQuery.AND;
                    }

                    clause += c;
                }
            }
            else
            {
                throw new RuntimeException("Criteria must contain only entities or associations");
            }
        }

        // Without any condition the where keyword is omitted and an empty string is returned.
        if (clause.length() > 0)
        {
            clause = HQLQuery.WHERE + clause + System.getProperty("line.separator");
        }

        return (clause);
    }

    public String getOrderByClause(final SearchCriteria criteria)
    {
        StringBuilder clause = new StringBuilder(200);

        for (SearchParameterBase parameter : criteria.getSearchList())
        {
            if (!(parameter instanceof Entity))
                continue;

            Entity e = Entity.class.cast(parameter);

            String parameterClause = e.getPartialOrderByClause();

            // Entities with no sorting add nothing and no comma; the result is, for example, order
            // by p0.title ASC,c1.name DESC.
            if (!parameterClause.isEmpty() && clause.length() > 0)
            {
                clause.append(",");
            }

            clause.append(parameterClause);
        }

        // Applying the order by clause
        if (clause.length() > 0)
        {
            clause.insert(0, HQLQuery.ORDERBY);
        }

        return clause.toString();
    }
}
