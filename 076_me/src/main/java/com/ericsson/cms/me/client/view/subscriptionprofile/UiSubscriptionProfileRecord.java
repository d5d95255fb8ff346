/*
 * Wraps a subscription profile as a table row keyed by the profile's Long key, with ordering by
 * that key. The key is read from and written to the wrapped profile, and setKey creates an empty
 * profile when none is set yet.
 */
package com.ericsson.cms.me.client.view.subscriptionprofile;

import com.ericsson.cms.me.client.model.UiSubscriptionProfile;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

public class UiSubscriptionProfileRecord implements Record<Long>, Comparable<UiSubscriptionProfileRecord> {

	private UiSubscriptionProfile subscriptionProfile;

	public UiSubscriptionProfileRecord() {
		// Nothing here
	}

	public UiSubscriptionProfileRecord(final UiSubscriptionProfile subscriptionProfile) {
		this.subscriptionProfile = subscriptionProfile;
	}

	@Override
	public Long getKey() {
		// A profile must be set first, through the constructor, setKey or setSubscriptionProfile.
		return subscriptionProfile.getKey();
	}

	public void setKey(final Long key) {
		// Lets a record built with the no-argument constructor take a key without a profile
		// supplied.
		if (subscriptionProfile == null) {
			subscriptionProfile = new UiSubscriptionProfile();
		}
		subscriptionProfile.setKey(key);
	}

	public UiSubscriptionProfile getSubscriptionProfile() {
		return subscriptionProfile;
	}

	public void setSubscriptionProfile(final UiSubscriptionProfile subscriptionProfile) {
		this.subscriptionProfile = subscriptionProfile;
	}

	@Override
	public int compareTo(final UiSubscriptionProfileRecord other) {
		int result = 0;
		// A null other record or a null key on either side counts as equal (0); otherwise keys 3
		// and 7 compare as negative.
		if (other != null && getKey() != null && other.getKey() != null) {
			result = getKey().compareTo(other.getKey());
		}
		return result;
	}
}
