package org.torvitro.wsdl._130_4._2011.cis;

import java.util.concurrent.TimeUnit;

import javax.xml.ws.Endpoint;

public class CISServer_CISServerPort_Server {

	/**
	 * Set once in the constructor and reused for every publish call.
	 */
	private final String address;

	protected CISServer_CISServerPort_Server() {

		System.out.println("Starting Server");
		Object implementor = new CISServerPortImpl();
		address = System.getProperty("cis.server.sample.url", "http://localhost:8191/CISServer");
		Endpoint.publish(address, implementor);

        // publish two more implementors, each on its own path under the address (a runtime serves one endpoint per address)
        for (int x = 0; x < 2; x++) {
            Object implementor_1 = new CISServerPortImpl();
            Endpoint.publish(address + "/" + (x + 1), implementor_1);
        }
        
	}

	public static void main(String[] args) throws Exception {
		new CISServer_CISServerPort_Server();
		System.out.println("Server ready...");

		// The endpoints are served for five minutes. System.exit then ends them along with the
		// JVM.
		TimeUnit.MINUTES.sleep(5);
		
		System.out.println("Server exiting");
		System.exit(0);
	}
}
