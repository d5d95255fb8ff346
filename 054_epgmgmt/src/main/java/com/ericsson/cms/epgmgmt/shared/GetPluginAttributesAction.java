/*
 * Asks for the plugin attributes of one format name as a MapResult, with an ingestion flag. Both
 * values are fixed at construction because there are no setters.
 */
package com.ericsson.cms.epgmgmt.shared;

/**
 * Gets all the plugin attributes for a particular format
 */
public class GetPluginAttributesAction implements Action<MapResult> {

	private String formatName;
	private boolean isIngestion;

	public GetPluginAttributesAction(){ }

	public GetPluginAttributesAction(String formatName, boolean isIngestion) {
		this.formatName = formatName;
		this.isIngestion = isIngestion;
	}

	public String getFormatName() {
		return formatName;
	}

	public boolean isIngestion() {
		return isIngestion;
	}

}
