package com.ericsson.cms.epgmgmt.job.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * An entry of a cluster queue: a key and named attributes (retry count, timeouts, job context).
 * Serializable, since entries travel between the nodes.
 *
 * @param <T> type of the key
 */
public class Entry<T extends Serializable> implements Serializable {

    private static final long serialVersionUID = 1L;

    private T key;
    private Map<String, Object> attributes;

    public Entry() {
        this(null, null);
    }

    public Entry(T key) {
        this(key, null);
    }

    public Entry(T key, Map<String, Object> attributes) {
        this.key = key;
        this.attributes = attributes != null ? attributes : new HashMap<String, Object>();
    }

    public T getKey() {
        return key;
    }

    public void setKey(T key) {
        this.key = key;
    }

    /** The live attribute map, never null. */
    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[key=" + key + ", attributes=" + attributes + "]";
    }
}
