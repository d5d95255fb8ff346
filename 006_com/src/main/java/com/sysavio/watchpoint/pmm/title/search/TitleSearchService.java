/*
 * Answers title searches two ways: through an Elasticsearch service looked up in the
 * ServiceRegistry, and through SQL strings built by TitleSearchQueryHelper and run over JDBC
 * inside Hibernate Work objects. start() must run before the SQL paths, because it wires both
 * query helpers with a shared condition builder factory and asset query builder. The SQL paths
 * either use the current transactional session (getTitleCopies, getTitles) or open a private
 * session per query through doWork. Elasticsearch paths turn filters into SearchParameters with
 * SearchParametersBuilder and convert checked failures into RuntimeException or
 * InvalidSrchException. Several id lookups page through results in blocks of PAGESIZE until a page
 * comes back empty.
 */
package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.cms.search.SearchParameters;
import com.ericsson.cms.search.SearchParametersBuilder;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.search.exception.TitleSearchException;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.InvalidSrchException;
import com.sysavio.cms.title.search.entities.FileSearchResult;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.metadatamanager.model.SeriesInfo;
import com.sysavio.metadatamanager.search.ConditionBuilderFactory;
import com.sysavio.metadatamanager.search.QueryBuilderFactory;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.neptune.util.GlobalDateFormatUtil;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.search.binding.BindVariable;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.DateTimeException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.apache.log4j.Logger;
import org.elasticsearch.action.search.SearchPhaseExecutionException;
import org.elasticsearch.client.transport.NoNodeAvailableException;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Property;
import org.hibernate.criterion.Restrictions;
import org.hibernate.jdbc.Work;

public class TitleSearchService implements ITitleSearchService {

	private static final Logger logger = Logger.getLogger(TitleSearchService.class.getName());
	
	/**
	 * Every SQL and Criteria path gets its session factory here. Any failure from HibernateContext
	 * is logged and rethrown as IllegalStateException, so callers never see a null factory. It is
	 * protected, so a subclass can supply another factory.
	 */
	protected SessionFactory getSessionFactory(){
		try {
			return HibernateContext.getContext().getSessionFactory();
		} catch(Exception ex) {
			logger.error("Could not get SessionFactory", ex);
			throw new IllegalStateException("Could not get SessionFactory");
		}
	};
	
	/**
	 * Set only at the end of start(), so the builder wiring in start() is done once per instance.
	 */
	private boolean isInited = false;
	private TitleSearchQueryHelper searchQueryHelper;
	private TitleQuickSearchQueryHelper qsQueryHelper;
	/**
	 * Matches database timestamp text: a four-digit year, two-digit fields, one fractional digit
	 * and a +h:mm offset. The index constants below cut out the time of day: the "yyyy-MM-dd "
	 * prefix is 11 characters long and "HH:mm:ss" ends at index 19.
	 */
	public static final String DATABASE_TIME_PATTERN = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}[.]{1}\\d{1} [+]{1}\\d{1}:\\d{2}";
	public static final int DATABASE_TIME_START_INDEX = 11;
	public static final int DATABASE_TIME_END_INDEX = 19;
	/** The maximum number of records to get at once*/
	private static final int PAGESIZE = 1000;
    private static final String ADVANCED_SEARCH_ERROR = "Advanced search error";  
    private static final String QUICK_SEARCH_ERROR = "Quick search error";
    private static final String ELASTICSEARCH_NOT_AVAILABLE = "Elastic Search not available.";
    /**
     * Field name pattern for the multi-field search. The leading wildcard lets a file URI match
     * under any path that ends in FILE/Fields/Locator/Uri.
     */
    private static final String FILE_FIELDS_NAME_WITH_WILDCARD = "*/FILE/Fields/Locator/Uri";
	
	@Override
	public String getServiceName() {
		return "Title Search";
	}
	
	@Override
	public void start() {
			// One SearchSchemaHelper is shared by the condition factory and the query factory.
			// init() is called only after the session factory is set, and before the asset search
			// query builder is taken from it. Both helpers then get the same condition factory and
			// the same asset builder.
			if (!isInited) {
				synchronized (this) {

					SearchSchemaHelper searchSchemaHelper = new SearchSchemaHelper();
					ConditionBuilderFactory conditionBuilderFactory = new ConditionBuilderFactory();
					conditionBuilderFactory.setSearchSchemaHelper(searchSchemaHelper);
					QueryBuilderFactory queryBuilderFactory = new QueryBuilderFactory();
					queryBuilderFactory.setCondidtionBuilderFactory(conditionBuilderFactory);
					queryBuilderFactory.setSchemaHelper(searchSchemaHelper);
					queryBuilderFactory.setSessionFactory(getSessionFactory());
					queryBuilderFactory.init();
					getSearchQueryHelper().setConditionBuilderFactory(conditionBuilderFactory);
					getSearchQueryHelper().setAssetSearchQueryBuilder(queryBuilderFactory.getAssetSearchQueryBuilder());
					getQsQueryHelper().setAssetSearchQueryBuilder(queryBuilderFactory.getAssetSearchQueryBuilder());
					getQsQueryHelper().setConditionBuilderFactory(conditionBuilderFactory);
					isInited = true;
				}
			}

	}

	@Override
	public void stop() {
	}


	/**
	 * Paging of start 0 and count 1 asks the query for at most one row, so existence is simply
	 * whether the SQL returned any id. The three true flags and the empty site list make the query
	 * cover the master title and all its copies.
	 */
	public boolean checkExistenceIncludeAllcopies(ExpNode condition) {

		String queryStr = getSearchQueryHelper().getQuery(new TitleFilter(condition, null, new PagingInfo(0,1)),
				true, true, true, new ArrayList<Integer>(), SiteType.DISTRIBUTION_SITE, false, new ArrayList<SearchColumn>(), new ArrayList<Long>(), false);

		return !executeQuery(queryStr).isEmpty();
	}

	/**
	 * @param condition search conditions
	 * @return list of title ids, including all copies
	 */

	public List<Long> getTitleIdsIncludeAllcopies(ExpNode condition) {
		// Same query as checkExistenceIncludeAllcopies, but with no paging, so every matching id
		// is returned.
		String queryStr = getSearchQueryHelper().getQuery(new TitleFilter(condition, null, null),
				true, true, true, new ArrayList<Integer>(), SiteType.DISTRIBUTION_SITE, false, new ArrayList<SearchColumn>(), new ArrayList<Long>(), false);
		
		return executeQuery(queryStr);
	}
	
	@Transactional
	public List<Title> getTitleCopies(Long masterTitleId) {
		
		// Finds copies by matching originalId to the master id. The SQL runs on the current
		// transaction's connection rather than a private session. The Title entities are then
		// loaded through getTitles, so the result is ordered by id ascending, not by query order.
		List<String> values = new ArrayList<String>();
		values.add(String.valueOf(masterTitleId));
		PredicateRightValue prv = new PredicateRightValue("originalId", "", FieldType.PMM_TITLE, values, 
				LogicalOperator.EQUAL, "integer", false);
		final String queryStr = getSearchQueryHelper().getQuery(new TitleFilter(new ExpValue(prv)), false, true, true, new ArrayList<Integer>(), 
				SiteType.DISTRIBUTION_SITE, false, new ArrayList<SearchColumn>(), new ArrayList<Long>(), false);
		
		final List<Long> titleIds = new ArrayList<Long>();
		Work work = new Work() {
			@Override
			public void execute(Connection conn) throws SQLException {
				PreparedStatement statement = conn.prepareStatement(queryStr);
				try {
				ResultSet results = statement.executeQuery();				 
				while (results.next()) {					
					titleIds.add(results.getLong(1));										
				}
				} finally {
				statement.close();				
				}
			}				 
		};		
		// getCurrentSession needs a bound session, which the @Transactional annotation on this
		// method is there to provide.
		getSessionFactory().getCurrentSession().doWork(work);		
		
		return getTitles(titleIds);
	}

	
	@Override
	public List<Long> getTitleIds(ExpNode condition) {
		// Only the first page of up to 10000 master ids is fetched from Elasticsearch; further
		// matches are not read.
		PagingInfo pagingInfo = new PagingInfo(0,10000);
		return masterSearchHelper(condition, pagingInfo, null);
	}
	
	
	/**
	 * Reads master ids in pages of 1000 at start indexes 0, 1000, 2000 and so on, and stops at the
	 * first empty page. With 2500 matches it makes four calls (0, 1000, 2000, 3000), and the last
	 * one returns nothing. Later pages are appended to the list returned for the first page.
	 */
	public List<Long> getMasterTitleIdsFromES(ExpNode condition) {
		PagingInfo pagingInfo = new PagingInfo();
		int pageStart = 0;
		pagingInfo.setStartIndex(pageStart);
		pagingInfo.setMaxRecordCount(PAGESIZE);
		
		List<Long> result = masterSearchHelper(condition, pagingInfo, null);
		List<Long> titleIds = result;
		while (result != null &&  !result.isEmpty()) {
			pageStart = pageStart + PAGESIZE;
			logger.debug("PageStart: " + pageStart);
			pagingInfo.setStartIndex(pageStart);
			result = masterSearchHelper(condition, pagingInfo, null);
			if (!result.isEmpty()) {
				titleIds.addAll(result);
			}
		}

		return titleIds; 		
	}
	
	

	/**
	 * @param titleIds
	 * @return
	 */
	@Transactional
	public List<Title> getTitles(List<Long> titleIds) {
		// Null or empty input returns a new empty list without touching the session. Otherwise a
		// Criteria IN on id loads the titles ordered by id ascending. Ids with no row are simply
		// absent, and duplicates yield one entity.
		if(titleIds==null || titleIds.isEmpty()){
		    return new ArrayList<Title>();
		}
		
		Criteria crit = getSessionFactory().getCurrentSession().createCriteria(Title.class);
		
		crit.add(Restrictions.in("id", titleIds.toArray()));
		crit.addOrder(Property.forName("id").asc());
		
		return crit.list();
	}

	@Override
	@Transactional
	public List<Title> search(ExpNode condition) {
		// No paging or sorting is passed, so Elasticsearch returns all master ids in its own
		// order. The loop restores that order by putting each loaded Title into the array slot of
		// its id. For example, ids [7, 3] load as [3, 7], and the result becomes [title 7, title
		// 3]. Ids with no loaded Title leave null slots, so the list size always equals the id
		// count.
		List<Long> titleIds = masterSearchHelper(condition, null, null);
		
		List<Title> titles = this.getTitles(titleIds);
		
		Title [] result = new Title[titleIds.size()];
		
		// Order the titles by the returned list of title ids
        for(Title t: titles){
            Long id = t.getId();
            for(int i=0; i<titleIds.size(); i++){
                if(titleIds.get(i).equals(id)){
                    result[i]=t;
                    break;
                }
            }
        }
		return Arrays.asList(result);
	}

	 /**
	 * search master titles by title ids
	 * @param titleIds
	 * @param searchColumns
	 * @return TitleSearchResult
	 */
	public TitleSearchResult getMasterTitleSearchResults(List<Long> titleIds,
			List<SearchColumn> searchColumns) {
		
		// An empty id list returns an empty result without a search. Otherwise the ids become a
		// single id IN predicate, one page of up to 10000 rows is read, and no partner ids are
		// passed. The criteria mode is whatever TitleFilter defaults to.
		if (titleIds.isEmpty()) return new TitleSearchResult();

		ExpValue searchCriteria = this.getTitleIdsCriteria(titleIds);
		PagingInfo pagingInfo = new PagingInfo(0,10000);
		TitleFilter filter = new TitleFilter(searchCriteria);
		filter.setPageInfo(pagingInfo);
		return getSearchResults (filter, null, searchColumns);
		
	}

	 /**
	 * 
	 * @param titleIds
	 * @param searchColumns
	 * @param criteriaMode
	 * @return TitleSearchResult
	 */
	public TitleSearchResult getTitleSearchResults(List<Long> titleIds,
			List<SearchColumn> searchColumns, CriteriaMode criteriaMode) {
		// Same as getMasterTitleSearchResults, except that the caller's criteria mode is set on
		// the filter. That mode decides which title set is searched.
		if (titleIds.isEmpty())
			return new TitleSearchResult();

		ExpValue searchCriteria = this.getTitleIdsCriteria(titleIds);
		PagingInfo pagingInfo = new PagingInfo(0,10000); 
		TitleFilter filter = new TitleFilter(searchCriteria);
		filter.setPageInfo(pagingInfo);		
		filter.setCriteriaMode(criteriaMode);
		
		return getSearchResults(filter, null, searchColumns);

	}

	public TitleSearchResult getSearchResults(TitleFilter filter,
			List<Long> partnerIds, List<SearchColumn> searchColumns) {
		
		// The parameters are built from the filter before its root node is possibly rewritten
		// below, so paging, sorting and mode reflect the caller's filter.
		SearchParametersBuilder bld=new SearchParametersBuilder();
		bld.setPagingInfo(filter.getPageInfo());
		bld.setSortingInfo(filter.getSortInfo());
		bld.setSearchColumns(searchColumns);
		bld.setCriteriaMode(filter.getCriteriaMode());
		bld.setPartnerIds(partnerIds);
		SearchParameters params = bld.build();
		
		// Adding filter criteria to exclude titles based on title site status		
		if (filter.getFilterSiteIds() != null && filter.getCriteriaMode().equals(CriteriaMode.SITE) && !filter.getFilterSiteIds().isEmpty()) {
			// This runs only in SITE mode with a non-empty site filter. distributionStatus
			// predicates are renamed in place to siteDistributionStatus. The old root is then
			// wrapped in a new list together with a distributionSiteId IN predicate. The caller's
			// filter object is changed by this, because setRootNode replaces its root.
			ExpNode newNode = this.changeDistStatusToExcludeSiteTitle(filter.getRootNode());
			ExpList rootNode =  new ExpList();
			rootNode.addItem(newNode);
			
			PredicateRightValue predicate = new PredicateRightValue();
			predicate.setFieldLeft("distributionSiteId");
			predicate.setFieldTypeLhs(FieldType.PMM_TITLE);
			predicate.setDataType("integer");
			predicate.setOperator(LogicalOperator.IN);

			List<String> siteIdsList = new ArrayList<String>();
			// The cast through raw Collection lets the site ids be unboxed as int. Elements that
			// are not Integer throw ClassCastException here.
			for (int siteId : (Collection<Integer>) (Collection) filter.getFilterSiteIds())
				siteIdsList.add(String.valueOf(siteId));
			
			predicate.setValue(siteIdsList);
			rootNode.addItem(new ExpValue(predicate));
			filter.setRootNode(rootNode);
		}
		
		// Runtime failures are logged and rethrown unchanged; checked ones are logged and wrapped
		// in RuntimeException, so callers never need a throws clause.
		try {
			IElasticSearchService service = getElasticSearchService();
			return service.advancedSearch(filter.getRootNode(), params);
		} catch(RuntimeException ex){
		    logger.error(ADVANCED_SEARCH_ERROR, ex);
		    throw ex;
		}catch (Exception ex) {
			logger.error(ADVANCED_SEARCH_ERROR, ex);
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * @param ExpNode
	 * Change distribution status field left value to site distribution status.
	 */
	private ExpNode changeDistStatusToExcludeSiteTitle(ExpNode rootNode) {
		// Walks nested ExpList nodes depth-first and renames matching predicates in place,
		// returning the same root object. A root that is a lone ExpValue, or null, is returned
		// untouched, so its predicate is never renamed.
		if (rootNode != null && rootNode instanceof ExpList) {
			List<ExpNode> listNode = ((ExpList) rootNode).getNodes();
			if (listNode != null && !listNode.isEmpty()) {
				for (ExpNode node : listNode) {
					if (node instanceof ExpValue) {
						if(((ExpValue)node).getPredicate().getFieldLeft().equals("distributionStatus")){
							((ExpValue)node).getPredicate().setFieldLeft("siteDistributionStatus");
						}

					}
					if(node instanceof ExpList){
						this.changeDistStatusToExcludeSiteTitle(node);
					}
				}
			}
		}
		return rootNode;
	}



    /**
    * Counts the titles matching the filter.
    * @param filter search filter
    * @param partnerIds partner ids
    * @return title count
    */
	public long getTitleCount(TitleFilter filter,
			List<Long> partnerIds) {
		
		// Only criteria mode and partner ids are set, so paging and sorting of the filter do not
		// affect the count.
		SearchParametersBuilder bld=new SearchParametersBuilder();
		bld.setCriteriaMode(filter.getCriteriaMode());
		bld.setPartnerIds(partnerIds);
		SearchParameters params = bld.build();
		try {
			IElasticSearchService service = getElasticSearchService();
			return service.getTitleCount(filter.getRootNode(), params);
		} catch(RuntimeException ex){
		    logger.error("Get title count error", ex);
		    throw ex;
		}
		catch (Exception ex) {
			logger.error("Get title count error", ex);
			throw new RuntimeException(ex);
		}

	}


	/**
	 * Always searches in MASTER mode. A null pagingInfo or sortInfo is handed to the builder as
	 * is, which is how search() asks for an unpaged result.
	 */
	private List<Long> masterSearchHelper(ExpNode condition, PagingInfo pagingInfo, SortingInfo sortInfo	) {
		SearchParametersBuilder bld=new SearchParametersBuilder();
		bld.setPagingInfo(pagingInfo);
		bld.setSortingInfo(sortInfo);
		bld.setCriteriaMode(CriteriaMode.MASTER);
		SearchParameters params = bld.build();

		try {
			IElasticSearchService service = getElasticSearchService();
			return service.advancedSearchIds(condition, params);
		} catch(RuntimeException ex){
		    logger.error(ADVANCED_SEARCH_ERROR, ex);
		    throw ex;
		}
		catch (Exception ex) {
			logger.error(ADVANCED_SEARCH_ERROR, ex);
			throw new RuntimeException(ex);
		}
	}


	/*
	 * get title ids from sites
	 **/
	public List<Long> getSiteTitleIds(ExpNode condition,
			Collection<Integer> siteIds, SiteType siteType) {
		// SQL variant of site id lookup. The flags differ from the all-copies queries (false,
		// false, true), and the given site ids and site type restrict the query.
		String queryStr = getSearchQueryHelper().getQuery(new TitleFilter(condition), false, false, true,
				siteIds, siteType, false, new ArrayList<SearchColumn>(), new ArrayList<Long>(), false);
		
		return executeQuery(queryStr);
	}

	/**
	 * Gets the site title ids from Elastic Search, page by page.
	 * @param condition
	 * @param siteIds
	 * @param siteType
	 * @return
	 */
	public List<Long> getSiteTitleIdsfromES(ExpNode condition, Collection<Integer> siteIds, SiteType siteType) {
		// Uses the same paging loop as getMasterTitleIdsFromES, but in SITE mode. The condition,
		// if not null, is combined with a distributionSiteId IN predicate for the given sites.
		// With a null condition, only the site predicate applies.
		PagingInfo pagingInfo = new PagingInfo();
		int pageStart = 0;
		pagingInfo.setStartIndex(pageStart);
		pagingInfo.setMaxRecordCount(PAGESIZE);
		SortingInfo sortInfo = null;
		
		SearchParametersBuilder bld=new SearchParametersBuilder();
		bld.setPagingInfo(pagingInfo);
		bld.setSortingInfo(sortInfo);
		bld.setCriteriaMode(CriteriaMode.SITE);
		SearchParameters params = bld.build();
		
		List<String> siteIdsList = new ArrayList<String>();
		// Predicate values are string lists, so each site id is turned into text; the "integer"
		// data type below tells the search how to compare them.
		for (int siteId : siteIds)
			siteIdsList.add(String.valueOf(siteId));
		ExpList rootNode =  new ExpList();
		if (condition != null) {
			rootNode.addItem(condition);
		}
		
		PredicateRightValue predicate = new PredicateRightValue();
		predicate.setFieldLeft("distributionSiteId");
		predicate.setFieldTypeLhs(FieldType.PMM_TITLE);
		predicate.setDataType("integer");
		predicate.setOperator(LogicalOperator.IN);

		predicate.setValue(siteIdsList);
		
		rootNode.addItem(new ExpValue(predicate));
		try {
			IElasticSearchService service = getElasticSearchService();
			List<Long> list = service.advancedSearchIds(rootNode, params);
			
			List<Long> titleIds = list;
			while (list != null && !list.isEmpty()) {
				pageStart = pageStart + PAGESIZE;
				logger.debug("PageStart: " + pageStart);
				pagingInfo.setStartIndex(pageStart);
				// The same pagingInfo object is mutated, and params is rebuilt from the builder on
				// each page, so each request carries the new start index.
				bld.setPagingInfo(pagingInfo);
				params = bld.build();
				list = service.advancedSearchIds(rootNode, params);
				if (!list.isEmpty()) {
					titleIds.addAll(list);
				}
			}
			return titleIds;
		} catch(RuntimeException ex){
		    logger.error(ADVANCED_SEARCH_ERROR, ex);
		    throw ex;
		}
		catch (Exception ex) {
			logger.error(ADVANCED_SEARCH_ERROR, ex);
			throw new RuntimeException(ex);
		}
	}
	
	/*
	 * get titles from sites
	 */
	public List<Title> getSiteTitle(ExpNode condition, Collection<Integer> siteIds, SiteType siteType) {
		// Ids come from the SQL site query. The entities are then loaded by getTitles, so the
		// result is ordered by id ascending.
		return getTitles(getSiteTitleIds(condition, siteIds, siteType)); 
	}

	public List<Long> geAllTitlesIds(TitleFilter filter, Collection<Integer> siteIds, SiteType siteType) {
		String queryStr = getSearchQueryHelper().getQuery(filter, true, true,true,
				siteIds, siteType, false, new ArrayList<SearchColumn>(), new ArrayList<Long>(), false);
		return executeQuery(queryStr);
	}

	public TitleSearchResult getSiteTitleIds(TitleFilter filter, List<SearchColumn> searchColumns,
			Collection<Integer> siteIds, SiteType siteType, List<Long> partnerIds) {		
		// The extra-row flag is true only when a real page size is given. executeQuery then reads
		// at most maxRecordCount rows and sets hasMoreResults only if another row follows. For
		// example, with a page size of 50, a fifty-first row marks more results.
		boolean getExtraRow = (filter.getPageInfo() !=null && filter.getPageInfo().getMaxRecordCount() < Integer.MAX_VALUE); 
		String queryStr = getSearchQueryHelper().getQuery(filter, false, false, true,
				siteIds, siteType, true, searchColumns, partnerIds, getExtraRow);
		try {
			// No bind variables are used, and includeCount is true, so the cnt column of the first
			// row gives the total count. The checked InvalidSrchException is rethrown as
			// RuntimeException.
			return executeQuery(queryStr, searchColumns, true, filter.getPageInfo(), new ArrayList<BindVariable>(0));
		} catch (InvalidSrchException e) {
			throw new RuntimeException(e);
		}
	}
	
	
	/**
	 * The service is looked up on every call rather than kept in a field, so each search uses
	 * whatever is registered at that moment.
	 */
	private IElasticSearchService getElasticSearchService() {
		ServiceRegistry registry = ServiceRegistry.getDefault();
		return registry.lookup(IElasticSearchService.class);
	}
	
	/**
	 * Failures are mapped to the checked InvalidSrchException with a user-facing message. No
	 * reachable node reports Elasticsearch as unavailable, and a search phase failure points to
	 * bad quick search syntax. Anything else gets a generic message. The original exception
	 * appears only in the log.
	 */
	public TitleSearchResult getTitlesQuickSearchWithAdditionalFilters(String searchText, TitleFilter filter, List<Long> partnerIds
	                                                                 , List<SearchColumn> searchColumns) throws InvalidSrchException {
	    SearchParametersBuilder bld=new SearchParametersBuilder();
		bld.setPagingInfo(filter.getPageInfo());
		bld.setSortingInfo(filter.getSortInfo());
		bld.setSearchColumns(searchColumns);
		bld.setCriteriaMode(filter.getCriteriaMode());
		bld.setPartnerIds(partnerIds);
		SearchParameters params = bld.build();
		try {
			IElasticSearchService service = getElasticSearchService();
			return service.quickSearchWithAdditionalFilters(searchText, params, filter.getRootNode());
		} catch(NoNodeAvailableException ex){
		    logger.error(QUICK_SEARCH_ERROR, ex);
		    throw new InvalidSrchException(ELASTICSEARCH_NOT_AVAILABLE);
		} catch(SearchPhaseExecutionException ex){
		    logger.error(QUICK_SEARCH_ERROR, ex);
		    throw new InvalidSrchException ("Invalid search criteria. Please consult the user guide for quick search syntax.");
		}   
		catch (Exception ex) {
			logger.error(QUICK_SEARCH_ERROR, ex);
			throw new InvalidSrchException ("Error occured while performing quick search. Please check logs for more details.");
			  
		}
	}

	/**
	 * Same exception mapping as getTitlesQuickSearchWithAdditionalFilters, but with no filter
	 * tree: only the search text and parameters are sent.
	 */
	public TitleSearchResult getTitlesQuickSearch(String searchText, List<Long> partnerIds, PagingInfo pagingInfo, SortingInfo sortInfo,
			List<SearchColumn> searchColumns, CriteriaMode criteriaMode) throws InvalidSrchException {

		SearchParametersBuilder bld = new SearchParametersBuilder();
		bld.setPagingInfo(pagingInfo);
		bld.setSortingInfo(sortInfo);
		bld.setSearchColumns(searchColumns);
		bld.setCriteriaMode(criteriaMode);
		bld.setPartnerIds(partnerIds);
		SearchParameters params = bld.build();
		try {
			IElasticSearchService service = getElasticSearchService();
			return service.quickSearch(searchText, params);
		} catch(NoNodeAvailableException ex){
		    logger.error(QUICK_SEARCH_ERROR, ex);
		    throw new InvalidSrchException(ELASTICSEARCH_NOT_AVAILABLE);
		}    catch(SearchPhaseExecutionException ex){
		    logger.error(QUICK_SEARCH_ERROR, ex);
		    throw new InvalidSrchException ("Invalid search criteria. Please consult the user guide for quick search syntax.");
		}   
		catch (Exception ex) {
			logger.error(QUICK_SEARCH_ERROR, ex);
			throw new InvalidSrchException ("Error occured while performing quick search. Please check logs for more details.");
			  
		}
		
	}

       /**
	 * Enable multiple fields select search
	 * 
	 * @param searchText
	 * @param searchFieldNames
	 * @param pagingInfo
	 * @param sortInfo
	 * @param criteriaMode
	 * @return
	 * @throws TitleSearchException
	 */
	protected TitleSearchResult getTitlesMultiFieldSearch(String searchText, List<String> searchFieldNames,
			PagingInfo pagingInfo, SortingInfo sortInfo, CriteriaMode criteriaMode) throws TitleSearchException {

		// Neither search columns nor partner ids are set, and no exceptions are translated:
		// whatever the service throws reaches the caller.
		SearchParametersBuilder bld = new SearchParametersBuilder();
		bld.setPagingInfo(pagingInfo);
		bld.setSortingInfo(sortInfo);
		bld.setCriteriaMode(criteriaMode);
		bld.setSearchFiledNames(searchFieldNames);
		SearchParameters params = bld.build();

		IElasticSearchService service = getElasticSearchService();
		return service.multiFieldSearch(searchText, params);

	}

	/**
	 * Executes the string query
	 * @param queryStr query
	 * @return results from the query;  list of assetIDs
	 */
	private List<Long> executeQuery(final String queryStr) {

		// Runs the SQL in a private session through doWork and collects column 1 of each row as a
		// Long. Under JDBC, getLong returns 0 for an SQL NULL, so a null id appears as 0.
		final List<Long> ids = new ArrayList<Long>();
		Work work = new Work() {
			@Override
			public void execute(Connection conn) throws SQLException {
				PreparedStatement statement = conn.prepareStatement(queryStr);
				try {
				ResultSet results = statement.executeQuery();				 
				while (results.next()) {					
					ids.add(Long.valueOf((results.getLong(1))));										
				}
				} finally {
				statement.close();				
				}
			}				 
		};		
		doWork(work);
		return ids;	
	}
		
	/**
	 * Builds one TitleSearchResult row per result row: column 1 is the id, and the requested
	 * search columns follow. Bind variables are applied in list order before the query executes.
	 */
	private TitleSearchResult executeQuery(final String queryStr, final List<SearchColumn> searchColumns,
			final boolean includeCount, final PagingInfo pagingInfo, final List<BindVariable> bindVariables) throws InvalidSrchException {
		final TitleSearchResult tsr = new TitleSearchResult();

		Work work = new Work() {
			@Override
			public void execute(Connection conn) throws SQLException {
				PreparedStatement statement = conn.prepareStatement(queryStr);
				try {
				for (BindVariable bv : bindVariables) {
					bv.setInStatement(statement);
				}
				ResultSet results = statement.executeQuery();				 
				boolean fetchedCount = false;
				
				// A null paging or a record count below 1 means no page limit.
				int maxRecordCnt = Integer.MAX_VALUE;
				if (pagingInfo != null && pagingInfo.getMaxRecordCount() >= 1) {
					maxRecordCnt = pagingInfo.getMaxRecordCount();
				}
				int pageCount = 0;
				// The count test comes before next(), so once the page is full no further row is
				// consumed. That leaves the next row for the hasMoreResults check after the loop.
				while ((maxRecordCnt > pageCount) && ((results.next()))) {					
					pageCount++;
					List<Object> fields = new ArrayList<Object>(searchColumns.size());
					Long id = Long.valueOf((results.getLong(1)));
					// Search column i is normally read from result column i + 2, because column 1
					// holds the id. An "id" search column is filled from that id instead and
					// switches the offset to 1 for the columns after it. For columns [name, id,
					// date], name comes from column 2, id from column 1, and date from column 3.
					int offset = 2;
					for (int i = 0; i < searchColumns.size(); i++) {
						SearchColumn sc = searchColumns.get(i);
						if ("id".equals(sc.getFieldName())){
							fields.add(id.toString());
							offset=1;
						}else{
							// SQL NULL becomes an empty string. "date" columns are formatted by
							// processDateColumn; everything else is read as text.
							if (results.getObject(i + offset) == null) 
								fields.add("");
							else if (sc.getDataType().equals("date")){
								fields.add(processDateColumn(sc, i + offset, results));
							}else{
								fields.add(results.getString(i + offset));
							}
						}
					}
					// The total count is read from the cnt column of the first row only; every row
					// of the query is expected to carry it when includeCount is set.
					if (includeCount && !fetchedCount) {
						tsr.setCount(results.getInt("cnt"));
						fetchedCount = true;
					}

					TitleSearchResult.SearchRow row = new TitleSearchResult.SearchRow(id, fields);
					tsr.addRow(row);
				}
				// Reached only after the loop. If the page filled up and another row exists, the
				// result is marked as having more rows.
				if (results.next()) {
					tsr.setHasMoreResults(true);
				}
				} finally {
					statement.close();
				}
			}
		};		
		doWork(work);
		return tsr;
	}
	
	/**
	 * Opens a new session that is separate from any current transaction and always closes it. On a
	 * runtime failure it tries to cancel the running query, ignores any error from that attempt,
	 * and rethrows the original exception.
	 */
	private void doWork(Work work) {
		Session session = getSessionFactory().openSession();

		try {
			session.doWork(work);
		} catch (RuntimeException e) {
			try {
				session.cancelQuery();
			} catch (Exception e1) {
			}
			throw e;
		} finally {
			session.close();
		}
	}

	/**
	 * The query text comes from TitleSearchWorkFactory. Each row gives a title id in column 1 and
	 * an asset id in column 2, and rows are kept in query order.
	 */
	@Override
	public List<FileSearchResult> findAssetWithFileName(final String filePath, final String providerId) {
		final List<FileSearchResult> searchResults = new ArrayList<FileSearchResult>();
        String queryStr = TitleSearchWorkFactory.getFileSearchQuery(filePath, providerId);
		
        Work work = new Work() {
            @Override
            public void execute(Connection conn) throws SQLException {
                PreparedStatement statement = conn.prepareStatement(queryStr);				
                try {
                ResultSet resultSet = statement.executeQuery();
				while (resultSet.next()) {
				    Long titleId = Long.valueOf((resultSet.getLong(1)));
				    Long assetId = Long.valueOf(resultSet.getLong(2));
					searchResults.add(new FileSearchResult(titleId, assetId));    			
				}		
                } finally {
	            statement.close();	    		
                }
            }
	    };
	    doWork(work);
		
		return searchResults;
	}
    /**
     * Builds one id IN predicate from the ids as strings, typed as integer. Duplicates are kept as
     * given.
     */
    private ExpValue getTitleIdsCriteria(List<Long> titleIds){

		// prepare source predicate list
		List<String> titleIdsStr = new ArrayList<String>();
		for (Long id : titleIds){
			titleIdsStr.add(String.valueOf(id));
		}

		// build title ids criteria node
		PredicateRightValue condition = new PredicateRightValue("id","",
				FieldType.PMM_TITLE,
				titleIdsStr,
				LogicalOperator.IN,
				"integer",
				false);

		return new ExpValue(condition);

	}

	/**
	 * The helper builds a query selecting the given field for rows matching the criteria. Column 1
	 * of each row is collected as text, and SQL NULL values are added as null.
	 */
	public List<String> findFieldMatchingCriteria(SearchColumn field, ExpNode criteria) {
	    String queryStr = getSearchQueryHelper().getQuery(criteria, field);
		final List<String> result = new ArrayList<String>();
		
		Work work = new Work() {
            @Override
            public void execute(Connection conn) throws SQLException {
                PreparedStatement statement = conn.prepareStatement(queryStr);	
                try {
                ResultSet resultSet = statement.executeQuery();
                while (resultSet.next()) {
                    result.add(resultSet.getString(1));
                }	        
                } finally {
                statement.close();             
                }
            }                 
        };    
		doWork(work);
		
		return result;
	}

	/**
	 * Searches the season index, asking for a page size of PAGESIZE and the single field
	 * seriesDocumentId. Only the rows of that one response are read. Each row becomes a SeriesInfo
	 * with the series document id from its first field and the season asset id from the row id.
	 */
	public List<SeriesInfo> getSeriesInfos(ExpNode seasonConditions) {
		List<SeriesInfo> infos = new ArrayList<SeriesInfo>();
		SearchParameters params = new SearchParameters();
		params.setTitleIndexType(ElasticSearchIndexType.SEASON);
		params.setPageSize(PAGESIZE);
		params.setFields(Arrays.asList(new SearchParameters.FieldInfo("seriesDocumentId", "string")));

		try {
			IElasticSearchService service = getElasticSearchService();
			TitleSearchResult result = service.advancedSearch(seasonConditions, params);
			for (TitleSearchResult.SearchRow row : result.getRows()) {
				SeriesInfo info = new SeriesInfo();
				info.seriesDocumentId  = row.getFirstValueAsString(0);
				info.seasonAssetId = String.valueOf(row.getId());
				infos.add(info);
			}
		} catch (RuntimeException ex) {
			logger.error("Get seiries info error", ex);
			throw ex;
		} catch (Exception ex) {
			logger.error("Get seiries info error", ex);
			throw new RuntimeException(ex);
		}

		return infos;
	}

    /**
     * Multi-value date columns arrive as one comma-separated string. Each part is rewritten from
     * the yyyy-MM-dd'T'HH:mm:ss.SSSSSS pattern to yyyy-MM-dd HH:mm:ss, which drops the T and the
     * fraction. One unparsable part fails the whole row with a RuntimeException. Single values are
     * read as a Timestamp and formatted by GlobalDateFormatUtil.
     */
    protected String processDateColumn(SearchColumn sc, int pos, ResultSet results) throws SQLException {
        if (sc.isMultiValue()){
            String list= results.getString(pos);
            String[] dates=list.split(",");
            StringJoiner joiner=new StringJoiner(",");
            for(String date:dates){
                try{
                    joiner.add(GlobalDateFormatUtil.changeDateTimeFormat(date,"yyyy-MM-dd'T'HH:mm:ss.SSSSSS","yyyy-MM-dd HH:mm:ss"));
                }catch(DateTimeException e){
                    logger.error("fail to format the date "+date,e);
                    throw new RuntimeException(e);
                }
            }
            return joiner.toString();
        }else{

            return GlobalDateFormatUtil.formatDateTime(results.getTimestamp(pos));
            
        }
    }


	/**
	 * The mode is always SITE, restricted to one site and its status. sortInfo and siteId must not
	 * be null, since both are dereferenced.
	 */
	public TitleSearchResult getTargetedTitlesQuickSearch(String searchText, List<Long> partnerIds, PagingInfo pagingInfo,
			SortingInfo sortInfo, List<SearchColumn> searchColumns, SiteType siteType, Integer siteId, Integer siteStatus)
			throws InvalidSrchException {
		
		SearchParametersBuilder bld = new SearchParametersBuilder();
		bld.setPagingInfo(pagingInfo);
		// The generic sort names "statusUpdateTime" and "status" (case-insensitive) are replaced
		// with the site-specific keys from ElasticSearchUtil. This changes the caller's sortInfo
		// object.
		if("statusUpdateTime".equalsIgnoreCase(sortInfo.getSortItemName())){
			sortInfo.setSortItemName(ElasticSearchUtil.createSiteStatusUpdatedTimeKey(siteId));
		}
		if("status".equalsIgnoreCase(sortInfo.getSortItemName())){
			sortInfo.setSortItemName(ElasticSearchUtil.createSiteStatusKey(siteId));
		}
		bld.setSortingInfo(sortInfo);
		bld.setSearchColumns(searchColumns, siteId.intValue());
		bld.setCriteriaMode(CriteriaMode.SITE);
		bld.setSiteId(siteId);
		bld.setSiteStatus(siteType, siteStatus);
		bld.setPartnerIds(partnerIds);
		SearchParameters params = bld.build();
		try {
			IElasticSearchService service = getElasticSearchService();
			return service.quickSearch(searchText, params);
		} catch(NoNodeAvailableException ex){
		    logger.error("Targeted Titles search error", ex);
		    throw new InvalidSrchException(ELASTICSEARCH_NOT_AVAILABLE);
		} catch(SearchPhaseExecutionException ex){
		    logger.error("Targeted Title search error", ex);
		    throw new InvalidSrchException ("Invalid search criteria." +
		    		" Please consult the user guide for Targeted Title search syntax.");
		}   
		catch (Exception ex) {
			logger.error("Site title Quick search error", ex);
			throw new InvalidSrchException ("Error occured while performing Targeted Title search." +
					" Please check logs for more details.");
		}
	}

    /**
     * Builds parameters from the filter like getSearchResults does, but returns per-site counts
     * keyed by site id. Failures are wrapped the same way.
     */
    public Map<Long, Long> getCountBySite(TitleFilter filter, List<Long> partnerIds) {
        SearchParametersBuilder bld=new SearchParametersBuilder();
        bld.setPagingInfo(filter.getPageInfo());
        bld.setSortingInfo(filter.getSortInfo());
        bld.setCriteriaMode(filter.getCriteriaMode());
        bld.setPartnerIds(partnerIds);
        SearchParameters params = bld.build();
        try {
            IElasticSearchService service = getElasticSearchService();
            return service.countSiteById(filter.getRootNode(), params);
        } catch(RuntimeException ex){
            logger.error(ADVANCED_SEARCH_ERROR, ex);
            throw ex;
        }
        catch (Exception ex) {
            logger.error(ADVANCED_SEARCH_ERROR, ex);
            throw new RuntimeException(ex);
        }
    }

	@Override
	public boolean isSharedFilePathAllcopies(String filePath, Long titleId) {
		
		// A path counts as shared if it is shared in the master or series index (null mode) or in
		// the site index. The site check runs only if the first check is false.
		return (isSharedFilePathAllcopies(filePath, titleId, null) || isSharedFilePathAllcopies(filePath, titleId, CriteriaMode.SITE));
	}

	@Override
	public boolean isSharedFilePathAllcopies(String filePath, Long titleId, CriteriaMode criteriaMode) {
		
		// A null mode means check MASTER first, then SERIES; the first true answer ends the check.
		if (criteriaMode == null){
			
			if (multiFieldSearchFileInIndex(filePath, titleId, CriteriaMode.MASTER) || multiFieldSearchFileInIndex(filePath, titleId, CriteriaMode.SERIES)) {
				return true;
			} else {
				return false;
			}
			
		} else {
			
			return multiFieldSearchFileInIndex(filePath, titleId, criteriaMode);
		}
	}
	
	/**
	 * A page of two rows is enough, because only the cases of zero, one and more than one match
	 * matter. More than one match always means shared, and zero means not shared. With exactly one
	 * match, the path is shared only if that match is not titleId itself, or titleId is null.
	 * Example: count 1, with a row for titleId 42 present, gives false.
	 */
	private boolean multiFieldSearchFileInIndex(String filePath, Long titleId, CriteriaMode criteriaMode) {
		
		TitleSearchResult tsr = null;
		
		try {
			tsr = this.getTitlesMultiFieldSearch(filePath, Arrays.asList(FILE_FIELDS_NAME_WITH_WILDCARD), new PagingInfo(0,2), null, criteriaMode);
		} catch (Exception ex) {
			logger.error("Multiple Field search error:", ex);
			throw new RuntimeException(ex);
		}
		
		// The decision uses the total count reported by the search, not the number of rows on the
		// two-row page.
		long count = tsr.getCount();
			
		if (count > 1) {
			return true;
		} else if (count == 0) {
			return false;
		} else if (count == 1 && (titleId == null || tsr.getRow(titleId) == null)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Creates the helper on first use. start() configures this same instance, which the SQL query
	 * methods then use.
	 */
	private TitleSearchQueryHelper getSearchQueryHelper() {
	    if (searchQueryHelper == null) {
	        searchQueryHelper = new TitleSearchQueryHelper();
	    }
	    return searchQueryHelper;
	}
	
	/**
	 * Same lazy creation for the quick search helper; start() is the only shown caller.
	 */
	private TitleQuickSearchQueryHelper getQsQueryHelper() {
	    if (qsQueryHelper == null) {
	        qsQueryHelper = new TitleQuickSearchQueryHelper();
	    }
	    return qsQueryHelper;
	}
}
