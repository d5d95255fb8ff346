/*
 * Builds a bool query with up to two must clauses: a match of the search string on "quickSearch",
 * and the criteria tree translated by AdvancedSearchQueryBuilder. The query is wrapped in the
 * partner filter and run through the base class's search. Both clauses are optional. When the
 * string is blank and there are no criteria, the bool query has no clauses and matches every
 * document, so only the partner filter narrows the result.
 */
package com.ericsson.cms.search.cmd;

import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.Operator;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.search.AdvancedSearchQueryBuilder;
import com.ericsson.cms.search.SearchParameters;
import com.ericsson.cms.search.util.ElasticSearchConnection;

/**
 * The quick search: titles whose quick-search text (id and text field values) holds every word
 * of the search string, optionally within further criteria and the selected partners.
 */
public class QuickSearchCommand extends BaseSearchCommand {

    private final String searchString;
    private final ExpNode rootNode;

    /**
     * Without criteria, only the search string and the partners restrict the result.
     */
    public QuickSearchCommand(String searchString, SearchParameters params) {
        this(searchString, params, null);
    }

    public QuickSearchCommand(String searchString, SearchParameters params, ExpNode rootNode) {
        super(params);
        this.searchString = searchString;
        this.rootNode = rootNode;
    }

    @Override
    public boolean run(ElasticSearchConnection esConnection) {
        try {
            SearchRequestBuilder searchRequest = createSearchRequest(esConnection);
            BoolQueryBuilder query = QueryBuilders.boolQuery();
            // A null or blank string adds no clause instead of a match on nothing.
            if (searchString != null && !searchString.trim().isEmpty()) {
                // The string is trimmed and lowercased, the same form QuickSearchStringBuilder
                // writes. With AND, "Star 2019" needs both "star" and "2019" in the field.
                query.must(QueryBuilders.matchQuery("quickSearch", searchString.trim().toLowerCase())
                    .operator(Operator.AND));
            }
            if (rootNode != null) {
                // The criteria are translated for the parameters' title index type. A null
                // translation adds no clause.
                QueryBuilder criteria = new AdvancedSearchQueryBuilder(params.getTitleIndexType()).build(rootNode);
                if (criteria != null) {
                    query.must(criteria);
                }
            }
            searchRequest.setQuery(addPartnerIdFilter(query, params.getPartnerIds()));
            search(esConnection, searchRequest);
            return true;
        } catch (Exception ex) {
            // The failure is stored through setException and reported by returning false.
            setException(ex);
            return false;
        }
    }
}
