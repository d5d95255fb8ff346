package com.ericsson.cms.me.plugin.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class QueryBuilder {

	/** 
	 * Map key for base URL portion
	 */
	public static final String URL_PARAM = "url";

	/** Separator for query string component */
	public static final String URL_SEPARATOR_CHAR = "?";

	/** Separator for query string key value pairs */
	public static final String PARAM_SEPARATOR_CHAR = "&";

	/** Separator between a query string key and its value */
	public static final String EQUALS_CHAR = "=";

	/**
	 * @param params
	 */
	public static String create(LinkedHashMap<String, String> params) {
		// Removes the "url" entry from the caller's map as a side effect. Returns null when no url
		// is present.
		String query = null;
		String url = params.get(URL_PARAM);
		params.remove(URL_PARAM);

		if (url != null) {
			query = create(url, params);
		}
		return query;
	}
	
	public static String create(String baseUrl, LinkedHashMap<String,String> params){

		StringBuilder queryBuilder = new StringBuilder();
		
		if( baseUrl != null ){
			queryBuilder.append(baseUrl);
			// An empty but non-null map still appends "?", and then deleteCharAt removes it. So {}
			// gives just the base URL, and {a=1,b=2} gives "base?a=1&b=2".
			if (params != null) {
				
				queryBuilder.append(URL_SEPARATOR_CHAR);
				for ( Map.Entry<String,String> curEntry : params.entrySet()) {
					// Keys and values are appended as given, with no URL encoding.
					queryBuilder.append(curEntry.getKey());
					queryBuilder.append(EQUALS_CHAR);
					queryBuilder.append(curEntry.getValue());
					queryBuilder.append(PARAM_SEPARATOR_CHAR);
				}
				queryBuilder.deleteCharAt(queryBuilder.length() - 1);
				
			}
		}

		// Returns "" when baseUrl is null.
		return queryBuilder.toString();
	}

}
