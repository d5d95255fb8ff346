/*
 * Decides whether to offer the contract manager authorization module and, if so, builds it with
 * View, Create, Modify and Delete permissions. getModules reads two license properties through the
 * injected license manager. It returns an empty collection when the RCS-only property is true or
 * the contract manager license is not true, and a one-element collection otherwise. An
 * InvalidLicenseException is logged and also gives an empty collection, so callers never see it.
 */
package com.ericsson.cms.contractmgmt.authorization;

import com.sysavio.neptune.authorization.entity.BasicModule;
import com.sysavio.neptune.authorization.entity.BasicPermission;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.entity.IPermission;
import com.sysavio.neptune.authorization.service.IModuleProvider;
import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ContractManagerModuleProvider implements IModuleProvider {

    /*
     * The Neptune license manager services reference.
     */
    private final ILicenseManager neptuneLicenseManager;

    /*
     * Contract manager license
     */
    private static final String CM_LICENSE = "ContractMgrLicense";

    /*
     * Set to true if EMS is in RCS configuration.
     */
    private static final String RCS_ONLY_LICENSE = "IsRCSOnly";

    /*
     * The log for this class.
     */
    private static final Log log = LogFactory.getLog(ContractManagerModuleProvider.class);

    public ContractManagerModuleProvider() {
        // The license manager is looked up once, by JNDI name, and every later property read goes
        // through this reference.
        neptuneLicenseManager = InjectionUtil.<ILicenseManager>injectInstance("cms/LicenseManager/local", 
                ILicenseManager.class);
    }
    
    /**
     * @see com.sysavio.neptune.authorization.service.IModuleProvider#getModules()
     */
    @Override
    public Collection<IModule> getModules() {
        Collection<IModule> modules = new ArrayList<IModule>();
        
        try {
	        // The RCS-only check runs first, and && short-circuits, so with IsRCSOnly set to
	        // "true" the contract manager license is never read and no module is offered.
	        if (!isRCSOnlyDeployment() && isLicensed()) {
	            modules.add(buildContractManagerModule());
	        }
        } catch (InvalidLicenseException e) {
        	// The exception is swallowed, so whichever property read failed, the caller gets the
        	// still-empty collection.
        	log.error("Error in obtaining the license for Contract Manager " + e.getLocalizedMessage());
        }

        return modules;
    }
    
    /**
     * Queries neptune license manager system to determine if the
     * Contract Manager system is licensed or not.
     * 
     * @return true for licensed system and false otherwise.
     * @throws InvalidLicenseException 
     */
    private boolean isLicensed() throws InvalidLicenseException {
    	String value = neptuneLicenseManager.getProperty(CM_LICENSE);
    	// Null or blank means unlicensed. Otherwise Boolean.parseBoolean is true only for "true"
    	// in any case, and the value is not trimmed, so "yes", "1" and " true " all give false.
    	if (value == null || value.trim().isEmpty()) {
    		return false;
    	} else {
    		return Boolean.parseBoolean(value);
    	}
    }
    
    /**
     * @return The newly created contract manager module object.
     */
    private IModule buildContractManagerModule() {
        String moduleName = "ContractManager";
        String displayName = Messages.getString("ContractManagerModule.DisplayName");
        // The same module name is passed as the owner of each permission below, tying every
        // permission to this module.
        BasicModule module = new BasicModule(moduleName, displayName);
        
        List<IPermission> permissions = module.getPermissions();
        
        displayName = Messages.getString("ContractManagerModule.Permissions.View");
        permissions.add(new BasicPermission("View", displayName, moduleName));

        displayName = Messages.getString("ContractManagerModule.Permissions.Create");
        permissions.add(new BasicPermission("Create", displayName, moduleName));

        displayName = Messages.getString("ContractManagerModule.Permissions.Modify");
        permissions.add(new BasicPermission("Modify", displayName, moduleName));

        displayName = Messages.getString("ContractManagerModule.Permissions.Delete");
        permissions.add(new BasicPermission("Delete", displayName, moduleName));
        
        return module;
    }
    
    /**
     * Parses its property by the same rules as isLicensed: null, blank or anything other than
     * "true" gives false.
     */
    private boolean isRCSOnlyDeployment() throws InvalidLicenseException {
    	String value = neptuneLicenseManager.getProperty(RCS_ONLY_LICENSE);
    	if (value == null || value.trim().isEmpty()) {
    		return false;
    	} else {
    		return Boolean.parseBoolean(value);
    	}
    }
}
