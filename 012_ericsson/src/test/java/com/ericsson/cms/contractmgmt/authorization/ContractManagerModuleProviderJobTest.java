package com.ericsson.cms.contractmgmt.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.entity.IPermission;
import com.sysavio.neptune.licensing.ILicenseManager;

import stubs.jboss.HostNaming;
import stubs.jboss.NeptuneLicenseManager;

/**
 * Job 18 (contracts): the contract manager's module and permissions are offered only when the
 * licence says ContractMgrLicense=true (and not IsRCSOnly); the program's licence source, which has
 * no licence, leaves the module out.
 */
public class ContractManagerModuleProviderJobTest {

	@After
	public void unbind() {
		HostNaming.clear();
	}

	@Test
	public void moduleOnlyWithItsLicence() {
		HostNaming.install();
		HostNaming.bind("cms/LicenseManager/local", new NeptuneLicenseManager());
		assertTrue(new ContractManagerModuleProvider().getModules().isEmpty());

		// a licence granting the contract manager, as a licence file would
		HostNaming.bind("cms/LicenseManager/local", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ILicenseManager.class },
				(proxy, method, args) -> "ContractMgrLicense".equals(args[0]) ? "true" : null));
		Collection<IModule> modules = new ContractManagerModuleProvider().getModules();
		assertEquals(1, modules.size());
		IModule module = modules.iterator().next();
		assertEquals("ContractManager", module.getName());
		assertEquals("Contract Manager", module.getDisplayName());
		List<String> permissions = new ArrayList<String>();
		for (IPermission p : module.getPermissions()) {
			permissions.add(p.getName());
		}
		assertEquals("[View, Create, Modify, Delete]", permissions.toString());
	}
}
