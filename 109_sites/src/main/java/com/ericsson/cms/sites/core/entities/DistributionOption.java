package com.ericsson.cms.sites.core.entities;

import javax.xml.bind.annotation.XmlEnum;

@XmlEnum
public enum DistributionOption
{
    IMMEDIATE,

    TIMED,

    MANUAL,
    
    DEPENDSON,

    /** Distribute a title as soon as it is ready on the site and the sites it depends on. */
    AUTOMATIC;
    
    /**
     * True only for DEPENDSON.
     */
    public boolean isDependOn(){
        return this.equals(DEPENDSON);
    }
    
    /**
     * DEPENDSON sites may be distributed right away like IMMEDIATE ones; TIMED and MANUAL may not.
     */
    public boolean allowImmediateDistribute(){
        return this.equals(IMMEDIATE) || this.equals(DEPENDSON) || this.equals(AUTOMATIC);
    }
    
}
