/*
 * Loads seven plug-in directories into one plug-in manager and walks every resource type. For each
 * type, the heartbeat and initialisation strategy classes are checked first. A type with no
 * adaptor is then skipped, and a custom adaptor has only its own class checked. For a default
 * adaptor, each message's configuration is read through the plug-in's class loader and its
 * dispatcher and handler classes are checked. check resolves a class name and asserts it is a
 * subtype of the expected kind, and a null name passes.
 */
package com.sysavio.workflow.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.workflow.adaptor.IAdaptor;
import com.sysavio.workflow.adaptor.conf.DispatcherParameter;
import com.sysavio.workflow.adaptor.conf.IMessageProcessorConfiguration;
import com.sysavio.workflow.adaptor.conf.PluginConfigurationLoader;
import com.sysavio.workflow.adaptor.dispatcher.IDispatcher;
import com.sysavio.workflow.adaptor.handler.IHandler;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.pluginmanager.WatchPointPluginManager;
import com.sysavio.workflow.pluginmanager.entities.ManagementDescriptor;
import com.sysavio.workflow.pluginmanager.entities.MessageDescriptor;
import com.sysavio.workflow.pluginmanager.entities.ResourceTypeDescriptor;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.AbstractHeartBeatStrategy;
import com.sysavio.workflow.resourcemanager.mgmt.initialization.AbstractInitializationStrategy;

import org.junit.Test;

/**
 * The device plug-ins of 009, 149, 156 and 158 are read as the workflow server reads them: each
 * resource type's strategies and adaptor, and each message's dispatcher and handler, name classes
 * of the server of the right kind (loaded through the plug-in's class loader, not initialised:
 * the prepack cluster strategy starts Hazelcast when initialised).
 */
public class DevicePluginsTest {

	@Test
	public void everyClassThePluginsNameIsOfItsKind() throws Exception {
		WatchPointPluginManager plugins = WorkflowPluginHost.load(
			"product/workflow/plugins/com.sysavio.workflow.device.utilities",
			"product/workflow/plugins/com.sysavio.workflow.device.studio",
			"product/workflow/plugins/com.mirovio.cms.device.notification",
			"product/workflow/plugins/com.ericsson.cms.prepack.workflow",
			"product/workflow/plugins/com.sysavio.workflow.device.cablelabs11",
			"product/workflow/plugins/com.sysavio.workflow.device.generic",
			"product/workflow/plugins/com.mirovio.cms.prepack.adi");
		// Seven directories yield eight resource types, so one plug-in declares two of them.
		assertEquals(8, plugins.getResourceTypeDescriptors().size());
		int messages = 0;
		for (ResourceTypeDescriptor rt : plugins.getResourceTypeDescriptors()) {
			ClassLoader cl = rt.getClassLoader();
			ManagementDescriptor m = rt.getManagement();
			check(cl, m.getHeartbeatStrategyClass(), AbstractHeartBeatStrategy.class);
			check(cl, m.getInitializationStrategyClass(), AbstractInitializationStrategy.class);
			// Without an adaptor there are no message settings to read, so only the strategies are
			// checked.
			if (rt.getAdaptor() == null) {
				continue;
			}
			// For a custom adaptor, only its class is checked and its messages' dispatcher and
			// handler settings are not read.
			if (!rt.getAdaptor().isDefault()) {
				check(cl, rt.getAdaptor().getAdaptorClass(), IAdaptor.class);
				continue;
			}
			for (MessageDescriptor message : rt.getMessages().values()) {
				IMessageProcessorConfiguration conf = new PluginConfigurationLoader().getConfiguration(cl,
					new MessageUIDImpl(message.getUID()));
				// Both names are read under the same CLASS_NAME key, and each message must name at
				// least one of them.
				String dispatcher = conf.getDispatcherConfiguration().getParameterValue(DispatcherParameter.CLASS_NAME);
				String handler = conf.getHandlerConfiguration().getParameterValue(DispatcherParameter.CLASS_NAME);
				assertTrue(message.getUID(), dispatcher != null || handler != null);
				check(cl, dispatcher, IDispatcher.class);
				check(cl, handler, IHandler.class);
				messages++;
			}
		}
		// Total number of messages under default adaptors, written as a sum of six terms: 54.
		assertEquals(21 + 1 + 15 + 11 + 5 + 1, messages);
	}

	private static void check(ClassLoader cl, String className, Class<?> kind) throws Exception {
		if (className != null) {
			// With initialize set to false, the class is loaded without running its static
			// initialisers. An unknown name throws ClassNotFoundException and fails the test.
			assertTrue(className, kind.isAssignableFrom(Class.forName(className, false, cl)));
		}
	}
}
