package com.sysavio.watchpoint.pmm.schedule.monitor;

/** How many pitch schedules and planners currently have a notification. */
public interface IScheduleMonitor {

    int getPitchSchedule();

    int getPlanner();
}
