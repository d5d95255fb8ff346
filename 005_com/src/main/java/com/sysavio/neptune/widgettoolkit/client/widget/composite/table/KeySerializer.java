package com.sysavio.neptune.widgettoolkit.client.widget.composite.table;

/**
 * Writes a record key into the history anchor and reads it back.
 */
public interface KeySerializer<K> {

    String toString(K key);

    K fromString(String keyString);
}
