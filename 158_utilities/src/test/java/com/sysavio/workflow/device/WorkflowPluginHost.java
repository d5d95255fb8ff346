package com.sysavio.workflow.device;

import com.sysavio.workflow.adaptor.boot.Activator;
import com.sysavio.workflow.adaptor.conf.AdaptorConfigurationImpl;
import com.sysavio.workflow.adaptor.internal.DefaultAdaptor;
import com.sysavio.workflow.adaptor.registry.AdaptorRegistryImpl;
import com.sysavio.workflow.adaptor.registry.IAdaptorRegistry;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.comm.internal.DeviceFactory;
import com.sysavio.workflow.comm.routing.RoutingServiceFactory;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.registry.MessageRegistry;
import com.sysavio.workflow.pluginmanager.WatchPointPluginManager;
import com.sysavio.workflow.pluginmanager.entities.AdaptorDescriptor;
import com.sysavio.workflow.pluginmanager.entities.MessageDescriptor;
import com.sysavio.workflow.pluginmanager.entities.ResourceTypeDescriptor;
import com.sysavio.workflow.util.conf.LocalConfiguration;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;

import org.java.plugin.ObjectFactory;
import org.java.plugin.PluginManager;
import org.java.plugin.standard.StandardPluginLocation;

import stubs.jboss.HostNaming;

/**
 * Test side of the workflow server's adaptor start for device plug-ins: the plug-ins are published
 * to JPF from their plugin.xml (with the server's host plug-in), the plug-in manager reads them and
 * is refused by the licence check (no licence here), and the adaptor bundle's own loading of each
 * resource type's messages and adaptor (its Activator) is run from behind that check. Messages are
 * then sent as the engine sends them, through the routing service.
 */
public final class WorkflowPluginHost {

	private WorkflowPluginHost() {
	}

	public static WatchPointPluginManager load(String... pluginDirs) throws Exception {
		HostNaming.install();
		System.setProperty("com.sysavio.cms.product.dir", "product");
		HostNaming.bind("cms/ConfigurationService/local", new LocalConfiguration());
		PluginManager jpf = ObjectFactory.newInstance().createManager();
		PluginManager.PluginLocation[] locations = new PluginManager.PluginLocation[pluginDirs.length + 1];
		locations[0] = StandardPluginLocation.create(new File("product/workflow/plugins/com.sysavio.workflow"));
		for (int i = 0; i < pluginDirs.length; i++) {
			locations[i + 1] = StandardPluginLocation.create(new File(pluginDirs[i]));
		}
		jpf.publishPlugins(locations);
		WatchPointPluginManager plugins = new WatchPointPluginManager(jpf);
		try {
			plugins.start();
		} catch (RuntimeException licenceRefused) {
			// the plug-ins are read, then the licence check refuses
		}
		ServiceRegistry registry = ServiceRegistry.getDefault();
		registry.register(plugins.getServiceName(), plugins);

		AdaptorRegistryImpl adaptors = new AdaptorRegistryImpl();
		DefaultAdaptor defaultAdaptor = new DefaultAdaptor();
		defaultAdaptor.init(new AdaptorConfigurationImpl());
		adaptors.setDefaultAdaptor(defaultAdaptor);
		registry.register(adaptors.getServiceName(), adaptors);
		MessageRegistry messages = MessageRegistry.getInstance();
		registry.register(messages.getServiceName(), messages);
		messages.start();

		Activator activator = new Activator();
		Method loadAdaptor = Activator.class.getDeclaredMethod("loadAdaptor", AdaptorDescriptor.class,
			ResourceTypeDescriptor.class, IAdaptorRegistry.class);
		loadAdaptor.setAccessible(true);
		for (ResourceTypeDescriptor rt : plugins.getResourceTypeDescriptors()) {
			for (MessageDescriptor m : rt.getMessages().values()) {
				messages.addMessage(m.getUID(), m.getName());
			}
			if (rt.getAdaptor() != null) {
				loadAdaptor.invoke(activator, rt.getAdaptor(), rt, adaptors);
			}
		}
		return plugins;
	}

	/** Sends the message to the device at the connection string, as the engine does. */
	public static WorkflowMessage send(WorkflowMessage message, String connectionString) throws Exception {
		IDestination device = (IDestination) DeviceFactory.newInstance().createDevice(connectionString);
		return RoutingServiceFactory.newInstance().createRoutingService().send(message,
			Collections.singletonList(device));
	}
}
