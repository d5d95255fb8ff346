package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.KeySerializer;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailFeature;

/**
 * Base of the detail features: keeps the serializer that writes record keys into the anchor.
 */
public abstract class AbstractDetailFeature<K, R> implements DetailFeature<K, R> {

    private final KeySerializer<K> keySerializer;

    public AbstractDetailFeature(KeySerializer<K> keySerializer) {
        this.keySerializer = keySerializer;
    }

    @Override
    public KeySerializer<K> getKeySerializer() {
        return keySerializer;
    }
}
