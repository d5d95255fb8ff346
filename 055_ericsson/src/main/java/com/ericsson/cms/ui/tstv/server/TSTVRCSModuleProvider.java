/*
 * Supplies the authorization framework with the TSTV modules and their permissions, but only when
 * the license manager reports the TSTV license property as true. getModules first calls
 * isLicensed; if that returns false or throws, it hands back an empty list and no TSTV permissions
 * exist. Otherwise it builds five modules, each with a localized display name and a fixed set of
 * permissions tied back to the module by name. The license manager is looked up once per provider
 * instance and read again on every getModules call.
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

public class TSTVRCSModuleProvider implements IModuleProvider
{    
    /**
     * Resolved through InjectionUtil when the provider is constructed; isLicensed is its only
     * reader.
     */
    private ILicenseManager neptuneLicenseManager = (ILicenseManager)InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class);
    private static final String TSTV_LICENSE = "TSTVLicense";    
    private static final Logger logger = Logger.getLogger(TSTVRCSModuleProvider.class);

    /**
     * Builds a new list on every call, so a license change takes effect the next time the
     * framework asks for modules.
     */
    @Override
    public Collection<IModule> getModules() 
    {
        Collection<IModule> modules = new ArrayList<IModule>();
        
        try 
        {
            // Only provide TSTV modules and permissions if the TSTV component is licensed
            if (!isLicensed())
            {
                // Returning the empty list rather than null means callers always get a collection
                // to iterate.
                return modules;
            }

        } 
        catch (InvalidLicenseException e) 
        {
            // A license lookup failure is logged and treated like an unlicensed system: no modules
            // are offered.
            logger.error("Error in obtaining the license for TSTV " + e.getLocalizedMessage());
            return modules;
        }
        
        // The moduleName variable is reused for each module, and the same string is passed to
        // every BasicPermission so each permission records which module owns it.
        String moduleName = "ConfigurationManagement";
        IModule userModule = new BasicModule(moduleName,Messages.getString("TSTVRCSModule.TSTVConfigurationManagement"));
        // Arguments are the permission name, its localized label and the owning module name; the
        // name plus module name give the "ConfigurationManagement_View" form the client constants
        // use.
        userModule.getPermissions().add(new BasicPermission("View",  Messages.getString("TSTVRCSModule.Permissions.View"),   moduleName));
        userModule.getPermissions().add(new BasicPermission("Create",  Messages.getString("TSTVRCSModule.Permissions.Create"),   moduleName));
        userModule.getPermissions().add(new BasicPermission("Modify",  Messages.getString("TSTVRCSModule.Permissions.Modify"),   moduleName));
        userModule.getPermissions().add(new BasicPermission("Delete",  Messages.getString("TSTVRCSModule.Permissions.Delete"),   moduleName));
        modules.add(userModule);
        
        moduleName = "RecordingManagement";
        userModule = new BasicModule(moduleName,Messages.getString("TSTVRCSModule.TSTVRecordingManagement"));
        userModule.getPermissions().add(new BasicPermission("View",  Messages.getString("TSTVRCSModule.Permissions.View"),   moduleName));
        // RecordingManagement is the only module given an Approve permission.
        userModule.getPermissions().add(new BasicPermission("Approve",  Messages.getString("TSTVRCSModule.Permissions.Approve"),   moduleName));
        userModule.getPermissions().add(new BasicPermission("Create",  Messages.getString("TSTVRCSModule.Permissions.Create"),   moduleName));
        userModule.getPermissions().add(new BasicPermission("Modify",  Messages.getString("TSTVRCSModule.Permissions.Modify"),   moduleName));
        userModule.getPermissions().add(new BasicPermission("Delete",  Messages.getString("TSTVRCSModule.Permissions.Delete"),   moduleName));
        modules.add(userModule);
        
        // Reporting is view-only, with a single permission.
        moduleName = "Reporting";
        userModule = new BasicModule(moduleName,Messages.getString("TSTVRCSModule.TSTVReporting"));
        userModule.getPermissions().add(new BasicPermission("View",  Messages.getString("TSTVRCSModule.Permissions.View"),   moduleName));
        modules.add(userModule);
        
        moduleName = "RightsManagement";
        userModule = new BasicModule(moduleName,Messages.getString("TSTVRCSModule.TSTVRightsManagement"));
        userModule.getPermissions().add(new BasicPermission("View",  Messages.getString("TSTVRCSModule.Permissions.View"),   moduleName));
        userModule.getPermissions().add(new BasicPermission("Create",  Messages.getString("TSTVRCSModule.Permissions.Create"),   moduleName));
        userModule.getPermissions().add(new BasicPermission("Modify",  Messages.getString("TSTVRCSModule.Permissions.Modify"),   moduleName));
        userModule.getPermissions().add(new BasicPermission("Delete",  Messages.getString("TSTVRCSModule.Permissions.Delete"),   moduleName));
        modules.add(userModule);
        
        moduleName = "XMLTVManagement";
        userModule = new BasicModule(moduleName,Messages.getString("TSTVRCSModule.TSTVXMLTVManagement"));
        userModule.getPermissions().add(new BasicPermission("View",  Messages.getString("TSTVRCSModule.Permissions.View"),   moduleName));
        userModule.getPermissions().add(new BasicPermission("Create",  Messages.getString("TSTVRCSModule.Permissions.Create"),   moduleName));
        userModule.getPermissions().add(new BasicPermission("Modify",  Messages.getString("TSTVRCSModule.Permissions.Modify"),   moduleName));
        userModule.getPermissions().add(new BasicPermission("Delete",  Messages.getString("TSTVRCSModule.Permissions.Delete"),   moduleName));
        modules.add(userModule);
        // On the licensed path the list always holds five modules.
        return modules;
    }
    
    /**
     * Reads the TSTV license property and turns it into a flag; a missing or blank value counts as
     * unlicensed, and failures from the license manager propagate to getModules.
     */
    private boolean isLicensed() throws InvalidLicenseException
    {        
    	String value = neptuneLicenseManager.getProperty(TSTV_LICENSE);    	
    	if (null == value || value.trim().isEmpty()) {
            return false;
        }
        
        // Boolean.parseBoolean is case-insensitive but does not trim: "TRUE" gives true, while "
        // true" or "yes" give false.
        return Boolean.parseBoolean(value);            
    }
}
