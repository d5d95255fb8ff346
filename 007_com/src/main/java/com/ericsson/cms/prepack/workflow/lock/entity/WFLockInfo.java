/*
 * Holds one distributed lock entry: its name, owner, request time and lease. The distributed key
 * is built from the lock name, so there is one entry per name. The expiry instant is computed once
 * from the request time and duration. isExpired compares it with the current clock, and the lock
 * monitor uses that check to release stale entries.
 */
package com.ericsson.cms.prepack.workflow.lock.entity;

import com.ericsson.cms.prepack.cache.entity.IDistrbiutedObjectKey;
import com.ericsson.cms.prepack.cache.entity.StringKey;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This is the lock object being distributed by the distributed lock
 */
public class WFLockInfo implements ILockInfo {
    private static final long serialVersionUID = -666978843711183668L;
    private StringKey key;
    private String lockName;
    private LockOwer owner;
    private long requestTime;
    private long expireTime;
    private long duration;

    /**
     * Leaves every field at its default; the key stays null until setKey is called.
     */
    public WFLockInfo() {

    }

    public WFLockInfo(String lockName, LockOwer owner, long duration) {
        this.lockName = lockName;
        this.owner = owner;
        this.requestTime = System.currentTimeMillis();
        this.duration = duration;
        // Duration is in seconds: a request at time T with duration 300 expires at T + 300000 ms.
        this.expireTime = this.requestTime + duration * 1000;
        this.key = new StringKey(lockName);
    }

    public String getLockName() {
        return lockName;
    }

    public void setLockName(String lockName) {
        this.lockName = lockName;
    }

    public LockOwer getOwner() {
        return owner;
    }

    public void setOwner(LockOwer owner) {
        this.owner = owner;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public IDistrbiutedObjectKey getKey() {
        return key;
    }

    public void setKey(StringKey key) {
        this.key = key;
    }

    /**
     * Excluded from JSON because it is computed from the clock rather than stored; a duration of
     * zero or less means the lock never expires.
     */
    @JsonIgnore
    public boolean isExpired() {
        if (duration > 0) {
            return System.currentTimeMillis() > expireTime;
        }
        return false; // if duration is not positive, it will not expire.
    }

    /**
     * Alias for getLockName, hidden from JSON so the name is not serialized twice.
     */
    @JsonIgnore
    public String getName() {
        return lockName;
    }
    
    @Override
    public String toString() {
        // Pattern letters "MM" and "HH" give the month and 24-hour hours, so the printed date part
        // shows the month in the month position.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return "[" + lockName+"," + owner + "," + sdf.format(new Date(requestTime)) + "," + sdf.format(new Date(expireTime)) + "," + duration + "," + key +"]";
    }

}
