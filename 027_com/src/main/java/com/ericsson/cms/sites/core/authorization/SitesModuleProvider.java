/*
 * Offers the Sites module and its seven permissions to the authorization framework. When the
 * license manager marks the deployment as IsRCSOnly, it returns no modules at all. Display names
 * come from Messages, so a missing bundle key shows up as !key! text rather than as an error.
 */
package com.ericsson.cms.sites.core.authorization;

import com.sysavio.neptune.authorization.entity.BasicModule;
import com.sysavio.neptune.authorization.entity.BasicPermission;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.entity.IPermission;
import com.sysavio.neptune.authorization.service.IModuleProvider;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SitesModuleProvider implements IModuleProvider {

    private static final String RCS_ONLY_LICENSE = "IsRCSOnly";

    /**
     * Injected when the provider is constructed; isRCSOnlyDeployment consults it again on each
     * getModules call.
     */
    private ILicenseManager neptuneLicenseManager = (ILicenseManager) InjectionUtil.injectInstance(
            "cms/LicenseManager/local", ILicenseManager.class);

    public Collection<IModule> getModules() {

        Collection<IModule> modules = new ArrayList<IModule>();

        // Check for rCS Only License, if present then give no permissions
        // for Sites and dependent modules
        if (isRCSOnlyDeployment()) {
            // The empty collection also withholds every Sites permission, not just the module
            // entry.
            return modules;
        }

        // Each permission is given this same module name so that it belongs to the module.
        String moduleName = "Sites";
        String displayName = Messages.getString("SitesModule.DisplayName");

        BasicModule module = new BasicModule(moduleName, displayName);
        {
            List<IPermission> permissions = module.getPermissions();

            displayName = Messages.getString("SitesModule.Permissions.View");
            permissions.add(new BasicPermission("View", displayName, moduleName));

            displayName = Messages.getString("SitesModule.Permissions.Create");
            permissions.add(new BasicPermission("Create", displayName, moduleName));

            displayName = Messages.getString("SitesModule.Permissions.Modify");
            permissions.add(new BasicPermission("Modify", displayName, moduleName));

            displayName = Messages.getString("SitesModule.Permissions.Delete");
            permissions.add(new BasicPermission("Delete", displayName, moduleName));

            displayName = Messages.getString("SitesModule.Permissions.Target");
            permissions.add(new BasicPermission("Target", displayName, moduleName));

            displayName = Messages.getString("SitesModule.Permissions.Distribute");
            permissions.add(new BasicPermission("Distribute", displayName, moduleName));

            displayName = Messages.getString("SitesModule.Permissions.Export");
            permissions.add(new BasicPermission("Export", displayName, moduleName));
        }
        modules.add(module);

        return modules;

    }

    private boolean isRCSOnlyDeployment() {
        String value = "false";
        try {
            // Any exception leaves the default "false", so a failing license manager still exposes
            // the Sites module.
            value = neptuneLicenseManager.getProperty(RCS_ONLY_LICENSE);
        } catch (Exception ex) {
        }
        // A null or blank value counts as false; otherwise only a case-insensitive "true" turns
        // the restriction on, so "yes" does not.
        return (value != null && !value.trim().isEmpty()) ? Boolean.parseBoolean(value) : false;
    }
}
