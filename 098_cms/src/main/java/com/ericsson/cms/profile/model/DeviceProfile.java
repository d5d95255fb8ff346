/*
 * Device variant: tagged DEVICE_PROFILE, it takes its names from device elements under devices.
 */
package com.ericsson.cms.profile.model;

public class DeviceProfile extends PrepackProfile {
	public DeviceProfile() {
		super();
		setCategory(ProfileCategory.DEVICE_PROFILE);
	}

	@Override
	protected String getProfileXpath() {
		return "/devices/device";
	}
}
