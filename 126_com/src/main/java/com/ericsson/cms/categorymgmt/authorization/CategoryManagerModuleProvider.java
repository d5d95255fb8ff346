/*
 * Offers the authorization framework a Category Manager module and its permissions. The module is
 * offered only when the deployment is not RCS-only and the category license is valid. getModules
 * asks the license provider about both and builds the module only if both checks pass. Otherwise
 * it returns an empty collection. The built module holds five permissions, and each display name
 * is read from the message bundle.
 */
package com.ericsson.cms.categorymgmt.authorization;

import com.ericsson.cms.categorymgmt.util.CategoryLicenseProvider;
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

public class CategoryManagerModuleProvider implements IModuleProvider {

	private static final Logger logger = Logger.getLogger(CategoryManagerModuleProvider.class);

	private CategoryLicenseProvider categoryModule = new CategoryLicenseProvider();

	@Override
	public Collection<IModule> getModules() {
		Collection<IModule> modules = new ArrayList<IModule>();
		try {
			// The && short-circuits, so isLicensed is called only when isRCSOnlyDeployment returns
			// false; if either check fails, no module is added.
			if(!categoryModule.isRCSOnlyDeployment() && categoryModule.isLicensed())
				modules.add(buildCategoryManagerModule());
		} catch (InvalidLicenseException e) {
			// A license error is logged and swallowed here, so the caller gets an empty collection
			// instead of an exception.
			logger.error("Error in obtaining the license for Category Manager " + e.getLocalizedMessage());
		}
		return modules;
	}

	private IModule buildCategoryManagerModule() {
		// Category Manager Module
		//
		String moduleName = "CategoryManager";
		String displayName = Messages.getString("CategoryManagerModule.DisplayName");
		BasicModule module = new BasicModule(moduleName, displayName);

		// View, Create, Modify, Delete
		List<IPermission> permissions = module.getPermissions();
		displayName = Messages.getString("CategoryManagerModule.Permissions.View");
		// Each permission pairs a fixed internal name, such as "View", with a localized display
		// name, and carries moduleName to tie it to this module.
		permissions.add(new BasicPermission("View", displayName, moduleName));
		displayName = Messages.getString("CategoryManagerModule.Permissions.Create");
		permissions.add(new BasicPermission("Create", displayName, moduleName));
		displayName = Messages.getString("CategoryManagerModule.Permissions.Modify");
		permissions.add(new BasicPermission("Modify", displayName, moduleName));
		displayName = Messages.getString("CategoryManagerModule.Permissions.Delete");
		permissions.add(new BasicPermission("Delete", displayName, moduleName));

		// Target Category Title Permission
		//
		displayName = Messages.getString("CategoryManagerModule.Permissions.Target");
		// The fifth permission follows the same pattern; its display text comes from its own
		// message key.
		permissions.add(new BasicPermission("TargetCategoryTitle", displayName, moduleName));
		return module;
	}
}
