/*
 * Millisecond counts for common time units, built up from MILLISECOND equal to one.
 */
package com.ericsson.cms.sites.monitoring.config;

public interface ITimeInterval { 
    
    long MILLISECOND = 1;
    
    // Other Time Units
    long SECOND = (1000 * MILLISECOND);
    long MINUTE = (60 * SECOND);
    long HOUR = (60 * MINUTE);
    long DAY = (24 * HOUR);
    
}
