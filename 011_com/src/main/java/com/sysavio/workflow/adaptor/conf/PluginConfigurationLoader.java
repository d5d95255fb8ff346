package com.sysavio.workflow.adaptor.conf;

import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.comm.internal.DeviceFactory;
import com.sysavio.workflow.message.IMessageUID;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Loads the configuration of one message UID from its plug-in: the resource
 * {@code messages/<UID>.properties} of the plug-in's class loader. Keys:
 * <ul>
 * <li>{@code handler.<NAME>} - handler parameters ({@code handler.CLASS_NAME} names the handler
 * class, default {@link com.sysavio.workflow.adaptor.handler.NullHandler})</li>
 * <li>{@code dispatcher.<NAME>} - dispatcher parameters ({@code dispatcher.CLASS_NAME} names the
 * dispatcher class, default {@link com.sysavio.workflow.adaptor.dispatcher.HTTPDispatcher})</li>
 * <li>{@code destinations} - comma-separated connection strings used when a request names no
 * destination</li>
 * </ul>
 */
public class PluginConfigurationLoader {

	public static final String RESOURCE_FOLDER = "messages/";

	private static final String HANDLER_PREFIX = "handler.";

	private static final String DISPATCHER_PREFIX = "dispatcher.";

	private static final String DESTINATIONS = "destinations";

	private static final Logger logger = Logger.getLogger(PluginConfigurationLoader.class);

	/**
	 * @throws AdaptorConfigurationException when the resource is missing or unreadable, or names a
	 * bad destination
	 */
	public IMessageProcessorConfiguration getConfiguration(ClassLoader cl, IMessageUID uid) {
		String resource = RESOURCE_FOLDER + uid.getUID() + ".properties";
		Properties props = new Properties();
		InputStream in = cl.getResourceAsStream(resource);
		if (in == null) {
			throw new AdaptorConfigurationException("No configuration " + resource + " for message " + uid);
		}
		try {
			props.load(in);
		} catch (IOException e) {
			throw new AdaptorConfigurationException("Cannot read " + resource, e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				logger.debug("close failed", e);
			}
		}
		HandlerConfigurationImpl handler = new HandlerConfigurationImpl(uid.getUID(), cl);
		DispatcherConfigurationImpl dispatcher = new DispatcherConfigurationImpl(uid.getUID(), cl);
		List<IDestination> destinations = new ArrayList<IDestination>();
		for (String key : props.stringPropertyNames()) {
			String value = props.getProperty(key).trim();
			if (key.startsWith(HANDLER_PREFIX)) {
				handler.addParameter(key.substring(HANDLER_PREFIX.length()), value);
			} else if (key.startsWith(DISPATCHER_PREFIX)) {
				dispatcher.addParameter(key.substring(DISPATCHER_PREFIX.length()), value);
			} else if (DESTINATIONS.equals(key)) {
				for (String s : value.split(",")) {
					if (s.trim().length() == 0) {
						continue;
					}
					try {
						destinations.add((IDestination) DeviceFactory.newInstance().createDevice(s.trim()));
					} catch (MalformedURLException e) {
						throw new AdaptorConfigurationException("Bad destination " + s + " in " + resource, e);
					}
				}
			}
		}
		return new MessageProcessorConfigurationImpl(handler, dispatcher, destinations);
	}
}
