package com.ericsson.epgmgr.plugin.util;

import com.ericsson.epgmgr.plugin.PluginProperty;

import org.apache.commons.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PluginPropertyUtil {
	
	private static final String PROPERTY_DOC_SUFFIX = ".doc";
	private static final String PROPERTY_ERR_SUFFIX = ".error";
	private static final String PROPERTY_ADDITIONAL_ERROR = "additional.error";

	/**
	 * Gets the default or configured value of a single plugin property.
	 * The configured value (if not blank) takes precedence over the default value.
	 * 
	 * @param pluginProperties
	 * @param propertyKey
	 * @return a trimmed string value of the property, or null
	 */
	public static String getPluginProperty(List<PluginProperty> pluginProperties, String propertyKey){
		PluginProperty pp = findPluginPropertyByKey(pluginProperties, propertyKey);
		if (pp == null) return null;
		else return getPluginPropertyValue(pp);
	}
	
	/**
	 * 
	 * @param pluginProperties
	 * @param propertyKey
	 * @return a single matching plugin property, or null
	 */
	public static PluginProperty findPluginPropertyByKey(List<PluginProperty> pluginProperties, String propertyKey) {
		for(PluginProperty pp : pluginProperties) {
			// propertyKey must be non-null; on duplicate names the first match wins.
			if (propertyKey.equals(pp.getName())) return pp;
		}
		return null;
	}

	/**
	 * Translates a set of plugin properties in Java's property format.
	 * For each property key, the following related fields should have been defined:<br>
	 * - <key>.doc: UI display label and optional tooltip text<br>
	 * 
	 * Sample fragment of properties format:<br>
	 * key1=value1<br>
	 * key1.doc=<UI display label>,<optional tooltip text><br>
	 * key2=value2<br>
	 * ...
	 * 
	 * @param properties specified in properties format
	 * @return a list of PluginProperty objects
	 */
	public static List<PluginProperty> parsePluginProperties(Properties properties) {
		List<PluginProperty> etvProperties = new ArrayList<PluginProperty>();
		// Properties has no defined key order, so the list order is unspecified.
		for (Object k : properties.keySet()) {
			String key = (String)k;
			// Metadata keys are skipped; any key merely containing "additional.error" is dropped
			// too.
			if(key.endsWith(PROPERTY_DOC_SUFFIX)
				|| key.endsWith(PROPERTY_ERR_SUFFIX)
				|| key.contains(PROPERTY_ADDITIONAL_ERROR))
				continue;
			
			String labelToolTip = properties.getProperty(key + PROPERTY_DOC_SUFFIX);
			
			// Each value key needs a "<key>.doc" entry, or this throws NullPointerException. Only
			// the first comma splits, so "Port,Listening port, TCP" gives label "Port" and tooltip
			// "Listening port, TCP"; with no comma the tooltip is "".
			String[] tips = labelToolTip.split(",", 2);
			String uiLabel = tips[0];
			String uiToolTip = tips.length > 1 ? tips[1] : "";
							
			etvProperties.add(new PluginProperty(
					key,
					properties.getProperty(key),
					null,
					null,
					uiLabel,
					uiToolTip,
					null));
		}
		return etvProperties;
	}
	
	
	public static String getPluginPropertyValue(PluginProperty pp) {
		// A whitespace-only configured value falls back to the default, which may itself be null.
		String value = StringUtils.trim(pp.getConfiguredValue());
		
		// if the configured value is blank, use default rather
		if (StringUtils.isBlank(value)) {
			value = StringUtils.trim(pp.getDefaultValue());
		}
		
		return value;
	}	
}
