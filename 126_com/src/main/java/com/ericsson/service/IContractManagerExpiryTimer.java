package com.ericsson.service;

import com.ericsson.cms.scheduler.entities.ScheduleRule;

import javax.ejb.Local;

/**
 * The scheduler job that mails the expiring contracts, deals and licences: a rule creates or
 * updates it, null deletes it.
 */
@Local
public interface IContractManagerExpiryTimer {

	void createUpdateTimer(ScheduleRule scheduleRule);

	ScheduleRule getTimerSchedule();
}
