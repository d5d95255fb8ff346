package com.ericsson.cms.epgmgmt.entity;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.PostLoad;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlTransient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the SETTING JSON column and a transient map copy in step. Each accessor first rebuilds one
 * from the other.
 */
@MappedSuperclass
public class ExtensionSettingEntity extends BaseEntity {
	private static Logger logger = LoggerFactory.getLogger(ExtensionSettingEntity.class);
	
	private static final long serialVersionUID = 1L;

	@Column(name = "SETTING", nullable = true, length = 4000)
	@XmlTransient
	private String setting;
	
	@Transient
	private Map<String,Object> settingMap = new HashMap<String,Object>();

	// Set while the setting text is not readable JSON, so the empty map is not written over it.
	@Transient
	@XmlTransient
	private boolean settingUnreadable;

	@PostLoad
	public void parseJsonToMapAfterSettingLoaded(){
		this.parseSettingJsonToMap();
	}
	
	public void parseMapToJsonBeforeGetSetting(){
		this.parseMapToSettingJson();
	}
	
	public String getSetting() {
		this.parseMapToSettingJson();
		return setting;
	}

	public void setSetting(String setting) {
		this.setting = setting;
		this.parseSettingJsonToMap();
	}

	public void addSetting(String key, Object value){
		this.settingMap.put(key, value);
		this.settingUnreadable = false;
		this.parseMapToSettingJson();
	}
		
	public Map<String, Object> getSettingMap() {
		// The map is rebuilt from the setting string on every call. Edits made straight to the
		// returned map are lost on the next read unless getSetting or addSetting serializes them
		// first.
		this.parseSettingJsonToMap();
		return settingMap;
	}

	public void setSettingMap(Map<String, Object> settingMap) {
		this.settingMap = settingMap;
		this.settingUnreadable = false;
		this.parseMapToSettingJson();
	}
	
	/**
	 * A null map, or a setting text that could not be read, leaves the setting string unchanged.
	 * Serialization errors are logged only at debug level.
	 */
	private void parseMapToSettingJson(){
		if(null != this.settingMap && !this.settingUnreadable){
			try {
				ObjectMapper mapper = new ObjectMapper();
				this.setting = mapper.writeValueAsString(this.settingMap);
			} catch (Exception e) {
				logger.debug(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * The map is cleared before parsing, so a null or malformed setting leaves it empty; a malformed
	 * one is kept until addSetting or setSettingMap replaces it. The error is logged only at debug
	 * level.
	 */
	private void parseSettingJsonToMap(){
		try {
			this.settingMap.clear();
			this.settingUnreadable = false;
			ObjectMapper mapper = new ObjectMapper();
			JavaType expectType = mapper.getTypeFactory()
					.constructParametricType(Map.class, String.class,
							Object.class);
			Map<String, Object> map = mapper.readValue(this.setting, expectType);
			if (null != map) {
				this.settingMap.putAll(map);
			}
		} catch (Exception e) {
			this.settingUnreadable = null != this.setting;
			logger.debug(e.getMessage(), e);
		}
	}
	
	public Object getSettingValue(String key){
		parseSettingJsonToMap();
		return settingMap.get(key);
	}
	
	public String getSettingStringValue(String key) {
		Object obj = getSettingValue(key);
		if (null == obj) {
			return null;
		} else {
			return obj.toString();
		}
	}

	/**
	 * Any text other than "true" (in any case) gives false, and a missing key also gives false.
	 */
	public boolean getSettingBooleanValue(String key) {
		Object obj = getSettingValue(key);
		if (null == obj) {
			return false;
		} else {
			try {
				return Boolean.parseBoolean(obj.toString());
			} catch (Exception e) {
				logger.debug(e.getMessage(), e);
				return false;
			}
		}
	}

	/**
	 * A stored 12.5 becomes "12.5", fails to parse and returns 0. A missing key also returns 0.
	 */
	public long getSettingLongValue(String key) {
		Object obj = getSettingValue(key);
		if (null == obj) {
			return 0;
		} else {
			try {
				return Long.parseLong(obj.toString());
			} catch (Exception e) {
				logger.debug(e.getMessage(), e);
				return 0;
			}
		}
	}
	
	/**
	 * Values outside the int range, such as 3000000000, fail to parse and return 0.
	 */
	public int getSettingIntValue(String key) {
		Object obj = getSettingValue(key);
		if (null == obj) {
			return 0;
		} else {
			try {
				return Integer.parseInt(obj.toString());
			} catch (Exception e) {
				logger.debug(e.getMessage(), e);
				return 0;
			}
		}
	}
}
