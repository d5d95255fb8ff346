/*
 * Runs Hibernate queries over Partner entities, most of them limited to active partners. The
 * hierarchy is encoded in affiliation codes: a child's code extends its parent's, so descendants,
 * direct children and deeper levels are found with LIKE patterns that append underscore wildcards,
 * one per character, to the parent code. The search path builds HQL in composeSql from clauses
 * chosen by the caller's flags and records which named parameters it used in
 * PartnerSearchSqlMetadata. setQueryParameter then creates the query and binds exactly those
 * parameters, plus the per-field search values. Field names from search criteria reach the query
 * text only after checkFieldName accepts them.
 */
package com.sysavio.watchpoint.pmm.partner.dao;

import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateDAO;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.util.ParterSearchCriteriaUtil;
import com.ericsson.cms.epgmgmt.rule.search.SearchOperator;
import com.ericsson.cms.epgmgmt.rule.search.SearchParameterBase;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;
import com.ericsson.cms.epgmgmt.rule.search.SortingOrder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public class PartnerHDAO
    extends HibernateDAO<Partner, Long> {
        /**
         * Logs each search's HQL and result count at info level.
         */
        private static final Logger log = Logger.getLogger(PartnerHDAO.class);
    
    public PartnerHDAO(Class<Partner> persistentClass, Session session) {
        super( persistentClass, session );
    }
    
    /**
     * Fixes the persistent class to Partner, where the other constructor lets the caller supply
     * it.
     */
    public PartnerHDAO(Session session) {
        super( Partner.class, session );
    }
    

    /**
     * The pattern goes to LIKE as given, so '_' matches one character and '%' any run; results are
     * active partners ordered by affiliation code.
     */
    private List<Partner> findPartnersByAffiliationCodePattern(String parentAffiliationCodePattern)
    {
        Query q = getSession().createQuery(
                "FROM Partner p WHERE p.isActive = true and p.affiliationCode like :code  order by p.affiliationCode");
        q.setParameter("code", parentAffiliationCodePattern);
        return q.list();
    }
    
    
    private List<Partner> findPartnersByAffiliationCodePatternAndName(String parentAffiliationCodePattern, String name, PartnerType... types)
    {
        
        String typeClause = "";
        // Type IDs are written into the query text as a comma-separated list, e.g. IDs 1 and 4
        // give ' and p.type IN ( 1,4 )  '; with no types the clause is empty and every type
        // matches.
        if( types != null && types.length !=0 )
            typeClause = String.format(" and p.type IN ( %s )  ",
                StringUtils.collectionToCommaDelimitedString( getTypeIdList( types ) ));

        Query q = getSession().createQuery(
                "FROM Partner p WHERE p.isActive = true and p.affiliationCode like :code and upper(p.name) like :name " + typeClause + "order by p.name");
        q.setString("code", parentAffiliationCodePattern);
        // The name is upper-cased, wrapped in '%' and compared with upper(p.name), so 'north'
        // matches 'Far North West' regardless of case.
        q.setString("name", "%" + name.toUpperCase() + "%");
        
        
        return q.list();
    }

    /**
     * Same name and type filter as above, but only for partners whose affiliation code is null,
     * which have no place in the code hierarchy.
     */
    private List<Partner> findPartnersWithoutAffiliationCodeByName(String name, PartnerType... types)
    {
        
        String typeClause = "";
        if( types != null && types.length !=0 )
            typeClause = String.format(" and p.type IN ( %s )  ",
                StringUtils.collectionToCommaDelimitedString( getTypeIdList( types ) ));

        Query q = getSession().createQuery(
                "FROM Partner p WHERE p.isActive = true and p.affiliationCode is null and upper(p.name) like :name " + typeClause + "order by p.name");
        q.setString("name", "%" + name.toUpperCase() + "%");
        
        return q.list();
    }

    
    
    public List<Partner> findAllChildPartners(String parentAffiliationCode)
    {
        // The '_%' suffix requires at least one more character, so parent 'AB' matches 'ABC' and
        // 'ABCDEF' but not 'AB' itself: every active descendant at any depth.
        return findPartnersByAffiliationCodePattern(parentAffiliationCode + "_%");
    }
    
    
    public List<Partner> findDirectChildPartners(String parentAffiliationCode)
    {
        // With N as Partner.MIN_AFFILIATION_CODE_LEN, the pattern is the parent code followed by N
        // underscores, which matches only codes exactly N characters longer, one level down; the 5
        // is only the buffer's initial capacity.
        StringBuffer sb = new StringBuffer(5);
        for(int i = 0; i < Partner.MIN_AFFILIATION_CODE_LEN; i++)
            sb.append("_");
        String placeHolder = sb.toString();
        return findPartnersByAffiliationCodePattern(parentAffiliationCode + placeHolder);
    }
    
    
    /**
     * Gets Partner by the name. This will always return the same 
     * record as provided names must be unique.
     */
    public Partner findByName(String name)
    {   
        Query q = getSession().createQuery(
            "FROM Partner p WHERE p.isActive = true and p.name = :name");
        
        q.setString("name", name);
        
        // Returns null when no active partner has the name; if several do, uniqueResult throws
        // NonUniqueResultException.
        return (Partner) q.uniqueResult(); 
    }

    public Partner findByAffiliationCode(String affiliationCode)
    {
        // Unlike the other finders this one has no isActive filter, so an inactive partner with
        // the code is returned too.
        Query q = getSession().createQuery(
            "FROM Partner p WHERE p.affiliationCode = :affiliationCode");

        q.setString("affiliationCode", affiliationCode);

        return (Partner) q.uniqueResult();
    }

    /**
     * Returns null when no active partner has the provider ID; as with the other single-row
     * finders, several matches make uniqueResult throw.
     */
    public Partner findByProviderId(String providerId)
    {   
        Query q = getSession().createQuery(
            "FROM Partner p WHERE p.isActive = true and p.providerId = :providerId");
        q.setString("providerId", providerId);

        return (Partner) q.uniqueResult();
    }

    public Partner findByLookupKey(String lookupKey)
    {
        Query q = getSession().createQuery(
                "FROM Partner p WHERE p.isActive = true and p.lookupKey = :lookupKey");
        q.setString("lookupKey", lookupKey);
        
        return (Partner) q.uniqueResult();
    }


    /**
     * Returns the HQL text plus flags; findActiveBySearchCriteria and the count method both build
     * their queries through it.
     */
    public PartnerSearchSqlMetadata composeSql(String userName, SearchCriteria searchCriteria, boolean isTopLevel, boolean fetchTopLevlForMatchedChildren, 
        boolean inSpecifiedPartners, PartnerType... types ){
        
        String typeClause = "";
        boolean specifyType = false;
        // Here types are bound later as a list parameter, unlike the name searches above, which
        // inline type IDs; specifyType records that ':type' is present.
        if( types != null && types.length !=0 ) {
            specifyType=true;
            typeClause = " and p.type IN (:type) ";
        }
        
        String searchPartnersClause = inSpecifiedPartners ? " and p.id in (:searchIds) " : "";
        
        String userClause = "";
        String topLevelClause = "";
        boolean specifyUserName = false;
        // With a user name, results are limited to partners for which the user has a PartnerUser
        // row; isTopLevel then keeps only rows whose inheritedFlag is null or false, the user's
        // direct assignments, and adds no code-length test.
        if( userName != null ){
            specifyUserName = true;
            String userClauseTemplate = " and p.id IN (SELECT pu.partnerId from PartnerUser pu WHERE %s pu.userName = :userName) ";
            String topLevelCondition =isTopLevel ? "(pu.inheritedFlag is null or pu.inheritedFlag is false) and " : "";
            userClause = String.format( userClauseTemplate, topLevelCondition );
        }else if( isTopLevel ){
            //For top level, match length(p.affiliationCode) or p.affiliationCode is null.
            topLevelClause = String.format( "and (length(p.affiliationCode) = %d or p.affiliationCode is null)", Partner.MIN_AFFILIATION_CODE_LEN  );
        }
        
        // Empty unless the criteria carry basic search values; see createSearchConditionClause for
        // the three shapes it takes.
        String searchConditionClause = createSearchConditionClause( searchCriteria, fetchTopLevlForMatchedChildren, inSpecifiedPartners );
        
        String orderByClause = generateOrderClause(searchCriteria);
               
        // Each clause starts with 'and' or is empty, so any combination can follow the isActive
        // test; the order clause must come last and is empty when searchCriteria is null.
        String sql = "FROM Partner p WHERE p.isActive = true " + userClause + searchConditionClause + topLevelClause + typeClause + 
            searchPartnersClause + orderByClause ;
        
        // The flags tell setQueryParameter which named parameters appear in the text, since
        // binding a name the query does not contain makes Hibernate throw.
        return new PartnerSearchSqlMetadata( sql, specifyUserName, specifyType, inSpecifiedPartners );
    }
    
    // Sorted fields first, then by affiliation code prefix and length.
    private String generateOrderClause(SearchCriteria searchCriteria) {
        // Null criteria give no order clause at all.
        if (searchCriteria == null)
            return "";   
        
        String orderByClause = "order by ";
        for (SearchParameterBase param: searchCriteria.getSearchList())
        {                   
            // Parameters without a sorting order only filter and add nothing to the ordering.
            if (param.getSortingOrder() == null) {
                continue;
            }
            
            String orderProperty = checkFieldName(param.getFieldName());
            if (param.getSortingOrder().equals(SortingOrder.ASCENDING)) {
                // p.id follows each sorted field as a tie-breaker, so rows with equal values keep
                // a fixed order across pages. Example: 'name' ascending gives 'order by name asc,
                // p.id asc, substring(...) asc, length(...) asc'.
                orderByClause += String.format( "%s asc, p.id asc,", orderProperty );
            }else{            
                orderByClause += String.format( "%s desc, p.id desc,", orderProperty );
            }
        }
        
        // This final pair completes the trailing comma left by the loop. It orders by the first 2N
        // code characters (N = MIN_AFFILIATION_CODE_LEN) and then by length, shortest first, so a
        // parent comes before descendants that share that prefix.
        orderByClause += String.format( " substring(p.affiliationCode, 1, %d) asc, length(p.affiliationCode) asc", Partner.MIN_AFFILIATION_CODE_LEN*2 );
        
        return orderByClause;
    }

    /**
     * @param userName - Userid of the User for who Search needs to be performed.
     * @param searchCriteria - Basic or Advanced Criteria. Can accept null value(will not apply any search criteria)
     * @param isTopLevel - For Top Level Partner Search - Boolean value. 
     *                      (if true then it will return Top Level Partners.)
     * @param fetchTopLevlForMatchedChildren - if true, Partners also match when one of their
     *                      child partners matches the search criteria.
     * @param searchPartners - if not empty, the search is restricted to these partners
     * @param pageLimitation - if true, the paging of the search criteria is applied
     * @param types - Need specify the Partner types for the search
     * @return The List of active Partners for the given userName and search criteria.
     */
    public List<Partner> findActiveBySearchCriteria(String userName, 
                                                    SearchCriteria searchCriteria,
                                                    boolean isTopLevel, 
                                                    boolean fetchTopLevlForMatchedChildren,
                                                    List<Partner> searchPartners,
                                                    boolean pageLimitation,
                                                    PartnerType... types)
    {      
        // CollectionUtils.isEmpty treats null and empty alike, so either means no restriction to
        // given partners.
        boolean inSpecifiedPartners = !CollectionUtils.isEmpty( searchPartners );
        PartnerSearchSqlMetadata sqlMetadata = composeSql( userName, searchCriteria, isTopLevel, 
            fetchTopLevlForMatchedChildren ,inSpecifiedPartners, types );
        Query q = setQueryParameter( sqlMetadata, searchCriteria, userName, searchPartners, types );
        
        log.info("get partners sql: " + q.getQueryString());
        
        if (pageLimitation)
        {
            // Paging is applied to the query only on request, after all parameters are bound.
            setPageLimitation(searchCriteria, q);
        }
        
        List<Partner> activeList = q.list();
        log.info("Found the Partners (" + activeList.size() + ") for the given Search Criteria.");
        return activeList;
    }

    private void setPageLimitation(SearchCriteria searchCriteria, Query q) {
        // Null criteria mean no paging; a records count of zero or less sets only the offset, so
        // all rows from the starting record on are returned.
        if (searchCriteria != null) {
            log.debug("staring record num: " + searchCriteria.getStartingRecordNumber() + "\n\n" );
            
            q.setFirstResult(searchCriteria.getStartingRecordNumber());            
            if (searchCriteria.getRecordsCount() > 0){
                q.setMaxResults(searchCriteria.getRecordsCount());
            }
        }
    }

    private Query setQueryParameter(PartnerSearchSqlMetadata sqlMetadata, SearchCriteria searchCriteria, String userName,
        List<Partner> searchPartners, PartnerType... types) {
        Query q = getSession().createQuery(sqlMetadata.getSql());
        // DISTINCT_ROOT_ENTITY drops repeated Partner instances from the result list, so the count
        // in findTopLevelCountActiveBySearchCriteria counts each partner once.
        q.setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);       
        
        if( sqlMetadata.isSpecifyType() )
            q.setParameterList("type", Arrays.asList(types));  
        
        if( sqlMetadata.isSpecifyUserName() )
            q.setParameter("userName", userName);
        
        // Only partner IDs are bound; searchPartners is non-empty here because the flag was
        // derived from it.
        if( sqlMetadata.isSpecifyPartnerIds() ){
            List<Long> ids = searchPartners.stream().map( p -> p.getId() ).collect( Collectors.toList() );
            q.setParameterList("searchIds", ids);
        }
        
        // Uses the same test as createSearchConditionClause, so search values are bound exactly
        // when their placeholders were written.
        if (ParterSearchCriteriaUtil.hasBasicSearchCriteria( searchCriteria ))
        {
            setSearchParameter(q, searchCriteria);

        }
        return q;
    }

    private void setSearchParameter(Query q, SearchCriteria searchCriteria) {
        // Each value is cast to String and bound under its field name, matching the ':field'
        // placeholder that generateBasicSearchConditionClause wrote. EQUAL values go in as given,
        // LIKE values are escaped and wrapped in '%' for a contains match, and other operators are
        // skipped, as they are in the clause.
        searchCriteria.getSearchList().stream().filter( p -> p instanceof ValueParameter ).forEach( p-> {
            ValueParameter param = (ValueParameter) p;
            String field = param.getFieldName();
            String value = (String)param.getValue();                       
            SearchOperator operator = param.getOperator();
            
            if( operator == SearchOperator.EQUAL ){
                q.setParameter( field, value );
            }else if( operator == SearchOperator.LIKE ){                
                q.setParameter( field, "%" + escapeSqlSpecialChars( value ) + "%" );                  
            }             
        });
    }

    private static String createSearchConditionClause(SearchCriteria searchCriteria, boolean fetchTopLevlForMatchedChildren,
        boolean specifyParentParnterIds){
        // Returns nothing when the criteria have no basic search values.
        if( !ParterSearchCriteriaUtil.hasBasicSearchCriteria( searchCriteria ) )
            return "";
       
        String childPartnerCondition = generateBasicSearchConditionClause( searchCriteria, "cp" );
        
        // When searching within given partners, p qualifies only through an active descendant cp
        // that matches the criteria, and p's own fields are not tested; '%%' becomes a literal
        // '%', so the pattern is p's code followed by '_%'.
        if (specifyParentParnterIds) {
            //The children of specified parent partner
            return  String.format( " and exists(select 1 from Partner cp where cp.isActive=true and cp.affiliationCode like (p.affiliationCode ||'_%%') and %s) ", childPartnerCondition );           
        }
        
        String toppartnerCondition = generateBasicSearchConditionClause( searchCriteria, "p" );
        
        if( fetchTopLevlForMatchedChildren ){
            return String.format( " and (%s or exists(select 1 from Partner cp where cp.isActive=true and cp.affiliationCode like (p.affiliationCode ||'_%%') and %s )) ",
        	    toppartnerCondition, childPartnerCondition );   
        }
              
        // Without fetchTopLevlForMatchedChildren only p's own fields are tested; with it, p also
        // qualifies when any active descendant matches.
        return String.format( " and %s ",
            toppartnerCondition );      
    }


    private static String generateBasicSearchConditionClause(SearchCriteria sc, String table){
        if ( sc == null )
            return "";
        
        List<String> clauses = new ArrayList<>();
                
        // Builds one condition per ValueParameter; with alias p, 'name' LIKE and 'providerId'
        // EQUAL give ' lower(p.name) like lower(:name) escape '\' ' and ' cast(p.providerId as
        // string) = :providerId ', joined by ' and '.
        sc.getSearchList().stream().filter( p -> p instanceof ValueParameter ).forEach( param -> {
            ValueParameter p = (ValueParameter) param;
            SearchOperator operator = p.getOperator();
            String field = checkFieldName(p.getFieldName());
            switch( operator ){
            case EQUAL:
                // The property is cast to string so that the String value bound by
                // setSearchParameter can be compared with it whatever its type.
                clauses.add( String.format( " cast(%s.%s as string) = :%s ", table, field, field ));
                break;
            case LIKE:  
                // Both sides are lower-cased for a case-insensitive match, and backslash is
                // declared as the escape character to fit escapeSqlSpecialChars.
                clauses.add( String.format( " lower(%s.%s) like lower(:%s) escape '\\' ", table, field, field ) );
                break;
            default:
                break;
            }                        
        } );
        
        return String.join( " and ", clauses );       
    }

    // A field name must be a property path made of Java identifiers separated by dots.
    private static String checkFieldName(String field) {
        if (field == null || field.isEmpty())
            throw new IllegalArgumentException("Invalid search field name: " + field);
        // The -1 limit keeps trailing empty parts, so 'name.' and 'a..b' fail as well;
        // 'partnerType.name' passes while 'name desc' is rejected. Since the name is pasted into
        // the HQL text for conditions and ordering, any other form stops with
        // IllegalArgumentException.
        for (String part : field.split("\\.", -1)) {
            if (part.isEmpty() || !Character.isJavaIdentifierStart(part.charAt(0)))
                throw new IllegalArgumentException("Invalid search field name: " + field);
            for (int i = 1; i < part.length(); i++) {
                if (!Character.isJavaIdentifierPart(part.charAt(i)))
                    throw new IllegalArgumentException("Invalid search field name: " + field);
            }
        }
        return field;
    }
    
    // Escapes the LIKE wildcards '_' and '%' with a backslash.
    public static String escapeSqlSpecialChars(String str) {
        // Example: 'a_b%' becomes 'a\_b\%', so these characters match literally in the LIKE
        // conditions above.
        return str.replace("_", "\\_").replace("%", "\\%");
    }

    public int findTopLevelCountActiveBySearchCriteria(String userName, SearchCriteria searchCriteria, PartnerType... types)
    {    
        // Runs the top-level search that includes matched children, with no partner restriction
        // and no paging, and counts by loading the distinct result list and taking its size.
        PartnerSearchSqlMetadata sqlMetadata = composeSql( userName, searchCriteria, true, true, false, types );
        Query q = setQueryParameter( sqlMetadata, searchCriteria, userName, null, types );
        
        log.info("get partners count sql: " + q.getQueryString());
        
        int count = q.list().size();
        log.info("Found the Partners (" + count + ") for the given Search Criteria.");
        return count;
    }

    private List<Integer> getTypeIdList(PartnerType... types)
    {
        List<Integer> typeIds = new ArrayList<Integer>();
        // Types map to their integer IDs for the inline IN lists; callers pass types only after
        // checking the array is non-empty.
        for (PartnerType type : types)
        {
            typeIds.add(type.getTypeId());
        }
        return typeIds;
    }
    
    public List<Partner> findByActive(boolean isActive)
    {
        // Selects partners whose isActive equals the argument, so passing false returns only
        // inactive partners.
        Criteria criteria = this.createCriteria(Restrictions.eq("isActive", isActive));
        return this.findByCriteria(criteria);
    }

    public List<Partner> findPartnersWithChildPartnersLevel(String parentAffiliationCode, int level)
    {
        StringBuffer sb = new StringBuffer(20);
        // The pattern is level times N underscores: level 1 matches the same codes as
        // findDirectChildPartners and level 2 codes two steps down, while level 0 or less leaves
        // the bare parent code, which matches only a partner with that exact code.
        int len = level * Partner.MIN_AFFILIATION_CODE_LEN;
        for(int i = 0; i < len; i++)
            sb.append("_");
        String placeHolder = sb.toString();
        
        return findPartnersByAffiliationCodePattern(parentAffiliationCode + placeHolder);
    }

    public List<Partner> findTopLevelPartnersByName(String name)
    {       
        StringBuffer sb = new StringBuffer(5);
        for(int i = 0; i < Partner.MIN_AFFILIATION_CODE_LEN; i++)
            sb.append("_");
        String placeHolder = sb.toString();
        
        // N underscores alone match codes exactly N long, the top level by code; partners with no
        // code are added after, and both queries are limited to the SOURCE type.
        List<Partner> allTopPartners = findPartnersByAffiliationCodePatternAndName(placeHolder, name, PartnerType.SOURCE);
        // Each query is sorted by name, but the two lists are concatenated, so the result as a
        // whole is not sorted by name.
        allTopPartners.addAll( findPartnersWithoutAffiliationCodeByName(name, PartnerType.SOURCE) );
        return allTopPartners;
    }
}
