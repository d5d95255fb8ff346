package com.ericsson.rules.fieldprovider.metadataenhancement;

import java.util.Set;

/**
 * A metadata enhancement subscription profile: which provider plug-in enhances titles and the
 * fields it gives.
 */
public interface ISubscriptionProfile {

    Long getId();

    String getName();

    String getPluginName();

    Set<IMetadataEnhancementField> getFields();
}
