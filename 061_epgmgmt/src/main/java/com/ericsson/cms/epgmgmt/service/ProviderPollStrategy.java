/*
 * Poll strategy bound to one provider. It marks the provider's route as running before each poll,
 * and as stopped when a poll finds no files or fails for good. Before a file poll it evaluates the
 * endpoint's include pattern as a Camel simple expression, for example one holding date and time
 * placeholders. It restores the configured pattern in commit or rollback, so each poll starts from
 * the unevaluated text. That pattern is kept in an instance field, so begin must run before commit
 * or rollback. A final failure is also sent as an IngestException exchange to
 * direct:ftpToDatabase.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.enumeration.RouteTypeEnum;
import com.ericsson.cms.epgmgmt.exception.IngestException;

import org.apache.camel.Consumer;
import org.apache.camel.Endpoint;
import org.apache.camel.Exchange;
import org.apache.camel.Expression;
import org.apache.camel.Processor;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.builder.ExpressionBuilder;
import org.apache.camel.component.file.GenericFileEndpoint;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Class to handle poll strategy for a Provider. All FTP specific logic like
 * pickup filter should go here.
 * 
 */
public class ProviderPollStrategy extends CustomPollingConsumerPollStrategy {

    private final Provider provider;

    private static final Logger logger = Logger.getLogger(ProviderPollStrategy.class);

    /**
     * The include pattern as configured, saved by begin and written back by restoreIncludePattern.
     * It stays null until begin has run on a file endpoint.
     */
    private String userDefinedIncludePattern;

    public ProviderPollStrategy(Provider provider) {
        this.provider = provider;
    }

    @Override
    public boolean begin(Consumer consumer, Endpoint endpoint) {
        if (!super.begin(consumer, endpoint)) {
            return false;
        }

        // A failure to record the status is only logged; the poll still goes ahead.
        try {
            createRunningRouteStatusEntry(ProviderRouteBuilder.getRouteName(provider), " About to consume files from "
                    + endpoint.getEndpointUri());
        } catch (Exception e) {
            logger.error(" Unable to create/update Route Status entry for " + provider.toString());
            logger.error(" Route might start off at application restart!");
        }

        if (endpoint instanceof GenericFileEndpoint) {
            String includePattern = ((GenericFileEndpoint) endpoint).getInclude();
            // Saved even when blank, so that restoring writes back exactly what was there.
            userDefinedIncludePattern = includePattern;

            if (!StringUtils.isBlank(includePattern)) {
                // Evaluate the include pattern as a simple expression, e.g. to fill in the current date & time
                Exchange dummy = endpoint.createExchange();

                Expression expression = ExpressionBuilder.simpleExpression(includePattern);

                String newIncludePattern = (String) expression.evaluate(dummy, String.class);
                logger.trace(" Changing include pattern to " + newIncludePattern + " from " + userDefinedIncludePattern);
                ((GenericFileEndpoint) endpoint).setInclude(newIncludePattern);
            }
        }
        return true; // true means we can poll
    }

    @Override
    public void commit(Consumer consumer, Endpoint endpoint, int polledMessages) {
        super.commit(consumer, endpoint, polledMessages);
        // Zero polled messages means nothing was picked up, so the route is marked stopped here.
        // When files were polled, the status is left as running.
        if (polledMessages == 0) {
            try {
                createStoppedRouteStatusEntry(ProviderRouteBuilder.getRouteName(provider),
                        " No files found Or another consumer already in progress for " + endpoint.getEndpointUri());
            } catch (Exception e) {
                logger.error(" Unable to update Route Status entry to Stopped for " + provider.toString());
            }
        }

        // Restore include pattern
        restoreIncludePattern(endpoint);
    }

    @Override
    public boolean rollback(Consumer consumer, Endpoint endpoint, int retryCounter, Exception cause) throws Exception {
        // Restored first, before any retry. Otherwise a retried begin would read the already
        // evaluated pattern as the configured one.
        restoreIncludePattern(endpoint);

        // Only when the base strategy gives up (retryCounter 2 or more) is the failure pushed into
        // the route and the status set to stopped. Otherwise true asks Camel to retry.
        if (!super.rollback(consumer, endpoint, retryCounter, cause)) {
            generateCamelException(consumer, endpoint, cause);
            try {
                String remark = " Failed to consumer files from " + endpoint.getEndpointUri();
                if (cause != null) {
                    remark = remark + cause.getMessage();
                }
                createStoppedRouteStatusEntry(ProviderRouteBuilder.getRouteName(provider), remark);
            } catch (Exception e) {
                logger.error(" Unable to update Route Status entry to Stopped for " + provider.toString());
            }
            return false;
        } else {
            return true;
        }
    }

    private void restoreIncludePattern(Endpoint endpoint) {
        if (endpoint instanceof GenericFileEndpoint) {
            logger.trace(" Restoring include pattern from " + ((GenericFileEndpoint) endpoint).getInclude() + " to "
                    + userDefinedIncludePattern);
            ((GenericFileEndpoint) endpoint).setInclude(userDefinedIncludePattern);
        }
    }

    protected void generateCamelException(final Consumer consumer, final Endpoint endpoint, final Exception cause) {
        // A template with a cache size of 1 is created for each call and stopped in the finally
        // block, since it serves a single send.
        ProducerTemplate template = consumer.getEndpoint().getCamelContext().createProducerTemplate(1);

        try {
        template.send("direct:ftpToDatabase", new org.apache.camel.Processor() {
            @Override
            public void process(Exchange exchange) throws Exception {
                // The exchange carries the failure as its exception, plus the same route type and
                // provider id headers as normal runs, so the receiving route can tell which
                // provider failed.
                IngestException ingestException = new IngestException(cause.getMessage() + " for URI " + endpoint.getEndpointUri());
                exchange.setException(ingestException);
                exchange.getIn().setHeader("ROUTE_TYPE", RouteTypeEnum.PROVIDER);
                exchange.getIn().setHeader("PROVIDER_ID", provider.getId());
            }
        });
        } finally {
            try {
                template.stop();
            } catch (Exception e) {
                logger.error(" Unable to stop producer template for " + provider.toString());
            }
        }
    }

}
