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
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.web.table.Column;
import com.sysavio.workflow.web.table.Table;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Builds the distribution portlet: recent distribution activity for the user's partners, with the
 * status and configured metadata columns for each title.
 */
public class DistributionPortletServiceImpl implements IDistributionPortletService, NeptuneRemoteService {

    private ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
    private ITitleSearchService searchService = InjectionUtil.injectInstance("cms/TitleSearchServiceProxy/local", ITitleSearchService.class);
    private IAssetSpecificationManager specManager = InjectionUtil.injectInstance("cms/AssetSpecificationManager/local", IAssetSpecificationManager.class);
    private final static IPartnerUserManager parnterService = InjectionUtil.injectInstance("cms/PartnerUserManager/local", IPartnerUserManager.class);
    private ITitleManager titleManager = InjectionUtil.injectInstance("cms/TitleManagerProxy/local", ITitleManager.class);

    private static final Logger logger = Logger.getLogger(DistributionPortletServiceImpl.class);

    private static final String MAX_TITLE_COUNT_PROP = "site.portlets.distribution.total";

    private static final int DEFAULT_MAX_TITLE_COUNT = 10;

    /*
     * Name of the table configuration object that houses the column configuration used to determine
     * what metadata fields to display per record.
     */
    private static final String TABLE_NAME = "title.portlet.Metadata";

    private static final String RELATIVE_PATH = "service/cms/sites/portlet/IDistributionPortletService";

    /*
     * Temporary field name used to designate an aggregated status field
     */
    private static final String FIELD_NAME_DIST_STATUS = "distributionStatus";

    /**
     * Value of a column's sorting property that marks the column as an asset metadata field.
     */
    private static final String SORTING_PROP_METADATA = "metadata";

    @Override
    public String getRelativePath() {
        return RELATIVE_PATH;
    }

    @Override
    public Class<?> getServiceImplementation() {
        return this.getClass();
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    @Transactional
    public DistributionPortletData getData() throws NeptuneException {
        NeptuneAuthorizationManager.isAuthorized(new String[] { "Sites_View" });
        DistributionPortletData data = new DistributionPortletData();
        String userName = NeptuneAuthorizationManager.getAuthorizationService().getUserName();

        // Get the list of partners the logged in user belongs to, and query
        // only for sites associated to those partners.
        List<Long> partnerIds = new ArrayList<Long>();
        List<Partner> partners = parnterService.getPartnersByUserName(userName);

        // A user with no partners gets empty data, and no search is run.
        if (partners.isEmpty()) {
            return new DistributionPortletData();
        }

        for (Partner p : partners) {
            // A SELF partner clears the id list and stops the loop; the empty list is passed to
            // both queries as no partner restriction.
            if (p.getType().equals(PartnerType.SELF)) {
                partnerIds = new ArrayList<Long>();
                break;
            } else {
                partnerIds.add(p.getId());
            }
        }

        // Get a list of title ids to query for.
        List<Long> titleIds = siteManager.getRecentDistributionActivity(0, getMaxTitleCount(),
                false, partnerIds);

        // Get columns to search for.
        List<SearchColumn> columns = getColumns();

        // The title ids already sort by recency; this page limit and the lastModifiedTime sort
        // apply only to the search, and the output keeps the titleIds order.
        PagingInfo pagingInfo = new PagingInfo(0, getMaxTitleCount());
        TitleFilter filter = new TitleFilter(getTitleIdsCriteria(titleIds));
        filter.setPageInfo(pagingInfo);
        filter.setCriteriaMode(CriteriaMode.MASTER);
        filter.setSortInfo(getSortInfo());

        TitleSearchResult r = searchService.getSearchResults(filter, partnerIds, columns);
        for (Long titleId : titleIds) {

            TitleSearchResult.SearchRow row = r.getRow(titleId);

            if (row == null) {
                // Titles missing from the search results are skipped.
                continue;
            }
            // Get boolean value of isOffer
            Boolean isOffer = false;
            try {
                // If the offer check fails, it is logged and the record is still added, marked as
                // not an offer.
                isOffer = titleManager.isOffer(titleId);
            } catch (IllegalArgumentException e) {
                logger.error(e.getMessage(), e);
            }

            // Get status
            String aggregatedDistributionStatus = row.getFirstValueAsString(0);

            List<TitleMetadata> titleMetaData = new ArrayList<TitleMetadata>();

            // Starts at 1 to skip the status field; field i lines up with columns.get(i), so the
            // search must return fields in column order.
            for (int i = 1; i < row.getFields().size(); i++) {
                String value = row.getFirstValueAsString(i);
                String assetType = columns.get(i).getSectionType();
                String xpath = columns.get(i).getFieldName();
                titleMetaData.add(new TitleMetadata(xpath, value, assetType));
            }

            DistributionPortletRecord dpd = new DistributionPortletRecord(titleId, titleMetaData,
                    aggregatedDistributionStatus, isOffer);

            data.addRecord(dpd);
        }

        return data;
    }

    /**
     * Returns the maximum number of titles to display in the portlet. Returns default property of 10 if not loaded from properties.
     * @return The maximum number of titles to return in the portlet data
     */
    private int getMaxTitleCount() {

        UIPropertyReader reader = new UIPropertyReader();
        // A missing property gives null, and trim then throws; that case and text that is not a
        // number are logged and fall back to 10.
        String countStr = reader.getInfo().get(MAX_TITLE_COUNT_PROP);

        try {
            return Integer.parseInt(countStr.trim());
        } catch (Exception ex) {
            logger.warn("Failed to get max title count. ", ex);
        }

        return DEFAULT_MAX_TITLE_COUNT;
    }

    /**
     * Returns a list of <code>SearchColumn</code> made of the aggregated distribution status field
     * followed by the columns defined in the controlled table named 'title.portlet.Metadata'.
     * 
     * @return List of <code>SearchColumn</code>
     */
    private List<SearchColumn> getColumns() {

        // The status column must stay at index 0, since getData reads the row fields by this
        // position.
        List<SearchColumn> results = new ArrayList<SearchColumn>();

        // Add a field used to aggregate Distribution Status Values
        results.add(new SearchColumn("", FIELD_NAME_DIST_STATUS, FieldType.PMM_TITLE, "string",
                false));

        // Append columns read from the table file
        results.addAll(getTableColumns());

        return results;

    }

    /**
     * Reads the controlled table configuration named {@code TABLE_NAME} and returns a list of
     * <code>SearchColumn</code> based on the list of columns defined in the table. Columns whose
     * sorting property is set to {@code SORTING_PROP_METADATA} are asset fields whose data type is
     * determined using the <code>DataTypeMappingReader</code> class from the field's xpath value;
     * all other columns are title fields of type string.
     * 
     * @return a list of <code>SearchColumn</code>
     * @see DataTypeMappingReader
     */
    private List<SearchColumn> getTableColumns() {
        List<SearchColumn> result = new ArrayList<SearchColumn>();
        // A missing table configuration is not handled here; a null table would throw a
        // NullPointerException in getData.
        Table table = specManager.getTableConfiguration(TABLE_NAME);
        List<Column> cols = table.getColumns();
        for (Column c : cols) {
            String xpath = c.getParameter();
            String assetType = c.getTitleSection();

            String dataType = "string";
            // if the sorting property is "metadata" look up the data type by xpath and treat the
            // field as an asset field, otherwise keep a string title field.
            boolean isMetaData = SORTING_PROP_METADATA.equals(c.getSortingProperty());
            FieldType fieldType = FieldType.PMM_TITLE;
            if (isMetaData) {
                dataType = DataTypeMappingReader.getInstance().determineDataType(xpath);
                fieldType = FieldType.ASSET;
            }

            result.add(new SearchColumn(assetType, xpath, fieldType, dataType, false));

        }
        return result;
    }

    /**
     * Builds a sorting info object to sort by "lastModifiedTime", in descending order.
     * 
     * @return a <code>SortingInfo</code> object.
     */
    private SortingInfo getSortInfo() {
        return new SortingInfo("lastModifiedTime", SortOrder.DESCENDING, null, FieldType.PMM_TITLE);
    }

    /**
     * Returns a search criteria that uses a list of title ids as criterion. The returned criterion
     * is created using the expression "id IN (list of ids)", where "list of ids" is the
     * list of title ids passed as an argument.
     * <p>
     * This method converts the list of <code>Long</code> passed as an argument to a list of
     * <code>String</code> in order to pass it to {@link PredicateRightValue}
     * 
     * @param titleIds list of <code>Long</code> that represent title ids.
     * @return a search criteria for the titles passed as arguments.
     */
    private ExpValue getTitleIdsCriteria(List<Long> titleIds) {
        // An empty id list makes an IN criterion with no values; getData still runs the search in
        // that case.
        List<String> titleIdsStr = new ArrayList<String>();
        for (Long id : titleIds) {
            titleIdsStr.add(String.valueOf(id));
        }

        PredicateRightValue condition =
            new PredicateRightValue("id", "", FieldType.PMM_TITLE, titleIdsStr, LogicalOperator.IN,
                    "integer", false);
        return new ExpValue(condition);
    }

}
