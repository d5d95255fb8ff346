/*
 * Builds an XFire client for the session service port: create0 derives a service model from the
 * annotated FASPSessionNETServicePort interface and adds two SOAP 1.1 bindings, one over HTTP and
 * one over XFire's in-process local transport. The constructor then attaches one endpoint to each
 * binding and records both in a map keyed by endpoint QName. Callers get typed proxies through the
 * getter pairs, which look the endpoint up through getEndpoint(QName) and build a proxy with the
 * shared static factory. The String-taking getters repoint only the proxy they just built, not the
 * registered endpoint.
 */
package solrafen.central._2009._11.faspsessionnetservice;

import java.net.MalformedURLException;
import java.util.Collection;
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

public class FASPSessionNETServiceClient {

    /**
     * Shared by every instance of this class; each create call passes the binding and URL
     * explicitly.
     */
    private static XFireProxyFactory proxyFactory = new XFireProxyFactory();
    /**
     * Set in create0 and null before it runs, so the constructor must call create0 before adding
     * any endpoint.
     */
    private Service service0;
    /**
     * Raw map from endpoint QName to Endpoint, filled only in the constructor with two entries, so
     * lookups for any other name fail in getEndpoint(QName).
     */
    private HashMap endpoints = new HashMap();

    public FASPSessionNETServiceClient() {
        // Must run first: addEndpoint below needs service0, and the binding QNames passed next
        // must match the two bindings that create0 registers.
        create0();
        // HTTP endpoint on the SOAP-over-HTTP binding, with a fixed default address that the
        // String-taking getter can replace on a single proxy.
        Endpoint FASPSessionNETServiceImplEP = service0.addEndpoint(new QName("urn:Solrafen:Central:2009/11:FASPSessionNETService", "FASPSessionNETServiceImpl"), new QName("urn:Solrafen:Central:2009/11:FASPSessionNETService", "FASPSessionNETServiceBinding"), "http://localhost:40001/services/soap/FASPSessionNET-200911");
        endpoints.put(new QName("urn:Solrafen:Central:2009/11:FASPSessionNETService", "FASPSessionNETServiceImpl"), FASPSessionNETServiceImplEP);
        // Second endpoint on the local-transport binding, addressed through XFire's in-process
        // transport rather than over the network.
        Endpoint FASPSessionNETServicePortLocalEndpointEP = service0.addEndpoint(new QName("urn:Solrafen:Central:2009/11:FASPSessionNETService", "FASPSessionNETServicePortLocalEndpoint"), new QName("urn:Solrafen:Central:2009/11:FASPSessionNETService", "FASPSessionNETServicePortLocalBinding"), "xfire.local://FASPSessionNETService");
        endpoints.put(new QName("urn:Solrafen:Central:2009/11:FASPSessionNETService", "FASPSessionNETServicePortLocalEndpoint"), FASPSessionNETServicePortLocalEndpointEP);
    }

    public Object getEndpoint(Endpoint endpoint) {
        try {
            // Builds a new proxy from the endpoint's binding and URL on every call; a malformed
            // URL is rethrown as the unchecked XFireRuntimeException, so callers need no checked
            // handling.
            return proxyFactory.create((endpoint).getBinding(), (endpoint).getUrl());
        } catch (MalformedURLException e) {
            throw new XFireRuntimeException("Invalid URL", e);
        }
    }

    public Object getEndpoint(QName name) {
        // Raw lookup, so the cast is not checked at compile time; only the two QNames put in the
        // constructor resolve.
        Endpoint endpoint = ((Endpoint) endpoints.get((name)));
        // An unknown name fails fast here instead of passing a null endpoint to the proxy factory.
        if ((endpoint) == null) {
            throw new IllegalStateException("No such endpoint!");
        }
        return getEndpoint(endpoint);
    }

    public Collection getEndpoints() {
        // Returns the map's values view, which holds exactly the two registered endpoints in no
        // defined order.
        return endpoints .values();
    }

    private void create0() {
        org.codehaus.xfire.transport.TransportManager tm = (org.codehaus.xfire.XFireFactory.newInstance().getXFire().getTransportManager());
        HashMap props = new HashMap();
        // Lets the annotation factory accept the interface class passed below as the service
        // class.
        props.put( "annotations.allow.interface", true);
        // Operations are read from the JSR-181 annotations on the port interface, and message
        // types are handled through a JAXB type registry under the Aegis binding provider.
        AnnotationServiceFactory asf = new AnnotationServiceFactory(new Jsr181WebAnnotations(), tm, new AegisBindingProvider(new JaxbTypeRegistry()));
        // Automatic binding creation is turned off, so the service carries only the two SOAP 1.1
        // bindings added explicitly below.
        asf.setBindingCreationEnabled(false);
        service0 = asf.create((solrafen.central._2009._11.faspsessionnetservice.FASPSessionNETServicePort.class), props);
        // HTTP binding; its QName is the one that the constructor's first endpoint refers to.
        asf.createSoap11Binding(service0, new QName("urn:Solrafen:Central:2009/11:FASPSessionNETService", "FASPSessionNETServiceBinding"), "http://schemas.xmlsoap.org/soap/http");
        // Local-transport binding, paired with the constructor's second endpoint.
        asf.createSoap11Binding(service0, new QName("urn:Solrafen:Central:2009/11:FASPSessionNETService", "FASPSessionNETServicePortLocalBinding"), "urn:xfire:transport:local");
    }

    public FASPSessionNETServicePort getFASPSessionNETServiceImpl() {
        // The cast holds because create0 built the service model behind this proxy from
        // FASPSessionNETServicePort; each call returns a new proxy.
        return ((FASPSessionNETServicePort)(this).getEndpoint(new QName("urn:Solrafen:Central:2009/11:FASPSessionNETService", "FASPSessionNETServiceImpl")));
    }

    public FASPSessionNETServicePort getFASPSessionNETServiceImpl(String url) {
        FASPSessionNETServicePort var = getFASPSessionNETServiceImpl();
        // Changes the address on this new proxy only; the Endpoint in the map keeps its default
        // URL, so later no-argument calls are unaffected.
        org.codehaus.xfire.client.Client.getInstance(var).setUrl(url);
        return var;
    }

    public FASPSessionNETServicePort getFASPSessionNETServicePortLocalEndpoint() {
        // Same lookup as the HTTP getter, but for the local-transport endpoint.
        return ((FASPSessionNETServicePort)(this).getEndpoint(new QName("urn:Solrafen:Central:2009/11:FASPSessionNETService", "FASPSessionNETServicePortLocalEndpoint")));
    }

    public FASPSessionNETServicePort getFASPSessionNETServicePortLocalEndpoint(String url) {
        FASPSessionNETServicePort var = getFASPSessionNETServicePortLocalEndpoint();
        // Overrides the URL on this proxy alone, as in the HTTP variant.
        org.codehaus.xfire.client.Client.getInstance(var).setUrl(url);
        return var;
    }

}
