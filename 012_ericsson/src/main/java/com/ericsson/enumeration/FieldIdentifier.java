package com.ericsson.enumeration;

/**
 * The fixed licence fields offered to the rules engine, by the name rules use for them.
 */
public enum FieldIdentifier {
	LICENSE_ID("License Id"), LICENSE_EFFECTIVE_DATE("License Effective Date"), LICENSE_EXPIRY_DATE(
			"License Expiry Date"), PRICING_ACTUAL_RETAIL_PRICE("Actual Retail Price"), STORAGE_AND_METADATA_POSTER(
			"Poster Art Required"), STORAGE_AND_METADATA_PREVIEW("Preview Required");

	private final String displayName;

	private FieldIdentifier(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
