package com.ericsson.epgmgr.plugin;

import java.util.List;

/**
 * 实现对于EPG 立即导入或者周期性导入的功能，不需要EPG DB控制。
 * @see #process(String,String,List)
 *
 */
public interface IApiCallerEndpointFeature {

	/**
	 * 实现对于EPG 立即导入,不需要EPG DB控制。
	 * @param taskName
	 * @param triggerType
	 * @param endpointSettingProperties
	 */
	public boolean process(final String taskName, final String triggerType,
			List<PluginProperty> endpointSettingProperties) throws EPGPluginException;
}
