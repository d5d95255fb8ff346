package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.metadatamanager.search.builder.QueryConstants;
import com.sysavio.metadatamanager.util.DBNameFinder;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Builds title search SQL as plain strings: the paged ID query with its result columns, and the
 * query for a single field's values.
 */
public class TitleSearchQueryHelper extends QueryHelperBase {

    private static final Logger logger = Logger.getLogger(TitleSearchQueryHelper.class);
    
    
    public TitleSearchQueryHelper() {
        super();
    }
    
    /**
     * Prepare the query string for the selection of title ID's.
     * @param filter The TitleFilter used to filter the search results and to
     *               select titles based on the defined criteria.
     * @param includeMasters set to true if the query should include Masters.
     * @param includeNonSiteCopies set to true if the query should
     *                                   include Non-Site Copies.
     * @param includeSiteCopies set to true if the query should include
     *                                Site Copies.
     * @param siteIds A collection of Site ID's 
     * @param siteType site type filter if applicable; can be null 
     * @param includeCount - flag specifying if the total count should
     *                       be loaded as part of the result set.
     * @param searchColumns A list of fields
     * @param partnerIds - Collection of Partner IDs to be used to limit titles returned
     * @param getExtraRow boolean flag which triggers paging clause to be 
     * 						generated with an additional row (one row more than requested)
     * @return query - a string containing the search query
     */
    public String getQuery(TitleFilter filter,
                           boolean includeMasters,
                           boolean includeNonSiteCopies,
                           boolean includeSiteCopies,
                           Collection<Integer> siteIds,
                           SiteType siteType,
                           boolean includeCount,
                           List<SearchColumn> searchColumns,
                           List<Long> partnerIds,
                           boolean getExtraRow) {
        StringBuilder scFieldsInner = new StringBuilder();
        StringBuilder scFieldsOuter = new StringBuilder();
        StringBuilder scJoins = new StringBuilder();
        StringBuilder orderBy = new StringBuilder();
        
        // Must run first: it fills the join, inner select, outer select and ORDER BY buffers that
        // the rest of the query is assembled from.
        populateResultFieldJoins(searchColumns, scJoins, scFieldsInner, scFieldsOuter, orderBy, filter.getSortInfo());
        
        StringBuffer query = new StringBuffer();
        
        query.append(QueryConstants.SELECT);
        
        query.append("T.id_");
        
        if (scFieldsInner.length() > 0) {
        	query.append(", ");
            query.append(scFieldsInner);
        }
        
        if (includeCount) {
            // The analytic count is computed over the full filtered set before the paging wrapper
            // cuts it, so each page row carries the total.
            query.append(", count(*) over( ) cnt ");
        }
        if (filter.hasPagingInfo()) {
        	// When paging, the ordering goes into the row number expression instead of a trailing
        	// ORDER BY (see the check below).
        	query.append( getRowNumWOrderBy(orderBy.toString()) );
        }
        
        // The site table is joined when sites are given, or when exactly one of site copies and
        // non-site copies is requested. The special criteria then refer to alias dst.
        boolean joinOntoSite = !siteIds.isEmpty() || includeSiteCopies ^ includeNonSiteCopies;
        
        buildFrom(query, scJoins, joinOntoSite, filter.getCriteriaMode(), siteType);
        String specialCon = getSpecialCriteria(includeMasters, includeNonSiteCopies, includeSiteCopies,
                siteIds, siteType);
        buildWhere(query, filter, specialCon, partnerIds);
        query.append("\r\n");
        // A trailing ORDER BY is added only for unpaged queries. Paged queries are ordered through
        // the row number.
        if (!filter.hasPagingInfo()) query.append(orderBy);

        if (filter.hasPagingInfo()) {
            // Wrapping happens last because it turns the finished query into a subquery filtered
            // on row numbers.
            wrapWithPagingClause(query, filter.getPageInfo(), includeCount, scFieldsOuter, getExtraRow);
        }

        String result = query.toString();
        logger.debug(result);
        
        return result;
    }
    
    /**
     * Prepare the query string for the selection of the values of a field.
     * @param criteria - criteria to be applied to field being searched on
     * @param searchColumn - exemplar field being searched
     * @return query - a string containing the search query
     */
    public String getQuery(ExpNode criteria, SearchColumn searchColumn) {
        StringBuffer query = new StringBuffer();

        query.append("SELECT value_ FROM ( SELECT ");
        query.append(buildXmlQuery(searchColumn, criteria));

        // The value query uses no result joins, no site join and no criteria mode. The special
        // criteria with only includeMasters set limit it to Master titles.
        buildFrom(query, new StringBuilder(), false, null, null);
        String specialCon = getSpecialCriteria(true, false, false, new ArrayList<Integer>(), null);
        
        buildWhere(query, new TitleFilter(), specialCon, new ArrayList<Long>());

        // Each Result element produced by the xmlquery becomes one row, with its Value text in
        // column value_.
        query.append("\r\n) rv,  xmltable('for $i in /Result return $i' passing rv.assetinfo columns value_ varchar2(2000) path 'Value') xtab");

        String result = query.toString();
        logger.debug(result);

        return result;
    }

    /**
     * Build query fragment for single field
     *
     * @param searchColumn - field being searched
     * @param criteria - criteria to be applied
     * @return query fragment for selecting value of searched field
     */
    private String buildXmlQuery(SearchColumn searchColumn, ExpNode criteria) {
        StringBuffer query = new StringBuffer();

        String assetType = searchColumn.getSectionType();
        String field = searchColumn.getFieldName();

        // focus must begin on the root asset for chosen root asset when this is not true
        if (!assetType.equals("/") && !assetType.equals("//*")) {
            assetType = "/*/" + new SearchSchemaHelper().getCorrectedAssetPath(assetType, false);
        }

        // build the xquery iterating over the searched field
        query.append("xmlquery('for $field in ");
        // Single quotes are doubled because the whole XQuery sits inside a SQL string literal.
        query.append(assetType.replace("'", "''"));
        if (!field.startsWith("/"))
            query.append("/*/");
        query.append(field.replace("'", "''"));
        // add criteria
        query.append(" where ");
		buildXmlCondition(query, criteria, searchColumn);
        
        query.append(" return <Result><Value>{$field}</Value></Result>' passing sys_nc_rowinfo$ RETURNING CONTENT) AS assetInfo");

        return query.toString();
    }
    
    private void buildXmlCondition(StringBuffer query, ExpNode criteria, SearchColumn searchColumn) {
		if (criteria instanceof ExpValue) {
			query.append(FlowerConditionBuilder.getCondition(((ExpValue) criteria).getPredicate()));
		}
		else if (criteria instanceof ExpList) {
			ExpList list = (ExpList) criteria;
			String op = list.getSqlOperator();
			// An empty list contributes nothing, not even parentheses.
			if (list.isEmpty())
				return;
			query.append("(");
			for (Iterator<ExpNode> iter = list.getNodes().iterator(); iter.hasNext(); ) {
				buildXmlCondition(query, iter.next(), searchColumn);
				// The operator goes only between child conditions; for example three children give
				// (a op b op c).
				if (iter.hasNext())
					query.append(op);
			}

			query.append(")");
		}
    }

	private void buildFrom(StringBuffer query, StringBuilder scJoins, boolean joinOntoSite, CriteriaMode critMode, SiteType siteType) {
		// Join order: metadata first, then result-column joins, then content class (only with a
		// criteria mode), then the site join last.
		query.append(" \r\nFROM PMM_TITLE T");
        
        joinOntoMdm(query, joinOntoSite);
        query.append(scJoins);
        if (critMode != null) {
            joinToContentClass(query);
        }        
        if (joinOntoSite) {
        	joinOntoSite(query, siteType);
        }
	}
    
    private void buildWhere(StringBuffer query, TitleFilter filter, String spCon, List<Long> pids) {
        
        query.append("\r\nWHERE ");
        // Titles with status 5 are always excluded, whatever the other filters.
        query.append("titlestatusid <> 5 ");
        
        addCriteriaMode(filter.getCriteriaMode(), query);
        
        if (filter.hasCriteria()) {
            query.append(" AND ");
            buildConditionRec(query, filter.getRootNode());
        }
        
        // Partner IDs are written as numbers in an IN list. An empty list adds no partner
        // restriction.
        if (!pids.isEmpty()) {
            query.append(" AND ");
            query.append("T.Partner_Id in (");
            for (Iterator<Long> iter = pids.iterator(); iter.hasNext();) {
                query.append(iter.next());
                if (iter.hasNext()) {
                    query.append(", ");
                }
            }
            query.append(")");
        }
        
        
        // The special criteria are parenthesized because they may contain OR, which would
        // otherwise bind with the preceding ANDs.
        if (!spCon.isEmpty()) {
            query.append(" AND ");
            query.append("(");
            query.append(spCon);
            query.append(")");
        }
    }
    
    
    /**
     * Add part of query that filters out Master, non-Site Copies, or Site Copies if given in parameters
     * @param includeMasters - indicates if Master titles should be included
     * @param includeNonsiteCopies - indicates if Non-Site Copies should be included
     * @param includeSiteCopies - indicates if Site Copies should be included
     * @param siteIds - selected Sites to be included
     * @param siteType site type filter if applicable; can be null
     */
    private String getSpecialCriteria(boolean includeMasters,
                                           boolean includeNonsiteCopies,
                                           boolean includeSiteCopies,
                                           Collection<Integer> siteIds, SiteType siteType) {
        
        /*
         * control flags:
         * - includeMasters
         * - includeNonsiteCopies
         * - includeSiteCopies
         * - distribution sites list
         */

        StringBuffer result = new StringBuffer();
        // Everything included and no sites selected means no restriction. The empty string makes
        // buildWhere skip the clause.
        if ( (includeMasters && includeNonsiteCopies && includeSiteCopies)
                && siteIds.isEmpty()) {
            return "";
        }
        
        // The Master/copy and site conditions are built once, for alias T and dst, and combined
        // below according to the flags.
        String origIdIsNotNull = tsqb.getCondition(new Predicate("originalId", "", FieldType.PMM_TITLE, LogicalOperator.ISNOTEMPTY, false), "T");
        String origIdIsNull = tsqb.getCondition(new Predicate("originalId", "", FieldType.PMM_TITLE, LogicalOperator.ISEMPTY, false), "T");
        String hasSite = ssqb.getCondition(new Predicate("id", "", FieldType.SITE, LogicalOperator.ISNOTEMPTY, false), "dst");
        String noSite = ssqb.getCondition(new Predicate("id", "", FieldType.SITE, LogicalOperator.ISEMPTY, false), "dst");
                
        if (includeMasters && includeNonsiteCopies && includeSiteCopies) {
            result.append(noSite); // all Masters + all Non-Site Copies + selected/all Site Cpies
            result.append(" OR ");
            result.append(getSiteIn(siteIds, siteType));
        } else if (includeMasters && includeNonsiteCopies) {
            result.append(noSite); // all Masters
        } else if (includeNonsiteCopies && includeSiteCopies && siteIds.isEmpty()) {
            result.append(origIdIsNotNull); // all Non-Site Copies + all Site Copies
        } else if (includeNonsiteCopies && includeSiteCopies && !siteIds.isEmpty()) {
            // The inner parentheses keep the OR between non-site and selected site copies under
            // the originalId condition.
            result.append(origIdIsNotNull);
            result.append(" AND (");
            result.append(noSite); // non-site copies
            result.append(" OR ");
            result.append(getSiteIn(siteIds, siteType)); // selected Site Copies
            result.append(")");
        } else if (includeMasters && includeSiteCopies && siteIds.isEmpty()) {
            result.append(origIdIsNull); // all Masters
            result.append(" OR ");
            result.append(hasSite); // all Site Copies
        } else if (includeMasters && includeSiteCopies && !siteIds.isEmpty()) {
            result.append(origIdIsNull); // all Masters
            result.append(" OR ");
            result.append(getSiteIn(siteIds, siteType)); // selected Site Copies
        } else if (includeMasters) {
            return origIdIsNull; // all Masters
        } else if (includeNonsiteCopies) {
            result.append(origIdIsNotNull);
            result.append(" AND ");
            result.append(noSite); // Non-Site Copies
        } else if (includeSiteCopies && siteIds.isEmpty()) {
            return hasSite; // all Site Copies
        } else if (includeSiteCopies && !siteIds.isEmpty()) {
            return getSiteIn(siteIds, siteType); // selected Site Copies
        }
        
        // Also empty when no flag is set, so no filtering is applied in that case.
        return result.toString();
    }
    
    private String getSiteIn(Collection<Integer> sitesCopiesToInclude, SiteType siteType) {
        List<String> values = new ArrayList<String>();
        // Site IDs are passed as string values with data type integer in an IN predicate on
        // distributionSite.
        for (Integer id : sitesCopiesToInclude) {
            values.add(String.valueOf(id));
        }
        
        return ssqb.getCondition(new PredicateRightValue("distributionSite", "", FieldType.SITE, values, 
                                                LogicalOperator.IN, "integer", false), "dst");
    }
    
    
    /**
     * Wraps the initial query with paging clause, listing the relevant
     * columns explicitly in the outer select.
     * 
     * @param sb      A statement to wrap with the paging clause.
     * @param info    The paging parameters to use in a Title Search query
     */
    private void wrapWithPagingClause(StringBuffer sb, PagingInfo info, boolean includeCnt, StringBuilder scFieldsOuter,
    		boolean getExtraRow) {
        // The zero-based start index becomes an inclusive one-based range. For example start 20
        // and max 10 give rows 21 to 30, or 21 to 31 with the extra row.
        int startIndex = info.getStartIndex() + 1;
        int endIndex =  info.getStartIndex() + info.getMaxRecordCount();
        
        // request one additional row beyond the requested page
        if (getExtraRow)
        	endIndex++;
        
        // The outer select lists its columns explicitly, and cnt only when the inner query
        // selected it, so every name exists inside.
        StringBuffer fields = new StringBuffer(DBNameFinder.getInstance().getColumnName(Title.class, "id"));
        if (scFieldsOuter.length() > 0) {
            fields.append(", ");
            fields.append(scFieldsOuter.toString());
        }
        if (includeCnt) {
            fields.append(", cnt");
        }
        
        StringBuilder insert = new StringBuilder(QueryConstants.SELECT);
        insert.append(fields);
        insert.append("\r\nFROM (");
        // Inserting at position 0 makes the whole existing query the subquery of the paging
        // select.
        sb.insert(0, insert);
        
        // The filter relies on the inner query exposing a column named RNUM.
        sb.append(") WHERE RNUM BETWEEN ");
        sb.append(startIndex);
        sb.append(" and ");
        sb.append(endIndex);
    }
}
