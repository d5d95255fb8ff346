/*
 * Builds client proxies for the CISServer port by extending the JAX-WS Service class. A static
 * block parses the default WSDL URL once, when the class loads. The no-argument constructor and
 * the features-only constructor use that URL, and the other constructors take a WSDL location, and
 * optionally a service name, from the caller. getCISServerPort asks the superclass for a proxy
 * bound to the CISServerPort QName.
 */
package org.torvitro.wsdl._130_4._2011.cis;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceFeature;

import org.apache.log4j.Logger;

@WebServiceClient(name = "CISServerService",
                  wsdlLocation = "file:SCTE_130-4_2011.wsdl",
                  targetNamespace = "http://www.torvitro.org/wsdl/130-4/2011/cis")
public class CISServerService
    extends Service
{
    /**
     * Assigned only in the static block; it holds null if the URL string was rejected.
     */
    public final static URL WSDL_LOCATION;

    /**
     * The default service name, passed to the superclass by every constructor that takes no
     * serviceName.
     */
    public final static QName SERVICE = new QName("http://www.torvitro.org/wsdl/130-4/2011/cis", "CISServerService");
    /**
     * The port QName that both getCISServerPort methods pass to getPort.
     */
    public final static QName CISServerPort = new QName("http://www.torvitro.org/wsdl/130-4/2011/cis", "CISServerPort");
    static {
        URL url = null;
        try {
            // When this throws, the assignment does not happen and url keeps its initial null.
            url = new URL("file:SCTE_130-4_2011.wsdl");
        } catch (MalformedURLException e) {
        	// Only logs at info level, so class loading goes on and WSDL_LOCATION is set to null.
        	new TitleWoContextLogger(Logger.getLogger(CISServerService.class))
        			.info("Can not initialize the default wsdl from {file:SCTE_130-4_2011.wsdl}");
        }
        WSDL_LOCATION = url;
    }

    public CISServerService(URL wsdlLocation) {
        super(wsdlLocation, SERVICE);
    }

    public CISServerService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * Uses WSDL_LOCATION, which is null if the static block failed.
     */
    public CISServerService() {
        super(WSDL_LOCATION, SERVICE);
    }

    /**
     * Combines the default WSDL location and SERVICE with the given features.
     */
    public CISServerService(WebServiceFeature ... features) {
        super(WSDL_LOCATION, SERVICE, features);
    }

    /**
     * Uses the caller's WSDL location but always the default SERVICE name.
     */
    public CISServerService(URL wsdlLocation, WebServiceFeature ... features) {
        super(wsdlLocation, SERVICE, features);
    }

    public CISServerService(URL wsdlLocation, QName serviceName, WebServiceFeature ... features) {
        super(wsdlLocation, serviceName, features);
    }    

    /**
     * 
     * @return
     *     returns CISServer
     */
    @WebEndpoint(name = "CISServerPort")
    public CISServer getCISServerPort() {
        // Returns a dynamic proxy implementing CISServer that sends each call to the CISServerPort
        // endpoint described by the WSDL.
        return super.getPort(CISServerPort, CISServer.class);
    }

    /**
     * 
     * @param features
     *     A list of <a href="http://docs.oracle.com/javaee/6/api/javax/xml/ws/WebServiceFeature.html">WebServiceFeature</a> to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns CISServer
     */
    @WebEndpoint(name = "CISServerPort")
    public CISServer getCISServerPort(WebServiceFeature... features) {
        // Works like the no-argument form; supported features that are not listed keep their
        // defaults on the proxy.
        return super.getPort(CISServerPort, CISServer.class, features);
    }

}
