package com.mirovio.cms.device.notification;

import com.mirovio.neptune.common.http.CommonHttpClient;
import com.mirovio.neptune.common.http.ResponseEntity;
import com.mirovio.neptune.common.http.SSLMode;
import com.mirovio.neptune.common.http.util.HttpMethod;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.AbstractHeartBeatStrategy;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.ResourceHeartBeatEvent;

import org.apache.log4j.Logger;

/**
 * Heart Beat Strategy Implementation for external notificatioin resource.
 */
public class NotificationHBS extends AbstractHeartBeatStrategy implements Runnable {

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(NotificationHBS.class));

	/**
	 * One client per strategy instance, reused by every heartbeat of this resource.
	 */
	private CommonHttpClient httpClient = new CommonHttpClient.CommonHttpClientBuilder().sslMode(SSLMode.CERT).build();

	/**
	 * Exception from the most recent failed heartbeat request.
	 */
	private Exception lastFailure;

	@Override
	public void run() {

		Resource hbResource = this.getResource();
		String hearbeatString = hbResource.getHeartbeatConnectionString();
		String name = hbResource.getName();
		String errorMessage = null;
		Throwable error = null;

		try {
			if (getContent(hearbeatString)) {
				logger.debug("NotificationHBS.run... HB for " + name + " is Successful");
				this.fireHeartBeatSuccessEvent(createEvent(null, null));
			} else {
				// The failure event carries the exception recorded by getContent and its message.
				error = lastFailure;
				errorMessage = "HB for " + name + " failed: " + (error != null ? error.getMessage() : null);
				this.fireHeartBeatFailureEvent(createEvent(errorMessage, error));
			}

		} catch (Exception ex) {
			// Exceptions from firing events are logged and swallowed so the scheduled heartbeat
			// thread keeps running.
			logger.error("Failure in the HeartBeat Monitoring Thread for " + name, ex);
		}
	}

	/*
	 * We want to execute the implementing classes' implementation of the
	 * heart-beat service
	 * 
	 * @see com.sysavio.workflow.resourcemanager
	 * .mgmt.heartbeat.AbstractHeartBeatStrategy#getHeartBeatCommand()
	 */
	@Override
	protected Runnable getHeartBeatCommand() {
		// This object is both the strategy and the task, so the scheduler runs run() on this
		// instance and shares its single HTTP client across beats.
		return this;
	}

	/*
	 * Test for a valid connection with an HTTP(s) GET call to the heartbeat URL.
	 */
	private boolean getContent(String heartbeatString) {
		// Starts as success and is cleared only when the request or the response check throws, so
		// any exception counts as a failed heartbeat.
		boolean isSucced = true;
		logger.debug("Attempting to make HTTP(s) Get call to url: " + heartbeatString);
		try {
			ResponseEntity responseEntity = httpClient.sendHttpRequest(heartbeatString, null, HttpMethod.GET, null);
			httpClient.validateResponse(responseEntity);
		} catch (Exception ex) {
			logger.error("Getting connection by heartbeatString failure: " + ex.getMessage(), ex);
			lastFailure = ex;
			isSucced = false;
		}

		return isSucced;
	}

	/**
	 * This is a helper method to generated the ResourceHeartBeatEvent object so that
	 * the listeners to understand the context in which the event is being
	 * generated and if necessary take ndcessary action there.
	 * 
	 * @param msg  - message to be passed
	 * @param e    - exception that needs to be captured
	 * @return the heart beat event for the current resource
	 */
	private ResourceHeartBeatEvent createEvent(String msg, Throwable e) {
		return new ResourceHeartBeatEvent(this, getResource(), msg, e);
	}

}
