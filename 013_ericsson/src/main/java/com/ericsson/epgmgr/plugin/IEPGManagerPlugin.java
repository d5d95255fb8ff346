/*
 * Base contract shared by the provider and publisher plugins. A plugin lists its configurable
 * properties and validates them. It receives loggers, an activity logger and a locale, and reports
 * its format and version. It also returns an attribute map keyed by PluginAttribute.
 */
package com.ericsson.epgmgr.plugin;

import com.ericsson.cms.epgmgmt.log.IActivityLogger;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 
 *EPG插件实现配置接口
 *
 */
public interface IEPGManagerPlugin {
	/**
	 * Key names for data sources.
	 */
	public static final String KEY_DATASOURCE = "dataSource";
	public static final String KEY_H2_DATASOURCE = "h2DataSource";




	public List<PluginProperty> getProperties() throws EPGPluginException;

	public boolean validateProperties(List<PluginProperty> properties) throws EPGPluginException;

	public void setLogger(IEPGPluginLogger pLogger);

	public void setActivityLogger(IActivityLogger pActivityLogger);
	
	public String getFormat() throws EPGPluginException;
	
	public void setLocale(Locale l);
	
	public String getVersion();
	
	public Map<PluginAttribute, String> getAttributes();
	
	
	
	/**
	 * 设置IEPGPluginSimpleLogger的Bean
	 * @param l
	 */
	public void setSimpleLogger(IEPGPluginSimpleLogger l);
}
