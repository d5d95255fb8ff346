/*
 * Builds the authorization modules offered to the platform. When the scheduler license check
 * passes, it returns one module named "Scheduler" with View, Create, Modify, Delete and Execute
 * permissions and localized display names. When the check fails or throws, it returns an empty
 * collection.
 */
package com.ericsson.cms.scheduler.authorization;

import com.sysavio.neptune.authorization.entity.BasicModule;
import com.sysavio.neptune.authorization.entity.BasicPermission;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.entity.IPermission;
import com.sysavio.neptune.authorization.service.IModuleProvider;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Scheduler module provider, registers the Scheduler permissions.
 *
 */
public class SchedulerModuleProvider implements IModuleProvider {

  private static Logger logger = Logger.getLogger(SchedulerModuleProvider.class);

  /**
   * Resolved once per instance by JNDI name. getModules asks it on every call, so the returned
   * modules follow the current license state.
   */
  private ISchedulerLicenseManager schedulerLicenseManager = (ISchedulerLicenseManager) InjectionUtil
    .injectInstance("cms/SchedulerLicenseManager/local", ISchedulerLicenseManager.class);


  @Override
  public Collection<IModule> getModules() {
    Collection<IModule> modules = new ArrayList<IModule>();

    try {
      // An InvalidLicenseException from this call lands in the catch below, so a license failure
      // yields no module rather than an error for the caller.
      boolean isLicensed = schedulerLicenseManager.isLicensed();
      if (isLicensed) {
        String moduleName = "Scheduler";
        String displayName = Messages.getString("SchedulerModule.DisplayName");
        BasicModule module = new BasicModule(moduleName, displayName);
        
        // permissions
        List<IPermission> permissions = module.getPermissions();
        displayName = Messages.getString("SchedulerModule.Permissions.View");
        // The internal permission names are fixed strings bound to moduleName; only their display
        // names come from the message bundle.
        permissions.add(new BasicPermission("View", displayName, moduleName));
        displayName = Messages.getString("SchedulerModule.Permissions.Create");
        permissions.add(new BasicPermission("Create", displayName, moduleName));
        displayName = Messages.getString("SchedulerModule.Permissions.Modify");
        permissions.add(new BasicPermission("Modify", displayName, moduleName));
        displayName = Messages.getString("SchedulerModule.Permissions.Delete");
        permissions.add(new BasicPermission("Delete", displayName, moduleName));
        displayName = Messages.getString("SchedulerModule.Permissions.Execute");
        permissions.add(new BasicPermission("Execute", displayName, moduleName));
               
        modules.add(module);
      }
    }
    catch (InvalidLicenseException e) {
      logger.error("Error while obtaining the Scheduler License : " + e, e);
    }

    // Empty when unlicensed or after a license error, but never null.
    return modules;
  }

}
