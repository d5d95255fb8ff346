/*
 * Holds one pending title-deletion task as a distributed-map record: which title, which request
 * started it, where that request came from, and when monitoring began. The constructor builds the
 * map key and stamps the start time. isTimeOut compares elapsed time against a per-entry
 * threshold. compareTo orders entries by start time, so a sorted list puts the oldest first. The
 * no-arg constructor and setters let Jackson rebuild an entry, and unknown JSON properties are
 * ignored.
 */
package com.ericsson.cms.taskcomplete.monitor.entity;

import com.ericsson.cms.prepack.cache.entity.IDistrbiutedObjectKey;
import com.ericsson.cms.prepack.cache.entity.IDistributedObject;
import com.ericsson.cms.prepack.cache.entity.StringKey;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.apache.log4j.Logger;

/**
 * Task to register one monitor for purge site title task completion to
 * distributed map.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TitleDeleteTaskEntry implements IDistributedObject, Comparable<TitleDeleteTaskEntry> {
    private static final long serialVersionUID = 6221104432914328055L;
    private static Logger logger = Logger.getLogger(TitleDeleteTaskEntry.class);
    /**
     * Distributed-map key. No setter touches it, so later changes to titleId or requestKey leave
     * the key as it was first built.
     */
    private StringKey key;
    private String requestKey;
    private String originKey;
    private String titleId;
    // Start Time to the monitor.
    private long startTime;
    private long maxWaitThresold = 24 * 60 * 60 * 1000; // default: 24 hours

    public TitleDeleteTaskEntry() {
    }

    public TitleDeleteTaskEntry(String titleId, String requestKey, String originKey) {
        // Joining both ids lets one title be registered under several requests without their keys
        // clashing; for example, title "T1" with request "R9" gives "T1_R9".
        key = new StringKey(titleId + "_" + requestKey);
        this.titleId = titleId;
        this.requestKey = requestKey;
        this.originKey = originKey;
        // The clock starts when the entry is built; isTimeOut measures elapsed wall-clock
        // milliseconds from here.
        this.startTime = System.currentTimeMillis();
    }

    public String getRequestKey() {
        return requestKey;
    }

    public void setRequestKey(String requestKey) {
        this.requestKey = requestKey;
    }

    public String getTitleId() {
        return titleId;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public String getOriginKey() {
        return originKey;
    }

    public void setOriginKey(String originKey) {
        this.originKey = originKey;
    }

    public long getMaxWaitThresold() {
        return maxWaitThresold;
    }

    public void setMaxWaitThresold(long maxWaitThresold) {
        this.maxWaitThresold = maxWaitThresold;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public IDistrbiutedObjectKey getKey() {
        return this.key;
    }

    public boolean isTimeOut() {
        long current = System.currentTimeMillis();
        long delta = current - startTime;
        logger.debug("delta: " + delta + " currentTime: " + current + " startTime: " + startTime + " maxWaitThresold: " + maxWaitThresold);
        // The test is strictly greater. With the 24-hour default of 86,400,000 ms, an entry
        // started at time 0 is still live at exactly 86,400,000 and times out from 86,400,001 on.
        if (delta > maxWaitThresold) {
            logger.warn("The task entry " + toString() + " is timeout");
            return true;
        } else {
            logger.debug("The task entry " + toString() + " is NOT timeout");
            return false;
        }
    }

    @Override
    public String toString() {
        return "[Title Id: " + titleId + ", requestKey:" + requestKey + ", originKey: " + originKey + "]";
    }

    @Override
    public int compareTo(TitleDeleteTaskEntry o) {
        // Orders ascending by start time, so Collections.sort places the oldest entries first.
        // Entries started in the same millisecond compare as equal even when their titles differ.
        if (this.getStartTime() > o.getStartTime()) {
            return 1;
        } else if (this.getStartTime() < o.getStartTime()) {
            return -1;
        } else {
            return 0;
        }
    }
}
