/*
 * Rent-offer variant of the display asset rule. It hands the Rent offer type, its parameter list
 * and its rule name to the parent class, which does the lookup, matching and field writes.
 */
package com.ericsson.cms.customrules.normalization.title;

import java.util.Arrays;
import java.util.List;

/**
 * Create or Update Rent Display Asset.
 * 
 */
public class CreateOrUpdateRentDisplayAsset extends
		CreateOrUpdateDisplayAsset {

	private static final String RULE_NAME = "CreateOrUpdateRentDisplayAsset";
	
	/**
	 * This is the widest of the three lists, carrying both PRICE and RENTAL_WINDOW_SECONDS. Every
	 * entry except OFFER_TYPE becomes a configurable rule parameter in the parent.
	 */
	private static final List<MediaFirstOfferParam> offerParams = Arrays.asList(
            MediaFirstOfferParam.OFFER_TYPE,
            MediaFirstOfferParam.GROUPS,
            MediaFirstOfferParam.QUALITY_LEVELS,
            MediaFirstOfferParam.RESTRICTIONS,
            MediaFirstOfferParam.START_UTC,
            MediaFirstOfferParam.END_UTC,
            MediaFirstOfferParam.PRICE,
            MediaFirstOfferParam.RENTAL_WINDOW_SECONDS,
            MediaFirstOfferParam.TERMS_DESCRIPTION,
            MediaFirstOfferParam.OFFER_TARGET,
            MediaFirstOfferParam.OFFER_ASSET_TYPE);
	
	public CreateOrUpdateRentDisplayAsset() {
		super(MediaFirstOfferType.Rent, offerParams, RULE_NAME);
	}
	
}
