/*
 * Extends the base plugin with a publisher role. It converts an ETV path into EPG format at a
 * target path, receives the ExportTaskInfo and exposes publish setting attributes.
 */
package com.ericsson.epgmgr.plugin;

import java.util.List;
import java.util.Map;

/**
 * 
 * EPG插件实现类型 C可发布数据的接口
 * 
 */
public interface IEPGManagerPublisher extends IEPGManagerPlugin {

	public boolean toEPGFormat(final String etvPath, final String targetTPFullFilePath,
			List<PluginProperty> publishSettingProperties)
			throws EPGPluginException;//TODO throws 哪些检查异常,待确定？

	/**
	 * 用来获取发布设置的属性
	 */
	public Map<String, Object> publishSettingAttribute();
	
	public void setExportTaskInfo(ExportTaskInfo exportTaskInfo);

}
