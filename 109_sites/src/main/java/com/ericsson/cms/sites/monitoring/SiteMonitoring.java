/*
 * Carries one site-to-plug-in association as a plain serializable bean: each field is read and
 * written only through its own getter and setter, with no validation, defaulting or rule linking
 * one field to another.
 */
package com.ericsson.cms.sites.monitoring;

import java.io.Serializable;
import java.util.Date;

/**
 * The association of a status plug-in with a site for one monitoring type, and whether the plug-in
 * monitors the site. Persisted in table SITES_MONITORING.
 */
public class SiteMonitoring implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A wrapper type, so it reads null until set, while siteId reads 0 on a new instance.
	 */
	private Long id;
	private int siteId;
	private String pluginId;
	private String monitoringType;
	/**
	 * Both flags start false; nothing here keeps monitoringEnabled in step with associated.
	 */
	private boolean associated;
	private boolean monitoringEnabled;
	private Date createdate;
	private Date updatedate;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getSiteId() {
		return siteId;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	public String getPluginId() {
		return pluginId;
	}

	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}

	public String getMonitoringType() {
		return monitoringType;
	}

	public void setMonitoringType(String monitoringType) {
		this.monitoringType = monitoringType;
	}

	public boolean isAssociated() {
		return associated;
	}

	public void setAssociated(boolean associated) {
		this.associated = associated;
	}

	public boolean isMonitoringEnabled() {
		return monitoringEnabled;
	}

	public void setMonitoringEnabled(boolean monitoringEnabled) {
		this.monitoringEnabled = monitoringEnabled;
	}

	public Date getCreatedate() {
		return createdate;
	}

	/**
	 * Keeps the Date object it is given, so later changes to that object show in getCreatedate;
	 * setUpdatedate does the same.
	 */
	public void setCreatedate(Date createdate) {
		this.createdate = createdate;
	}

	public Date getUpdatedate() {
		return updatedate;
	}

	public void setUpdatedate(Date updatedate) {
		this.updatedate = updatedate;
	}
}
