/*
 * Declares what a status plugin exposes: identity, type and configuration accessors (a flat map
 * and a map of named maps), a loaded flag, an application start time, start and stop, and
 * monitoring and synchronize calls that each come in two overloads.
 */
package com.ericsson.cms.sites.monitoring.plugins;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

public interface IStatusPlugin {

	String getId();

	void setId(String sId);

	String getName();

	void setName(String sName);

	StatusPluginType getPluginType();

	void setPluginType(StatusPluginType fType);

	Map<String, String> getConfiguration();

	void setConfiguration(Map<String, String> oConfigMap);

	Map<String, Map<String, String>> getMultiConfiguration();

	void setMultiConfiguration(Map<String, Map<String, String>> oConfigMap);

	boolean isLoaded();

	void setLoaded(boolean bIsLoaded);

	void start();

	void stop();

	void synchronize(Collection<String> colServerSiteNames);

	void startMonitoring(Collection<String> colServerSiteNames);

	void stopMonitoring(Collection<String> colServerSiteNames, boolean bServerSitesDissociated);

	/**
	 * Unlike the overload taking only a collection of server site names, this one names a single
	 * site and passes that site's server identifiers.
	 */
	void startMonitoring(String sSiteIdentifier, Collection<String> colSiteServerIdentifiers);

	void stopMonitoring(String sSiteIdentifier, Collection<String> colSiteServerIdentifiers, boolean bServerSitesDissociated);

	void synchronize(String sSiteIdentifier, Collection<String> colSiteAccounts);
	
	Date getAppStartTime();

	void setAppStartTime(Date appStartTime);

}
