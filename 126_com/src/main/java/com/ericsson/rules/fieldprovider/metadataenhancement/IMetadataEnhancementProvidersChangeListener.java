package com.ericsson.rules.fieldprovider.metadataenhancement;

/** Told when the metadata enhancement providers (or their profiles) change. */
public interface IMetadataEnhancementProvidersChangeListener {

    void metadataEnhancementProvidersChanged();
}
