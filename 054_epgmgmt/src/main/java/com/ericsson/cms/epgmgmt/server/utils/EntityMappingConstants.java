/*
 * Resolves entity mapping labels from a resource bundle and decides which display name to store,
 * with the bundle label as the default that a display name may override.
 */
package com.ericsson.cms.epgmgmt.server.utils;

import com.ericsson.cms.epgmgmt.client.model.UiEntityMapping;
import com.ericsson.cms.epgmgmt.entity.rule.EntityMapping;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EntityMappingConstants {

	private static Logger logger = LoggerFactory.getLogger(EntityMappingConstants.class);
	private static final String BUNDLE_NAME = "com.ericsson.cms.epgmgmt.server.entitymappingconstants"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private EntityMappingConstants() {}

	/**
	 * A missing key is logged and returned between exclamation marks, so foo gives !foo! rather
	 * than an exception.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			logger.warn("Catch an exception", e);
			return '!' + key + '!';
		}
	}
	
	public static String fromEntity(EntityMapping mapping) {	
		String displayName = mapping.getDisplayName();
		if(!StringUtils.isBlank(displayName)) {
			return displayName;
		} else {
			return EntityMappingConstants.getString(mapping.getName());
		}	
	}
	
	/**
	 * Returns null when the UI name is empty or equals the bundle label, so only real overrides
	 * are kept. A whitespace-only name passes isEmpty here, yet fromEntity treats it as blank and
	 * falls back to the label.
	 */
	public static String fromUi(UiEntityMapping uiMapping) {
		
		String displayName = uiMapping.getDisplayName();
		String templateDisplayname = EntityMappingConstants.getString(uiMapping.getName());
		// if displayname is empty or is the same as template displayname, then don't need to set it 
		if(StringUtils.isEmpty(displayName) || displayName.equals(templateDisplayname)){
			return null;
		}else{
			return displayName;
		}
	}

}
