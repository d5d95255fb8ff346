package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature;

import java.util.Map;

/**
 * Keeps a table's state (page, sort, record shown) in the history anchor, so that the state can be
 * bookmarked and restored.
 */
public interface BookmarkFeature<K, R> {

    String buildAnchor(Map<String, String> state);

    Map<String, String> parseAnchor(String anchor);
}
