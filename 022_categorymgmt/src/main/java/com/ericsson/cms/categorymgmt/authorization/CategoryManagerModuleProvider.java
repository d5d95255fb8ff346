/*
 * Publishes the Category Manager authorization module, but only while the category license check
 * passes. getModules starts with an empty list and asks the license provider. If the check passes,
 * it adds the module built by buildCategoryManagerModule, which carries five permissions tied to
 * the module name "CategoryManager". Each permission's display text comes from a Messages lookup.
 * A license failure is logged and yields the empty list rather than an exception.
 */
package com.ericsson.cms.categorymgmt.authorization;

import com.ericsson.cms.categorymgmt.util.CategoryLicenseProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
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
 * The Class CategoryManagerModuleProvider.
 */
public class CategoryManagerModuleProvider implements IModuleProvider
{

	/** The logger. */
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(CategoryManagerModuleProvider.class));

	/** The category module. */
	private final CategoryLicenseProvider categoryModule = new CategoryLicenseProvider();

	/* (non-Javadoc)
	 * @see com.sysavio.neptune.authorization.service.IModuleProvider#getModules()
	 */
	@Override
	public Collection<IModule> getModules()
	{
		Collection<IModule> modules = new ArrayList<IModule>();
		
		try
		{
			// When isLicensed returns false, the empty collection is returned, so callers see no
			// Category Manager module or permissions.
			if (categoryModule.isLicensed()){
				modules.add(buildCategoryManagerModule());
			}
		}
		catch (InvalidLicenseException e)
		{
			// The exception is not rethrown; the caller still receives the empty, non-null
			// collection.
			logger.error("Error in obtaining the license for Category Manager " + e.getLocalizedMessage(), e);
		}
		
		return modules;
	}

	/**
	 * Builds the category manager module.
	 *
	 * @return the category manager module
	 */
	private IModule buildCategoryManagerModule()
	{
		String moduleName = "CategoryManager";
		String displayName = Messages.getString("CategoryManagerModule.DisplayName");
		BasicModule module = new BasicModule(moduleName, displayName);

		// Permissions are added through the list obtained from the module; no separate list is
		// built and attached afterwards.
		List<IPermission> permissions = module.getPermissions();

		displayName = Messages.getString("CategoryManagerModule.Permissions.View");
		permissions.add(new BasicPermission("View", displayName, moduleName));

		displayName = Messages.getString("CategoryManagerModule.Permissions.Create");
		permissions.add(new BasicPermission("Create", displayName, moduleName));

		displayName = Messages.getString("CategoryManagerModule.Permissions.Modify");
		permissions.add(new BasicPermission("Modify", displayName, moduleName));

		displayName = Messages.getString("CategoryManagerModule.Permissions.Delete");
		permissions.add(new BasicPermission("Delete", displayName, moduleName));

		displayName = Messages.getString("CategoryManagerModule.Permissions.Target");
		// The permission name "TargetCategoryTitle" differs from its message key suffix "Target".
		permissions.add(new BasicPermission("TargetCategoryTitle", displayName, moduleName));

		return module;
	}
}
