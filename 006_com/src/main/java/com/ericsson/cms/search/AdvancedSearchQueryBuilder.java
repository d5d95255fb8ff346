/*
 * Turns a criteria tree into an ElasticSearch query. List nodes become bool queries whose children
 * are joined as must clauses for AND and as should clauses otherwise; value nodes become leaf
 * queries built from their predicate. Before a leaf is built, its predicate is checked and
 * rewritten in place: the asset path is adjusted for the constructor's index type, asset field
 * paths are checked against the data type mapping, a missing data type is filled in, and time code
 * fields are switched to a numeric form. The leaf query then comes from the predicate builder
 * class picked by operator. The site variants combine the result with a site status condition.
 */
package com.ericsson.cms.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.search.predicate.PredicateBuilder;
import com.ericsson.cms.search.predicate.PredicateBuilderDate;
import com.ericsson.cms.search.predicate.PredicateBuilderSimple;
import com.ericsson.cms.search.predicate.PredicateBuilderText;
import com.ericsson.cms.search.predicate.PredicateUtil;
import com.ericsson.cms.search.util.AssetPathValidator;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.metadatamanager.util.TimeCodeUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

/**
 * Helper class for generating ElasticSearch queries
 *
 */
public class AdvancedSearchQueryBuilder {
    
    private static Logger logger = Logger.getLogger(AdvancedSearchQueryBuilder.class);  
    
    /**
     * Fixed at construction and required to be non-null. It only decides which asset path fix
     * applies to ASSET predicates; index types other than MASTER, SITE, SERIES and SEASON leave
     * the path unchanged.
     */
    private ElasticSearchIndexType indexType;
    
    public AdvancedSearchQueryBuilder(ElasticSearchIndexType indexType) {
        if (indexType == null) {
            throw new IllegalArgumentException("Index type is NULL.");
        }
        this.indexType = indexType;
    }
    
    public QueryBuilder build(ExpNode root) {
        // Returns null when the root is neither a list node nor a value node, including a null
        // root, since instanceof is false for null.
        return processNode(root);
    }

    /** The criteria, limited to the titles on the site (in the given site status, when not null). */
    public QueryBuilder build(ExpNode root, int siteId, Integer siteStatus) {
        QueryBuilder criteria = processNode(root);
        // When the criteria yield null, only the site query is returned; otherwise both must
        // match, so a title has to satisfy the criteria and also be on the site.
        QueryBuilder site = buildSiteContentSearch(siteId, siteStatus);
        return criteria == null ? site : QueryBuilders.boolQuery().must(criteria).must(site);
    }

    /** The site titles of any site. */
    public QueryBuilder buildSiteContentSearch() {
        return QueryBuilders.existsQuery("distributionSiteId");
    }

    /** The titles on the site (in the given site status, when not null). */
    public QueryBuilder buildSiteContentSearch(int siteId, Integer siteStatus) {
        String key = ElasticSearchUtil.createSiteStatusKey(siteId);
        // The field name comes from ElasticSearchUtil for the given site. A null status matches
        // any document that has the field at all, while a status such as 3 gives a term query for
        // exactly 3.
        return siteStatus == null ? QueryBuilders.existsQuery(key) : QueryBuilders.termQuery(key, siteStatus);
    }
    
    private QueryBuilder processNode(ExpNode root) {
        // Recursive, so nested lists become nested bool queries. Node types other than the two
        // handled here give null, which the parent list skips.
        if( root instanceof ExpList ) {
            // Add a logical operator (AND or OR) of a series of filters
            
            ExpList expList = (ExpList)root;
            String strOp = expList.getOperator();
            
            // A list whose children all produce null still returns this empty bool query rather
            // than null.
            QueryBuilder rootFilter = QueryBuilders.boolQuery();
            
            for( ExpNode node: expList.getNodes() ) {
                QueryBuilder childFilter = processNode( node );
                addChildFilter( rootFilter, childFilter, strOp );
            }
            
            return rootFilter;
            
        } else if( root instanceof ExpValue ) {
            // Query ElasticSearch using a Predicate instance 
            // that encapsulates field path, value and
            // operator.
            
            ExpValue expValue = (ExpValue)root;
            Predicate predicate = expValue.getPredicate();
            QueryBuilder vfilter = createValueFilter( predicate );
            return vfilter;
        }
        
        return null;
    }
    
    // Combine a child query to its parent query
    private void addChildFilter(QueryBuilder rootFilter, QueryBuilder childFilter, String strOp) {
        
        // A null child, from an unsupported node or operator, is dropped so the remaining clauses
        // still form the query.
        if( childFilter == null ) {
            return;
        }
        
        // Only "AND" in any letter case selects must; "OR", any other string and a null operator
        // all fall through to should. The casts hold because processNode always passes the bool
        // query it created.
        if ("AND".equalsIgnoreCase( strOp ) ) {
            ((BoolQueryBuilder)rootFilter).must( childFilter );
            
        } else {
            ((BoolQueryBuilder)rootFilter).should( childFilter );
        }
    }
    
    // Validate and fix asset path
    private void validateAndFixAssetPath(Predicate predicate) {
        
        if (predicate == null) {
            throw new IllegalArgumentException("Predicate is NULL.");
        }
        
        // Only asset-typed predicates are touched. The validator returns the path to use, and it
        // replaces the section type on the predicate itself, so the caller's criteria object is
        // changed.
        if( FieldType.ASSET == predicate.getFieldTypeLhs() ) {
            String path = predicate.getFieldLeftSectionType();
            if (path == null) {
                throw new IllegalArgumentException("Asset path is NULL.");
            }
            
            if( indexType == ElasticSearchIndexType.MASTER || indexType == ElasticSearchIndexType.SITE ) {
                String newPath = AssetPathValidator.getInstance().validateAndFixPackageAssetPath(path);
                predicate.setFieldLeftSectionType(newPath);
            } else if( indexType == ElasticSearchIndexType.SERIES ) {
                String newPath = AssetPathValidator.getInstance().validateAndFixSeriesAssetPath(path);
                predicate.setFieldLeftSectionType(newPath);
            } else if( indexType == ElasticSearchIndexType.SEASON ) {
                String newPath = AssetPathValidator.getInstance().validateAndFixSeasonAssetPath(path);
                predicate.setFieldLeftSectionType(newPath);
            } 
        }
    }
    
    // Check if a field path is valid 
    private void validateFieldXPath(Predicate predicate) {
    
        LogicalOperator operator = predicate.getOperator();
        // These three operators carry no right value, so their field path is not looked up; the
        // time code step also skips CONTAINSUNPARSABLE.
        if (operator == LogicalOperator.ISEMPTY || operator == LogicalOperator.CONTAINSUNPARSABLE || operator == LogicalOperator.MISSINGCONTENT) {
            // no need to validate the path since there is no right value
            return;
        }
        
        if( predicate.getFieldTypeLhs() == FieldType.ASSET) {
            
            String fieldPath = predicate.getFieldLeft();
            
            // Determine field datatype based on field path.
            String dataType = DataTypeMappingReader.getInstance().determineDataType(fieldPath);
            
            // An asset field path with no mapped data type rejects the whole query with an
            // exception rather than dropping this one predicate.
            if (dataType == null) {
                throw new IllegalArgumentException("Invalid field xpath: " + fieldPath);
            }
        }
    }
    
    // Assign a data type to a predicate
    private void fixDataType(Predicate predicate) {
        
        // An existing data type is kept and only a missing one is derived; a null or unmapped
        // field path falls back to string with a warning.
        if( predicate.getDataType() == null ) {
            
            String dataType = null;
            
            // Determine field datatype based on field path.
            String fieldPath = predicate.getFieldLeft();
            if (fieldPath != null) {
                dataType = DataTypeMappingReader.getInstance().determineDataType(fieldPath);
            }
            
            if (dataType == null) {
                logger.warn("Could not determine data type for field " + fieldPath + ". Will use 'string' datatype.");
                dataType = "string";
            }
            
            predicate.setDataType( dataType );
        }
    }
    
    // Convert a time code field to a value in seconds
    private void fixTimeCodeXPath(Predicate predicate) {
        // The operator is known to be non-null here because createValueFilter rejects a null
        // operator before calling this.
        if (predicate.getOperator().equals(LogicalOperator.CONTAINSUNPARSABLE)) {
            // ignore fixing time code xpath for CONTAINSUNPARSABLE operator
            return;
        }
        
        String fieldLeft = predicate.getFieldLeft();
        // Any path containing TimeCode, e.g. "x/StartTimeCode", becomes "x/StartTimeCodeFloat".
        // The new path still contains TimeCode, so passing the same predicate through this method
        // again appends the suffix a second time.
        if( fieldLeft != null && fieldLeft.contains("TimeCode") ) {
            
            // Modify field path
            predicate.setFieldLeft( fieldLeft + "Float" );    // add suffix "Float" to field path
            
            if (predicate instanceof PredicateRightValue) {
                // Convert to seconds as Float. TimeCode string format cannot be queried properly in ElasticSearch.
                List<String> values = ((PredicateRightValue)predicate).getValue();
                
                // The path has already been suffixed when this early return happens, so a
                // predicate without values is left pointing at the Float field.
                if (values == null || values.size() == 0) {
                    logger.warn("Predicate value is NULL for key " + PredicateUtil.getElasticSearchKey(predicate));
                    return;
                }
                
                List<String> newValues = new ArrayList<>();
                // Each value becomes the String.valueOf text of its seconds count from
                // TimeCodeUtil, keeping list order and size.
                for (String value : values) {
                    newValues.add(String.valueOf(TimeCodeUtil.getInstance().toSeconds(value)));
                }
                ((PredicateRightValue)predicate).setValue(newValues);
            }
        }
    }
    
    /**
     * Create an ElasticSearch filter (or query) to be used in a Bool query.
     */
    private QueryBuilder createValueFilter(Predicate predicate) {
        
        if( predicate == null ) {
            throw new IllegalArgumentException("Predicate is NULL.");
        }
        
        // Get predicate operator
        LogicalOperator operator = predicate.getOperator();
        if (operator==null) {
            throw new IllegalArgumentException("Logical operator is NULL. ElasticSearch key = " + PredicateUtil.getElasticSearchKey(predicate));
        }
        
        // Validate asset path and predicate operator
        validateAndFixAssetPath( predicate );
        validateFieldXPath(predicate);
        
        // Cache predicate data type, if not set
        fixDataType( predicate );
        
        // Support querying time code field
        fixTimeCodeXPath( predicate );
        
        // Process query based on operator
        switch (operator) {
        // Each operator maps to one static builder method, which receives the predicate already
        // rewritten by the steps above.
        case EQUAL:
            return PredicateBuilderSimple.doEquals( predicate );
        case LESSTHAN:
            return PredicateBuilderSimple.doLessThan( predicate );            
        case LESSTHANEQUAL:
            return PredicateBuilderSimple.doLessThanEqual( predicate );
        case GREATERTHAN:
            return PredicateBuilderSimple.doGreaterThan( predicate );
        case GREATERTHANEQUAL:
            return PredicateBuilderSimple.doGreaterThanEqual( predicate );
        case ISNOTEMPTY:
            return PredicateBuilderSimple.doExist( predicate );

        case CONTAINS:
            return PredicateBuilderText.doContains( predicate );
        case LISTCONTAINS:
            return PredicateBuilderText.doListContains( predicate );
        case STARTSWITH:
            return PredicateBuilderText.doStartsWith( predicate );
        case ENDSWITH:
            return PredicateBuilderText.doEndsWith( predicate );

        case IN:
            return PredicateBuilder.doIn( predicate );

        case ISEMPTY:
            return PredicateBuilder.doIsEmpty( predicate );
        case CONTAINSUNPARSABLE:
            return PredicateBuilder.doContainsUnparsable( predicate );
        case MISSINGCONTENT:
            return PredicateBuilder.doMissingContent( predicate );
            
        case EQUALTOTODAY:
            return PredicateBuilderDate.doEqualsToday( predicate );
        case LESSTHANTODAY:
            return PredicateBuilderDate.doLessThanToday( predicate );
        case GREATERTHANTODAY:
            return PredicateBuilderDate.doGreaterThanToday( predicate );
        case BETWEEN:
            return PredicateBuilderDate.doBetween( predicate );
            
        default:
            // An operator without a case is only logged; the null returned below makes the parent
            // list skip this clause.
            logger.error("Unsupported operator: " + operator.toString());
        }
        
        return null;
    }
}
