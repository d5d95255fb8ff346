/*
 * Lists the components a plug-in log entry can belong to. Each one carries a readable label that
 * toString returns in place of the constant name, so EXPORT_TO_STG prints as Export to Staging.
 */
package com.ericsson.cms.epgmgmt.entity.enumeration;

/**
 * Plug-in log components.
 */
public enum PluginLogComponent {
	PLUGIN_FRAMEWORK("Plug-in Framework"), PLUGIN("Plug-in"), UI(
			"User Interface"), WORKFLOW("Workflow"), INGEST("Ingest"), MERGE(
			"Merge"), MERGE_DATA_FOR_EXPORT ("Merge data for exporting"), EXPORT_TO_STG("Export to Staging"), EXPORT_TO_XML ("Export to XML"), VALIDATION_RULES(
			"Validation Rules"), NORMALIZATION_RULES("Normalization Rules"), PUBLISH(
			"Publish"), SYSTEM("System"), ARCHIVE("Archive Ingested Files");

	private String text;

	PluginLogComponent(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
