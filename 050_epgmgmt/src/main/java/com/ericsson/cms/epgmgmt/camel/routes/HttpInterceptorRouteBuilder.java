/*
 * Once, right after Spring creates this bean, finds the route definitions already registered in
 * the Camel context and, for each whose first input URI starts with http: or https:, uses
 * advice-with to run the injected HttpFilePreservationInterceptor on messages entering that route.
 * @Lazy(false) makes the bean, and so this pass, happen at startup. Only routes present at that
 * moment are examined, and configure contributes no routes of its own.
 */
package com.ericsson.cms.epgmgmt.camel.routes;

import com.ericsson.cms.epgmgmt.camel.processor.HttpFilePreservationInterceptor;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.camel.CamelContext;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.model.ModelCamelContext;
import org.apache.camel.model.RouteDefinition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Route builder that automatically adds the HTTP file preservation interceptor
 * to all routes that start with HTTP endpoints.
 */
@Component
@Lazy(false)
public class HttpInterceptorRouteBuilder extends RouteBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger(HttpInterceptorRouteBuilder.class);

    @Autowired
    private HttpFilePreservationInterceptor httpInterceptor;

    @Autowired
    private CamelContext camelContext;

    @PostConstruct
    public void init() {
        LOGGER.info("Initializing HttpInterceptorRouteBuilder to add HTTP file interceptor");
        
        try {
            // If the context is not a ModelCamelContext, nothing is examined and nothing is logged
            // beyond the first message.
            if (camelContext instanceof ModelCamelContext) {
                ModelCamelContext modelContext = (ModelCamelContext) camelContext;
                List<RouteDefinition> routes = modelContext.getRouteDefinitions();
                
                LOGGER.info("Found {} routes to examine for HTTP interceptor", routes.size());
                
                int modifiedCount = 0;
                // adviceWith can change the context's route definition list while the loop runs;
                // iterating over a copy keeps the loop on the original set of definitions.
                for (RouteDefinition route : new ArrayList<RouteDefinition>(routes)) {
                    if (!route.getInputs().isEmpty()) {
                        // Only the first input is checked, so a route with several inputs is
                        // decided by its first URI alone.
                        String routeUri = route.getInputs().get(0).getUri();
                        
                        // Check if this is an HTTP route
                        if (routeUri != null && (routeUri.startsWith("http:") || routeUri.startsWith("https:"))) {
                            LOGGER.info("Adding HTTP interceptor to route: {}", route.getId());
                            
                            // Add the interceptor using advice-with
                            route.adviceWith(modelContext, new RouteBuilder() {
                                @Override
                                public void configure() throws Exception {
                                    // interceptFrom with no pattern matches every from endpoint of
                                    // the advised route, so the interceptor runs ahead of the
                                    // route's own steps.
                                    interceptFrom()
                                        .process(httpInterceptor);
                                }
                            });
                            
                            modifiedCount++;
                        }
                    }
                }
                
                LOGGER.info("Modified {} routes to add HTTP file interceptor", modifiedCount);
            }
        } catch (Exception e) {
            LOGGER.error("Error initializing HttpInterceptorRouteBuilder: {}", e.getMessage(), e);
        }
    }

    /**
     * Left empty so that adding this builder to the context defines no new routes.
     */
    @Override
    public void configure() throws Exception {
        // This method is required but we use @PostConstruct to modify existing routes
    }
}
