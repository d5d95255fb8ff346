/*
 * Creates an HTTP or TCP destination for tests; each create call replaces the previous one, and
 * build returns whatever is held, or null if none was created.
 */
package com.ericsson.cms.devices.test.common.builder;

import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.comm.TCPDevice;

public class DestinationBuilder {

    /**
     * Public, so tests may also read or replace it directly.
     */
    public IDestination dest;
    
    public DestinationBuilder createMockDestination() {
        dest = new HTTPDevice("url", "Mock Device");
        return this;
    }
    
    public DestinationBuilder createHTTPDevice(String url, String name) {
        dest = new HTTPDevice(url, name);
        return this;
    }
    
    public DestinationBuilder createTCPDevice(String ipAddress, int port, String name) {
        dest = new TCPDevice(ipAddress, port, name);
        return this;
    }
    
    public IDestination build() {
        return dest;
    }
}
