/*
 * Enumerates the metadata fields the handlers can read or write, pairing each field name used in
 * handler configuration with the suffix of its property key in the spec mapping properties.
 */
package com.sysavio.workflow.device.generic.meta.spec;

public enum MetaDataFieldName {
	
	PROVIDER_ID("providerId", "provider.id"), 
	PACKAGE_ASSET_ID("packageAssetId", "package.asset.id"),
	PACKAGE_VERB("packageVerb", "package.verb"),
	PACKAGE_MAJOR_VERSION("packageMajorVersion", "package.major.version"),
	PACKAGE_MINOR_VERSION("packageMinorVersion", "package.minor.version"),
	SPECIFICATION_ALIAS("specificationAlias", "specification.alias");
	
	private String fieldName;
	private String propertyKeyName;
	
	private MetaDataFieldName(String fieldName, String propertyKeyName) {
		this.fieldName = fieldName;
		this.propertyKeyName = propertyKeyName;
	}
	
	/**
	 * Scans values() comparing field names exactly and case-sensitively; returns null when nothing
	 * matches, including for a null argument, so callers must check.
	 */
	public static MetaDataFieldName findWithFieldName(String fieldName) {
    	for (MetaDataFieldName metaDataFieldName : values()) {
    		if (metaDataFieldName.getFieldName().equals(fieldName)) {
    			return metaDataFieldName;
    		}
    	}
    	return null;
    }

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String name) {
		this.fieldName = name;
	}

	public String getPropertyKeyName() {
		return propertyKeyName;
	}

	public void setPropertyKeyName(String propertyKeyName) {
		this.propertyKeyName = propertyKeyName;
	}
	
	
}
