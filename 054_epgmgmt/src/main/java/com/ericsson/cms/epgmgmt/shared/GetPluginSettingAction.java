package com.ericsson.cms.epgmgmt.shared;

/**
 * Asks for the publish setting attributes of the receiver plugin of a format. Answered with
 * MapResult, or null for an unknown format.
 */
public class GetPluginSettingAction implements Action<MapResult> {

	private String formatName;

	public GetPluginSettingAction() {
	}

	public GetPluginSettingAction(String formatName) {
		this.formatName = formatName;
	}

	public String getFormatName() {
		return formatName;
	}
}
