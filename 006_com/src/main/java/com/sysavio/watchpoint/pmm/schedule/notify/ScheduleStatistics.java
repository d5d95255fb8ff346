/*
 * Reports counts of current notifications by schedule type, reading the notifier's shared map on
 * each call, so counts reflect the map at that moment, including a partially rebuilt one.
 */
package com.sysavio.watchpoint.pmm.schedule.notify;

import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.schedule.monitor.IScheduleMonitor;

import java.util.Collection;

import org.apache.log4j.Logger;

public class ScheduleStatistics implements IScheduleMonitor {
    IScheduleNotifier service = null;
    private static final Logger logger = Logger.getLogger(ScheduleNotifierService.class);
    
    public ScheduleStatistics(IScheduleNotifier service){
        this.service = service;
    }
    
    /**
     * Counts entries whose schedule is a DistributionSchedule, scanning all current notifications
     * each call.
     */
    public int getPitchSchedule(){
    	int total = 0;
    	Collection<Notification> notifications = service.getCurrentNotifications();
    	for(Notification n : notifications){
    		if(n.getSchedule() instanceof DistributionSchedule){
    			total++;
    		}
    	}
    	logger.debug("getPitchSchedule: " + total );
        return total;
    }
    
    /**
     * Counts entries whose schedule is a Planner, with the same full scan.
     */
    public int getPlanner(){
    	int total = 0;
    	Collection<Notification> notifications = service.getCurrentNotifications();
    	for(Notification n : notifications){
    		if(n.getSchedule() instanceof Planner){
    			total++;
    		}
    	}
    	logger.debug("getPlanner: " + total );
        return total;
    }
    
}
