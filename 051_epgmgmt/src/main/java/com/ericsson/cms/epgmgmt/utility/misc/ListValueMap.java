package com.ericsson.cms.epgmgmt.utility.misc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Groups values under String keys. Each key holds every value added for it, in the order it was
 * added.
 */
public class ListValueMap<E> {
    private Map<String, List<E>> map;

    public ListValueMap() {
        this(false);
    }

    /**
     * ListValueMap constructor. If not concurrent, use HashMap, else use ConcurrentHashMap.
     * 
     * @param isConcurrent concurrent flag
     */
    public ListValueMap(boolean isConcurrent) {
        if (isConcurrent) {
            this.map = new ConcurrentHashMap<String, List<E>>();
        } else {
            this.map = new HashMap<String, List<E>>();
        }
    }

    /**
     * Add data, if the key already exists, will added to existing list directly. if not exists, will put a new list
     * for the key.
     * 
     * @param key
     * @param value
     */
    public synchronized void add(String key, E value) {
        List<E> values = map.get(key);
        if (values == null) {
            values = new ArrayList<E>();
            map.put(key, values);
        }
        values.add(value);
    }

    /**
     * Get data list by key.
     * 
     * @param key
     * @return list
     */
    public List<E> getValues(String key) {
        // Returns the live list, or null for an unknown key.
        return this.map.get(key);
    }

    /**
     * Checks if the key exist in map.
     * 
     * @param key
     * @return true if exist, false else
     */
    public boolean containsKey(String key) {
        return this.map.containsKey(key);
    }

    /**
     * Drain data in map to pointed List without always remove the data.
     * 
     * @param key
     * @param list to add data
     */
    public void drainTo(String key, List<E> list) {
        // Copies the values into list and leaves this map unchanged.
        if (containsKey(key)) {
            list.addAll(getValues(key));
        }
    }

    /**
     * Convert to Simple generic map, Map<key, first data> from Map<key, List<data>>, for contains all data, and
     * further operate out of list operator. Clear function can operate to the converted SimpleMap.
     *
     * @return SimpleMap
     */
    public Map<String, E> toSimpleMap() {
        // TreeMap keeps the keys sorted and rejects a null key with NullPointerException, even
        // though the non-concurrent HashMap accepts one.
        Map<String, E> simpleMap = new TreeMap<String, E>();
        Map.Entry<String, List<E>> mapEntry;

        for (Iterator<Entry<String, List<E>>> it = this.map.entrySet().iterator(); it.hasNext();) {
            mapEntry = it.next();
            List<E> listValue = mapEntry.getValue();

            // add never stores an empty list, but one can appear through getMap.
            if (listValue.isEmpty()) {
                continue;
            }
            // use first data as real data
            simpleMap.put(mapEntry.getKey(), listValue.get(0));
        }
        return simpleMap;
    }

    /**
     * Exposes the live backing map; changes made through it affect this object.
     */
    public Map<String, List<E>> getMap() {
        return map;
    }

}
