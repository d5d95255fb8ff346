package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Station entry for filter choices, shown through toString.
 */
public class UiStationFilter implements IsSerializable {

    private String id;
    private String callSign;
    private String stationName;

    /**
     * Initialize The StationFilter object
     * @param stationId
     * @param callSign
     * @param stationName
     */
    public UiStationFilter(String stationId, String callSign, String stationName){
        this.id = stationId;
        this.callSign = callSign;
        this.stationName = stationName;
    }
    
    @Override
    public String toString() {
        // A null call sign or name shows as "N/A". For example, id "12", no call sign and name
        // "News" gives "12 - N/A - News". A null id prints as "null".
        return id + " - " + (callSign == null ? "N/A" : callSign) + " - " + (stationName == null ? "N/A" : stationName);
    }

    
    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the callSign
     */
    public String getCallSign() {
        return callSign;
    }

    /**
     * @param callSign the callSign to set
     */
    public void setCallSign(String callSign) {
        this.callSign = callSign;
    }

    /**
     * @return the stationName
     */
    public String getStationName() {
        return stationName;
    }

    /**
     * @param stationName the stationName to set
     */
    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

}
