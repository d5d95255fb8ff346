/*
 * Holds one workflow lock: its name, owner, request time, duration and derived expiry. It is keyed
 * by the lock name, so the distributed lock stores one entry per name. The full constructor fills
 * every field, while the no-argument constructor and the setters let a serializer rebuild it.
 * isExpired and getName are kept out of JSON with JsonIgnore.
 */
package com.ericsson.cms.prepack.workflow.lock.entity;

import com.ericsson.cms.prepack.cache.entity.IDistrbiutedObjectKey;
import com.ericsson.cms.prepack.cache.entity.StringKey;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description: Concrete Lock Implementation
 */
public class WFLockInfo implements ILockInfo{

    private static final long serialVersionUID = -666978843711183668L;
    private StringKey key;
    private LockOwer owner;
    private long expireTime;
    /**
     * Lock lifetime in seconds; zero or a negative value means the lock never expires.
     */
    private long duration;
    private long requestTime;
    private String lockName;

    
    public WFLockInfo(){
    	
    }

    public WFLockInfo(String lockName, LockOwer owner, long duration){
        this.lockName = lockName;
        this.owner = owner;
        this.requestTime = System.currentTimeMillis();
        this.duration = duration;
        // Seconds are turned into milliseconds: with duration 60 and requestTime 1000, expireTime
        // is 61000.
        expireTime = requestTime + duration * 1000;
        // The cache key is the lock name, so two locks on the same name map to the same entry
        // whatever their owners.
        key = new StringKey(lockName);
    }

    @SuppressWarnings("unused")
    public String getLockName() {
        return getName();
    }

    @SuppressWarnings("unused")
    public void setLockName(String lockName) {
        this.lockName = lockName;
    }

    @SuppressWarnings("unused")
    public LockOwer getOwner() {
        return owner;
    }

    @SuppressWarnings("unused")
    public void setOwner(LockOwer owner) {
        this.owner = owner;
    }

    @SuppressWarnings("unused")
    public long getRequestTime() {
        return requestTime;
    }

    @SuppressWarnings("unused")
    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    @SuppressWarnings("unused")
    public long getExpireTime() {
        return expireTime;
    }

    @SuppressWarnings("unused")
    public void setExpireTime(long expireTime) {
        // Setters store values as given; changing duration or requestTime does not recompute
        // expireTime.
        this.expireTime = expireTime;
    }

    @SuppressWarnings("unused")
    public long getDuration() {
        return duration;
    }

    @SuppressWarnings("unused")
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    @SuppressWarnings("unused")
    public IDistrbiutedObjectKey getKey() {
        return key;
    }

    @SuppressWarnings("unused")
    public void setKey(StringKey key) {
        this.key = key;
    }

    @Override
    @JsonIgnore
    public boolean isExpired() {
        // The comparison with the wall clock is strict, so at exactly expireTime the lock still
        // counts as live.
        if (duration > 0){
            return System.currentTimeMillis() > expireTime;
        }else {
            return false;
        }

    }

    @Override
    @JsonIgnore
    public String getName() {
        return lockName;
    }
    
    @Override
    public String toString() {
    	// A new formatter is made on each call, and times print in the JVM's default time zone.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    	return "[" + lockName + "," + owner + "," + sdf.format(new Date(requestTime)) 
    	+ "," + sdf.format(new Date(expireTime)) + "," + duration + "," + key + "]";
    }
}
