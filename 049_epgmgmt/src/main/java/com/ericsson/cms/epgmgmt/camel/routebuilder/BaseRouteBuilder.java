/*
 * Base for job routes: holds the job and shared handlers, installs exception handling, then lets a
 * subclass add the route through buildRoute. Every setter must be called before Camel invokes
 * configure.
 */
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

public abstract class BaseRouteBuilder extends RouteBuilder {

	/**
	 * One-shot timer: repeatCount=1 with delay=0 fires a single exchange at once; daemon=false
	 * keeps its thread non-daemon. The %s becomes the timer's name.
	 */
	private static final String TIMER_URI = "timer:TIMER_FOR_%s?daemon=false&period=0&delay=0&repeatCount=1";

	private IJob job;

	private EndpointBuilder endpointBuilder;

	protected CamelLogHandler camelLogHandler;

	private JobRetryHandler jobRetryHandler;

	@Override
	public void configure() throws Exception {
		// The log handler is told which job it reports for before any route exists, so errors from
		// the route below are attributed to this job.
		camelLogHandler.setJob(getJob());
		
		onException(Throwable.class).handled(false).bean(camelLogHandler);
		
		// Camel picks the onException clause closest to the thrown type, so these three go to the
		// retry handler and anything else to the log handler; handled(false) still propagates the
		// failure.
		onException(EPGFileTransferConnectionException.class, GenericFileOperationFailedException.class,
				InsufficientMemoryException.class).handled(false).bean(jobRetryHandler);
		
		buildRoute();
	}

	protected abstract void buildRoute() throws URISyntaxException, IOException;

	protected String getTimerUrl() {
		// For a task of type INGEST this gives "timer:TIMER_FOR_INGEST?daemon=false&...", a name
		// shared by all tasks of that type.
		return String.format(TIMER_URI, job.getTask().getType().toString());
	}

	protected String getTimerByIdUrl() {
		// Appending the task id makes the timer name distinct per task, e.g. type INGEST and id 42
		// give TIMER_FOR_INGEST_42.
		return String.format(TIMER_URI, job.getTask().getType().toString() + "_" + job.getTask().getId().toString());
	}

	public void setJob(IJob job) {
		this.job = job;
	}

	public IJob getJob() {
		return job;
	}

	public void setEndpointBuilder(EndpointBuilder endpointBuilder) {
		this.endpointBuilder = endpointBuilder;
	}

	protected EndpointBuilder getEndpointBuilder() {
		return endpointBuilder;
	}

	public void setCamelLogHandler(CamelLogHandler camelLogHandler) {
		this.camelLogHandler = camelLogHandler;
	}
	
	public void setJobRetryHandler(JobRetryHandler jobRetryHandler) {
		this.jobRetryHandler = jobRetryHandler;
	
	}
	
}
