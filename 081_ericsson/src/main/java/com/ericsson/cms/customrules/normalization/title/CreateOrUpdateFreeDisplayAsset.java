/*
 * Free-offer variant of the display asset rule. It only hands the Free offer type, its fixed
 * parameter list and its rule name to the parent constructor, which builds the rule parameters and
 * creates or updates the display asset.
 */
package com.ericsson.cms.customrules.normalization.title;

import java.util.Arrays;
import java.util.List;

/**
 * Create or Update Free Display Asset.
 * 
 */
public class CreateOrUpdateFreeDisplayAsset extends
		CreateOrUpdateDisplayAsset {

	private static final String RULE_NAME = "CreateOrUpdateFreeDisplayAsset";

	/**
	 * Unlike the Purchase and Rent lists, this one has no PRICE entry. OFFER_TYPE is listed, but
	 * the parent leaves it out of the configurable parameters and fills it from the offer type.
	 */
	private static final List<MediaFirstOfferParam> offerParams = Arrays.asList(
            MediaFirstOfferParam.OFFER_TYPE,
            MediaFirstOfferParam.GROUPS,
            MediaFirstOfferParam.QUALITY_LEVELS,
            MediaFirstOfferParam.RESTRICTIONS,
            MediaFirstOfferParam.START_UTC,
            MediaFirstOfferParam.END_UTC,
            MediaFirstOfferParam.TERMS_DESCRIPTION,
            MediaFirstOfferParam.OFFER_TARGET,
            MediaFirstOfferParam.OFFER_ASSET_TYPE);
	
	public CreateOrUpdateFreeDisplayAsset() {
		super(MediaFirstOfferType.Free, offerParams, RULE_NAME);
	}
	
}
