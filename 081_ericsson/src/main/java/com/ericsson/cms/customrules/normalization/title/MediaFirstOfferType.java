/*
 * Lists the four offer kinds; the subscription rule uses Subscription.
 */
package com.ericsson.cms.customrules.normalization.title;

public enum MediaFirstOfferType {
	
	Free,
	Rent,
	Purchase,
	Subscription
}
