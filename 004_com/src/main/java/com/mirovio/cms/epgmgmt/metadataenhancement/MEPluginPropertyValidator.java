/*
 * Validates the metadata-enhancement field settings, first for query fields and then for enhancing
 * fields. For each pair, the available list must be non-empty and contain only ETVProgramTags
 * fields. The default list must hold one to five fields, all taken from the available list. On the
 * first failure it writes a message built from the plugin's "<property>.error" template onto the
 * failing PluginProperty and stops.
 */
package com.mirovio.cms.epgmgmt.metadataenhancement;

import com.ericsson.cms.epgmgmt.plugin.AbstractEPGPlugin;
import com.ericsson.epgmgr.plugin.PluginProperty;
import com.ericsson.epgmgr.plugin.util.StringUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class MEPluginPropertyValidator {
	private List<PluginProperty> properties = null;
	private AbstractEPGPlugin epgPlugin = null;
	
	private static final String COMMA_SEPARATOR = ",";
	private static final int MAX_NUMBER = 5;
	
	public MEPluginPropertyValidator(List<PluginProperty> properties, AbstractEPGPlugin epgPlugin) {
		this.properties = properties;
		this.epgPlugin = epgPlugin;
	}

	/**
	 * Returns false for a null or empty property list. Because && short-circuits, enhancing fields
	 * are neither checked nor given a message when the query fields fail.
	 */
	public boolean validatePluginProperty() {

		if (null == properties || properties.isEmpty())
			return false;
		
		// get all fields  of ETV Tag
		Set<String> allSupportSetting = ETVProgramTags.getFields();

		if (validateSetting(allSupportSetting, Constants.ME_AVAILABLE_QUERY_FIELDS, Constants.ME_DEFAULT_QUERY_FIELDS)
				&& validateSetting(allSupportSetting, Constants.ME_AVAILABLE_ENHANCING_FIELDS, Constants.ME_DEFAULT_ENHANCING_FIELDS))
			return true;

		return false;
	
	}


	/**
	 * A missing property returns false without setting any message. Property names are matched
	 * case-insensitively, but field values are matched case-sensitively.
	 */
	private boolean validateSetting(Set<String> allSupportSetting, String availableFieldsPropertyName,
			String defaultFieldsPropertyName) {
		
		boolean isValid = false;
		// available fields
		PluginProperty propertyAvalibleSetting = getPluginProperty(properties, availableFieldsPropertyName);
		if (null == propertyAvalibleSetting)
			return isValid;
		
		Set<String> avalibleEnhancingSetting = getPropertyValue(propertyAvalibleSetting);
		
		if(avalibleEnhancingSetting.isEmpty()) {
			setErrorMessage(propertyAvalibleSetting, "", allSupportSetting.toString());
			return isValid;
		}
		
		if (!allSupportSetting.containsAll(avalibleEnhancingSetting)) {
			// Removes the valid tags so that the message names only the unknown ones. For example,
			// an available value of "TITLE, foo" reports "[foo]".
			avalibleEnhancingSetting.removeIf(etvTag -> allSupportSetting.contains(etvTag));
			setErrorMessage(propertyAvalibleSetting, avalibleEnhancingSetting.toString(), allSupportSetting.toString());
			return isValid;
		}

		// default fields
		PluginProperty propertyDefaultSetting = getPluginProperty(properties, defaultFieldsPropertyName);
		if (null == propertyDefaultSetting)
			return isValid;
		
		Set<String> defaultEnhancingSetting = getPropertyValue(propertyDefaultSetting);
		// Because the values form a set, duplicates count once: "TITLE,TITLE" is one field and
		// passes, while six distinct fields exceed MAX_NUMBER and fail.
		if (defaultEnhancingSetting.isEmpty() || defaultEnhancingSetting.size() > MAX_NUMBER) {
			setErrorMessage(propertyDefaultSetting, "", avalibleEnhancingSetting.toString());
			return isValid;
		}	
		
		if (!avalibleEnhancingSetting.containsAll(defaultEnhancingSetting)) {
			// Leaves only the defaults that are not in the available list, and reports those
			// against the available list.
			defaultEnhancingSetting.removeIf(etvTag -> avalibleEnhancingSetting.contains(etvTag));
			setErrorMessage(propertyDefaultSetting, defaultEnhancingSetting.toString(),
					avalibleEnhancingSetting.toString());
			return isValid;
		}

		return true;
	}
	
	private void setErrorMessage(PluginProperty property, String invalidValue, String fieldsIn) {
		// Fetches the template through getProps, which may trigger the lazy properties load. The
		// first %s receives the invalid values and the second receives the allowed fields.
		property.setErrorMessage(String.format(epgPlugin.getProps().getProperty(property.getName() + ".error"),
				invalidValue, fieldsIn));
	}
	

	private PluginProperty getPluginProperty(List<PluginProperty> properties, String propertyName) {
		
		for(PluginProperty pp : properties) {		
			if(pp.getName().equalsIgnoreCase(propertyName))
				return pp;
		}
		
		return null;
	}
	
	/**
	 * Reads only the configured value and ignores the default. It splits on commas, trims each
	 * part and drops blank parts. For example, " TITLE, ,DESC1,TITLE " gives {TITLE, DESC1}. A
	 * null value gives an empty mutable set.
	 */
	private Set<String> getPropertyValue(PluginProperty property) {
		
    	String value = StringUtils.trim(property.getConfiguredValue());
    	if(value == null) {
    		return new HashSet<>();
    	}
    	
    	return Arrays.stream(value.split(COMMA_SEPARATOR)).map(String::trim).filter(e -> !StringUtils.isBlank(e)).collect(Collectors.toSet());
    }

}
