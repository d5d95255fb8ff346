package com.ericsson.cms.epgmgmt.client.model;

/**
 * Pairs a publisher id with a station name. Unlike the other models here, it does not implement
 * IsSerializable.
 */
public class UIPublisherStation {
    private long publisherid;

    private String station;

    /**
     * Leaves publisherid at 0 and station null.
     */
    public UIPublisherStation() {
    }

    /**
     * @param publisherid
     * @param station
     */
    public UIPublisherStation(long publisherid, String station) {
        this.publisherid = publisherid;
        this.station = station;
    }

    /**
     * @return the publisherid
     */
    public long getPublisherid() {
        return publisherid;
    }

    /**
     * @param publisherid
     *            the publisherid to set
     */
    public void setPublisherid(long publisherid) {
        this.publisherid = publisherid;
    }

    /**
     * @return the station
     */
    public String getStation() {
        return station;
    }

    /**
     * @param station
     *            the station to set
     */
    public void setStation(String station) {
        this.station = station;
    }

}
