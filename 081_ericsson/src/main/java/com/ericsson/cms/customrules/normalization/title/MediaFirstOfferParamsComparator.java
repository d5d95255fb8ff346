package com.ericsson.cms.customrules.normalization.title;

/**
 * Modes for comparing the MediaFirst offer fields of the asset with those of the preAsset.
 */
public enum MediaFirstOfferParamsComparator {

	/** check if the "MediaFirst" fields are exactly the same between asset and preAsset**/
	EQUAL,
	/** check if least one of the "MediaFirst" fields overlap between asset and preAsset**/
	OVERLAP,
	/** check if least one of the "MediaFirst" fields is contained in asset or preAsset**/
	EXIST;
}
