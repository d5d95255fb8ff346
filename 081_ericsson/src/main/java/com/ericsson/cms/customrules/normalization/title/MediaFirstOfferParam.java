/*
 * Maps each offer parameter to a short name, a display name, an XPath into the asset document and
 * a flag for whether that path can match several values. getEnum turns a string into a constant by
 * matching either the display name or the XPath. The setters change enum constants, which are
 * singletons, so any change is seen by every piece of code in the JVM that uses them.
 */
package com.ericsson.cms.customrules.normalization.title;

public enum MediaFirstOfferParam {

	OFFER_TYPE(
		"offerType",
		"Offer Type", 
		"/Fields/MediaFirst/OfferType", 
		false), 
	
	QUALITY_LEVELS(
		"qualityLevels",
		"Quality Levels", 
		"/Fields/MediaFirst/OfferQualityLevels/OfferQualityLevel", 
		true), 
	
	START_UTC(
		"startUTC",
		"StartUTC", 
		"/Fields/Rights/LicensingWindowStart", 
		false), 
	
	END_UTC(
		"endUTC",
		"EndUTC", 
		"/Fields/Rights/LicensingWindowEnd", 
		false), 
	
	GROUPS(
		"groups",
		"Groups", 
		"/Fields/MediaFirst/OfferGroups/OfferGroup", 
		true), 
	
	RESTRICTIONS(
		"restrictions",
		"Restrictions", 
		"/Fields/MediaFirst/OfferRestrictions/OfferRestriction", 
		true), 
	
	PRICE(
		"price",
		"Price", 
		"/Fields/BillingInfo/SuggestedPrice/Value", 
		false), 
	
	RENTAL_WINDOW_SECONDS(
		"rentalWindowSeconds",
		"Rental Window Seconds", 
		"/Fields/Rights/MaxViewingLimit", 
		false), 
	
	OFFER_TARGET(
		"offerTarget",
		"Offer Target", 
		"/Fields/Receiver/Type", 
		false), 
	
	TERMS_DESCRIPTION(
		"termsDescription",
		"Terms Description", 
		"/Fields/TermsDescription/Terms/Term/Description", 
		true), 
	
	/**
	 * This XPath selects the value attribute of the custom field named offerAssetType.
	 */
	OFFER_ASSET_TYPE(
		"offerAssetType",
		"Offer Asset Type", 
		"/Fields/CustomFields/CustomField[@name=offerAssetType]/@value", 
		false);

	private String paramName;
	private String displayName;
	private String xPath;
	/**
	 * True only for QUALITY_LEVELS, GROUPS, RESTRICTIONS and TERMS_DESCRIPTION.
	 */
	private boolean isMultiValueField;

	private MediaFirstOfferParam(String paramName, String displayName, String xPath, boolean isMultiValueField) {
		this.paramName = paramName;
		this.displayName = displayName;
		this.xPath = xPath;
		this.isMultiValueField = isMultiValueField;
	}

	/**
	 * paramName is ignored here, and matching does not depend on case, so "startutc" resolves to
	 * START_UTC. If nothing matches, this returns null. A null argument throws
	 * NullPointerException at equalsIgnoreCase.
	 */
	public static MediaFirstOfferParam getEnum(String value) {
		for (MediaFirstOfferParam en : values()) {
			if (value.equalsIgnoreCase(en.getDisplayName()) || value.equalsIgnoreCase(en.getxPath()))
				return en;
		}
		return null;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getxPath() {
		return xPath;
	}

	public void setxPath(String xPath) {
		this.xPath = xPath;
	}

	public boolean isMultiValueField() {
		return isMultiValueField;
	}

	public void setMultiValueField(boolean isMultiValueField) {
		this.isMultiValueField = isMultiValueField;
	}
}
