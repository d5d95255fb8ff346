/*
 * Lists the program guide sort properties, each with display text and a localization key, and
 * resolves a constant from its localization key.
 */
package com.ericsson.cms.epgmgmt.client.model.enumeration;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Program Guide Sorting property.
 */
public enum PGSortPropertyEnum implements IsSerializable {
    CALLSIGN("Call Sign", "pgCallSign"), 
    STATIONID("Channel Number", "pgStationId"), 
    AFFILIATION("Affiliation", "pgAffiliation");
    
    private PGSortPropertyEnum(String text, String localizeKey) {
        this.text = text;
        this.localizeKey = localizeKey;
    }

    /**
     * Matches on the localization key, not the display text, and ignores case, so "PGCALLSIGN"
     * yields CALLSIGN. An unknown or null key yields null.
     */
    public static PGSortPropertyEnum fromKey(String localizeKey) {
        for (PGSortPropertyEnum e : PGSortPropertyEnum.values()) {
            if (e.getLocalizeKey().equalsIgnoreCase(localizeKey)) {
                return e;
            }
        }

        return null;
    }

    public String toString() {
        return this.text;
    }
    
    public String getLocalizeKey() {
        return localizeKey;
    }
    
    private String localizeKey;
    private String text;
}
