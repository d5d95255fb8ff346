package com.sysavio.watchpoint.pmm.title.conf;

import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.Date;

/**
 * Checks that a title's rights allow it to be scheduled at a date; a title that is not licensed
 * then makes the check throw.
 */
public interface IRightsManager {

    void isLicensed(Title masterTitle, Date scheduleDate);
}
