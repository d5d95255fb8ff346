package com.ericsson.cms.epgmgmt.camel.routebuilder;

import com.ericsson.cms.epgmgmt.camel.endpoint.EndpointBuilder;
import com.ericsson.cms.epgmgmt.camel.handler.CamelLogHandler;
import com.ericsson.cms.epgmgmt.camel.handler.JobRetryHandler;
import com.ericsson.cms.epgmgmt.camel.processor.exception.EPGFileTransferConnectionException;
import com.ericsson.cms.epgmgmt.camel.processor.exception.InsufficientMemoryException;
import com.ericsson.cms.epgmgmt.service.IJob;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.component.file.GenericFileOperationFailedException;

/**
 * Base class which has similar code to create route. All sub builder need to extend this class to reuse common routing process.
 */
public abstract class BaseRouteBuilder extends RouteBuilder {

	/**
	 * One-shot timer that fires once, immediately. It uses a non-daemon thread. A task type T
	 * gives the endpoint "timer:TIMER_FOR_T?...", so each task type has its own timer name.
	 */
	private static final String TIMER_URI = "timer:TIMER_FOR_%s?daemon=false&period=0&delay=0&repeatCount=1";

	private IJob job;

	private EndpointBuilder endpointBuilder;

	protected CamelLogHandler camelLogHandler;

	/**
	 * Camel picks the closest-matching onException, so these three exception types reach this
	 * handler rather than camelLogHandler. Both clauses leave the exception unhandled.
	 */
	private JobRetryHandler jobRetryHandler;

	/**
	 * Note: Don't override this method.
	 */
	@Override
	public void configure() throws Exception {
		// set the 'job' to camel logger handler, so it can log the job status.
		camelLogHandler.setJob(getJob());
		// catch all exceptions, log them via camelLogHandler, and leave them unhandled so they are propagated
		onException(Throwable.class).handled(false).bean(camelLogHandler);

		// catch FTP issue and insufficient memory exceptions to handle job retry
		onException(EPGFileTransferConnectionException.class,
				                      GenericFileOperationFailedException.class,
				                      InsufficientMemoryException.class)
					.handled(false).bean(jobRetryHandler);

		// Must come after the onException clauses: Camel requires them to be declared before any
		// route in this builder.
		buildRoute();
	}

	protected String getTimerUrl() {
		// The job must be set before the route is built.
		return String.format(TIMER_URI, job.getTask().getType().toString());
	}

	/**
	 * @param job
	 *            the job to set
	 */
	public void setJob(IJob job) {
		this.job = job;
	}

	/**
	 * @return the job
	 */
	public IJob getJob() {
		return job;
	}

	/**
	 * @param endpointBuilder
	 *            the endpointBuilder to set
	 */
	public void setEndpointBuilder(EndpointBuilder endpointBuilder) {
		this.endpointBuilder = endpointBuilder;
	}

	/**
	 * @return the endpointBuilder
	 */
	protected EndpointBuilder getEndpointBuilder() {
		return endpointBuilder;
	}

	/**
	 * @param camelLogHandler
	 *            the camelLogHandler to set
	 */
	public void setCamelLogHandler(CamelLogHandler camelLogHandler) {
		this.camelLogHandler = camelLogHandler;
	}

	/**
	 * @param jobRetryHandler the jobRetryHandler to set
	 */
	public void setJobRetryHandler(JobRetryHandler jobRetryHandler) {
		this.jobRetryHandler = jobRetryHandler;
	}

	/**
	 * Called from configure once the exception handling is in place; each subclass adds its route
	 * here.
	 */
	protected abstract void buildRoute() throws URISyntaxException, IOException ;
}
