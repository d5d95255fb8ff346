/*
 * Holds one pending title delete request as an entry in the distributed cache. Its key joins the
 * title id and request key. Its start time lets isTimeOut expire the entry after a threshold, one
 * day by default, and lets compareTo order entries oldest first. Jackson ignores unknown JSON
 * properties when it builds the entry through the no-arg constructor and setters.
 */
package com.ericsson.cms.taskcomplete.monitor.entity;

import com.ericsson.cms.prepack.cache.entity.IDistrbiutedObjectKey;
import com.ericsson.cms.prepack.cache.entity.IDistributedObject;
import com.ericsson.cms.prepack.cache.entity.StringKey;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import org.apache.log4j.Logger;

/**
 * each delelete title request holds a control key. After a title delete is done, use this key to remove the key.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TitleDeleteTaskEntry implements IDistributedObject, Comparable<TitleDeleteTaskEntry> {

    private static final long serialVersionUID = 6221104432914328055L;
	private static Logger logger = new TitleWoContextLogger(Logger.getLogger(TitleDeleteTaskEntry.class));

    private StringKey key; // title id and request key
    private String requestKey; //original request key for the delete request
    private String originKey;
    private String titleId;
    private long startTime; //the time in the system is added to the cluster
    /**
     * 86400000 ms is 24 * 60 * 60 * 1000, one day.
     */
    private long maxWaitThresold = 86400000; // max waiting time before delete this entry, set it as 1 day
    private boolean isSiteTitle;
    
    /**
     * Leaves key null and startTime 0; unless startTime is set afterwards, isTimeOut reports a
     * timeout at once, because the delta from 0 is the whole current epoch time.
     */
    public TitleDeleteTaskEntry() {
    	
    }
    public TitleDeleteTaskEntry(String titleId, String requestKey, String originKey, boolean isSiteTitle) {
    	// E.g. title T1 with request R9 gives key T1_R9; the same pair always gives the same key,
    	// so a repeated request maps to the same cache slot.
    	this.key = new StringKey(titleId+"_"+requestKey);
    	this.titleId = titleId;
        this.requestKey = requestKey;
        this.originKey = originKey;
        this.startTime = System.currentTimeMillis();
        this.isSiteTitle = isSiteTitle;
    }

    public String getRequestKey() {
        return requestKey;
    }

    public void setRequestKey(String requestKey) {
        this.requestKey = requestKey;
    }
    public String getTitleId()
    {
    	return titleId;
    }
    public void setTitleId(String titleId)
    {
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

    public boolean getIsSiteTitle()
    {
        return isSiteTitle;
    }

    public void setIsSiteTitle(boolean isSiteTitle)
    {
        this.isSiteTitle = isSiteTitle;
    }
    @Override
    public IDistrbiutedObjectKey getKey() {
        return key;
    }

    /**
     * E.g. startTime 1000 and a threshold of 86400000: at 86401001 the delta is 86400001, which is
     * above the threshold, so the result is true; a delta exactly equal to the threshold is not a
     * timeout.
     */
    public boolean isTimeOut() {
        long current = System.currentTimeMillis();
        long delta = current - startTime;
        logger.debug("delta: " + delta + " currentTime: " + current + " startTime: " + startTime
        		+ " maxWaitThresold: " + maxWaitThresold);
        
        if (delta > maxWaitThresold) {
        	logger.warn("The task entry " + toString() + " is timeout");
            return true;
        }
        logger.debug("The task entry " + toString() + " is NOT timeout");
        return false;
    }
    @Override
    public String toString() {
    	// Shows only the title, request and origin fields and the site flag; the key and the times
    	// are left out.
    	StringBuilder result = new StringBuilder("");
    	result.append("[Title Id: ").append(titleId)
    	.append(", requestKey:").append(requestKey)
    	.append(", originKey: ").append(originKey)
    	.append(", isSiteTitle: ").append(isSiteTitle)
    	.append("]");
    	
    	return result.toString();
    }

    @Override
    public int compareTo(TitleDeleteTaskEntry o) {
        // Orders by start time alone, ascending; two entries started in the same millisecond
        // compare as 0 even for different titles.
        return (this.getStartTime() > o.getStartTime() ? 1 : (this.getStartTime() < o.getStartTime() ? -1 : 0));
    }
}
