package com.ericsson.cms.epgmgmt.utility.misc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Map which is ListValueMap and ordered.
 * 
 * @param <E>
 */
public class OrderListValueMap<E> {

    /**
     * All values from every key in insertion order. add writes it alongside listValueMap, so both
     * views keep the same contents.
     */
    private final List<E> list = Collections.synchronizedList(new ArrayList<E>());
    private final ListValueMap<E> listValueMap;

    public OrderListValueMap() {
        this(false);
    }

    /**
     * ListValueMap constructor. If not concurrent, use HashMap, else use ConcurrentHashMap.
     * 
     * @param isConcurrent concurrent flag
     */
    public OrderListValueMap(boolean isConcurrent) {
        listValueMap = new ListValueMap<E>(isConcurrent);
    }

    /**
     * Add data, if the key already exists, will added to existing list directly. if not exists, will put a new list
     * for the key.
     * 
     * @param key
     * @param value
     */
    public void add(String key, E value) {
        listValueMap.add(key, value);
        list.add(value);
    }

    public boolean addIfNotExists(String key, E value) {
        // Searches the values of all keys with equals, a linear scan. A value already present
        // under another key is refused.
        boolean isExists = list.contains(value);
        if (!isExists) {
            add(key, value);
        }
        // return result indicates if this operation is success
        return !isExists;
    }

    /**
     * Live list; changes to it are not reflected in listValueMap.
     */
    public List<E> getList() {
        return list;
    }

    public long size() {
        return list.size();
    }
    
    /**
     * Get data list by key.
     * 
     * @param key
     * @return list
     */
    public List<E> getValues(String key) {
        return this.listValueMap.getValues(key);
    }

    /**
     * Checks if the key exist in map.
     * 
     * @param key
     * @return true if exist, false else
     */
    public boolean containsKey(String key) {
        return this.listValueMap.containsKey(key);
    }

    /**
     * Drain data in map to pointed List without always remove the data.
     * 
     * @param key
     * @param list to add data
     */
    public void drainTo(String key, List<E> list) {
        this.listValueMap.drainTo(key, list);
    }

    /**
     * Convert to Simple generic map, Map<key, first data> from Map<key, List<data>>, for contains all data, and
     * further operate out of list operator. Clear function can operate to the converted SimpleMap.
     *
     * @return SimpleMap
     */
    public Map<String, E> toSimpleMap() {
        return this.listValueMap.toSimpleMap();
    }
    
    public ListValueMap<E> getListValueMap() {
        return listValueMap;
    }
}
