package com.ericsson.cms.sites.ui.server.portlet.distribution;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.MasterTitleDistStatus;
import com.ericsson.cms.sites.ui.client.portlet.distribution.DistributionPortletData;
import com.ericsson.cms.sites.ui.client.portlet.distribution.DistributionPortletRecord;
import com.ericsson.cms.sites.ui.client.portlet.distribution.IDistributionPortletService;
import com.ericsson.cms.sites.ui.client.portlet.distribution.TitleMetadata;
import com.ericsson.cms.sites.ui.server.util.UIPropertyReader;
import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.entities.TitleSearchResult;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.workflow.web.table.Column;
import com.sysavio.workflow.web.table.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Server side of the distribution portlet: lists the most recent titles with IN_PROGRESS,
 * DISTRIBUTED or FAILED distributions, joined with the display metadata from the title search.
 */
public class DistributionPortletServiceImpl implements IDistributionPortletService, NeptuneRemoteService{
	// We only care about these statuses for the table
	private static final List<DistributionStatus> QUERY_STATUS = Arrays.asList(DistributionStatus.IN_PROGRESS, DistributionStatus.DISTRIBUTED, DistributionStatus.FAILED);
	/**
	 * These services are looked up once per instance when it is constructed, while the partner
	 * manager below is shared by every instance.
	 */
	private ISiteManager siteManager = (ISiteManager)InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
	private ITitleSearchService searchService = (ITitleSearchService)InjectionUtil.injectInstance("cms/TitleSearchServiceProxy/local", ITitleSearchService.class);
	private IAssetSpecificationManager specManager = (IAssetSpecificationManager)InjectionUtil.injectInstance("cms/AssetSpecificationManager/local", IAssetSpecificationManager.class);
	private final static IPartnerUserManager parnterService =  (IPartnerUserManager) InjectionUtil.injectInstance("PartnerServices/PartnerUserManager", IPartnerUserManager.class);
	
	// The property holding the number of records to display
	private static final String MAX_TITLE_COUNT_PROP = "site.portlets.distribution.total";
    private static int DEFAULT_MAX_TITLE_COUNT = 10;

	// This is where the columns to display are defined
	private static final String TABLE_NAME = "title.portlet.Metadata";

	/* (non-Javadoc)
	 * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getServiceImplementation()
	 */
	@Override
	public Class<?> getServiceImplementation() {
		// Returns the runtime class, so a subclass registers as itself.
		return getClass();
	}

	/* (non-Javadoc)
	 * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getRelativePath()
	 */
	@Override
	public String getRelativePath() {
		return "service/cms/sites/portlet/IDistributionPortletService";
	}

	/* (non-Javadoc)
	 * @see com.ericsson.cms.sites.ui.client.portlet.distribution.IDistributionPortletService#getData()
	 */
	@Transactional
	@Override
	public DistributionPortletData getData() throws NeptuneException {
		// The check runs before any lookup, so an unauthorised caller reaches no site or search
		// data.
		NeptuneAuthorizationManager.isAuthorized(new String[] {"Sites_View"});
		DistributionPortletData data = new DistributionPortletData();

		// Get the current user's Partners
		String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();
		List<Long> partnerIds = new ArrayList<Long>();
		List<Partner> partners = parnterService.getPartnersByUserName(userName);
		
		// If they don't have partners, immediately return empty data
		if(partners.isEmpty()){
			// A user with no partners gets a record-free result, and no distribution query is
			// made.
			return new DistributionPortletData();
		}
		// If they have the default partner, don't filter by partner ID
		for(Partner p : partners){
			if(p.getType().equals(PartnerType.SELF)){
				// Clearing the list drops any IDs gathered before the SELF partner was found; an
				// empty list is what gets passed to mean "no partner filter".
				partnerIds = new ArrayList<Long>();
				break;
			}
			partnerIds.add(p.getId());
		}
		
		
		// Fetches up to getMaxTitleCount() titles starting at offset 0, filtered to the partner
		// IDs unless the list is empty.
		List<MasterTitleDistStatus> titles = siteManager.getRecentDistributionActivity(QUERY_STATUS, 0, getMaxTitleCount(), false, partnerIds);
		
		// Create the list of titles for the search query
		List<Long> titleIds = new ArrayList<Long>();
		for(MasterTitleDistStatus title : titles){
			titleIds.add(title.getMasterTitleId());
		}
		// Get the metadata to display for each title
		List<SearchColumn> searchColumns = getSearchColumns();
		List<TitleSearchResult.SearchRow> searchRows = searchService.getSearchResults(titleIds, searchColumns);
		
		// For each title, get the distribution status and store the values to the title info object
		for(MasterTitleDistStatus title : titles){
			// The title's many per-site statuses are merged into the single status shown in its
			// row.
			DistributionStatus status = getAggregatedDistStatus(title.getDistributionStatus());
			List<TitleMetadata> metaData = new ArrayList<TitleMetadata>();
			
			// Locate this title in the search results. The title may not be in the search results.
			for(TitleSearchResult.SearchRow sr : searchRows){
				// This compares IDs with != and relies on getId() returning a primitive; if it
				// were a boxed Long, identity would be compared instead of value.
				if(sr.getId() != title.getMasterTitleId()){
					continue;
				}
				
				List<String> fields = sr.getFields();
				
				// Iterate over all of the fields and create a TitleMetadata object
				for(int i = 0; i < fields.size(); i++){
					// Field i is paired with searchColumns.get(i), so this relies on the search
					// returning fields in the same order as the columns.
					String value = fields.get(i);
					String sectionType = searchColumns.get(i).getSectionType();
					// This is the xpath
					String fieldName = searchColumns.get(i).getFieldName();
					metaData.add(new TitleMetadata(fieldName, value, sectionType));
				}
				// We've found the corresponding search result
				break;
			}
			
			// Package the metadata into a DistributionPortletRecord and add it to the data object
			DistributionPortletRecord dpd = new DistributionPortletRecord(title.getMasterTitleId(), metaData, status.toString());
			data.addRecord(dpd);
		}
		
		return data;
	}
	
	/**
	 * @return the number of records to display, as specified in the UI properties,
	 * or the default if it is missing or not a number
	 */
	private int getMaxTitleCount(){
		// The property is read again on every call, so an edited value is picked up without a
		// restart.
		UIPropertyReader reader = new UIPropertyReader();
		String countStr = (String)reader.getInfo().get(MAX_TITLE_COUNT_PROP);
		//defensive programming fail-safe if parse of countStr causes an exception
		try {
			// Null, blank or non-numeric values all throw here and fall back to
			// DEFAULT_MAX_TITLE_COUNT; for example " 25 " gives 25. Zero or a negative number
			// parses fine and is passed through as is.
			int count = Integer.parseInt(countStr.trim()); 
			return count;
		} catch(Exception ex) {
			return DEFAULT_MAX_TITLE_COUNT;
		}
	}
	
	/**
	 * @return SearchColumn objects converted from the Column objects defined in the
	 * title.portlet.Metadata AssetSpec 
	 */
	private List<SearchColumn> getSearchColumns(){
		List<SearchColumn> result = new ArrayList<SearchColumn>();
		// Get column definitions
		Table table = specManager.getTableConfiguration(TABLE_NAME);
		List<Column> cols = table.getColumns();
		for(Column c : cols){
			String xpath = c.getParameter();
			String assetType = c.getTitleSection();
			String dataType = "string"; // default
			
			// Columns whose sorting property is "metadata" are asset metadata searched by their
			// mapped data type; all other columns are PMM title fields searched as strings.
			boolean isMetaData = c.getSortingProperty().equals("metadata");
			FieldType fieldType = FieldType.PMM_TITLE;
			if(isMetaData){
				dataType = DataTypeMappingReader.getInstance().determineDataType(xpath);
				fieldType = FieldType.ASSET;
			}
			
			result.add(new SearchColumn(assetType, xpath, fieldType, dataType, false));
		}
		return result;
	}
	
	/**
	 * @return the overall distribution status for all of the distribution statuses of a
	 * given title.
	 */
	private DistributionStatus getAggregatedDistStatus(List<DistributionStatus> statuses){
		// Precedence is FAILED, then IN_PROGRESS, then DISTRIBUTED. An empty list gives
		// DISTRIBUTED.
		boolean hasInProgress = false;
		for(DistributionStatus ds : statuses){
			if(ds.equals(DistributionStatus.FAILED)){
				// Stops at the first FAILED, since nothing can outrank it.
				return DistributionStatus.FAILED; // Return FAILED if the title has any FAILED statuses
			}else if(ds.equals(DistributionStatus.IN_PROGRESS)){
				hasInProgress = true;
			}
		}
		// If there were no FAILED, but there was at least one IN_PROGRESS, return IN_PROGRESS
		if(hasInProgress){
			return DistributionStatus.IN_PROGRESS;
		}
		// Otherwise return DISTRIBUTED
		return DistributionStatus.DISTRIBUTED;
	}
}
