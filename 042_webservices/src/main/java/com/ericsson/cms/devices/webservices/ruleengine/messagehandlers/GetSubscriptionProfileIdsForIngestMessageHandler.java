/*
 * Configures the shared subscription profile lookup for ingest: setting TreEvent.INGESTED makes
 * the base class reject any title that is a copy.
 */
package com.ericsson.cms.devices.webservices.ruleengine.messagehandlers;

import com.sysavio.marvin.udt.TreEvent;

import org.apache.log4j.Logger;

public class GetSubscriptionProfileIdsForIngestMessageHandler extends
		GetSubscriptionProfileIdsMessageHandler {

    private static final Logger logger = Logger.getLogger(GetSubscriptionProfileIdsForIngestMessageHandler.class);

    public GetSubscriptionProfileIdsForIngestMessageHandler() {
        super();
        setLogger(logger);
        setEvent(TreEvent.INGESTED);
    }    	
}
