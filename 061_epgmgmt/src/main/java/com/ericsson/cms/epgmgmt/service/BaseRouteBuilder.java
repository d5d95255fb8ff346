/*
 * Gives route builders a shared way to schedule the first poll of a recurring route from the
 * route's recorded last start time. getLastRuntime reads that time from the route status manager
 * and falls back to 0. calculateInitialDelay turns it, plus the poll frequency, into a delay that
 * is never below ten seconds.
 */
package com.ericsson.cms.epgmgmt.service;

import com.sysavio.neptune.util.InjectionUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.camel.builder.RouteBuilder;
import org.apache.log4j.Logger;

/**
 * Base class  for RouteBuilders
 */
public abstract class BaseRouteBuilder extends RouteBuilder {
    
    private static final Logger logger = Logger.getLogger(BaseRouteBuilder.class);
    
    /**
     * Ten seconds; every delay that calculateInitialDelay returns is at least this long.
     */
    public static final long MIN_INITIAL_DELAY_MILLIS = 10*1000;
    
    /**
     * Header key under which ProviderRouteBuilder stores whether the provider's EPG format is ETV.
     */
    public static final String IS_ETV = "IS_ETV";
    
    public long getLastRuntime(String routeName) {
        try {
            // The manager is looked up on each call. A failure in the lookup or in the query lands
            // in the catch and yields 0.
            IRouteStatusManager routeStatusManager = InjectionUtil.injectInstance("cms/RouteStatusManager/local", IRouteStatusManager.class);
            return routeStatusManager.getLastRunStartTimeInMillis(routeName);
        } catch (Exception e) {
            logger.error(" Failed to get last run start time for route - "
                    + routeName + ". Using 0 as last run time.");
            return 0;
        }
    }
    /**
     * Calculates the delay before the first run, based on when the route last ran.
     * Never less than MIN_INITIAL_DELAY_MILLIS.
     */
    public static long calculateInitialDelay(long lastRunTimeMillis, long frequencyMillis, String routeId) {
        long currentTimeMillis = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
        
        if(logger.isTraceEnabled()) {
            cal.setTimeInMillis(lastRunTimeMillis);
            logger.trace(" Route " + routeId + " last ran at - " + sdf.format(cal.getTime()));
            
            cal.setTimeInMillis(lastRunTimeMillis + frequencyMillis);
            logger.trace(" Route " + routeId + " would have ran at - " + sdf.format(cal.getTime()));
        }
        
        // Worked example: last run 1,000,000, frequency 60,000 and now 1,030,000 give 30,000 ms.
        // With now at 1,055,000 the raw 5,000 is raised to 10,000. A last run of 0 gives a large
        // negative value, which is also raised to 10,000.
        long initialDelayMillis = MIN_INITIAL_DELAY_MILLIS;
        // A last run time later than now keeps the minimum delay instead of computing a wait from
        // it.
        if (currentTimeMillis < lastRunTimeMillis) {
            logger.error(" Last run time found to be in future for route " + routeId + "!");
        } else  {
            initialDelayMillis = (lastRunTimeMillis + frequencyMillis) - currentTimeMillis;
            if(initialDelayMillis < MIN_INITIAL_DELAY_MILLIS) {
                initialDelayMillis = MIN_INITIAL_DELAY_MILLIS;
            }
        }
        
        if (logger.isTraceEnabled()) {
            logger.trace(" InitialDelay: " + initialDelayMillis + " millis");
            cal.setTimeInMillis(currentTimeMillis + initialDelayMillis);
            logger.trace(" Route " + routeId + " will now run at - "
                    + sdf.format(cal.getTime()));
        }
        return initialDelayMillis;
    }
}
