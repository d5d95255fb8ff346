package com.ericsson.cms.sites.monitoring.common;

/**
 * Status record for one asset from one provider, stamped with a time.
 */
public interface IAssetStatusBean {
	String getAssetID();
	void setAssetID(String assetID);
	String getProviderID();
	void setProviderID(String providerID);
	String getStatus();
	void setStatus(String status);
	long getTimestamp();
	void setTimestamp(long timestamp);
}
