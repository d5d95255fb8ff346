/*
 * Records one title awaiting its final MediaFirst ingest status, keyed in the distributed cache by
 * its request key. The constructor shifts the given start time back by a configured offset to form
 * the query start, and derives an expiry deadline from that shifted time plus the status timeout.
 * The monitor sorts entries by start, matches them to ingest-status results, and drops them once
 * isTimeOut reports the deadline passed.
 */
package com.ericsson.cms.mediafirst.notification;

import com.ericsson.cms.mediafirst.util.MediaFirstProperties;
import com.ericsson.cms.mediafirst.util.MediaFirstUtil;
import com.ericsson.cms.prepack.cache.entity.IDistrbiutedObjectKey;
import com.ericsson.cms.prepack.cache.entity.IDistributedObject;
import com.ericsson.cms.prepack.cache.entity.StringKey;

import org.apache.log4j.Logger;

public class MediaFirstIngestStatusCache implements IDistributedObject, Comparable<MediaFirstIngestStatusCache> {
	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(MediaFirstIngestStatusCache.class);
	
	/**
	 * Cache key wrapping requestKey, set once in the constructor; setRequestKey changes only the
	 * plain field.
	 */
	private StringKey key;
	private String requestKey;
	private String titleId;
	// invariable
	private String restClientLookupKey;
	private String startUtc;
	private long expiredTime;
	
	// for java deserialization
	public MediaFirstIngestStatusCache(){
	}
	
	public MediaFirstIngestStatusCache(String requestKey, String titleId, String startTime, String restClientLookupKey, String resourceName){
		this.key = new StringKey(requestKey);
		this.requestKey = requestKey;
		this.titleId = titleId;
		this.restClientLookupKey = restClientLookupKey;
		configureTime(startTime, resourceName);
	}
	
	private void configureTime(String startTime, String resourceName) {
		// startTime is epoch milliseconds as a decimal string, and a non-numeric value throws
		// NumberFormatException. With start 1,000,000 ms, offset 30 s and timeout 600 s, the query
		// start is 970,000 and the expiry is 1,570,000.
		long nStartTime = Long.valueOf(startTime);
		logger.debug("pass in startTime value:" + MediaFirstUtil.convetToUtcStr(nStartTime));
		long startTimeOffset = MediaFirstProperties.getLongProperty(resourceName, 
				"mediafirst.query.title.status.starttime.offset.seconds");
		logger.debug(String.format("substract an offset: %ds ", startTimeOffset));
		nStartTime -= (startTimeOffset * 1000);
		startUtc = MediaFirstUtil.convetToUtcStr(nStartTime);
		logger.debug("after adjustion, startTime=" + startUtc);
		expiredTime = nStartTime + (MediaFirstProperties.getLongProperty(resourceName, 
				"mediafirst.query.title.status.timeout.seconds") * 1000);
	}

	public IDistrbiutedObjectKey getKey() {
		return key;
	}

	public String getRequestKey() {
		return requestKey;
	}

	public void setRequestKey(String requestKey) {
		this.requestKey = requestKey;
	}
	
	public String getStartUtc() {
		return startUtc;
	}

	public void setStartUtc(String startUtc) {
		this.startUtc = startUtc;
	}

	public String getTitleId() {
		return titleId;
	}

	public void setTitleId(String titleId) {
		this.titleId = titleId;
	}
	
	public long getExpiredTime() {
		return expiredTime;
	}
	
	public String getRestClientLookupKey() {
		return restClientLookupKey;
	}

	public boolean isTimeOut(){
		// Strictly after the deadline, so an entry checked at exactly expiredTime is still live.
		if(System.currentTimeMillis() > this.expiredTime){
			logger.warn("The task entry " + this.toString() + " is timeout");
			return true;
		}
		return false;
	}
	
	@Override
	public int compareTo(MediaFirstIngestStatusCache o) {
		// Orders by the UTC start string compared lexically; the monitor uses this to put a
		// group's earliest start first.
		return this.startUtc.compareTo(o.startUtc);
	}
	
	@Override
	public boolean equals(Object obj){
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof MediaFirstIngestStatusCache)) {
			return false;
		}
		MediaFirstIngestStatusCache testingObj = (MediaFirstIngestStatusCache) obj;
		// All five fields must match; requestKey is covered through key.
		return this.key.equals(testingObj.getKey())
				&& this.titleId.equals(testingObj.getTitleId())
				&& this.startUtc.equals(testingObj.getStartUtc())
				&& this.expiredTime == testingObj.getExpiredTime()
				&& this.restClientLookupKey.equals(testingObj.getRestClientLookupKey());
	}
	
	@Override
	public String toString(){
		return String.format("[titleId=%s,requestKey=%s, startUtc=%s]", titleId, requestKey, startUtc);
	}

}
