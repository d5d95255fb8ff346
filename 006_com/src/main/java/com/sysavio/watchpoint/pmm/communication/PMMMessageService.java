package com.sysavio.watchpoint.pmm.communication;

import com.sysavio.watchpoint.communication.MessageService;
import com.sysavio.workflow.core.service.Service;

/**
 * The PMM's message service: answers the workflow messages that the content trafficking web
 * service relays (a workflow message's XML in, the ACK or NACK's XML out) through the handlers
 * that PMMMessageHandlers.xml names by message UID. Found through the service registry.
 */
public class PMMMessageService extends MessageService implements Service {

    public static final String SERVICE_NAME = "com.sysavio.watchpoint.pmm.communication.PMMMessageService";

    private static final String CONFIGURATION_FILE = "com/sysavio/watchpoint/pmm/communication/PMMMessageHandlers.xml";

    public PMMMessageService() {
        super(CONFIGURATION_FILE);
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }
}
