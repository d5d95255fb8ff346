package com.sysavio.watchpoint.pmm.schedule.notify;

import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks a schedule and each of its active titles; a notification holds every message found. The
 * settings of the notifier (settings group PROGRESS_UI_SETTINGS_GROUP) are named here.
 */
public abstract class AbstractNotificationGenerator implements INotificationGenerator {

    /** The settings group of the title progress screens and the schedule notifications. */
    public static final String PROGRESS_UI_SETTINGS_GROUP = "com.ericsson.cms.contentmgmt.progress";
    /** How many days back schedules are checked. */
    public static final String PROP_PAST = "notification_past_days";
    /** How many days ahead schedules are checked. */
    public static final String PROP_FUTURE = "notification_future_days";
    /** How long (ms) after a change event its schedules are checked again. */
    public static final String PROP_EVENTPROCESSDELAY = "notification_event_delay_ms";

    @Override
    public Notification getNotification(Schedule schedule) {
        List<String> messages = new ArrayList<String>();
        checkSchedule(schedule, messages);
        if (schedule.getTitles() != null) {
            for (Title title : schedule.getTitles()) {
                if (title.getIsActive()) {
                    checkTitle(schedule, title, messages);
                }
            }
        }
        return messages.isEmpty() ? null : new Notification(schedule, messages);
    }

    /** Adds what is wrong with the schedule itself. */
    protected abstract void checkSchedule(Schedule schedule, List<String> messages);

    /** Adds what is wrong with one title of the schedule. */
    protected abstract void checkTitle(Schedule schedule, Title title, List<String> messages);

    protected static String format(Schedule schedule) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(schedule.getDate());
    }
}
