/*
 * Offers the "Sites" authorization module with seven permissions: View, Create, Modify, Delete,
 * Target, Distribute and Export. Each permission's display name is resolved through Messages. When
 * the license marks the deployment as RCS-only, no module is returned at all.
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

/**
 * Class responsible for the definition of service specific modules and permissions.
 */
public class SitesModuleProvider
    implements IModuleProvider
{
    
    private final static String RCS_ONLY_LICENSE = "IsRCSOnly";
    private ILicenseManager neptuneLicenseManager;
    

    /**
     * The license manager is injected once at construction and read only by isRCSOnlyDeployment.
     */
    public SitesModuleProvider() {
        this.neptuneLicenseManager = (ILicenseManager) InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class);
    }
	/* (non-Javadoc)
	 * @see com.sysavio.neptune.authorization.service.IModuleProvider#getModules()
	 */
	public Collection<IModule> getModules()
	{
		Collection<IModule> modules = new ArrayList<IModule>();
		
		// Returning an empty collection means the Sites module and its permissions are never
		// registered on RCS-only deployments.
		if (isRCSOnlyDeployment()) {
		    return modules;
		}
		
		// The module name is also passed to every permission, tying each permission to this
		// module.
		final String moduleName = "Sites";
		String displayName = Messages.getString("SitesModule.DisplayName");
		BasicModule module = new BasicModule(moduleName, displayName); 
		
		List<IPermission> permissions = module.getPermissions();
		
		displayName = Messages.getString("SitesModule.Permissions.View");
		permissions.add(new BasicPermission("View", displayName, moduleName));
                
                // create
		displayName = Messages.getString("SitesModule.Permissions.Create");
		permissions.add(new BasicPermission("Create", displayName, moduleName));

                // update
		displayName = Messages.getString("SitesModule.Permissions.Modify");
		permissions.add(new BasicPermission("Modify", displayName, moduleName));
                
                // delete
		displayName = Messages.getString("SitesModule.Permissions.Delete");
		permissions.add(new BasicPermission("Delete", displayName, moduleName));
                
                // target 
                displayName = Messages.getString("SitesModule.Permissions.Target");
		permissions.add(new BasicPermission("Target", displayName, moduleName));
                
                // distribute 
		displayName = Messages.getString("SitesModule.Permissions.Distribute");
		permissions.add(new BasicPermission("Distribute", displayName, moduleName));

                // export 
		displayName = Messages.getString("SitesModule.Permissions.Export");
		permissions.add(new BasicPermission("Export", displayName, moduleName));
				
		modules.add(module);
		
		return modules;		
    }
    
    /**
     * Any exception from the license lookup leaves the default "false", and a null or blank value
     * also gives false. Otherwise Boolean.parseBoolean returns true only for "true" in any case,
     * so "yes" gives false.
     */
    private boolean isRCSOnlyDeployment() {
        String value = "false";
        try {
            value = neptuneLicenseManager.getProperty(RCS_ONLY_LICENSE);
        } catch (Exception e) {
            // Ignore
        }
        
        if (value != null && !value.trim().isEmpty()) {
            return Boolean.parseBoolean(value);
        }
        
        return false;
    }
}
