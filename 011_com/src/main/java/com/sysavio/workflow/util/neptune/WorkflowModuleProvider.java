/*
 * Supplies the workflow's authorization modules. Each call looks up the configuration service,
 * finds auth.xml in its workflow folder and reads it with AuthorizationConfReader. It then turns
 * each Module into a BasicModule whose permissions are tagged with the module's name. The file is
 * read again and a new list is built on every call.
 */
package com.sysavio.workflow.util.neptune;

import com.sysavio.neptune.authorization.entity.BasicModule;
import com.sysavio.neptune.authorization.entity.BasicPermission;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.service.IModuleProvider;
import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.workflow.auth.AuthorizationConfReader;
import com.sysavio.workflow.auth.Module;
import com.sysavio.workflow.auth.Permission;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public class WorkflowModuleProvider implements IModuleProvider {
	private static final String AUTH_FILE_NAME = "auth.xml";
	private static final String WORKFLOW_FOLDER_NAME = "workflow";

	@Override
	public Collection<IModule> getModules() {
		ArrayList<IModule> modules = new ArrayList<IModule>();
		
		// Get the Workflow auth.xml configuration file
        IConfigurationService configReaderService = (IConfigurationService) InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);
		// The file is resolved by folder and name through the injected service, so where it lives
		// depends on that service's layout.
		File authFile = configReaderService.getFile(WORKFLOW_FOLDER_NAME, AUTH_FILE_NAME);

		// Parse the auth.xml file and read out the modules
		Set<Module> workflowModules = AuthorizationConfReader.getInstance().read(authFile);
		
		// Iterate over the workflow modules, extract the modules and permissions
		for (Module m : workflowModules) {
			String moduleName = m.getName();
			// The module name is kept in a local variable because each permission below also needs
			// it.
			BasicModule basicModule = new BasicModule(moduleName, m.getDisplayName());
			
			Collection<Permission> authPermissions = m.getPermissions();
			for ( Permission authPerm: authPermissions) {
					// The third argument ties each permission to its owning module; this relies on
					// getPermissions returning a collection that can be added to.
					basicModule.getPermissions().add(new BasicPermission(authPerm.getName(), authPerm.getDisplayName(), moduleName));
			}
			
			// Modules come out in the Set's iteration order.
			modules.add(basicModule);
		}
		
		// return the modules
		return modules;
	}

	
}
