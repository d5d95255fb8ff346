/*
 * Shared names: suffixes for a property's error and doc texts, the UTF-8 charset name, and the
 * keys of the available and default query and enhancing field settings.
 */
package com.mirovio.cms.epgmgmt.metadataenhancement;

public interface Constants {
	
	String PROPERTY_ERR_SUFFIX = ".error";
	String PROPERTY_DOC_SUFFIX = ".doc";
	
	String UTF_8 = "UTF-8";
	
	String ME_AVAILABLE_QUERY_FIELDS = "ME_AVAILABLE_QUERY_FIELDS";
	String ME_DEFAULT_QUERY_FIELDS = "ME_DEFAULT_QUERY_FIELDS";
	
	String ME_AVAILABLE_ENHANCING_FIELDS = "ME_AVAILABLE_ENHANCING_FIELDS";
	String ME_DEFAULT_ENHANCING_FIELDS = "ME_DEFAULT_ENHANCING_FIELDS";
}
