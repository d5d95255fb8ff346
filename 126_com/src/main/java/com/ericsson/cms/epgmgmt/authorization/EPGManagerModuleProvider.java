/*
 * Publishes the EPG manager to the authorization framework as a single module with four
 * permissions: View, Create, Modify and Delete. Display names for the module and each permission
 * come from Messages. getModules builds a new list on every call and adds the one module from
 * buildEPGManagerModule. Two private helpers read license properties through the injected license
 * manager and apply their own default when a property is blank.
 */
package com.ericsson.cms.epgmgmt.authorization;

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

import org.apache.log4j.Logger;

public class EPGManagerModuleProvider implements IModuleProvider {

	private static final String EPG_LICENSE = "EPGManagerLicense";
	private static final String RCS_ONLY_LICENSE = "IsRCSOnly";

	/**
	 * Resolved through InjectionUtil under the local license-manager name while each provider
	 * instance is being constructed.
	 */
	private ILicenseManager neptuneLicenseManager = (ILicenseManager) InjectionUtil
			.injectInstance("cms/LicenseManager/local", ILicenseManager.class);
	private static final Logger logger = Logger
			.getLogger(EPGManagerModuleProvider.class);

	@Override
	public Collection<IModule> getModules() {
		Collection<IModule> modules = new ArrayList<IModule>();
		logger.error("modules BEFORE" + modules.size());
		modules.add(buildEPGManagerModule());
		logger.error("modules AFTER" + modules.size());
		return modules;
	}

	/**
	 * A missing or blank EPGManagerLicense property counts as licensed. Otherwise
	 * Boolean.parseBoolean decides: "TRUE" gives true, while "yes" or "1" give false.
	 */
	private boolean isLicensed() throws InvalidLicenseException {
		String value = neptuneLicenseManager.getProperty(EPG_LICENSE);

		if (value == null || value.trim().isEmpty()) {
			return true;
		} else {
			return Boolean.parseBoolean(value);
		}
	}

	/**
	 * Has the opposite default to isLicensed: a missing or blank IsRCSOnly property means false.
	 * Only a value that Boolean.parseBoolean reads as true turns it on.
	 */
	private boolean isRCSOnlyDeployment() throws InvalidLicenseException {
		String value = neptuneLicenseManager
				.getProperty(RCS_ONLY_LICENSE);

		if (value == null || value.trim().isEmpty()) {
			return false;
		} else {
			return Boolean.parseBoolean(value);
		}
	}

	/**
	 * The module name "EPGManager" is also passed as the owning module of every permission, so a
	 * rename has to change both.
	 */
	private IModule buildEPGManagerModule() {
		String moduleName = "EPGManager";
		String displayName = Messages.getString("EPGManagerModule.DisplayName");

		BasicModule module = new BasicModule(moduleName, displayName);

		// The permissions reach the module only by being added to this list obtained from
		// getPermissions; no setter is called afterwards.
		List<IPermission> permissions = module.getPermissions();

		displayName = Messages
				.getString("EPGManagerModule.Permissions.View");
		permissions.add(new BasicPermission("View", displayName, moduleName));

		displayName = Messages
				.getString("EPGManagerModule.Permissions.Create");
		permissions.add(new BasicPermission("Create", displayName, moduleName));

		displayName = Messages
				.getString("EPGManagerModule.Permissions.Modify");
		permissions.add(new BasicPermission("Modify", displayName, moduleName));

		displayName = Messages
				.getString("EPGManagerModule.Permissions.Delete");
		permissions.add(new BasicPermission("Delete", displayName, moduleName));

		return module;
	}

}
