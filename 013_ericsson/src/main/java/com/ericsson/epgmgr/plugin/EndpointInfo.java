/*
 * Mutable bean that describes one endpoint of a task: its numeric id, the identifier of data
 * already consumed, two type strings and a map of settings. Every field can be filled through the
 * full constructor or through the setters. The no-argument constructor leaves the id at 0 and
 * every other field null.
 */
package com.ericsson.epgmgr.plugin;

import java.util.Map;

public class EndpointInfo {
	private long endPointId;//本任务对应的endPoint的Id
	private String exeIdentify;//由{@link IEPGManagerProvider#analyseMissingData(
	//IEPGTaskJobInfoManager, List, EndpointInfo)}方法确定出的已导入并被消费的EPGData的唯一标志
	private String endPointFeatureType;//本任务对应的PluginType
	private String endPointType;//本任务对应的PluginFormat
	private Map<String, Object> endPointSettingMap;
	
	
	public EndpointInfo() {
		super();
	}
	/**
	 * Stores the given settings map by reference; later changes the caller makes to that map show
	 * through getEndPointSettingMap.
	 */
	public EndpointInfo(long endPointId,String exeIdentify, String endPointFeatureType,
			String endPointType, Map<String, Object> endPointSettingMap) {
		super();
		this.endPointId = endPointId;
		this.exeIdentify = exeIdentify;
		this.endPointFeatureType = endPointFeatureType;
		this.endPointType = endPointType;
		this.endPointSettingMap = endPointSettingMap;
	}
	
	public long getEndPointId() {
		return endPointId;
	}
	public void setEndPointId(long endPointId) {
		this.endPointId = endPointId;
	}
	public String getEndPointFeatureType() {
		return endPointFeatureType;
	}
	public void setEndPointFeatureType(String endPointFeatureType) {
		this.endPointFeatureType = endPointFeatureType;
	}
	public String getEndPointType() {
		return endPointType;
	}
	public void setEndPointType(String endPointType) {
		this.endPointType = endPointType;
	}
	/**
	 * Returns the stored map itself, which may be null if it was never set.
	 */
	public Map<String, Object> getEndPointSettingMap() {
		return endPointSettingMap;
	}
	public void setEndPointSettingMap(Map<String, Object> endPointSettingMap) {
		this.endPointSettingMap = endPointSettingMap;
	}

	public String getExeIdentify() {
		return exeIdentify;
	}
	/**
	 * 
	 * @param exeIdentify 由{@link IEPGManagerProvider#analyseMissingData(
	 * IEPGTaskJobInfoManager, List, EndpointInfo)}方法确定出的已导入并被消费的EPGData的唯一标志
	 */
	public void setExeIdentify(String exeIdentify) {
		this.exeIdentify = exeIdentify;
	}
}
