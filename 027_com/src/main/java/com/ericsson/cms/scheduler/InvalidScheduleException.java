package com.ericsson.cms.scheduler;

import java.util.HashMap;
import java.util.Map;

/**
 * A job's schedule rule is not valid; the reasons map a message key to its text (e.g.
 * "errInvalidSchedule" to "Invalid schedule provided.").
 */
public class InvalidScheduleException extends SchedulerException {

    private static final long serialVersionUID = 1L;

    private final Map<String, String> reasons;

    public InvalidScheduleException(Map<String, String> reasons) {
        super("Invalid schedule: " + reasons);
        this.reasons = reasons == null ? new HashMap<String, String>() : reasons;
    }

    public Map<String, String> getReasons() {
        return reasons;
    }
}
