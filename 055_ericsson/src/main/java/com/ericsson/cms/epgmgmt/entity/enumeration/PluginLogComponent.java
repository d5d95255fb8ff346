/*
 * Twelve components, each with a readable label that toString returns, such as "Export to Staging"
 * for EXPORT_TO_STG; valueOf still expects the constant name.
 */
package com.ericsson.cms.epgmgmt.entity.enumeration;

public enum PluginLogComponent {
	PLUGIN_FRAMEWORK("Plug-in Framework"),
	PLUGIN("Plug-in"),
	UI("User Interface"),
	WORKFLOW("Work Flow"),
	INGEST("Ingest"),
	MERGE("Merge"),
	EXPORT_TO_STG("Export to Staging"),
	EXPORT_TO_XML("Export to XML"),
	VALIDATION_RULES("Validation Rules"),	
	NORMALIZATION_RULES("Normalization Rules"),			
	PUBLISH("Publish"),
	SYSTEM("System");

	private String text;
	
	private PluginLogComponent(String text) {	  
		this.text = text;
	}
	
	@Override
	public String toString() {
		return text;
	}
}
