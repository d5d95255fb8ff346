/*
 * Lists three sort properties, each pairing a display label returned by toString with a
 * localization key.
 */
package com.ericsson.cms.epgmgmt.entity.enumeration;

public enum PGSortPropertyEnum {
    CALLSIGN("Call Sign", "pgCallSign"), 
    STATIONID("Channel Number", "pgStationId"), 
    AFFILIATION("Affiliation", "pgAffiliation");

    private String text;
    private String localizeKey;

    PGSortPropertyEnum(String text, String key) {
        this.text = text;
        this.localizeKey = key;
    }
    
    public String getLocalizeKey(){
    	return this.localizeKey;
    }

    /**
     * Yields the display label rather than the constant name, so name() is needed wherever the
     * identifier is wanted.
     */
    @Override
    public String toString() {
        return text;
    }
}
