/*
 * Result holding two maps from setting names to Boolean flags, one for programs and one for
 * schedules.
 */
package com.ericsson.cms.epgmgmt.shared;

import java.util.Map;

public class DefaultEditablePgSettingResult implements Result {

	/**
	 * No default map and only the implicit constructor, so both maps are null until their setters
	 * run.
	 */
	private Map<String, Boolean> programSetting;

	private Map<String, Boolean> scheduleSetting;

	public Map<String, Boolean> getProgramSetting() {
		return programSetting;
	}

	public void setProgramSetting(Map<String, Boolean> programSetting) {
		this.programSetting = programSetting;
	}

	public Map<String, Boolean> getScheduleSetting() {
		return scheduleSetting;
	}

	public void setScheduleSetting(Map<String, Boolean> scheduleSetting) {
		this.scheduleSetting = scheduleSetting;
	}

}
