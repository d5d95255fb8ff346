/*
 * Stores, one row per provider, a JSON string in SETTING that maps table names to per-field
 * Boolean flags. The provider id is the primary key, so each provider has at most one row.
 * toSettingObject parses the stored string into a map. updateSetting rebuilds one table's entry in
 * that map and serializes the whole map back into the same string.
 */
package com.ericsson.cms.epgmgmt.entity;

import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@Table(name = "EDITABLE_PG_FIELDS_SETTING")
@NamedQueries({
		@NamedQuery(name = "EditablePgFieldsSetting.findByProviderId", query = "SELECT s FROM EditablePgFieldsSetting s where s.providerId= :providerId"),
		@NamedQuery(name = "EditablePgFieldsSetting.findAll", query = "SELECT s FROM EditablePgFieldsSetting s") })
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class EditablePgFieldsSetting implements Serializable {

	private static final long serialVersionUID = -4362942765022707679L;

    // Used only by updateSetting to log a failed write.
    private static Logger logger = LoggerFactory.getLogger(EditablePgFieldsSetting.class);

    @Id
    @Column(name = "PROVIDER_ID", unique = true, nullable = false, precision = 19)
    @XmlElement
    private Long providerId;

	@Column(name = "SETTING", nullable = true)
	@XmlElement
	private String setting;

	/**
	 * @return the providerId
	 */
	public Long getProviderId() {
		return providerId;
	}

	/**
	 * @param providerId
	 *            the providerId to set
	 */
	public void setProviderId(Long providerId) {
		this.providerId = providerId;
	}

	/**
	 * @return the setting
	 */
	public String getSetting() {
		return setting;
	}

	/**
	 * @param setting
	 *            the setting to set
	 */
	public void setSetting(String setting) {
		this.setting = setting;
	}

	public Map<String, Object> toSettingObject() {
		return JsonUtil.parseJsonToMapQuietly(setting);
    }

    // Same parse as the public method but takes the string as an argument; updateSetting calls it
    // with the current setting.
    private static Map<String, Object> toSettingObject(String settingStr) {
        return JsonUtil.parseJsonToMapQuietly(settingStr);
    }

    // Only the entry for tableName is replaced; entries for other tables are kept as parsed.
    public void updateSetting(String tableName, List<AbstractMap.SimpleEntry<String, Boolean>> tableSettings) {
        Map<String, Boolean> fieldsSetting = new HashMap<String, Boolean>();
        for (AbstractMap.SimpleEntry<String, Boolean> fieldEntry : tableSettings) {
            // A repeated field name keeps its last value: [("title",true),("title",false)] for
            // tableName PROGRAM gives {"PROGRAM":{"title":false}}.
            fieldsSetting.put(fieldEntry.getKey(), fieldEntry.getValue());
        }
        Map<String, Object> settingObj = toSettingObject(setting);
        settingObj.put(tableName, fieldsSetting);
        try {
            // If writing fails, the exception is logged and setting keeps its previous string, so
            // the update is lost without an error reaching the caller.
            setting = JsonUtil.writeValue(settingObj);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }
}
