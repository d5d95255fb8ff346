/*
 * Identifies who holds a workflow lock as a pair of a request key and an origin key, stored in the
 * distributed cache under the origin key. Equality and hashing use only the origin key. Two owners
 * with different request keys but the same origin key therefore count as the same holder when
 * locks are compared or looked up in collections.
 */
package com.ericsson.cms.prepack.workflow.lock.entity;

import com.ericsson.cms.prepack.cache.entity.IDistrbiutedObjectKey;
import com.ericsson.cms.prepack.cache.entity.IDistributedObject;
import com.ericsson.cms.prepack.cache.entity.StringKey;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * @Description: Lock Owner
 */
public class LockOwer implements IDistributedObject {

    private static final long serialVersionUID = -7251298556665423733L;
    private String requestKey;

    private String originKey;

    /**
     * The no-argument constructor and the setters let Jackson-style frameworks rebuild the object;
     * both keys stay null until set.
     */
    public LockOwer(){
    }

    @SuppressWarnings("WeakerAccess")
    public LockOwer(String rk, String ok){
        this.requestKey = rk;
        this.originKey = ok;
    }

    @JsonIgnore
    @Override
    public IDistrbiutedObjectKey getKey(){
       return new StringKey(originKey);
    }

    @SuppressWarnings("unused")
    public String getRequestKey() {
        return requestKey;
    }

    @SuppressWarnings("unused")
    public void setRequestKey(String requestKey) {
        this.requestKey = requestKey;
    }

    @SuppressWarnings("unused")
    public String getOriginKey(){
        return originKey;
    }

    @SuppressWarnings("unused")
    public void setOriginKey(String originKey) {
        this.originKey = originKey;
    }

    @Override
    public boolean equals(Object obj) {
        if(! (obj instanceof LockOwer)){
            return false;
        }
        LockOwer lock = (LockOwer) obj;
        // The request key plays no part here, so (wo1, tokA) equals (wo1, tokB).
        return(lock.getOriginKey().equals(originKey));
    }

    @Override
    public int hashCode(){
        // hashCode is derived from originKey, consistent with equals.
        return originKey == null ? 0 : originKey.hashCode();
    }

    @Override
    public String toString(){
        return "(" + originKey + ", " + requestKey + ")";
    }
}
