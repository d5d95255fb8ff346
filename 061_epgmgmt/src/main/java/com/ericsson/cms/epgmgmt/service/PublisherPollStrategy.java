/*
 * Poll strategy bound to one publisher, given directly or looked up by id through the publisher
 * manager. It keeps the base retry rule. Once a failed poll is not retried, it sends an exchange
 * carrying an IngestException and publisher headers to direct:ftpToDatabase, so that route handles
 * the failure. It records no route status itself.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.entity.enumeration.RouteTypeEnum;
import com.ericsson.cms.epgmgmt.exception.IngestException;
import com.sysavio.neptune.util.InjectionUtil;

import org.apache.camel.Consumer;
import org.apache.camel.Endpoint;
import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.ProducerTemplate;

/**
 * Class to handle poll strategy for a Publisher 
 * 
 */
public class PublisherPollStrategy extends CustomPollingConsumerPollStrategy {

    private final Publisher publisher;

    public PublisherPollStrategy(Publisher publisher) {
        this.publisher = publisher;
    }

    public PublisherPollStrategy(long publisherId) {
        // The lookup happens in the constructor, so the publisher is fixed for the strategy's
        // life.
        IPublisherManager publisherManager = InjectionUtil.injectInstance("cms/PublisherManager/local", IPublisherManager.class);
        this.publisher = publisherManager.getPublisher(publisherId);
    }

    @Override
    public boolean rollback(Consumer consumer, Endpoint endpoint, int retryCounter, Exception cause) throws Exception {


        // Retries, where the base returns true, pass through unchanged; only the final failure is
        // reported.
        if (!super.rollback(consumer, endpoint, retryCounter, cause)) {
            generateCamelException(consumer, endpoint, cause);
            return false;
        } else {
            return true;
        }
    }

    protected void generateCamelException(final Consumer consumer, final Endpoint endpoint, final Exception cause) {
        // One template per call with a cache of one, stopped in finally. Errors while stopping it
        // are ignored.
        ProducerTemplate template = consumer.getEndpoint().getCamelContext().createProducerTemplate(1);
        try {

        template.send("direct:ftpToDatabase", new org.apache.camel.Processor() {
            @Override
            public void process(Exchange exchange) throws Exception {
                // These headers mark the exchange as coming from a publisher route and carry
                // PUBLISHER_ID instead of the provider id.
                IngestException ingestException = new IngestException(cause.getMessage() + " for URI " + endpoint.getEndpointUri());
                exchange.setException(ingestException);
                exchange.getIn().setHeader("ROUTE_TYPE", RouteTypeEnum.PUBLISHER);
                exchange.getIn().setHeader("PUBLISHER_ID", publisher.getId());
            }
        });
        } finally {
            try {
                template.stop();
            } catch (Exception e) {
                // the template is only used for this single send
            }
        }
    }

}
