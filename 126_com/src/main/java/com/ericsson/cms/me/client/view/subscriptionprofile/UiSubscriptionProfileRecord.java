/*
 * Wraps one UiSubscriptionProfile as a table record whose key is the profile's own Long key.
 */
package com.ericsson.cms.me.client.view.subscriptionprofile;

import com.ericsson.cms.me.client.model.UiSubscriptionProfile;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

public class UiSubscriptionProfileRecord implements Record<Long> {
    private UiSubscriptionProfile subscriptionProfile;
    
    /**
     * Leaves the profile null; setSubscriptionProfile must be called before getKey, which
     * dereferences it.
     */
    public UiSubscriptionProfileRecord() {
        
    }
    
    public UiSubscriptionProfileRecord(UiSubscriptionProfile subscriptionProfile) {
        this.subscriptionProfile = subscriptionProfile;
    }
    
    @Override
    public Long getKey() {
        // Delegates to the wrapped profile, so replacing the profile changes the record's key.
        return subscriptionProfile.getKey();
    }

    /**
     * @return the subscriptionProfile
     */
    public UiSubscriptionProfile getSubscriptionProfile() {
        return subscriptionProfile;
    }

    /**
     * @param subscriptionProfile the subscriptionProfile to set
     */
    public void setSubscriptionProfile(UiSubscriptionProfile subscriptionProfile) {
        this.subscriptionProfile = subscriptionProfile;
    }
}
