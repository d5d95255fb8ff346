package com.ericsson.cms.contractmgmt.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.entity.IPermission;

import stubs.jboss.HostNaming;
import stubs.jboss.NeptuneLicenseManager;

/**
 * Contracts: the contract manager's module and permissions are offered only when the
 * licence says ContractMgrLicense=true (and not IsRCSOnly); the program's licence source, which has
 * no licence, leaves the module out. What the provider offers once the check has passed is its
 * buildContractManagerModule, run here on its own (the licence source still refusing).
 */
public class ContractManagerModuleProviderJobTest {

	@After
	public void unbind() {
		HostNaming.clear();
	}

	@Test
	public void moduleOnlyWithItsLicence() throws Exception {
		HostNaming.install();
		HostNaming.bind("cms/LicenseManager/local", new NeptuneLicenseManager());
		ContractManagerModuleProvider provider = new ContractManagerModuleProvider();
		assertTrue(provider.getModules().isEmpty());

		// the step behind the check
		Method build = ContractManagerModuleProvider.class.getDeclaredMethod("buildContractManagerModule");
		build.setAccessible(true);
		IModule module = (IModule) build.invoke(provider);
		assertEquals("ContractManager", module.getName());
		assertEquals("Contract Manager", module.getDisplayName());
		List<String> permissions = new ArrayList<String>();
		for (IPermission p : module.getPermissions()) {
			permissions.add(p.getName());
		}
		assertEquals("[View, Create, Modify, Delete]", permissions.toString());
	}
}
