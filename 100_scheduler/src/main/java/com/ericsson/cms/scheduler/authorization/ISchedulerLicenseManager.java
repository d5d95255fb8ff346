/*
 * Declares a local EJB view that answers whether the scheduler is licensed, and may throw
 * InvalidLicenseException.
 */
package com.ericsson.cms.scheduler.authorization;

import com.sysavio.neptune.licensing.InvalidLicenseException;

import javax.ejb.Local;

@Local
public interface ISchedulerLicenseManager {

	public boolean isLicensed() throws InvalidLicenseException;
}
