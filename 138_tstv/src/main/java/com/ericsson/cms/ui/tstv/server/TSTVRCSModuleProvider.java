/*
 * Gives the authorization framework the TSTV modules and their permissions, but only while the
 * TSTV licence property reads as true. The constructor gets the licence manager once through
 * injection. Each getModules call checks the licence first and builds a new list of four modules.
 * Each module and permission takes its display text from Messages.
 */
package com.ericsson.cms.ui.tstv.server;

import com.sysavio.neptune.authorization.entity.BasicModule;
import com.sysavio.neptune.authorization.entity.BasicPermission;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.service.IModuleProvider;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

public class TSTVRCSModuleProvider implements IModuleProvider {

    /**
     * This is the licence property whose text decides whether any modules are exposed.
     */
    private static final String TSTV_LICENSE = "TSTVLicense";
    private ILicenseManager neptuneLicenseManager;

    private static final Logger logger = Logger.getLogger(TSTVRCSModuleProvider.class);

    // Looks up the local licence manager
    public TSTVRCSModuleProvider() {
        // The manager is resolved once, when the provider is built, and every later licence check
        // reuses it.
        this.neptuneLicenseManager = (ILicenseManager) InjectionUtil.injectInstance("cms/LicenseManager/local",
                ILicenseManager.class);
    }

    @Override
    public Collection<IModule> getModules() {

        // A new list is made on each call, and the early exits return it empty, so callers never
        // get null.
        Collection<IModule> modules = new ArrayList<IModule>();
        try {
            if (!isLicensed())
                return modules;
        } catch (InvalidLicenseException e) {
            // The failure is logged and not passed on, so the caller sees the same empty result as
            // for an unlicensed system.
            logger.error("Error in obtaining the license for TSTV " + e.getLocalizedMessage());
            return modules;
        }

        // One name serves as the module's name and as the owning module of each permission.
        // Together with View, Create, Modify and Delete, this matches the CONFIGURATIONMANAGEMENT
        // keys in the client's Permissions class.
        String moduleName = "ConfigurationManagement";
        IModule userModule = new BasicModule(moduleName, Messages.getString("TSTVRCSModule.TSTVConfigurationManagement"));
        userModule.getPermissions().add(
                new BasicPermission("View", Messages.getString("TSTVRCSModule.Permissions.View"), moduleName));
        userModule.getPermissions().add(
                new BasicPermission("Create", Messages.getString("TSTVRCSModule.Permissions.Create"), moduleName));
        userModule.getPermissions().add(
                new BasicPermission("Modify", Messages.getString("TSTVRCSModule.Permissions.Modify"), moduleName));
        userModule.getPermissions().add(
                new BasicPermission("Delete", Messages.getString("TSTVRCSModule.Permissions.Delete"), moduleName));
        modules.add(userModule);

        // RecordingManagement is the only module with an Approve permission as well as the four
        // standard ones.
        moduleName = "RecordingManagement";
        userModule = new BasicModule(moduleName, Messages.getString("TSTVRCSModule.TSTVRecordingManagement"));
        userModule.getPermissions().add(
                new BasicPermission("View", Messages.getString("TSTVRCSModule.Permissions.View"), moduleName));
        userModule.getPermissions().add(
                new BasicPermission("Approve", Messages.getString("TSTVRCSModule.Permissions.Approve"), moduleName));
        userModule.getPermissions().add(
                new BasicPermission("Create", Messages.getString("TSTVRCSModule.Permissions.Create"), moduleName));
        userModule.getPermissions().add(
                new BasicPermission("Modify", Messages.getString("TSTVRCSModule.Permissions.Modify"), moduleName));
        userModule.getPermissions().add(
                new BasicPermission("Delete", Messages.getString("TSTVRCSModule.Permissions.Delete"), moduleName));
        modules.add(userModule);

        // Reporting gets View alone, so there is nothing here to create, modify or delete.
        moduleName = "Reporting";
        userModule = new BasicModule(moduleName, Messages.getString("TSTVRCSModule.TSTVReporting"));
        userModule.getPermissions().add(
                new BasicPermission("View", Messages.getString("TSTVRCSModule.Permissions.View"), moduleName));
        modules.add(userModule);

        // RightsManagement is the last module added; RoleManagement and UserManagement are not
        // registered.
        moduleName = "RightsManagement";
        userModule = new BasicModule(moduleName, Messages.getString("TSTVRCSModule.TSTVRightsManagement"));
        userModule.getPermissions().add(
                new BasicPermission("View", Messages.getString("TSTVRCSModule.Permissions.View"), moduleName));
        userModule.getPermissions().add(
                new BasicPermission("Create", Messages.getString("TSTVRCSModule.Permissions.Create"), moduleName));
        userModule.getPermissions().add(
                new BasicPermission("Modify", Messages.getString("TSTVRCSModule.Permissions.Modify"), moduleName));
        userModule.getPermissions().add(
                new BasicPermission("Delete", Messages.getString("TSTVRCSModule.Permissions.Delete"), moduleName));
        modules.add(userModule);
        
        return modules;
    }

    /**
     * Errors from reading the licence property are passed to getModules, which turns them into an
     * empty result.
     */
    private boolean isLicensed() throws InvalidLicenseException {
        String value = neptuneLicenseManager.getProperty(TSTV_LICENSE);
        // Missing or whitespace-only values count as unlicensed. Any other text goes to
        // parseBoolean, which ignores case: "TRUE" gives true, while "yes" or "1" give false.
        if (value == null || value.trim().isEmpty())
            return false;
        else
            return Boolean.parseBoolean(value);
    }
}
