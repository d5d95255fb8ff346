/*
 * Declares the notifier service: schedule statistics, the notification for one schedule, and the
 * current notifications, either all of them or only those for the current user.
 */
package com.sysavio.watchpoint.pmm.schedule.notify;

import com.sysavio.watchpoint.pmm.entities.Schedule;
import java.util.Collection;
import com.sysavio.workflow.core.service.Service;

/**
 * Notifications about pitch schedules and planners.
 */
public interface IScheduleNotifier extends Service {

	ScheduleStatistics getScheduleStatistics();

	Notification getNotification(Schedule schedule);

	Collection<Notification> getCurrentNotifications();

	Collection<Notification> getCurrentNotificationsForCurrentUser();
}
