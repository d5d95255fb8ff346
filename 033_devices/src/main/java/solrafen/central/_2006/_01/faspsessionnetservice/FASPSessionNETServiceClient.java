/*
 * Builds an XFire service model for FASPSessionNETServicePort once per instance and hands out
 * proxies that call it over SOAP 1.1. The constructor reads the interface's JSR-181 annotations
 * and binds its types through JAXB. It then adds one SOAP 1.1 HTTP binding and one endpoint with a
 * default localhost URL, storing that endpoint by name. Each getter call creates a new proxy from
 * the stored endpoint, optionally pointed at another URL.
 */
package solrafen.central._2006._01.faspsessionnetservice;

import java.net.MalformedURLException;
import java.util.HashMap;

import javax.xml.namespace.QName;

import org.codehaus.xfire.XFireRuntimeException;
import org.codehaus.xfire.aegis.AegisBindingProvider;
import org.codehaus.xfire.annotations.AnnotationServiceFactory;
import org.codehaus.xfire.annotations.jsr181.Jsr181WebAnnotations;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.jaxb2.JaxbTypeRegistry;
import org.codehaus.xfire.service.Endpoint;
import org.codehaus.xfire.service.Service;

/** XFire client of the FASPSessionNET 2006/01 port, in the form of its 2009/11 sibling. */
public class FASPSessionNETServiceClient {

    private static final String NS = "urn:Solrafen:Central:2006/01:FASPSessionNETService";
    /**
     * Static, so every client instance shares one proxy factory.
     */
    private static XFireProxyFactory proxyFactory = new XFireProxyFactory();
    private Service service0;
    private HashMap<QName, Endpoint> endpoints = new HashMap<QName, Endpoint>();

    public FASPSessionNETServiceClient() {
        org.codehaus.xfire.transport.TransportManager tm = org.codehaus.xfire.XFireFactory.newInstance().getXFire().getTransportManager();
        HashMap<String, Object> props = new HashMap<String, Object>();
        props.put("annotations.allow.interface", true);
        AnnotationServiceFactory asf = new AnnotationServiceFactory(new Jsr181WebAnnotations(), tm, new AegisBindingProvider(new JaxbTypeRegistry()));
        // Automatic binding creation is turned off, so the only binding is the SOAP 1.1 binding
        // added next.
        asf.setBindingCreationEnabled(false);
        service0 = asf.create(FASPSessionNETServicePort.class, props);
        asf.createSoap11Binding(service0, new QName(NS, "FASPSessionNETServiceBinding"), "http://schemas.xmlsoap.org/soap/http");
        // The binding name here must equal the one given to createSoap11Binding, and the endpoint
        // name must equal the one the getter looks up.
        Endpoint ep = service0.addEndpoint(new QName(NS, "FASPSessionNETServiceImpl"), new QName(NS, "FASPSessionNETServiceBinding"),
                "http://localhost:40001/services/soap/FASPSessionNET-200601");
        endpoints.put(new QName(NS, "FASPSessionNETServiceImpl"), ep);
    }

    public FASPSessionNETServicePort getFASPSessionNETServiceImpl() {
        Endpoint endpoint = endpoints.get(new QName(NS, "FASPSessionNETServiceImpl"));
        try {
            // Each call makes a new proxy; a malformed endpoint URL surfaces as the unchecked
            // XFireRuntimeException.
            return (FASPSessionNETServicePort) proxyFactory.create(endpoint.getBinding(), endpoint.getUrl());
        } catch (MalformedURLException e) {
            throw new XFireRuntimeException("Invalid URL", e);
        }
    }

    public FASPSessionNETServicePort getFASPSessionNETServiceImpl(String url) {
        // The proxy is first built for the default URL and then pointed at url through its XFire
        // Client.
        FASPSessionNETServicePort var = getFASPSessionNETServiceImpl();
        org.codehaus.xfire.client.Client.getInstance(var).setUrl(url);
        return var;
    }
}
