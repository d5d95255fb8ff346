/*
 * Turns a list of plugin properties into sets of field names for the ME query and enhancing
 * selectors. Each getter looks up one fixed property name in the stored list and splits its value
 * on commas into a set, so duplicates collapse and order is lost. A missing list, name or property
 * yields an empty set.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.model.UIPluginProperty;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MEFieldPluginProperty {
	public static final String ME_AVAILABLE_ENHANCING_FIELDS = "ME_AVAILABLE_ENHANCING_FIELDS";
	public static final String ME_AVAILABLE_QUERY_FIELDS = "ME_AVAILABLE_QUERY_FIELDS";
	public static final String ME_DEFAULT_ENHANCING_FIELDS = "ME_DEFAULT_ENHANCING_FIELDS";
	public static final String ME_DEFAULT_QUERY_FIELDS = "ME_DEFAULT_QUERY_FIELDS";

	private static final String COMMA_SEPARATOR = ",";
	private List<UIPluginProperty> pluginPropertyValues;

	public List<UIPluginProperty> getPluginPropertyValues() {
		return pluginPropertyValues;
	}

	public void setPluginPropertyValues(
			List<UIPluginProperty> pluginPropertyValues) {
		this.pluginPropertyValues = pluginPropertyValues;
	}

	public Set<String> getAvailableQueryFields() {
		return getLableFields(pluginPropertyValues, ME_AVAILABLE_QUERY_FIELDS);
	}

	public Set<String> getDefaultQueryFields() {
		return getLableFields(pluginPropertyValues, ME_DEFAULT_QUERY_FIELDS);
	}

	public Set<String> getAvailableEnhancingFields() {
		return getLableFields(pluginPropertyValues,
				ME_AVAILABLE_ENHANCING_FIELDS);
	}

	public Set<String> getDefaultEnhancingFields() {
		return getLableFields(pluginPropertyValues,
				ME_DEFAULT_ENHANCING_FIELDS);
	}

	public Set<String> getLableFields(List<UIPluginProperty> pluginPropertyValues,
			String propertyName) {
		// Example: the value "title,genre,title" gives the set {title, genre}; parts are not
		// trimmed, so "title, genre" keeps the leading space in " genre".
		if (pluginPropertyValues != null && null != propertyName && !propertyName.isEmpty()) {
		    	String propertyValue = getPluginProperty(pluginPropertyValues, propertyName);
		    	if (null == propertyValue){
		    		 return new HashSet<String>();
		    	}  
			return new HashSet<String>(Arrays.asList(propertyValue
					.split(COMMA_SEPARATOR)));
		}
		return new HashSet<String>();
	}

	/**
	 * Returns the value of the first property whose name matches ignoring case. It falls back to
	 * that property's default value when the value is null or empty, and returns null when no name
	 * matches.
	 */
	private String getPluginProperty(List<UIPluginProperty> pluginPropertyValues, String propertieName) {
		  for(UIPluginProperty ppValue : pluginPropertyValues) {
		      if(ppValue.getPropertyName().equalsIgnoreCase(propertieName)) {
			  String propertyValue = ppValue.getPropertyValue();
			  if(null == propertyValue || propertyValue.isEmpty()) {
			      propertyValue = ppValue.getPropertyDefaultValue();
			  }
			  return propertyValue;
		      }
		  }
		return null;
	}

}
