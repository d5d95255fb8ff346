package com.sysavio.watchpoint.pmm.schedule.notify;

import com.sysavio.watchpoint.pmm.entities.Schedule;

/** Checks one schedule; null when nothing is wrong with it. */
public interface INotificationGenerator {

    Notification getNotification(Schedule schedule);
}
