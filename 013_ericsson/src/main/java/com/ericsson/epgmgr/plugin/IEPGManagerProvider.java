/*
 * Extends the base plugin with a provider role. It converts a list of EPG files into ETV format at
 * a target path and analyses missing data from task job records. It also exposes file-name
 * attributes and a plugin context map.
 */
package com.ericsson.epgmgr.plugin;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 
 * EPG插件实现类型 A/B可提供数据的接口
 * 
 */
public interface IEPGManagerProvider extends IEPGManagerPlugin {

	public boolean toETVFormat(List<File> epg, final String targetTPFullFilePath,
			List<PluginProperty> providerSettingProperties)
			throws EPGPluginException;//TODO throws 哪些检查异常,待确定？

	/**
	 * 用来获取导出文件名的属性
	 */
	public Map<String, Object> fileNameAttribute();

	public PluginAnalyseDataResult analyseMissingData(
			IEPGTaskJobInfoManager iEPGTaskJobInfoManager, List<PluginProperty> endpointSettingProperties, EndpointInfo endpointInfo);
	
	public Map<String, Object> getPluginContext();
}
