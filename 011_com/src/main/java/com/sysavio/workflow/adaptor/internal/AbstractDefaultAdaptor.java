package com.sysavio.workflow.adaptor.internal;

import com.sysavio.workflow.adaptor.AdaptorException;
import com.sysavio.workflow.adaptor.AdaptorRuntimeException;
import com.sysavio.workflow.adaptor.IAdaptor;
import com.sysavio.workflow.adaptor.IAdaptorRequest;
import com.sysavio.workflow.adaptor.IAdaptorResponse;
import com.sysavio.workflow.adaptor.conf.IMessageProcessorConfiguration;
import com.sysavio.workflow.adaptor.dispatcher.DispatcherException;
import com.sysavio.workflow.adaptor.dispatcher.IDispatcher;
import com.sysavio.workflow.adaptor.handler.HandlerException;
import com.sysavio.workflow.adaptor.handler.IHandler;
import com.sysavio.workflow.adaptor.messageidentifier.IMessageIdentifier;
import com.sysavio.workflow.adaptor.messageidentifier.WPCLMessageIdentifier;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.IMessageUID;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
* This class provides a skeletal default implementation of the class Adaptor, implementing minimal common prerequisites.
* This class will be used as the base for all adaptor implementations, including a default leveraging the generic 
classes.
*/
public abstract class AbstractDefaultAdaptor implements IAdaptor {
	/**
	 * Ordered list of UID identifiers; index 0 is consulted first, so the most recently added
	 * identifier wins over earlier ones.
	 */
	private List<IMessageIdentifier> messageIDClasses;

	Logger logger = Logger.getLogger(AbstractDefaultAdaptor.class);
	/**
	 * Protected constructor (cannot be instantiated outside package or subclasses)
	 */
	protected AbstractDefaultAdaptor() {		
		// The list must exist before addMessageIDClass runs, since that method iterates it to
		// reject duplicates.
		messageIDClasses = new ArrayList<IMessageIdentifier>();
		// Registered in the constructor so every adaptor can identify at least WPCL messages;
		// identifiers added later are inserted ahead of it.
		addMessageIDClass(new WPCLMessageIdentifier());
	}
	
	/**
	 * Retrieves the configuration for this adaptor
	 * @param uid the message uid
	 * @return the configuration for this adaptor
	 */
	protected abstract IMessageProcessorConfiguration getConfiguration(IMessageUID uid);

	/**
	 * Adds a configuration for this adaptor
	 * @param uid the message uid
	 * @param conf the default configuration for this adaptor
	 */
	protected abstract void addConfiguration(IMessageUID uid, IMessageProcessorConfiguration conf);
	
	/**
	 * Builds a handler to be used in the transmit() method given the configuration
	 * @param conf the handler configuration
	 * @return the constructed handler
	 * @throws HandlerException
	 */
	protected abstract IHandler getHandler(IMessageProcessorConfiguration conf) throws HandlerException;
	
	/**
	 * Builds a dispatcher to be used in the transmit() method given the configuration and destination
	 * @param conf the destination configuration
	 * @param dst the destination for the message
	 * @return a newly constructed dispatcher or an existing instance
	 * @throws DispatcherException
	 */
	protected abstract IDispatcher getDispatcher(IMessageProcessorConfiguration conf, IDestination dst) 
			throws DispatcherException;

	/**
	 * Retrieves the list of destinations associated to this message
	 * @param request The adaptor request
	 * @param uid the message uid
	 * @return a list of destinations
	 */
	protected abstract List<IDestination> getDestinations(IAdaptorRequest request, IMessageUID uid);
	
	/**
	 * @param request The adaptor request to take from
	 * @return an empty response reflecting the external structure of the request
	 */
	protected abstract IAdaptorResponse createDefaultResponse(IAdaptorRequest request);
	
	/**
	 * This internal method takes a message and transmits it to specified destination, using the dispatcher and handler
	 * provided.
	 * @param msg the message to send
	 * @param dst the destination for the message
	 * @param uid unique Id of the message.
	 * @return the message sent back from the destination
	 * @throws DispatcherException in case of a failure dispatching the message
	 * @throws HandlerException in case of a failure handling the message (e.g. message format problem)
	 */
	protected IMessage transmit(IMessage msg, IDestination dst, IMessageUID uid) 
		throws DispatcherException, HandlerException {
		// Order matters: the handler converts before dispatch and post-processes the reply, so the
		// dispatcher only ever sees the converted message.
		IMessageProcessorConfiguration conf = getConfiguration(uid);
		IHandler handler = getHandler(conf);		
		// The same handler instance is used for process and postProcess, so any state it keeps
		// between the two calls stays within this single transmit.
		IMessage converted = handler.process(msg);	
		IDispatcher dispatcher = getDispatcher(conf, dst); 		
		// The reply passed to postProcess is whatever the dispatcher returns; a null reply reaches
		// the handler unchanged.
		IMessage response = dispatcher.send(converted);		
		IMessage ret = handler.postProcess(response);						
		return ret;
	}
	
	/**
	 * This method takes an adaptor request and performs the business logic to process the embedded
	 * message to every destination in the request or retrieved from the configuration, 
	 * calling the internal {@link #transmit(IMessage, IDestination, IMessageUID)} method.
	 * @param request The adaptor request to be processed
	 * @return an adaptor response containing all the part sent by the destinations
	 * @throws AdaptorException if the message UID cannot be determined or delivery to a destination fails
	 */
	@Override
	public IAdaptorResponse transmit(IAdaptorRequest request) throws AdaptorException {
		// A null request is a caller error and is reported unchecked, unlike a UID failure, which
		// is a checked AdaptorException.
		if(request == null) {
			throw new AdaptorRuntimeException("Request must not be null");
		}
		
		// Without a UID there is no configuration to look up, so processing stops before any
		// response or destination is built.
		IMessageUID uid = getMessageUID(request.getMessage());
		if(uid == null) { 
			throw new AdaptorException("Failed to determine the UID of this request");
		}
		
		// The response is created before sending so each destination's reply can be added to it as
		// it arrives.
		IAdaptorResponse response = createDefaultResponse(request);

		// Get the list of destinations associated to this message UID
		List<IDestination> destinations = getDestinations(request, uid);
		// Destinations are processed in list order; the first failure throws, so later
		// destinations are not attempted and replies already collected are discarded.
		for(IDestination destination : destinations) {
			try {
				// The original message is passed each time, so every destination gets its own
				// conversion from the unmodified input.
				IMessage ret = transmit(request.getMessage(), destination, uid);
				response.addMessage(ret, destination);
			} catch (DispatcherException e) {				
				throw new AdaptorException("Couldn't send the message", e);
			} catch (HandlerException e) {
				throw new AdaptorException("Message translation failed", e);
			} 
		}	
		return response;
	}
	
	/**
	 * This method allows to add a message uid extractor class
	 * @param msgIdentifier the new class to use
	 */
	public void addMessageIDClass(IMessageIdentifier msgIdentifier) {
		// ignore this call for an already registered identifier class name
		for(IMessageIdentifier identifier : messageIDClasses) {
			// Duplicates are judged by class name, not instance, so a second instance of the same
			// identifier class is silently ignored even if configured differently.
			if(identifier.getClass().getName().equals(msgIdentifier.getClass().getName())) {
				return;
			}
		}	
		// we insert the message identifier first, to take priority over others
		messageIDClasses.add(0, msgIdentifier);
	}

	/**
	 * Determines the message unique ID
	 * @param message the message received
	 * @return an intance of IMessageUID including (maybe) a string ID.
	 */
	private IMessageUID getMessageUID(IMessage message) {
		//Determine the MessageUID for the message.
		for(IMessageIdentifier identifier : messageIDClasses) {
			// Reset per identifier so a failure in one identifier cannot leave a stale UID from a
			// previous iteration.
			IMessageUID uid = null;
			try {
				uid = identifier.identify(message);
			} catch (Exception ex ) {
				// log and try the next identifier
				logger.warn("Class "+identifier.getClass().getName()+ " failed to determine message uid", ex);
			}
			// A null UID or an exception both mean "not identified" and move on to the next
			// identifier.
			if(uid != null) {
				return uid;
			}
		}
		// Returned when no identifier succeeds, including when the list is empty; the caller turns
		// this into an AdaptorException.
		return null;
	}
}
