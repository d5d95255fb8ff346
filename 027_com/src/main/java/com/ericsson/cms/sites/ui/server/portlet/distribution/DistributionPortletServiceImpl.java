/*
 * Builds the distribution portlet's data for the current user on the server. getData hands off to
 * the static loadData, which checks the Sites_View permission and turns the user's partners into a
 * list of partner ids. It then asks the site manager for recently distributed title ids and runs a
 * title search limited to those ids, using a fixed column list, sort and page size. Each matching
 * row becomes a record: field 0 is the distribution status, and the remaining fields become
 * TitleMetadata entries paired with the search columns by index.
 */
package com.ericsson.cms.sites.ui.server.portlet.distribution;

import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.criteria.info.SortOrder;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.ui.client.portlet.distribution.DistributionPortletData;
import com.ericsson.cms.sites.ui.client.portlet.distribution.DistributionPortletRecord;
import com.ericsson.cms.sites.ui.client.portlet.distribution.IDistributionPortletService;
import com.ericsson.cms.sites.ui.client.portlet.distribution.TitleMetadata;
import com.ericsson.cms.sites.ui.server.util.UIPropertyReader;
import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.web.table.Column;
import com.sysavio.workflow.web.table.Table;

import java.util.ArrayList;
import java.util.List;

public class DistributionPortletServiceImpl implements IDistributionPortletService, NeptuneRemoteService {
	private ISiteManager siteManager;
	private ITitleSearchService searchService;
	private IAssetSpecificationManager specManager;
	/**
	 * Shared by every instance and resolved once by name in the static initializer below, so it is
	 * available before any constructor runs.
	 */
	private static final IPartnerUserManager parnterService;
	private ITitleManager titleManager;
	private static final String MAX_TITLE_COUNT_PROP = "site.portlets.distribution.total";
	/**
	 * Fallback page and activity size, used whenever the configured property cannot be parsed.
	 */
	private static int DEFAULT_MAX_TITLE_COUNT = 10;
	/**
	 * Name of the table configuration whose columns decide which metadata fields the search
	 * returns.
	 */
	private static final String TABLE_NAME = "title.portlet.Metadata";
	
	static {
		parnterService = (IPartnerUserManager)InjectionUtil.injectInstance("PartnerServices/PartnerUserManager", IPartnerUserManager.class);
	}

	/**
	 * Resolves each collaborator by its lookup name on construction; loadData reaches these fields
	 * through the passed-in instance.
	 */
	public DistributionPortletServiceImpl() {
		siteManager = (ISiteManager) InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
		searchService = (ITitleSearchService) InjectionUtil.injectInstance("cms/TitleSearchServiceProxy/local", ITitleSearchService.class);
		specManager = (IAssetSpecificationManager) InjectionUtil.injectInstance("cms/AssetSpecificationManager/local", IAssetSpecificationManager.class);
		titleManager = (ITitleManager) InjectionUtil.injectInstance("cms/TitleManagerProxy/local", ITitleManager.class);
	}

	@Override
	public String getRelativePath() {
		return "service/cms/sites/portlet/IDistributionPortletService";
	}

	@Override
	public Class<?> getServiceImplementation() {
		return this.getClass();
	}


	/**
	 * Runs inside a transaction provided by the transaction aspect.
	 */
	@Transactional
	@Override
	public DistributionPortletData getData() throws NeptuneException {
		return DistributionPortletServiceImpl.loadData(this);

	}


	/**
	 * The properties are read on every call, and any exception falls back to 10: a null property
	 * fails at trim, and "abc" fails in parseInt. A value of " 25 " is trimmed and returns 25.
	 */
	private int getMaxTitleCount(){
		UIPropertyReader reader = new UIPropertyReader();
		String countStr = (String) reader.getInfo().get(MAX_TITLE_COUNT_PROP);
		try{
			int count = Integer.parseInt(countStr.trim());
			return count;
		} catch (Exception e){
			return DEFAULT_MAX_TITLE_COUNT;
		}
	}

	/**
	 * Order matters here because loadData reads field 0 of each row as the distribution status and
	 * maps fields 1 onward to the table columns at the same index.
	 */
	private List<SearchColumn> getColumns(){
		List<SearchColumn> results = new ArrayList<SearchColumn>();
		results.add(new SearchColumn("", "distributionStatus", FieldType.PMM_TITLE, "string", false));
		results.addAll(getTableColumns());
		return results;
	}

	private List<SearchColumn> getTableColumns(){
		List<SearchColumn> result = new ArrayList<SearchColumn>();
		Table table = specManager.getTableConfiguration(TABLE_NAME);
		@SuppressWarnings("unchecked")
		List<Column> cols = table.getColumns();
		for(Column c : cols){
			String xpath = c.getParameter();
			String assetType = c.getTitleSection();
			String dataType = "string";
			// A column whose sorting property is "metadata" is treated as asset metadata, with its
			// data type looked up by xpath. Any other column stays a string title field.
			boolean isMetaData = c.getSortingProperty().equals("metadata");
			FieldType fieldType = FieldType.PMM_TITLE;
			if (isMetaData){
				dataType =  DataTypeMappingReader.getInstance().determineDataType(xpath);
				fieldType = FieldType.ASSET;
			} 
			result.add(new SearchColumn(assetType, xpath, fieldType , dataType, false));
		}
		return result;
	}

	/**
	 * Gets the sorting info for the list, descending by last modified time
	 * @return the SortingInfo
	 */
	private SortingInfo getSortInfo(){
		return new SortingInfo("lastModifiedTime", SortOrder.DESCENDING, null, FieldType.PMM_TITLE);
	}

	/**
	 * Returns the criteria needed to search based on the title ids we have found.
	 * @param titleIds the list of title ids.
	 * @return the criteria expression matching the given ids
	 */
	private ExpValue getTitleIdsCriteria(List<Long> titleIds){
		List<String> titleIdsStr = new ArrayList<String>();
		for(Long id : titleIds){
			titleIdsStr.add(String.valueOf(id));
		}
		PredicateRightValue condition = new PredicateRightValue("id", "", FieldType.PMM_TITLE, titleIdsStr,
				LogicalOperator.IN, "integer", false);
		return new ExpValue(condition);
	}
	
	private static final DistributionPortletData loadData(DistributionPortletServiceImpl service){
		// A user without the permission gets an empty result instead of an exception.
		if (!NeptuneAuthorizationManager.isAuthorized(new String []{"Sites_View"})){
			return new DistributionPortletData();
		}
		DistributionPortletData data = new DistributionPortletData();
		String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
		List<Long> partnerIds = new ArrayList<Long>();
		List<Partner> partners = parnterService.getPartnersByUserName(userName);
		// A user with no partners also gets an empty result, before any activity query or search
		// runs.
		if (partners.isEmpty()){
			return new DistributionPortletData();
		}
		/**
		 *	We don't pass in any partner IDs to get recent activity, if
		 *  we have the SELF partner.
		 */
		for(Partner p : partners){
			if( p.getType().equals(PartnerType.SELF)){
				// Replacing the list drops any ids added for earlier partners, so a SELF partner
				// anywhere in the list leaves partnerIds empty.
				partnerIds = new ArrayList<Long>();
				break;
			}
			partnerIds.add(Long.valueOf(p.getId()));
		}
		// The same configured count limits both the activity query and the search page, so one
		// page can hold every id returned here.
		List<Long> titleIds = service.siteManager.getRecentDistributionActivity(0, service.getMaxTitleCount(), false, partnerIds);
		List<SearchColumn> searchColumns  = service.getColumns();
		PagingInfo pagingInfo = new PagingInfo(0, service.getMaxTitleCount());
		TitleFilter filter = new TitleFilter(service.getTitleIdsCriteria(titleIds));
		filter.setPageInfo(pagingInfo);
		filter.setCriteriaMode(CriteriaMode.MASTER);
		filter.setSortInfo(service.getSortInfo());
		// The partner id list, which is empty for a SELF user, is passed to the search as well as
		// to the activity query.
		TitleSearchResult searchResults = service.searchService.getSearchResults(filter, partnerIds , searchColumns);
		// Looping over the activity ids instead of the search rows keeps records in activity
		// order. Ids that have no row in the results are skipped.
		for(Long titleId : titleIds){
			TitleSearchResult.SearchRow row = searchResults.getRow(titleId);
			if (row == null){
				continue;
			}
			// If the offer check throws, the trace is printed and the record is still added, with
			// isOffer left false.
			Boolean isOffer = false;
			try {
				isOffer = service.titleManager.isOffer(titleId);
			} catch (TitleValidationException e) {
				e.printStackTrace();
			}
			String aggregatedDistributionStatus = row.getFirstValueAsString(0);
			List<TitleMetadata> titleMetaData = new ArrayList<TitleMetadata>();
			// Starts at 1 because field 0 holds the status. For example, a table with three
			// columns yields rows of four fields and three metadata entries.
			for(int i = 1; i < row.getFields().size(); i++){
				String value = row.getFirstValueAsString(i);
				String assetType = searchColumns.get(i).getSectionType();
				String xpath = searchColumns.get(i).getFieldName();
				titleMetaData.add(new TitleMetadata(xpath, value, assetType));
			}
			DistributionPortletRecord dpd = new DistributionPortletRecord(titleId.longValue(), titleMetaData, aggregatedDistributionStatus, isOffer.booleanValue());
			data.addRecord(dpd);
		}
		return data;
	}
}
