/*
 * Converts between filter value maps, whose keys join a filter name and "Include" or "Exclude"
 * with a hyphen, and the selection held by a popup selector.
 */
package com.ericsson.cms.epgmgmt.client.widget.filter;

import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterMapper {
	private FilterMapper() {
	}
	
	public static String getFilterTypeKeyFromDB(Map<String, List<String>> valuesMap, String filterValueKey) {
		// Include is the result for a null or empty map and when neither key exists, and it wins
		// if both keys exist. For example, "Headend" with only "Headend-Exclude" present yields
		// "Exclude".
		String filterTypeKey = "Include";

		if ((valuesMap == null) || (valuesMap.size() == 0)) {
			return filterTypeKey;
		}

		if (valuesMap.containsKey(filterValueKey + "-" + "Include")) {
			filterTypeKey = "Include";
		} else if (valuesMap.containsKey(filterValueKey + "-" + "Exclude")) {
			filterTypeKey = "Exclude";
		}

		return filterTypeKey;
	}
	
	public static Map<String, List<String>> getSelectedFilterValuesMap(PopupComplexDataSelector selector, String filterKey) {
		Map<String, List<String>> mapListValues = new HashMap<String, List<String>>();
		List<String> selectedValueList = selector.getSelectedItemsId();
		// With no selection the returned map is empty rather than holding an empty list. The
		// selector's list is stored under the Include key only.
		if (!CollectionUtils.isEmpty(selectedValueList)) {
			String key = filterKey + "-" + "Include";
			mapListValues.put(key, selectedValueList);
		}
		return mapListValues;
	}
}
