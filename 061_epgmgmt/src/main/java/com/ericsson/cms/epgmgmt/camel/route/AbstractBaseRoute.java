/*
 * Registers shared exception handling and then calls addRoutes, so the clauses cover every route a
 * subclass defines there. Both clauses leave the exception unhandled, so it still reaches the
 * caller after the handler bean runs.
 */
package com.ericsson.cms.epgmgmt.camel.route;

import com.ericsson.cms.epgmgmt.camel.handler.CamelLogHandler;
import com.ericsson.cms.epgmgmt.camel.handler.ValidationErrorHandler;
import com.sysavio.neptune.validation.ValidationException;

import org.apache.camel.builder.RouteBuilder;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base class with error handling
 */
public abstract class AbstractBaseRoute extends RouteBuilder {

    private CamelLogHandler camelLogHandler;

    @Override
    public void configure() throws Exception {
        // A ValidationException gets its own handler; any other Throwable goes to the injected log
        // handler, which must be set before configure runs.
        onException(ValidationException.class)
        .handled(false)
        .bean(new ValidationErrorHandler());

        onException(Throwable.class)
        .handled(false)
        .bean(camelLogHandler);

        addRoutes();
    }

    public abstract void addRoutes() throws Exception;

    @Autowired
    public void setCamelLogHandler(CamelLogHandler camelLogHandler) {
        this.camelLogHandler = camelLogHandler;
    }
}
