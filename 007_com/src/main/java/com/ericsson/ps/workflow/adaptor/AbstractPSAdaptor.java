package com.ericsson.ps.workflow.adaptor;

import com.ericsson.ps.workflow.adaptor.command.AbstractAdaptorCommandFactory;
import com.ericsson.ps.workflow.adaptor.command.AdaptorExecutor;
import com.ericsson.ps.workflow.adaptor.command.PSAdaptorRuntimeException;
import com.ericsson.ps.workflow.adaptor.util.WPCLConverter;
import com.sysavio.workflow.adaptor.AdaptorException;
import com.sysavio.workflow.adaptor.IAdaptor;
import com.sysavio.workflow.adaptor.IAdaptorRequest;
import com.sysavio.workflow.adaptor.IAdaptorResponse;
import com.sysavio.workflow.adaptor.conf.IAdaptorConfiguration;
import com.sysavio.workflow.comm.IDevice;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.util.DeviceTypeUtil;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Base adaptor that converts each request to a workflow message, lets the subclass factory choose
 * a command, and converts the result back. Subclasses supply the command factory and the non-empty
 * list of supported message UIDs.
 */
public abstract class AbstractPSAdaptor implements IAdaptor {
	private static final Logger logger = Logger
			.getLogger(AbstractPSAdaptor.class);
	
	
	private AbstractAdaptorCommandFactory commandFactory;
	private IAdaptorConfiguration config = null;
	private AdaptorExecutor executor;
	private List<String> supportedMessageUIDList;
	
	private AdaptorConfigProperties properties;

	/**
	 * Initializes properties file and help in reading property values.
	 */
	public void init(IAdaptorConfiguration config) {
		this.config = config;
		logger.info("Initialized");
		// The executor is built before the UID list is read. A null factory fails init before any
		// message can be handled.
		initializeExecutor();
		// Runs after the executor is built. With no property file name, properties stay null and
		// getAdaptorProperty returns null for every key.
		initializeProperties();
		supportedMessageUIDList = getSupportedMessageUIDList();
		
		// Init fails on a null or empty list, so canDeliver and transmit can rely on
		// supportedMessageUIDList being non-null.
		if ((supportedMessageUIDList == null) || (supportedMessageUIDList.size() == 0)) {
			logger.error("Supported message UID cannot be empty OR null!");
			throw new PSAdaptorRuntimeException("Supported message UID cannot be empty OR null!");
		}
		
	}

	private void initializeProperties() {
		String propertyFileConfig = getPropertyFileConfigName();
		if (propertyFileConfig == null) {
			logger.info("No property file is set.");
			return;
		}
		logger.debug("initializing property file using config property: "
				+ propertyFileConfig);
		// The config name is indirect: its value in the adaptor configuration is the file path.
		String propertyFilePath = config
				.getProperty(propertyFileConfig);
		logger.debug("propertyFilePath:" + propertyFilePath);
		properties = new AdaptorConfigProperties(propertyFilePath);
	}

	private void initializeExecutor() {
		commandFactory = getCommandFactory();
		if(commandFactory == null) {
			logger.error("Command factory cannot be null!");
			throw new PSAdaptorRuntimeException("Command factory cannot be null!");
		}
		
		executor = new AdaptorExecutor(commandFactory, config);
	}

	/**
	 * Returns value of property given the key, or null if no property file
	 * is set.
	 * 
	 * @param key
	 * @return
	 */
	public String getAdaptorProperty(String key) {
		if (properties != null) {
			return properties.getProperty(key);
		} else {
			return null;
		}
	}

	/**
	 * Determines if a given adaptor can handle the a workflow message.
	 */
	public boolean canDeliver(IAdaptorRequest request) {
		try {
			// Any failure in conversion or lookup counts as "cannot deliver" rather than
			// propagating.
			WorkflowMessage wfsMessage = WPCLConverter.getInstance().convert(request.getMessage());
			if (!supportedMessageUIDList.contains(wfsMessage.getMessageUID().getUID())) {
				return false;
			}
			return true;
		} catch (Exception ex) {
			// Logging reads the payload again only when the request has a message and a payload.
			logger.warn("Unable to handle message "
					+ ((request.getMessage() != null && request.getMessage().getPayload() != null)
							? request.getMessage().getPayload().getContent() : null), ex );
			return false;
		}
	}
	
	public IAdaptorConfiguration getConfiguration()
	{
		return config;
	}

	public abstract AbstractAdaptorCommandFactory getCommandFactory();
	/**
	 * Returns list of message UIDs that are supported by adaptor. If null or
	 * empty list is returned, adaptor will fail during initialization.
	 * 
	 * @return
	 */
	public abstract List<String> getSupportedMessageUIDList();
	/**
	 * Default of null means no property file is loaded. Subclasses override this to name the
	 * configuration parameter that holds the file path.
	 */
	public String getPropertyFileConfigName() {
		return null;
	}

	/**
	 * Delivers a message to destination.
	 */
	public IAdaptorResponse transmit(IAdaptorRequest request)
			throws AdaptorException {
		WorkflowMessage res = null;
		WorkflowMessage message = null;
		try {
			message = WPCLConverter.getInstance().convert(request.getMessage());
		} catch (Exception e) {
			throw new AdaptorException(e);
		}
		String url = null;
		// Only the first destination is used. With no destinations the command receives a null
		// url.
		if (request.getDestinations().size() != 0) {
			url = DeviceTypeUtil.getConnectionString((IDevice) request.getDestinations().get(0));
		}
		// Command failures come back as NACK messages, not exceptions. Only conversion of the
		// request throws AdaptorException.
		res = executor.executeCommand(url, message);
		return WPCLConverter.getInstance().transform(res);
	}

	public void destroy() {
		// no op.
	}
}
