/*
 * Holds one registered ingest-status task: the request key, which also becomes the
 * distributed-cache key, the title id to look for, the lookup key that picks the REST client, and
 * a time window worked out at construction. The constructor parses a start time in milliseconds
 * and moves it back by a configured offset to form startUtc. It then sets expiredTime to a
 * configured timeout after that adjusted start. The monitor sorts entries by startUtc through
 * compareTo and drops any entry whose isTimeOut returns true.
 */
package com.ericsson.cms.mediafirst.notification;

import com.ericsson.cms.mediafirst.util.MediaFirstProperties;
import com.ericsson.cms.mediafirst.util.MediaFirstUtil;
import com.ericsson.cms.prepack.cache.entity.IDistrbiutedObjectKey;
import com.ericsson.cms.prepack.cache.entity.IDistributedObject;
import com.ericsson.cms.prepack.cache.entity.StringKey;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.log4j.Logger;

public class MediaFirstIngestStatusCache implements IDistributedObject, Comparable<MediaFirstIngestStatusCache> {

    private static final long serialVersionUID = 1L;

    private static Logger logger = new TitleWoContextLogger(Logger.getLogger(MediaFirstIngestStatusCache.class));

	private StringKey key;

	private String requestKey;
	private String titleId;
	private String restClientLookupKey;
	private String startUtc;
	private long expiredTime;



    /**
     * Leaves every field null or zero, and only the setters for requestKey, startUtc and titleId
     * fill any of them in later.
     */
    public MediaFirstIngestStatusCache() {

	}

	/**
	 * startTime must be a decimal millisecond count, because configureTime passes it to
	 * Long.parseLong, and a NumberFormatException there aborts construction.
	 */
	public MediaFirstIngestStatusCache(String requestKey, String titleId, String startTime, String restClientLookupKey,
			String resourceName) {
        super();
        // The cache key is fixed here from requestKey, and setRequestKey does not change it
        // afterwards.
        this.key = new StringKey(requestKey);
        this.requestKey = requestKey;
        this.titleId = titleId;
        this.restClientLookupKey = restClientLookupKey;
        configureTime(startTime, resourceName);


    }

    /**
     * Example: startTime "1000000", offset 60 and timeout 300 give an adjusted start of 1000000 -
     * 60000 = 940000 and an expiredTime of 940000 + 300000 = 1240000.
     */
    private void configureTime(String startTime, String resourceName) {
        long nStartTime = Long.parseLong(startTime);
        logger.debug("pass in startTime value:" + MediaFirstUtil.convetToUtcStr(nStartTime));

		long startTimeOffsetInSecond = MediaFirstProperties
				.getLongProperty(resourceName, "mediafirst.query.title.status.starttime.offset.seconds");
		logger.debug(String.format("substract an offset: %ds ", startTimeOffsetInSecond));

		// substract an offset from given start time
        nStartTime -= startTimeOffsetInSecond * 1000L ;
        this.startUtc = MediaFirstUtil.convetToUtcStr(nStartTime);
        logger.debug("after adjustion, startTime=" + this.startUtc);


		// Expiry is counted from the adjusted start, so the wait after the given start time is the
		// timeout minus the offset.
		this.expiredTime = nStartTime + 1000L *
                MediaFirstProperties.getLongProperty(resourceName, "mediafirst.query.title.status.timeout.seconds");


    }

	@Override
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

    /**
     * Returns true only once the current time is strictly past expiredTime; at exactly expiredTime
     * the entry is still live.
     */
    public boolean isTimeOut() {

		if (System.currentTimeMillis() > expiredTime) {
			logger.warn("The task entry " + this.toString() + " is timeout");
			return true;
		}

		return false;
	}

    /**
     * Compares the formatted startUtc strings lexically, and the monitor relies on this order to
     * query from the earliest entry in a group.
     */
    @Override
    public int compareTo(MediaFirstIngestStatusCache other) {
        return startUtc.compareTo(other.startUtc);
    }


	/**
	 * requestKey is not compared directly; it takes part only through key, which was built from
	 * it.
	 */
	@Override
    public boolean equals(Object obj) {
        if (this == obj) {
			return true;
		}

		if (!(obj instanceof MediaFirstIngestStatusCache)) {
			return false;
		}

		MediaFirstIngestStatusCache testingObj = (MediaFirstIngestStatusCache ) obj;

        return key.equals(testingObj.getKey()) && titleId.equals(testingObj.getTitleId()) &&
                startUtc.equals(testingObj.getStartUtc()) &&
                expiredTime == testingObj.getExpiredTime() &&
                restClientLookupKey.equals(testingObj.getRestClientLookupKey());
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(key);
        builder.append(titleId);
        builder.append(startUtc);
        builder.append(expiredTime);
        builder.append(restClientLookupKey);
        return builder.toHashCode();
    }

    @Override
    public String toString() {
        return String.format("[titleId=%s,requestKey=%s, startUtc=%s]", titleId, requestKey, startUtc);
    }



}
