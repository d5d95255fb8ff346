/*
 * Starts a standalone process that publishes a CISClientPortImpl at an HTTP address, keeps it up
 * for five minutes and then exits.
 */
package org.torvitro.wsdl._130_4._2011.cis;

import java.util.concurrent.TimeUnit;

import javax.xml.ws.Endpoint;

public class CISClient_CISClientPort_Server {

    protected CISClient_CISClientPort_Server() {

        System.out.println("Starting Server");
        Object implementor = new CISClientPortImpl();
        // Reads the cis.client.sample.url system property, falling back to localhost port 8192
        // when it is not set.
        String address = System.getProperty("cis.client.sample.url", "http://localhost:8192/CISClient");
        Endpoint.publish(address, implementor);
    }

    public static void main(String[] args)
        throws Exception 
    {
        new CISClient_CISClientPort_Server();
        System.out.println("Server ready...");

        TimeUnit.MINUTES.sleep(5);
        		
        System.out.println("Server exiting");
        // Ends the JVM, and with it the published endpoint, once the sleep returns.
        System.exit(0);
    }
}
