package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

/**
 * A row of a {@link Table}, known by its key.
 */
public interface Record<K> {

    K getKey();
}
