/*
 * Handles validation failures of a data file. It writes the details to its own logger, sets a
 * readable `ERROR_MSG` when a schema validation exception was caught, and then reuses the
 * inherited `logError` with an ingest or workflow component and a fixed alert pattern.
 */
package com.ericsson.cms.epgmgmt.camel.handler;

import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;

import org.apache.camel.Exchange;
import org.apache.camel.processor.validation.SchemaValidationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the validation errors from the jobs.
 */
public class ValidationErrorHandler extends CamelLogHandler {
    private static Logger logger = LoggerFactory.getLogger(ValidationErrorHandler.class);

    @Override
    public void process(Exchange exchange) {

        this.logValidationError(exchange);
        SchemaValidationException exception = exchange.getProperty("CamelExceptionCaught", SchemaValidationException.class);
        // Setting `ERROR_MSG` before calling `logError` makes that text replace the exception
        // message in the activity log and the alert message.
        if (exception != null) { // a schema validation exception occurred
            exchange.setProperty("ERROR_MSG", "Fail to validate the data file[" + exchange.getIn() + "]");
        }
        // Provider routes are logged under INGEST; any other route, including one without a
        // `ROUTE_TYPE` header, is logged under WORKFLOW.
        PluginLogComponent type = this.isProvider(exchange) ? PluginLogComponent.INGEST : PluginLogComponent.WORKFLOW;
        // display message in job manage
        this.logError(type, "Failure to translate EPG error for %s", exchange);

    }

    /**
     * Writes only to the class logger; it reads the caught exception's message, so it expects
     * `CamelExceptionCaught` to be set.
     */
    private void logValidationError(Exchange exchange) {

        Exception exception = exchange.getProperty("CamelExceptionCaught", Exception.class);
        logger.error("Fail to validate the data file[" + exchange.getIn() + "] for provider: "
                + exchange.getFromRouteId() + "\n" + exception.getMessage());
        logger.error("Fail to validate the data file[{}] for provider: {}\n {}", exchange.getIn(),
                exchange.getFromRouteId(), exception.getMessage());

    }
}
