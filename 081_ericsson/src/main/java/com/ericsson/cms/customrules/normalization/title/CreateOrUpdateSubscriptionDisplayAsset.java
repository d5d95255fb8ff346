/*
 * Sets up the inherited display-asset rule for subscription offers by passing its offer type, a
 * fixed list of offer parameters and its rule name to the superclass constructor.
 */
package com.ericsson.cms.customrules.normalization.title;

import java.util.Arrays;
import java.util.List;

public class CreateOrUpdateSubscriptionDisplayAsset extends CreateOrUpdateDisplayAsset {

	private final static String RULE_NAME = "CreateOrUpdateSubscriptionDisplayAsset";
	/**
	 * RENTAL_WINDOW_SECONDS is left out of this list, and because Arrays.asList returns a
	 * fixed-size list, entries cannot be added or removed at runtime.
	 */
	private final static List<MediaFirstOfferParam> offerParams = Arrays.asList(
			MediaFirstOfferParam.OFFER_TYPE, MediaFirstOfferParam.GROUPS,
			MediaFirstOfferParam.QUALITY_LEVELS,
			MediaFirstOfferParam.RESTRICTIONS,
			MediaFirstOfferParam.START_UTC, MediaFirstOfferParam.END_UTC,
			MediaFirstOfferParam.PRICE,
			MediaFirstOfferParam.TERMS_DESCRIPTION,
			MediaFirstOfferParam.OFFER_TARGET,
			MediaFirstOfferParam.OFFER_ASSET_TYPE);

	public CreateOrUpdateSubscriptionDisplayAsset() {
		super(MediaFirstOfferType.Subscription, offerParams, RULE_NAME);
	}
}
