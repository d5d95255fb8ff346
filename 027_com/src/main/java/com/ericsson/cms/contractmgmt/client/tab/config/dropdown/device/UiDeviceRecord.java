package com.ericsson.cms.contractmgmt.client.tab.config.dropdown.device;

import com.ericsson.cms.contractmgmt.client.model.UiDevice;
import com.ericsson.cms.contractmgmt.client.model.UiKeyNameRecord;

/**
 * A device row of the drop-down list table; the device is its key name.
 */
public class UiDeviceRecord extends UiKeyNameRecord {

	public UiDeviceRecord() {
	}

	public UiDeviceRecord(UiDevice device) {
		super(device);
	}

	public UiDevice getDevice() {
		return (UiDevice) getKeyName();
	}
}
