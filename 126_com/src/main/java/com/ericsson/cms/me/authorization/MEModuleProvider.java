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
 * Authorization module provider for Metadata Enhancement component
 */
public class MEModuleProvider implements IModuleProvider {

    private static final Logger logger = Logger.getLogger(MEModuleProvider.class);

    /**
     * The Metadata Enhancement module's license provider
     */
    private MELicenseProvider enhancementModule = new MELicenseProvider();

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<IModule> getModules() {
        Collection<IModule> modules = new ArrayList<IModule>();
        try {
            // The module is offered only when the deployment is not RCS-only and a valid license
            // exists; otherwise the list stays empty.
            if (!enhancementModule.isRCSOnlyDeployment() && enhancementModule.isLicensed()) {
                modules.add(buildMetadataEnhancementModule());
            }
        } catch (InvalidLicenseException e) {
            // A license failure is logged and an empty collection is returned, so the module
            // simply does not appear instead of failing the caller.
            logger.error("Error in obtaining the license for Metadata Enhancement " + e.getLocalizedMessage());
        }
        return modules;
    }

    /**
     * Builds the Metadata Enhancement module: <list> <li>Metadata Enhancement <ul>
     * <li>View</li> <li>Create</li> <li>Modify</li> <li>Delete</li> <li>Enhance</li>
     * <li>Modify_Profile_Parameter</li> </ul> </li> </list>
     * 
     * @return An IModule instance describing the metadata enhancement module
     */
    private IModule buildMetadataEnhancementModule() {

        // This name is also passed as the owning module of every permission below, so both must
        // stay in step if it changes.
        String moduleName = "MetadataEnhancement";
        String displayName = Messages.getString("MEModule.DisplayName");
        BasicModule module = new BasicModule(moduleName, displayName);
        // Permissions are added to the module's own list in place, so order of addition is the
        // order they are exposed.
        List<IPermission> permissions = module.getPermissions();

        // add permission for viewing the Metadata Enhancement module
        displayName = Messages.getString("MEModule.Permissions.View");
        permissions.add(new BasicPermission("View", displayName, moduleName));

        // add permission for creating the Metadata Enhancement module
        displayName = Messages.getString("MEModule.Permissions.Create");
        permissions.add(new BasicPermission("Create", displayName, moduleName));

        // add permission for modifying the Metadata Enhancement module
        displayName = Messages.getString("MEModule.Permissions.Modify");
        permissions.add(new BasicPermission("Modify", displayName, moduleName));

        // add permission for deleting the Metadata Enhancement module
        displayName = Messages.getString("MEModule.Permissions.Delete");
        permissions.add(new BasicPermission("Delete", displayName, moduleName));

        // add permission for enhancing the Metadata Enhancement module
        displayName = Messages.getString("MEModule.Permissions.Enhance");
        permissions.add(new BasicPermission("Enhance", displayName, moduleName));

        // add permission for modifying profile parameter in the Metadata Enhancement
        // module
        displayName = Messages.getString("MEModule.Permissions.Modify_Profile_Parameter");
        // The permission name has no underscore while its message key does; the name, not the key,
        // is what gets stored.
        permissions.add(new BasicPermission("ModifyProfileParameter", displayName, moduleName));

        return module;
    }
}
