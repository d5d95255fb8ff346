/*
 * Lists job trigger kinds with display names and localization keys. It parses a display name back
 * to a constant and offers static and instance checks for on-demand and schedule triggers; the
 * static checks return false for null.
 */
package com.ericsson.cms.epgmgmt.client.model.enumeration;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * trigger type
 */
public enum TriggerType implements IsSerializable {
    ONDEMAND("On demand", "triggerTypeOnDemand"), 
    SCHEDULE("Schedule", "triggerTypeSchedule"), 
    FREQUENCY("Frequency", "triggerTypeFrequency");
    
    TriggerType(String name_, String key) {
        name = name_;
        localizeKey = key;
    }

    public String toString() {
        return name;
    }
    
    /**
     * Compares against toString ignoring case, so "on DEMAND" gives ONDEMAND. Any unmatched input,
     * null included, throws IllegalArgumentException instead of returning null.
     */
    public static TriggerType fromValue(String value){
        for(TriggerType t : TriggerType.values()){
            if(t.toString().equalsIgnoreCase(value)){
                return t;
            }
        }
        throw new IllegalArgumentException("Unknow enumeration value ["+value+"]");
    }
    
    public static boolean isOnDemandType(TriggerType type){
       return ONDEMAND==type;
    }
    
    public boolean isOnDemandType(){
        return ONDEMAND==this;
    }
    
    public static boolean isScheduleType(TriggerType type){
        return SCHEDULE == type;
    }
    
    public boolean isScheduleType(){
        return SCHEDULE==this;
    }
    
    public String getLocalizeKey(){
        return localizeKey;
   }
    
    private String name;
    private String localizeKey;
}
