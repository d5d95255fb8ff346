/*
 * Serializable RPC container for the distribution portlet's records; the list keeps the order in
 * which addRecord was called.
 */
package com.ericsson.cms.sites.ui.client.portlet.distribution;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * The records shown by the distribution portlet, most recent distribution first.
 */
public class DistributionPortletData implements IsSerializable {

	/**
	 * Initialized here so that addRecord and getCount work on a freshly created instance.
	 */
	private List<DistributionPortletRecord> records = new ArrayList<DistributionPortletRecord>();

	public DistributionPortletData() {
	}

	public void addRecord(DistributionPortletRecord record) {
		records.add(record);
	}

	public List<DistributionPortletRecord> getRecords() {
		return records;
	}

	public int getCount() {
		return records.size();
	}
}
