/*
 * Pairs a list of UiDevice with a total count stored as given; both constructors make sure the
 * list is non-null.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

public class UiDevices implements IsSerializable {
	private List<UiDevice> devices;
	private int totalCount;

	public UiDevices() {
		// devices is always null at this point, so the check always creates an empty list, and
		// totalCount stays 0.
		if (devices == null)
			devices = new ArrayList<UiDevice>();
	}

	public UiDevices(List<UiDevice> devices, int totalCount) {
		this.devices = devices;
		if (this.devices == null)
			this.devices = new ArrayList<UiDevice>();

		this.totalCount = totalCount;
	}

	public List<UiDevice> getDevices() {
		return devices;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
