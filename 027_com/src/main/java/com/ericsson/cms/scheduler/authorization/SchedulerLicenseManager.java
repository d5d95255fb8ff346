package com.ericsson.cms.scheduler.authorization;

import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.util.InjectionUtil;

import javax.ejb.Stateless;

/**
 * This class reads the scheduler license from the license manager and
 * deployment type(IsRCSOnly)
 * 
 */
@Stateless
public class SchedulerLicenseManager implements ISchedulerLicenseManager {

  private static final String SCHEDULER_LICENSE_KEY = "SchedulerLicense";

  private static final String RCS_ONLY_LICENSE = "IsRCSOnly";

  private ILicenseManager neptuneLicenseManager = (ILicenseManager) InjectionUtil
      .injectInstance("cms/LicenseManager/local", ILicenseManager.class);

  /**
   * This method returns true if the system is licensed
   * 
   */
  @Override
  public boolean isLicensed() throws InvalidLicenseException {
    String value = neptuneLicenseManager.getProperty(SCHEDULER_LICENSE_KEY);
    // An absent or blank scheduler license property counts as licensed; only an explicit value is
    // parsed.
    if ((value == null) || value.trim().isEmpty()) {
      return true;
    }
    else {
      // Any value other than "true" (case-insensitive) means unlicensed, and an RCS-only
      // deployment also turns the license off.
      return Boolean.parseBoolean(value) && !isRCSOnlyDeployment();
    }

  }

  /**
   * This method returns true if the system is RCS only deployment
   * 
   */
  private boolean isRCSOnlyDeployment() {
    String value = "false";

    // A failed lookup leaves the value at "false", so errors read as a non-RCS deployment.
    try {
      value = neptuneLicenseManager.getProperty(RCS_ONLY_LICENSE);
    }
    catch (Exception ex) {
      // ignore the exception, meaning that the deployment is not RCS
    }

    // A missing or blank property also means not RCS-only.
    if ((value == null) || value.trim().isEmpty()) {
      return false;
    }
    else {
      return Boolean.parseBoolean(value);
    }
  }
}
