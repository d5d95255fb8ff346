package com.ericsson.cms.epgmgmt.glf.sharedresource;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * share Resource proxy.
 * 
 *
 */
public class SharedMapEntity {

    private Map<String, String> emtityMap;
    /**
     * Volatile so that another thread sees setWriteDone and the map writes made before it.
     */
    private volatile boolean writeDone = false;

    public SharedMapEntity() {
        emtityMap = Maps.newHashMap();
    }

    public SharedMapEntity(boolean isConcurrent) {
        if (isConcurrent) {
            emtityMap = Maps.newConcurrentMap();
        } else {
            emtityMap = Maps.newHashMap();
        }
    }

    /**
     * @return the emtityMap
     */
    public Map<String, String> getEntityMap() {
        // Returns the live map, not a copy; changes made through it are seen by this entity.
        return emtityMap;
    }

    /**
     * @param key
     *            String value,key
     * @param entityValue
     *            the value to insert if the key is absent
     * @return true if the value was inserted
     */
    public boolean insertEntity(String key, String entityValue) {

        // Returns false when the key is already present, leaving the stored value unchanged. With
        // the concurrent map the check and insert are atomic; with the hash map they are not.
        return null == emtityMap.putIfAbsent(key, entityValue);
    }

    /**
     * @param keyA
     *            String keyA
     * @param keyB
     *            String keyB
     * @param entityValue
     *            the value to insert if the combined key is absent
     * @return true if the value was inserted
     */
    public boolean insertEntity(String keyA, String keyB, String entityValue) {

        // Keys are joined with "|", so ("a|b","c") and ("a","b|c") both map to "a|b|c" and
        // collide.
        return null == emtityMap.putIfAbsent(keyA + "|" + keyB, entityValue);
    }

    /**
     * @param key
     *            String key
     */
    public String getEntityValue(String key) {

        return emtityMap.get(key);
    }

    /**
     * @param keyA
     *            String keyA
     * @param keyB
     *            String keyB
     * 
     */
    public String getEntityValue(String keyA, String keyB) {

        // Uses the same "|" join as the three-argument insertEntity, so a pair inserted there is
        // found here.
        return emtityMap.get(keyA + "|" + keyB);
    }

    /**
     * @return the writeDone
     */
    public boolean isWriteDone() {
        return writeDone;
    }

    /**
     * marks writing as done
     */
    public void setWriteDone() {
        this.writeDone = true;
    }

}
