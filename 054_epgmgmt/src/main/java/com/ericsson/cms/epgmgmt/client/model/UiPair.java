/*
 * Generic key-value holder for GWT RPC; the no-argument constructor serves deserialization, and K
 * and V must themselves be serializable by GWT for a pair to cross the wire.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A key and its value, sendable to the server.
 */
public class UiPair<K, V> implements IsSerializable
{
    private K key;
    private V value;

    public UiPair()
    {
    }

    public UiPair(K key, V value)
    {
        this.key = key;
        this.value = value;
    }

    public K getKey()
    {
        return key;
    }

    public V getValue()
    {
        return value;
    }

    public void setKey(K key)
    {
        this.key = key;
    }

    public void setValue(V value)
    {
        this.value = value;
    }
}
