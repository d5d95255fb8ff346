/*
 * Mutable bean pairing a publisher id with a station string. The no-arg constructor leaves
 * publisherid at 0 and station null until the setters run.
 */
package com.ericsson.cms.epgmgmt.client.model;

/**
 * UIPublisherStation has an parameter from epg 
 *
 */
public class UIPublisherStation {
    private long publisherid;

    private String station;

    public UIPublisherStation() {
        
    }

    public UIPublisherStation(long publisherid, String station) {
        this.publisherid = publisherid;
        this.station = station;
    }

    public long getPublisherid() {
        return publisherid;
    }

    public void setPublisherid(long publisherid) {
        this.publisherid = publisherid;
    }

    public String getStation() {
        return station;
    }

    public void setStation(String station) {
        this.station = station;
    }

}
