/*
 * Subscribes to Solrafen session notifications for each workflow request and answers with an
 * acknowledgement. The constructor reads the observer port from the dispatcher configuration and
 * gets the XFireServerManager instance for that port. For each request, generateResponse calls
 * subscribeSession, which builds the observer address from the host of the request's response
 * destination and that port. It then builds a request for eight session and file topics with a
 * duration of SUBSCRIPTION_DURATION_SEC and sends it through the service client while the context
 * class loader is switched to this class's loader. Any failure is rethrown as a RuntimeException,
 * so no acknowledgement is produced.
 */
package com.ericsson.cms.devices.dispatcher;

import solrafen.central._2006._01.faspsessionnetservice.FASPSessionNETServiceClient;
import solrafen.central._2006._01.faspsessionnetservice.FASPSessionNETServicePort;
import solrafen.xml.faspsessionnet._2006._01.types.EndpointReferenceType;
import solrafen.xml.faspsessionnet._2006._01.types.SubscribeRequest;
import solrafen.xml.faspsessionnet._2006._01.types.SubscriptionResourceType;
import solrafen.xml.faspsessionnet._2006._01.types.TopicExpressionType;

import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.net.URL;

import org.apache.log4j.Logger;

/**
 * This dispatcher subscribes to Solrafen session notifications, which are
 * delivered to an observer on the host of the response destination.
 * Message produced: an acknowledgement of the request.
 */
public class SubscriptionDispatcher extends SolrafenMessageDispatcher 
{

	private static final String SUBSCRIPTION_PORT = "SUBSCRIPTION_PORT";
	/**
	 * Used when the configuration has no SUBSCRIPTION_PORT parameter.
	 */
	private static final int DEFAULT_SUBSRIPTION_PORT = 33201;
	private static Logger logger = Logger.getLogger(SubscriptionDispatcher.class);
	IDispatcherConfiguration conf = null;
	
	
	public SubscriptionDispatcher(IDispatcherConfiguration conf, IDestination destination) 
	{
		super(conf, destination);
		this.destination = destination;
		// Must be assigned before the next line, because getSubscriptionPort reads conf; in the
		// other order it would throw a NullPointerException.
		this.conf = conf;
		XFireServerManager.getInstance(getSubscriptionPort());
	}
	
	IDestination destination = null;
	/**
	 * 5*60 = 300, passed unchanged as the subscription duration.
	 */
	private static final int SUBSCRIPTION_DURATION_SEC = 5*60;
	
	@Override
	protected WorkflowMessage generateResponse(WorkflowMessage request) 
	{
		//
		// Send command to Solrafen.
		//
		try
		{
			subscribeSession(request);
		}
		catch (Throwable ex)
		{
			// Because failures are rethrown here, the acknowledgement below is only built after a
			// successful subscribe.
			throw new RuntimeException(ex);
		}
		
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		return response;
	}
	
	private SubscriptionResourceType subscribeSession(WorkflowMessage request )
	{
		
		FASPSessionNETServicePort sessionClient = (new FASPSessionNETServiceClient()).getFASPSessionNETServiceImpl(getDestinationURL());
		ClassLoader cl = null;
		try
		{
			// Saved so the finally block can restore the caller's loader whether the subscribe
			// succeeds or throws.
			cl = Thread.currentThread().getContextClassLoader();
			//Switch classloader while sending commands to Solrafen.
		    Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
		    
		    String path = "http://" + getHostIP(request) + ":" + getSubscriptionPort() + "/FASPSessionNETObserverPort";
		    
		    SubscribeRequest sessionRequest = buildSessionRequest(path, SUBSCRIPTION_DURATION_SEC);
		    
			return sessionClient.subscribe(sessionRequest).getSubscription();
		}
		catch (Throwable e)
		{
			throw new RuntimeException(e);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(cl);
		}
	}
	
	/**
	 * Build a subscription request for the given observer and duration. 
	 *
	 * @param address
	 * 		the observer to set on the subscription request
	 * @param duration
	 * 		the duration of the subscription.
	 * 
	 * @return the built subscription request.
	 */
	public SubscribeRequest buildSessionRequest(
			String address,
			long duration)
	{
        //
        // Build the subscription procedure
        //
        TopicExpressionType		topics;
        SubscribeRequest		request;

        topics = new TopicExpressionType();
        
        topics.getTopic().add("Terminated");
        topics.getTopic().add("FileError");
        topics.getTopic().add("FileStart");
        topics.getTopic().add("FileStop");
        topics.getTopic().add("SessionError");
        topics.getTopic().add("SessionStart");
        topics.getTopic().add("SessionStop");
        topics.getTopic().add("Statistics");

        // session and subscription observers, both at the given address
        EndpointReferenceType sessionObserver = new EndpointReferenceType();
        // Both observers get the same address and differ only by action, so one endpoint receives
        // both session and subscription notifications.
        sessionObserver.setAction("FASPSessionNETObserver-200601#SessionNotify");
        sessionObserver.setAddress(address);
        EndpointReferenceType subscriptionObserver = new EndpointReferenceType();
        subscriptionObserver.setAction("FASPSessionNETObserver-200601#SubscriptionNotify");
        subscriptionObserver.setAddress(address);

        // create subscribe request
        request = new SubscribeRequest();

        // The session ID is fixed here and not taken from the request.
        request.setSessionID("0");
        request.setSessionObserver(sessionObserver);
        request.setSubscriptionObserver(subscriptionObserver);
        request.setTopics(topics);
        request.setDuration(duration);
        
        return request;
	}
	
	private int getSubscriptionPort()
	{
		if (conf.getParameterValue(SUBSCRIPTION_PORT)!=null)
		{
			// A non-numeric value makes parseInt throw NumberFormatException; when called from the
			// constructor, construction fails.
			return Integer.parseInt(conf.getParameterValue(SUBSCRIPTION_PORT));
		}
		return DEFAULT_SUBSRIPTION_PORT;
	}
	
	
	private String getHostIP(WorkflowMessage request)
	{
		// The destination's string form must be a parseable URL; otherwise the
		// MalformedURLException is wrapped in a RuntimeException below.
		String responseURL = request.getResponseDestination().toString();
		try
		{
			//Extract host from URL.
			URL url = new URL(responseURL);
			
			logger.debug("Response URL = "+url.getHost());
			return url.getHost();
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}
}
