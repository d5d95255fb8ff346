package com.sysavio.watchpoint.pmm.schedule.notify;

import com.sysavio.watchpoint.pmm.entities.Schedule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What is wrong with a schedule that falls due soon (or fell due lately): one message per
 * problem, made when it was last checked. Kept in the cluster-wide map, so it is serializable.
 */
public class Notification implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Schedule schedule;
    private final List<String> messages;
    private final Date created = new Date();

    public Notification(Schedule schedule, List<String> messages) {
        this.schedule = schedule;
        this.messages = new ArrayList<String>(messages);
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public List<String> getMessages() {
        return messages;
    }

    public Date getCreated() {
        return created;
    }

    @Override
    public String toString() {
        return "Notification[schedule=" + schedule.getId() + ", messages=" + messages + "]";
    }
}
