/*
 * Supplies subscription profiles and, for a subscription id, field identifier and symbol, a
 * collection of field values whose value types may differ.
 */
package com.ericsson.rules.fieldprovider.metadataenhancement;

import com.ericsson.rules.fieldprovider.fieldvalue.FieldValue;

import java.util.Collection;
import java.util.List;

public interface IMetadataEnhancementProvider {

    List<ISubscriptionProfile> getSubscriptionProfiles();
    
    Collection<FieldValue<?>> getFieldValues(Long subscriptionId, String fieldIdentifier, String symbol);
    
}
