/*
 * Reports the authorization modules to register, which is either nothing or one
 * MetadataEnhancement module carrying six permissions. getModules asks the license provider,
 * created once in the constructor, whether the deployment is RCS-only and whether the feature is
 * licensed. It builds the module only when the deployment is not RCS-only and is licensed. A
 * license error is logged and not rethrown.
 */
package com.ericsson.cms.me.authorization;

import com.sysavio.neptune.authorization.entity.BasicModule;
import com.sysavio.neptune.authorization.entity.BasicPermission;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.entity.IPermission;
import com.sysavio.neptune.authorization.service.IModuleProvider;
import com.sysavio.neptune.licensing.InvalidLicenseException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 
 * This class is used during runtime to get the module - MetadataEnhancement.
 */
public class MEModuleProvider implements IModuleProvider {
    
    private static final Logger logger = Logger.getLogger(MEModuleProvider.class);
	/**
	 * Created in the constructor and queried again on every getModules call, so license state is
	 * read fresh each time rather than cached here.
	 */
	private MELicenseProvider enhancementModule;

	public MEModuleProvider() {
		super();
		this.enhancementModule = new MELicenseProvider();
	}
    
    /**
     * Register these modules when harvesting the modules
     */
    @Override
    public Collection<IModule> getModules() {
    	Collection<IModule> modules = new ArrayList<IModule>();
        try {
            // The RCS-only check runs first, so an RCS-only deployment gets an empty collection
            // without the license ever being consulted.
            if(!enhancementModule.isRCSOnlyDeployment()) {
            		if (enhancementModule.isLicensed()) {
            			modules.add(buildMetadataEnhancementModule());
            		}
            }
        } catch (InvalidLicenseException e) {
        	// Registration carries on without the module, because the caller receives the empty
        	// collection instead of an exception.
        	logger.error("Error in obtaining the license for Metadata Enhancement "+e.getLocalizedMessage());
		}

        return modules;
    }

    /**
     * Return Module - Metadata enhancement.
     *
     * @return Module Metadata enhancement.
     */
    private IModule buildMetadataEnhancementModule() {
    	// The same name identifies the module and is passed as the owning module of every
    	// permission, so the two must stay identical.
    	String moduleName = "MetadataEnhancement";
    	String displayName = Messages.getString("MEModule.DisplayName");
        BasicModule module = new BasicModule(moduleName, displayName);
        List<IPermission> permissions = module.getPermissions();
        displayName = Messages.getString("MEModule.Permissions.View");
        permissions.add(new BasicPermission("View", displayName, moduleName));
        displayName = Messages.getString("MEModule.Permissions.Create");
        permissions.add(new BasicPermission("Create", displayName, moduleName));
        displayName = Messages.getString("MEModule.Permissions.Modify");
        permissions.add(new BasicPermission("Modify", displayName, moduleName));
        displayName = Messages.getString("MEModule.Permissions.Delete");
        permissions.add(new BasicPermission("Delete", displayName, moduleName));
        displayName = Messages.getString("MEModule.Permissions.Enhance");
        permissions.add(new BasicPermission("Enhance", displayName, moduleName));
        displayName = Messages.getString("MEModule.Permissions.View_Profile_Parameter");
        // The permission key is "ViewProfileParameter" while its message key is spelled
        // "View_Profile_Parameter"; the two differ on purpose and must not be aligned by accident.
        permissions.add(new BasicPermission("ViewProfileParameter", displayName, moduleName));
         		              
        return module;
    }
}
