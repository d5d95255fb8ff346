/*
 * Turns a table's state map into an anchor string and back, handing both directions to one
 * AnchorTokenizer held for the feature's lifetime.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl;

import java.util.Map;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.BookmarkFeature;

/**
 * Keeps the table state in the anchor through an {@link AnchorTokenizer}.
 */
public class BookmarkFeatureImpl<K, R> implements BookmarkFeature<K, R> {

    /**
     * Shared by both methods, so building and parsing go through the same tokenizer.
     */
    private final AnchorTokenizer tokenizer = new AnchorTokenizer();

    @Override
    public String buildAnchor(Map<String, String> state) {
        return tokenizer.buildAnchor(state);
    }

    @Override
    public Map<String, String> parseAnchor(String anchor) {
        return tokenizer.parseAnchor(anchor);
    }
}
