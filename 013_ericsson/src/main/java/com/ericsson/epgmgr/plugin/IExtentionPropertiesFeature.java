/*
 * Receives a map of extension properties keyed by string name.
 */
package com.ericsson.epgmgr.plugin;

import java.util.Map;

/**
 * 设置扩展的属性
 * 
 */
public interface IExtentionPropertiesFeature {
	void setExtentionProperties(Map<String, Object> context);
}
