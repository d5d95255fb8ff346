/*
 * Device-category profile whose names come from the name attribute of each /devices/device
 * element.
 */
package com.ericsson.cms.prepack.common.profile.entity;

public class DeviceProfile extends PrepackProfile {

    public DeviceProfile() {
        setCategory(ProfileCategory.DEVICE_PROFILE);
    }

    @Override
    protected String getProfileXpath() {
        return "/devices/device";
    }

}
