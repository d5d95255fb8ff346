/*
 * Gives a default status plugin on top of the plugin framework's Plugin class. Setters store
 * identity, type, configuration and start time in plain fields, and the getters return those same
 * references. Every monitoring and synchronize method does nothing, so a subclass overrides those
 * it supports. start and stop delegate to empty doStart and doStop hooks.
 */
package com.ericsson.cms.sites.monitoring.plugins;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.java.plugin.Plugin;

public class StatusPluginBase extends Plugin implements IStatusPlugin {

	/**
	 * Protected, so a subclass can read or assign the id directly without going through setId.
	 */
	protected String id;
	private String name;

	private StatusPluginType pluginType;

	private Map<String, String> configuration;
	private Map<String, Map<String, String>> multiConfiguration;

	private Date appStartTime;

	/**
	 * Starts false and changes only through setLoaded; start and stop never touch it.
	 */
	private boolean isLoaded = false;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public StatusPluginType getPluginType() {
		return pluginType;
	}

	@Override
	public Map<String, String> getConfiguration() {
		return configuration;
	}
	
	@Override
	public Map<String, Map<String, String>> getMultiConfiguration() {
		return multiConfiguration;
	}
	
	@Override
	public boolean isLoaded() {
		return isLoaded;
	}

	@Override
	public void setLoaded(boolean bIsLoaded) {
		this.isLoaded = bIsLoaded;
	}

	@Override
	public void start() {
		// Any exception from doStart is printed to standard error and swallowed, so a caller of
		// start never sees a failure.
		try {
			doStart();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stop() {
		// Any exception from doStop is printed to standard error and swallowed, just as in start.
		try {
			doStop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Has no effect unless a subclass overrides it, as with the other monitoring and synchronize
	 * methods below.
	 */
	@Override
	public void synchronize(Collection<String> colServerSiteNames) {
	}

	@Override
	public void startMonitoring(Collection<String> colServerSiteNames) {
	}

	@Override
	public void stopMonitoring(Collection<String> colServerSiteNames, boolean bServerSitesDissociated) {
	}

	@Override
	public void startMonitoring(String sSiteIdentifier, Collection<String> colSiteServerIdentifiers) {
	}

	@Override
	public void stopMonitoring(String sSiteIdentifier, Collection<String> colSiteServerIdentifiers,
			boolean bServerSitesDissociated) {
	}
	
	@Override
	public void synchronize(String sSiteIdentifier, Collection<String> colSiteServerIdentifiers) {
	}
	
	@Override
	public Date getAppStartTime() {
		return appStartTime;
	}

	@Override
	public void setAppStartTime(Date appStartTime) {
		this.appStartTime = appStartTime;
	}

	/**
	 * Empty hook that a subclass may override and that may throw; start catches whatever it
	 * throws.
	 */
	protected void doStart() throws Exception {
	}

	protected void doStop() throws Exception {
	}

	@Override
	public void setId(String sId) {
		this.id = sId;
	}

	@Override
	public void setName(String sName) {
		this.name = sName;
	}

	@Override
	public void setPluginType(StatusPluginType fType) {
		this.pluginType = fType;
	}

	@Override
	public void setConfiguration(Map<String, String> oConfigMap) {
		this.configuration = oConfigMap;
	}
	
	@Override
	public void setMultiConfiguration(Map<String, Map<String, String>> oConfigMap) {
		this.multiConfiguration = oConfigMap;
	}
}
