/*
 * Answers a workflow request with the category changes needed for one subscription's titles on one
 * site. getResponseMessage searches for titles whose Category_Name_Changed field is "true" and
 * whose Associated_Offer_Ids contain the requested offer, reading one category-text column per
 * title. Each title's category names under the subscription are compared with its stored
 * "<subscriptionId>.CATEGORY_IDS" property. getAddCategoryList finds names the property lacks, and
 * getRemoveCategoryList finds property entries no longer backed by a name. Both results feed four
 * lists that buildResponse puts on an ack message.
 */
package com.ericsson.cms.devices.content.title;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.devices.content.metadata.ExtendedSearchBaseMessageDispatcher;
import com.ericsson.cms.search.TitleSearchResult;
import com.ericsson.cms.search.TitleSearchResult.SearchRow;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class GetCategoryChangedDetailDispatcher extends ExtendedSearchBaseMessageDispatcher {
	
	private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(GetCategoryChangedDetailDispatcher.class));
	
	/**
	 * Response keys: entry i of the add-title list pairs with entry i of the add-category list,
	 * and likewise for the two remove lists.
	 */
	private static final String CATEGORY_TO_ADD_TITLE_LIST = "categoryToAddTitleList";
	
	private static final String CATEGORY_TO_ADD_LIST = "categoryToAddList";
	
	private static final String CATEGORY_TO_REMOVE_TITLE_LIST = "categoryToRemoveTitleList";
	
	private static final String CATEGORY_TO_REMOVE_LIST = "categoryToRemoveList";
	
	/**
	 * The only search result column, so each row's first field holds the title's category texts.
	 */
	private static final String CATEGORY_NAME_XPATH = "/Fields/Categories/Category/Text";
	
	private static final String CATEGORY_NAME_CHANGED_XPATH = "/Fields/CustomFields/CustomField[@name=Category_Name_Changed]/@value";
	
	private static final String ASSOCIATE_OFFER_IDS_XPATH = "/Fields/CustomFields/CustomField[@name=Associated_Offer_Ids]/@value";
		
	/**
	 * Appended to the subscription id to form the title property name, e.g. "S1" gives
	 * "S1.CATEGORY_IDS".
	 */
	private static final String CATEGORY_PROPERTY_SUFFIX = ".CATEGORY_IDS";
	
	/**
	 * Separates entries in the category property and joins the per-title category strings in the
	 * response.
	 */
	private static final String CATEGORY_ITEM_SEPARATOR = ",";
	
	/**
	 * Brackets the category name inside a property entry, as in "a:Movies:b".
	 */
	private static final String CATEGORY_ITEM_INTERNAL_SEPARATOR = ":";
	
	private static final String CATEGORY_NAME_SEPARATOR = "/";
	
	private static final String SITE_ID = "siteId";
	
	private static final String OFFER_ID = "offerId";
	
	private static final String MF_SUBSCRIPTION_ID = "mfSubscriptionId";
	
	private static final String MF_SUBSCRIPTION_NAME = "mfSubscriptionName";
	
	@Override
	protected WorkflowMessage getResponseMessage(ExpNode searchFields, WorkflowMessage message) {
		// siteId, offerId and subscriptionName are required by validateRequest; subscriptionId is
		// not, so it may be null here.
		final String siteId = Util.getStringValueTrimmed(message, SITE_ID);
		final String offerId = Util.getStringValueTrimmed(message, OFFER_ID);
		final String subscriptionId = Util.getStringValueTrimmed(message, MF_SUBSCRIPTION_ID);
		final String subscriptionName = Util.getStringValueTrimmed(message, MF_SUBSCRIPTION_NAME);
		
		final ExpList searchCriteria = buildSearchCriteria(searchFields, offerId, message);
		
		// Filled in parallel: a title id is added together with its comma-joined category string,
		// keeping index pairs aligned.
		final List<String> addTitleList = new ArrayList<>();
		final List<String> addCategoryList = new ArrayList<>();
		final List<String> removeTitleList = new ArrayList<>();
		final List<String> removeCategoryList = new ArrayList<>();
		
		// Without a subscription id the response carries only empty lists.
		if (subscriptionId == null) {
			return buildResponse(message, addTitleList, addCategoryList, removeTitleList, removeCategoryList);
		}
		
		final TitleFilter filter = new TitleFilter(searchCriteria);
		filter.setCriteriaMode(CriteriaMode.SITE);
		// Integer.valueOf throws NumberFormatException if siteId is not numeric; the search is
		// limited to that one site.
		filter.setFilterSiteIds(Arrays.asList(Integer.valueOf(siteId)));
		TitleSearchResult results = getTitleSearchService().getSearchResults(filter, new ArrayList<>(0), buildSearchResultColumns());
		final List<SearchRow> searchResults = results.getRows();
		
		LOGGER.debug(String.format("searchResults.size == %s", searchResults.size()));
		
		for (final SearchRow row : searchResults) {
			long titleId = row.getId();
			LOGGER.debug(String.format("titleId == %s", titleId));
			final List<String> metadataCategoryNameList = getListFromSearchRow(row);
			// One property lookup per title; a blank value makes the title add nothing to either
			// response list.
			final String categoryProperty = getTitleManager().getProperty(titleId, subscriptionId.concat(CATEGORY_PROPERTY_SUFFIX));
			if (StringUtils.isBlank(categoryProperty)) {
				continue;
			}
			
			// Keeps names under "subscriptionName/" and cuts that prefix;
			// "Sub/Movies/Drama" becomes "Movies/Drama".
			final List<String> currentSubscriptionCategory = metadataCategoryNameList
					.stream()
					.filter(subscriptionCategoryName -> subscriptionCategoryName.startsWith(subscriptionName + CATEGORY_NAME_SEPARATOR))
					.map(categoryName -> categoryName.substring(subscriptionName.length() + CATEGORY_NAME_SEPARATOR.length()))
					.collect(Collectors.toList());
			
			// With names ["Movies/Drama", "Kids"] and property "a:Movies/Drama:b", only "Kids" is
			// missing, so the title gets add entry "Kids".
			final List<String> currentTitleAddCategoryList = getAddCategoryList(currentSubscriptionCategory, categoryProperty);
			
			// getAddCategoryList returns an empty list or null when there is nothing to add, so
			// both are checked.
			if ((currentTitleAddCategoryList != null) && (!currentTitleAddCategoryList.isEmpty())) {
				addTitleList.add(String.valueOf(titleId));
				addCategoryList.add(String.join(CATEGORY_ITEM_SEPARATOR, currentTitleAddCategoryList));
			}
			
			// With the same names and property "a:Movies/Drama:b,c:Old:d", "Old" has no matching
			// name, so "c:Old:d" goes to the remove list.
			final List<String> currentTitleRemoveCategoryList = getRemoveCategoryList(currentSubscriptionCategory, categoryProperty);
			if ((currentTitleRemoveCategoryList != null) && (!currentTitleRemoveCategoryList.isEmpty())) {
				removeTitleList.add(String.valueOf(titleId));
				removeCategoryList.add(String.join(CATEGORY_ITEM_SEPARATOR, currentTitleRemoveCategoryList));
			}
		}
		
		return buildResponse(message, addTitleList, addCategoryList, removeTitleList, removeCategoryList);		
	}
	
	/**
	 * Reads the first field of a row: a non-empty String becomes a one-element list, a List is
	 * used as the row returned it without copying, and anything else gives an empty list.
	 */
	private List<String> getListFromSearchRow(SearchRow row) {
		List<String> fieldList = new ArrayList<>();
		if (row == null || row.getFields().isEmpty()) {
			return Collections.emptyList();
		}
		
		Object fields = row.getFields().get(0);
		if (fields instanceof String && !((String) fields).isEmpty()) {
			fieldList.add((String) fields);
		} else if (fields instanceof List) {
			fieldList = (List<String>) fields;
		}
		
		return fieldList;
	}
	
	private WorkflowMessage buildResponse(
			WorkflowMessage message,
			final List<String> addTitleList,
			final List<String> addCategoryList,
			final List<String> removeTitleList,
			final List<String> removeCategoryList) {
		
		final IMessageUID uid = message.getMessageUID();
		final IMessageKey key = message.getKey();
		// The ack reuses the request's uid and key; all four lists are always set, even when
		// empty.
		final WorkflowMessage response = new WorkflowMessage(uid, key, MessageType.ack);		
		
		response.putValue(CATEGORY_TO_ADD_TITLE_LIST, addTitleList);
		response.putValue(CATEGORY_TO_ADD_LIST, addCategoryList);
		response.putValue(CATEGORY_TO_REMOVE_TITLE_LIST, removeTitleList);
		response.putValue(CATEGORY_TO_REMOVE_LIST, removeCategoryList);
		
		return response;
	}	
	
	/**
	 * Returns an empty list when the title has no names under the subscription, and null when
	 * every name is already in the property.
	 */
	private static List<String> getAddCategoryList(List<String> currentSubscriptionCategory, String categoryProperty) {
		if (currentSubscriptionCategory == null || currentSubscriptionCategory.isEmpty()) {
			return Collections.emptyList();
		}	
		
		final List<String> addCategoryList = currentSubscriptionCategory
				.stream()
				.filter(
						categoryName -> !categoryProperty.contains(new StringBuffer()
								.append(CATEGORY_ITEM_INTERNAL_SEPARATOR)
								.append(categoryName)
								.append(CATEGORY_ITEM_INTERNAL_SEPARATOR)
								.toString()))
				.collect(Collectors.toList());
		
		return addCategoryList.isEmpty() ? null : addCategoryList;	
	}
	
	/**
	 * Returns the property entries to remove, or null when none qualify. Only a property that
	 * splits into no entries, such as ",,", gives an empty list.
	 */
	private static List<String> getRemoveCategoryList(List<String> currentSubscriptionCategory, String categoryProperty) {
		// String.split drops trailing empty strings, so a property of only commas yields no
		// entries.
		final List<String> categoryPropertyList = Arrays.asList(categoryProperty.split(CATEGORY_ITEM_SEPARATOR));	
		if (categoryPropertyList == null || categoryPropertyList.isEmpty()) {
			return Collections.emptyList();
		}		
		LOGGER.debug(String.format("Category property list: %s", categoryPropertyList));
		
		final List<String> removeCategoryList = new ArrayList<>(categoryPropertyList.size());
		for (String categoryProp : categoryPropertyList) {
			// Entries ending in "ROOT" are always put on the remove list, whatever names the title
			// has.
			if (categoryProp.endsWith("ROOT")) {
				// add root category id to remove list.
				removeCategoryList.add(categoryProp);
				continue;
			}
			
			// Takes the text between the first and last colon, so "a:Movies/Drama:b" gives
			// "Movies/Drama". Entries need two colons here, because with fewer the substring call
			// throws.
			final String categoryItem = categoryProp.substring(categoryProp.indexOf(CATEGORY_ITEM_INTERNAL_SEPARATOR) + 1, categoryProp.lastIndexOf(CATEGORY_ITEM_INTERNAL_SEPARATOR));
			if (!currentSubscriptionCategory.contains(categoryItem)) {
				removeCategoryList.add(categoryProp);
			}
		}
		
		return removeCategoryList.isEmpty() ? null : removeCategoryList;
	}	
	
	private List<SearchColumn> buildSearchResultColumns() {
		final List<SearchColumn> searchColumns = new ArrayList<>(1);
		searchColumns.add(new SearchColumn("Package/Title", CATEGORY_NAME_XPATH, FieldType.ASSET, "string", false));
		return searchColumns;
	}
	
	/**
	 * Base criteria come from getTitleSearchCriteria applied to an ack message made from the
	 * request, not to the request itself.
	 */
	private ExpList buildSearchCriteria(ExpNode searchFields, String offerId, WorkflowMessage message) {
		final WorkflowMessage emptyMessage = WorkflowMessageFactory.createAckMessage(message);
		final ExpList searchCriteria = getTitleSearchCriteria(searchFields, emptyMessage, FieldType.PMM_TITLE);
		final String categoryChangedEcmfXPath = getXPath(CATEGORY_NAME_CHANGED_XPATH);
		// Adds a rule that the title's Category_Name_Changed custom field equals "true".
		searchCriteria.addItem(getSearchField(categoryChangedEcmfXPath, "TITLE", "true", LogicalOperator.EQUAL.name(), FieldType.ASSET));
		final String fieldEcmfXPath = getXPath(ASSOCIATE_OFFER_IDS_XPATH);
		// Adds a rule that the title's Associated_Offer_Ids field contains the requested offer id.
		searchCriteria.addItem(getSearchField(fieldEcmfXPath, "TITLE", offerId, LogicalOperator.CONTAINS.name(), FieldType.ASSET));
		return searchCriteria;
	}
	
	@Override
	protected void validateRequest(WorkflowMessage message) {
		Util.validateRequired(message, new String[]{SITE_ID, OFFER_ID, MF_SUBSCRIPTION_NAME});
	}

}
