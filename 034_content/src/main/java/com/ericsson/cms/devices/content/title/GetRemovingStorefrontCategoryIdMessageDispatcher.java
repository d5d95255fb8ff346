/*
 * The request names a title, its series id and candidate storefront category ids. The code
 * searches for the titles sharing that series id, on the title's distribution site when it has
 * one. It then drops the requesting title from the results and reads the other titles'
 * STOREFRONT_CATEGORY_IDS properties into a set. Requested ids found in that set are filtered out,
 * and the rest are returned under finalToRemoveCategoryIdList on an ack. A blank series id or an
 * empty request list returns an empty list early. When no other titles match, every requested id
 * is returned.
 */
package com.ericsson.cms.devices.content.title;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.devices.content.metadata.ExtendedSearchBaseMessageDispatcher;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.search.TitleSearchResult.SearchRow;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.TitleProperty;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Determines which of the requested storefront category ids can be removed from a title:
 * those not held by any other title with the same series id.
 */
public class GetRemovingStorefrontCategoryIdMessageDispatcher extends ExtendedSearchBaseMessageDispatcher {
	
	private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(GetRemovingStorefrontCategoryIdMessageDispatcher.class));
	
	private static final String TITLE_ID = "titleId";
	
	private static final String SERIES_ID = "seriesId";
	
	private static final String TO_REMOVE_CATEGORY_ID_LIST = "toRemoveCategoryIdList";
	
	private static final String FINAL_TO_REMOVE_CATEGORY_ID_LIST = "finalToRemoveCategoryIdList";
			
	/**
	 * Custom field holding the series id; titles with an equal value are treated as the same
	 * series.
	 */
	private static final String SERIES_ID_XPATH = "/Fields/CustomFields/CustomField[@name=MediaFirst_Series_Id]/@value";
	
	/**
	 * Title property whose value lists category ids separated by ";".
	 */
	private static final String CATEGORY_ID_PROPERTY_NAME = "STOREFRONT_CATEGORY_IDS";

	@Override
	protected void validateRequest(WorkflowMessage request)
			throws MessageRuntimeException {
		// Only titleId is required; a missing series id or category list is handled in
		// getResponseMessage.
		Util.validateRequired(request, new String[]{TITLE_ID});
	}

	@Override
	protected WorkflowMessage getResponseMessage(ExpNode searchFields, WorkflowMessage request) {
		final String titleId = Util.getStringValueTrimmed(request, TITLE_ID);
		final String seriesId = Util.getStringValueTrimmed(request, SERIES_ID);
		// Entries come back trimmed, and a missing parameter gives an empty list.
		final List<String> toRemoveCategoryIdList = getListParameter(request, TO_REMOVE_CATEGORY_ID_LIST);
		final WorkflowMessage ackResponse = WorkflowMessageFactory.createAckMessage(request);
		if (StringUtils.isBlank(seriesId)) {
			LOGGER.warn("The series id in title metadata is empty.");
			
			ackResponse.putValue(FINAL_TO_REMOVE_CATEGORY_ID_LIST, Collections.emptyList());
			return ackResponse;	
		}
		if (toRemoveCategoryIdList.isEmpty()) {
			LOGGER.warn("The removing category id list is empty.");
			
			ackResponse.putValue(FINAL_TO_REMOVE_CATEGORY_ID_LIST, Collections.emptyList());
			return ackResponse;			
		}
		
		// Long.parseLong throws NumberFormatException for a non-numeric title id.
		final DistributionSiteTitle distributionSiteTitle = getSiteManager().getDistributionSiteTitle(Long.parseLong(titleId));
		// site id: null if title has not been distributed to any site.
		Integer siteId = null;
		// Without a distribution site, siteId stays null and the search below runs without a site
		// filter.
		if (distributionSiteTitle != null) {
			siteId = distributionSiteTitle.getDistributionSite().getId();
		}
		
		final List<Long> titleIdList = searchTitles(searchFields, request, seriesId, siteId);
		// Wrapping in Long selects remove(Object), so the title's own id is removed by value
		// rather than by index.
		titleIdList.remove(Long.valueOf(Long.parseLong(titleId)));
		
		if (titleIdList.isEmpty()) {
			LOGGER.warn(String.format("No other episode titles with series id: %s exist.", seriesId));
			
			ackResponse.putValue(FINAL_TO_REMOVE_CATEGORY_ID_LIST, toRemoveCategoryIdList);	
			return ackResponse;
		}
		LOGGER.debug(String.format("Get the matching title id list: %s, with the same series id: %s", titleIdList, seriesId));

		// Union of all category ids held by the other titles in the series.
		final Set<String> recordingCategoryIdSet = bulkGetTitleProperty(titleIdList, CATEGORY_ID_PROPERTY_NAME);
		LOGGER.debug(String.format("Get the recording category id set: %s", recordingCategoryIdSet));
		
		// With requested ["A", "B"] and other titles holding "A; C", the set is {"A", "C"}, so
		// only "B" remains removable.
		final List<String> finalToRemoveCategoryIdList =
				toRemoveCategoryIdList
					.stream()
					.filter(categoryId -> !recordingCategoryIdSet.contains(categoryId))
					.collect(Collectors.toList());	
		
		ackResponse.putValue(FINAL_TO_REMOVE_CATEGORY_ID_LIST, finalToRemoveCategoryIdList);	
		return ackResponse;
	}	
	
	private Set<String> bulkGetTitleProperty(List<Long> titleIdList, String propertyName) {		
		final List<TitleProperty> propertyList = getTitleManager().getProperties(titleIdList, propertyName);
		
		return removeDuplicatedElementsInProperty(propertyList);
	}
	
	/**
	 * Splits each value on ";" with limit -1, which keeps empty trailing pieces, then trims every
	 * piece. The set merges duplicates, and null properties are skipped.
	 */
	private Set<String> removeDuplicatedElementsInProperty(List<TitleProperty> propertyList) {
		return propertyList
			.stream()
			.filter(Objects::nonNull)
			.map(property -> Arrays.asList(property.getValue().split(";", -1)))
			.flatMap(Collection::stream)
			.map(String::trim)
			.collect(Collectors.toSet());
	}
	
	private List<Long> searchTitles(ExpNode searchFields, WorkflowMessage request, String seriesId, Integer siteId) {		
		final ExpList searchCriteria = buildSearchCriteria(searchFields, request, seriesId);
		
		final TitleFilter filter = new TitleFilter(searchCriteria);
		filter.setCriteriaMode(CriteriaMode.SITE);	
		
		// The search fetches only this one page of results.
		filter.setPageInfo(new PagingInfo(0, 10000));
		if (siteId != null) {
			filter.setFilterSiteIds(Arrays.asList(siteId));
		}
		
		TitleSearchResult searchResults = getTitleSearchService().getSearchResults(filter, new ArrayList<>(0), new ArrayList<>(0));
		return parseSearchResult(searchResults);
	}
	
	/**
	 * A null result or a null row list gives an empty list; otherwise each row's id is returned.
	 */
	private List<Long> parseSearchResult(TitleSearchResult results) {
		if (results == null) {
			return Collections.emptyList();
		}
		final List<SearchRow> searchResults = results.getRows();
		if (searchResults == null) {
			return Collections.emptyList();
		}
		return searchResults.stream().map(SearchRow::getId).collect(Collectors.toList());
	}
	
	private ExpList buildSearchCriteria(ExpNode searchFields, WorkflowMessage request, String seriesId) {
		
		final ExpList searchCriteria = getTitleSearchCriteria(searchFields, WorkflowMessageFactory.createAckMessage(request), FieldType.PMM_TITLE);
		
		// Adds an exact-match rule on the series id field to the base criteria.
		searchCriteria.addItem(getSearchField(getXPath(SERIES_ID_XPATH), "TITLE", seriesId, LogicalOperator.EQUAL.name(), FieldType.ASSET));
		return searchCriteria;
	}
	
	@SuppressWarnings("unchecked")
	protected List<String> getListParameter(final WorkflowMessage message, final String paramName) {
		try {
			final List<String> paramList = (List<String>) message.getParameterValue(paramName);
			if (paramList == null) {
				return Collections.emptyList();
			}
			return paramList.stream().map(String::trim).collect(Collectors.toList());
		} catch (Exception e) {
			final String errorMsg = "An exception occurs when getting list from parameter.";
			throw new IllegalStateException(errorMsg, e);
		}
	}

}
