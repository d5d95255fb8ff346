/*
 * Starts and stops the adaptor bundle's services in the shared service registry. On start, a
 * command executor is registered and started, then an offload queue is built on it in the install
 * directory; the queue is registered as a service, as a mediator colleague and as a JMX MBean, and
 * then the plugins' resource types are loaded into an adaptor registry and a message registry.
 * Start needs a service named WatchPointPlugin to be registered already; WatchPointPlugin
 * registers itself from initApplication while the plugin framework boots. Stop undoes this roughly
 * in reverse: the registries first, then the MBean and queue, and the executor last.
 */
package com.sysavio.workflow.adaptor.boot;

import com.sysavio.workflow.adaptor.AdaptorException;
import com.sysavio.workflow.adaptor.IAdaptor;
import com.sysavio.workflow.adaptor.conf.AdaptorConfigurationImpl;
import com.sysavio.workflow.adaptor.conf.IMessageProcessorConfiguration;
import com.sysavio.workflow.adaptor.conf.PluginConfigurationLoader;
import com.sysavio.workflow.adaptor.internal.DefaultAdaptor;
import com.sysavio.workflow.adaptor.messageidentifier.IMessageIdentifier;
import com.sysavio.workflow.adaptor.registry.AdaptorRegistryImpl;
import com.sysavio.workflow.adaptor.registry.IAdaptorRegistry;
import com.sysavio.workflow.core.event.DefaultMediator;
import com.sysavio.workflow.core.event.IColleague;
import com.sysavio.workflow.core.queue.Queue;
import com.sysavio.workflow.core.queue.monitor.IQueueMonitor;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.command.internal.CommandExecutor;
import com.sysavio.workflow.message.queue.OffloadQueueProvider;
import com.sysavio.workflow.message.registry.IMessageRegistry;
import com.sysavio.workflow.message.registry.MessageRegistry;
import com.sysavio.workflow.pluginmanager.PluginManagement;
import com.sysavio.workflow.pluginmanager.WatchPointPluginManager;
import com.sysavio.workflow.pluginmanager.entities.AdaptorDescriptor;
import com.sysavio.workflow.pluginmanager.entities.MessageDescriptor;
import com.sysavio.workflow.pluginmanager.entities.ResourceTypeDescriptor;
import com.sysavio.workflow.util.ApplicationProperties;

import java.lang.management.ManagementFactory;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.apache.log4j.Logger;
import org.java.plugin.PluginManager;

/** Activator of the adaptor bundle: sets up the message offload queue and
 * loads the adaptors provided by the plugins.
 */
public class Activator
{
	/**
	 * The same ObjectName is built in start and in stop, so it must match in both places for
	 * unregistration to find the MBean.
	 */
	private static final String MQ_MBEAN_NAME = "com.sysavio.watchpoint:type=Queue,name=mq";

	private static final Logger logger = Logger.getLogger(Activator.class);

	// -------------------------------------------------------------
	/** Start the offload queue and load the adaptors.
	 */
	public void start()
	{
		ServiceRegistry registry = ServiceRegistry.getDefault();
		CommandExecutor executor = new CommandExecutor();
		// The executor is registered and started first because the queue provider below is built
		// on it; stop removes it only after the queue.
		addService(executor);

		// initialize message offload queue
		String dir = getOffloadQueueDir();
		OffloadQueueProvider<WorkflowMessage> provider;
		provider = new OffloadQueueProvider<WorkflowMessage>(executor, dir);
		Queue<WorkflowMessage> queue = provider.createQueue();
		// These casts assume the created queue also implements Service and IColleague; a
		// ClassCastException escapes start, and Platform then aborts the whole boot.
		Service service = Service.class.cast(queue);
		// Stop finds the queue by the literal name com.sysavio.workflow.mq, so the queue's service
		// name must equal it for the queue to be stopped.
		registry.register(service.getServiceName(), service);
		DefaultMediator.getInstance().register(IColleague.class.cast(queue));

		// register message offload queue MBean
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		try
		{
			// Only the IQueueMonitor methods are exposed over JMX; any registration failure, such
			// as the name already being registered, just logs a warning and start continues.
			StandardMBean mbean = new StandardMBean(IQueueMonitor.class.cast(queue), IQueueMonitor.class);
			server.registerMBean(mbean, new ObjectName(MQ_MBEAN_NAME));
		}
		catch (Exception e)
		{
			logger.warn("Message offload queue monitoring will not be available", e);
		}

		// load plug-ins and their adaptors
		this.loadAdaptors();
	}

	/** Stop the registered services and the offload queue.
	 */
	public void stop()
	{
		// Looked up by type; removeService does nothing for a type that is not registered, so stop
		// also works after a partial start.
		removeService(PluginManagement.class);
		removeService(IAdaptorRegistry.class);
		removeService(IMessageRegistry.class);

		// shutdown the offload queue if necessary
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		try
		{
			server.unregisterMBean(new ObjectName(MQ_MBEAN_NAME));
		}
		catch (Exception e)
		{
			// The exception is dropped here, and stop carries on with the queue.
			logger.warn("Message offload queue MBean unregistration failed");
		}

		ServiceRegistry registry = ServiceRegistry.getDefault();
		Service service = registry.lookup("com.sysavio.workflow.mq");

		if (service != null)
		{
			// The queue is taken out of the mediator before it is stopped and unregistered, the
			// reverse of how start added it.
			DefaultMediator.getInstance().unregister(IColleague.class.cast(service));
			service.stop();
			registry.unregister(service);
		}

		removeService(CommandExecutor.class);
	}

	private String getOffloadQueueDir()
	{
		String dir = null;

		try
		{
			dir = ApplicationProperties.getInstance().getProperty("install.dir");
		}
		catch (Exception e)
		{
			throw new RuntimeException("Application install directory is not configured", e);
		}

		return dir;
	}

	private void addService(final Service service)
	{
		// The service is registered before start is called, so if start throws, it stays in the
		// registry.
		ServiceRegistry.getDefault().register(service.getServiceName(), service);
		service.start();
	}

	private void removeService(final Class< ? extends Service> clazz)
	{
		ServiceRegistry registry = ServiceRegistry.getDefault();
		// A null lookup result means that service type is not registered, and nothing is stopped.
		Service service = registry.lookup(clazz);

		if (service != null)
		{
			service.stop();
			registry.unregister(service);
		}
	}

	// Load plugins for this project
	// -------------------------------------------------------------
	private void loadAdaptors()
	{
        Service service = ServiceRegistry.getDefault().lookup("WatchPointPlugin");

        // Resolves the framework's plugin manager from the WatchPointPlugin object that registered
        // itself during boot.
        PluginManager pm = PluginManager.lookup(service);

		// Registered before the loop below, which fetches PluginManagement from the registry to
		// list resource types.
		addService(new WatchPointPluginManager(pm));

		IAdaptorRegistry registry = new AdaptorRegistryImpl();
		addService(registry);
		IMessageRegistry messages = MessageRegistry.getInstance();
		addService(messages);

		// Add the default adaptor
		DefaultAdaptor adaptor = new DefaultAdaptor();
		// The default adaptor gets an empty configuration now; every descriptor marked default
		// later adds identifiers and configurations to this one instance.
		adaptor.init(new AdaptorConfigurationImpl());
		registry.setDefaultAdaptor(adaptor);

		logger.debug("loading plugins...");
		for (ResourceTypeDescriptor rt : ServiceRegistry.getDefault().
			lookup(PluginManagement.class).getResourceTypeDescriptors())
		{
			logger.debug("Descriptor : " + rt.getName());

			// Messages are added for every resource type, including those without an adaptor.
			for (String key : rt.getMessages().keySet())
			{
				MessageDescriptor messageDesciptor = rt.getMessages().get(key);
				messages.addMessage(messageDesciptor.getUID(), messageDesciptor.getName());
			}

			AdaptorDescriptor descriptor = rt.getAdaptor();

			// Resource types without an adaptor descriptor contribute only their messages.
			if (descriptor == null) continue;

			loadAdaptor(descriptor, rt, registry);
		}
	}

	private void loadAdaptor(final AdaptorDescriptor descriptor, final ResourceTypeDescriptor rt, final IAdaptorRegistry registry)
	{
		String className = descriptor.getAdaptorClass();

		// Default descriptors never instantiate their adaptor class; they extend the shared
		// DefaultAdaptor instead, which is why the registry's default adaptor is cast.
		if (descriptor.isDefault())
		{
			updateDefaultAdaptor(descriptor, rt, (DefaultAdaptor) registry.getDefaultAdaptor());
		}
		else	// custom adaptor
		{
			try
			{
				// Loaded through the resource type's own class loader so that classes packaged in
				// the plugin resolve.
				IAdaptor a = getAdaptor(className, rt.getClassLoader(),
						descriptor.getProperties());
				registry.registerAdaptor(className, a);
			}
			catch (AdaptorException e)
			{
				// Logged, and the loop continues with the next resource type. Only
				// AdaptorException is caught, so a class that is not an IAdaptor, or a runtime
				// exception from init, ends start.
				logger.error("Error registering adaptor class " + className, e);
			}
		}
	}

	/** update current adaptor with the provided content from adaptor descriptor
	 */
	private void updateDefaultAdaptor(AdaptorDescriptor descriptor, ResourceTypeDescriptor rt, DefaultAdaptor adaptor)
	{
		ClassLoader cl = rt.getClassLoader();
		String className = descriptor.getMessageIdentifierClass();
		// A null or empty identifier class skips this step, and only message configurations are
		// added.
		if (className != null && className.length() > 0)
		{
			try
			{
				logger.debug("Adding message identifier class " + className);
				IMessageIdentifier id = getMessageIdentifier(className, cl);
				adaptor.addMessageIDClass(id);
			}
			catch (AdaptorException e)
			{
				// The message configurations below are still added after an identifier failure.
				logger.error("Error adding message identifier class " + className,
					e);
			}
		}

		Map<String, MessageDescriptor> messages = rt.getMessages();

		for (String key : messages.keySet())
		{
			MessageDescriptor messageDesciptor = messages.get(key);
			IMessageUID uid = new MessageUIDImpl(messageDesciptor.getUID());
			// One configuration per message: a resource type with two messages leads to two
			// addConfiguration calls, keyed by their UIDs.
			IMessageProcessorConfiguration conf = new PluginConfigurationLoader().getConfiguration(cl, uid);
			logger.debug("Adding configuration for UID " + uid);
			adaptor.addConfiguration(uid, conf);
		}
	}

	/**
	 * @param className
	 * @param classLoader
	 * @param properties
	 * @return the initialized adaptor
	 * @throws AdaptorException
	 */
	private IAdaptor getAdaptor(final String className,
		final ClassLoader classLoader, Map<String, String> properties)
			throws AdaptorException
	{
		try
		{
			logger.debug("Registering adaptor:" + className);
			Class< ?> idClass = classLoader.loadClass(className);
			// Needs an accessible no-argument constructor; otherwise InstantiationException or
			// IllegalAccessException is raised and wrapped below.
			IAdaptor adaptor = (IAdaptor) idClass.newInstance();
			// The descriptor's properties become the adaptor's configuration before it is
			// registered.
			adaptor.init(new AdaptorConfigurationImpl(properties));
			return adaptor;
		}
		catch (ClassNotFoundException e)
		{
			throw new AdaptorException("Adaptor class " + className +
				" not found.", e);
		}
		catch (InstantiationException e)
		{
			throw new AdaptorException(
				"Error instantiating an object of adaptor class " + className,
					e);
		}
		catch (IllegalAccessException e)
		{
			throw new AdaptorException(
				"Error instantiating an object of adaptor " + className, e);
		}
	}

	/**
	 * @param className
	 * @param classLoader
	 * @return the message identifier instance
	 * @throws AdaptorException
	 */
	private IMessageIdentifier getMessageIdentifier(final String className,
		final ClassLoader classLoader) throws AdaptorException
	{
		try
		{
			// Same loading as getAdaptor, but the identifier is returned without any init call.
			Class< ?> idClass = classLoader.loadClass(className);
			IMessageIdentifier id = (IMessageIdentifier) idClass.newInstance();
			return id;
		}
		catch (ClassNotFoundException e)
		{
			throw new AdaptorException("Message identifier class " + className +
				" not found.", e);
		}
		catch (InstantiationException e)
		{
			throw new AdaptorException("Error instantiating an object of message identifier class " + className,
				e);
		}
		catch (IllegalAccessException e)
		{
			throw new AdaptorException("Error instantiating an object of message identifier class " + className,
				e);
		}
	}

}
