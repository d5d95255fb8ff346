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

	/** External id of the site the status was reported for. */
	String getExtSiteid();

	void setExtSiteid(String extSiteid);

	/** Key of the asset on the site (asset, provider and site external id), without status. */
	String getIdentifier();
}
