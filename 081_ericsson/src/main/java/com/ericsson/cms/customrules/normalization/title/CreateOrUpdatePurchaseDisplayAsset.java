/*
 * Purchase-offer variant of the display asset rule. It passes the Purchase offer type, its
 * parameter list and its rule name to the parent, which resolves the values and creates or updates
 * the display asset.
 */
package com.ericsson.cms.customrules.normalization.title;

import java.util.Arrays;
import java.util.List;

/**
 * Create or Update Purchase Display Asset.
 * 
 */
public class CreateOrUpdatePurchaseDisplayAsset extends
		CreateOrUpdateDisplayAsset {

	private static final String RULE_NAME = "CreateOrUpdatePurchaseDisplayAsset";
	
	/**
	 * The parent writes fields to the asset in this order. Compared with the Free list, this one
	 * adds PRICE but has no RENTAL_WINDOW_SECONDS.
	 */
	private static final List<MediaFirstOfferParam> offerParams = Arrays.asList(
            MediaFirstOfferParam.OFFER_TYPE,
			MediaFirstOfferParam.GROUPS,
            MediaFirstOfferParam.QUALITY_LEVELS,
            MediaFirstOfferParam.RESTRICTIONS,
            MediaFirstOfferParam.START_UTC,
			MediaFirstOfferParam.END_UTC,
			MediaFirstOfferParam.PRICE,
            MediaFirstOfferParam.TERMS_DESCRIPTION,
            MediaFirstOfferParam.OFFER_TARGET,
            MediaFirstOfferParam.OFFER_ASSET_TYPE);

	public CreateOrUpdatePurchaseDisplayAsset() {
		super(MediaFirstOfferType.Purchase, offerParams, RULE_NAME);
	}
}
