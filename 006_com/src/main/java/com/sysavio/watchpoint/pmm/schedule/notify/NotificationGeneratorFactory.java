/*
 * Chooses how a schedule is checked from its class, and holds the two checkers for pitch schedules
 * and planners. AbstractNotificationGenerator drives each checker: it calls checkSchedule, then
 * checkTitle for every active title, so these classes only add messages.
 */
package com.sysavio.watchpoint.pmm.schedule.notify;

import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.ScheduleStatus;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;

import java.util.List;

/**
 * The generator of a schedule's kind: a pitch schedule must be approved and its titles ready to
 * go to the site (ready, approved or committed); a planner's titles must have left the planned
 * (and draft) state by its date.
 */
public class NotificationGeneratorFactory {

    /**
     * Returns a new, stateless factory on each call.
     */
    public static NotificationGeneratorFactory newInstance() {
        return new NotificationGeneratorFactory();
    }

    /**
     * A null schedule matches neither instanceof test, so it also ends in the
     * IllegalArgumentException, with "null" in the message.
     */
    public INotificationGenerator newGenerator(Schedule schedule) {
        if (schedule instanceof DistributionSchedule) {
            return new PitchScheduleGenerator();
        }
        if (schedule instanceof Planner) {
            return new PlannerGenerator();
        }
        throw new IllegalArgumentException("No notifications for " + schedule);
    }

    /**
     * Adds at most one message for the schedule and one for each active title.
     */
    static class PitchScheduleGenerator extends AbstractNotificationGenerator {

        @Override
        protected void checkSchedule(Schedule schedule, List<String> messages) {
            // Any status other than APPROVED, null included, adds one message.
            if (schedule.getStatus() != ScheduleStatus.APPROVED) {
                messages.add("Pitch schedule " + schedule.getId() + " due " + format(schedule) + " is not approved.");
            }
        }

        @Override
        protected void checkTitle(Schedule schedule, Title title, List<String> messages) {
            TitleStatus s = title.getStatus();
            // A title whose status is null fails all three tests and is reported as "is null."
            if (s != TitleStatus.READY && s != TitleStatus.APPROVED && s != TitleStatus.COMMITTED) {
                messages.add("Title " + title.getId() + " of pitch schedule " + schedule.getId() + " due "
                    + format(schedule) + " is " + s + ".");
            }
        }
    }

    static class PlannerGenerator extends AbstractNotificationGenerator {

        @Override
        protected void checkSchedule(Schedule schedule, List<String> messages) {
            // a planner needs no approval
        }

        @Override
        protected void checkTitle(Schedule schedule, Title title, List<String> messages) {
            TitleStatus s = title.getStatus();
            // Only PLANNED and DRAFT are reported here, so a null status adds nothing, unlike in
            // the pitch schedule check.
            if (s == TitleStatus.PLANNED || s == TitleStatus.DRAFT) {
                messages.add("Title " + title.getId() + " of planner " + schedule.getId() + " due "
                    + format(schedule) + " is still " + s + ".");
            }
        }
    }
}
