/*
 * Configures the shared subscription profile lookup for targeting: setting TreEvent.TARGETED makes
 * the base class reject any title that is not a copy.
 */
package com.ericsson.cms.devices.webservices.ruleengine.messagehandlers;

import com.sysavio.marvin.udt.TreEvent;

import org.apache.log4j.Logger;

public class GetSubscriptionProfileIdsForTargetMessageHandler extends
		GetSubscriptionProfileIdsMessageHandler {

    private static final Logger logger = Logger.getLogger(GetSubscriptionProfileIdsForTargetMessageHandler.class);

    public GetSubscriptionProfileIdsForTargetMessageHandler() {
        super();
        setLogger(logger);
        setEvent(TreEvent.TARGETED);
    }	
}
