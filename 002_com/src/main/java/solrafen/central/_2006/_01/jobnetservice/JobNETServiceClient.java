/*
 * Builds an XFire client for the JobNET submit port. The constructor creates the service model
 * from the port interface's annotations, binding types through Aegis with the JAXB 2 type
 * registry. It then adds a SOAP 1.1 binding and one endpoint at a fixed local address. The getters
 * look up that endpoint and turn it into a typed proxy.
 */
package solrafen.central._2006._01.jobnetservice;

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

/** XFire client of the JobNET 2006/01 port, in the form of its FASPSessionNET 2009/11 sibling. */
public class JobNETServiceClient {

    private static final String NS = "urn:Solrafen:Central:2006/01:JobNETService";
    /**
     * Static, so every client instance creates its proxies through one factory.
     */
    private static XFireProxyFactory proxyFactory = new XFireProxyFactory();
    private Service service0;
    private HashMap<QName, Endpoint> endpoints = new HashMap<QName, Endpoint>();

    public JobNETServiceClient() {
        org.codehaus.xfire.transport.TransportManager tm = org.codehaus.xfire.XFireFactory.newInstance().getXFire().getTransportManager();
        HashMap<String, Object> props = new HashMap<String, Object>();
        // Lets the annotation factory build the service from an interface instead of an
        // implementation class.
        props.put("annotations.allow.interface", true);
        AnnotationServiceFactory asf = new AnnotationServiceFactory(new Jsr181WebAnnotations(), tm, new AegisBindingProvider(new JaxbTypeRegistry()));
        // Automatic binding creation is off, so the SOAP 1.1 binding added next is the only one.
        asf.setBindingCreationEnabled(false);
        service0 = asf.create(JobNETServicePort.class, props);
        asf.createSoap11Binding(service0, new QName(NS, "JobNETServiceBinding"), "http://schemas.xmlsoap.org/soap/http");
        // The endpoint and binding QNames here must match the ones used by the lookup in
        // getJobNETServiceImpl.
        Endpoint ep = service0.addEndpoint(new QName(NS, "JobNETServiceImpl"), new QName(NS, "JobNETServiceBinding"),
                "http://localhost:40001/services/soap/JobNET-200601");
        endpoints.put(new QName(NS, "JobNETServiceImpl"), ep);
    }

    public JobNETServicePort getJobNETServiceImpl() {
        Endpoint endpoint = endpoints.get(new QName(NS, "JobNETServiceImpl"));
        try {
            return (JobNETServicePort) proxyFactory.create(endpoint.getBinding(), endpoint.getUrl());
        } catch (MalformedURLException e) {
            // A malformed endpoint URL becomes an unchecked XFire exception, so callers need no
            // checked-exception handling.
            throw new XFireRuntimeException("Invalid URL", e);
        }
    }

    public JobNETServicePort getJobNETServiceImpl(String url) {
        JobNETServicePort var = getJobNETServiceImpl();
        // Sets the address on this proxy's own client only, leaving the stored endpoint unchanged
        // for later proxies.
        org.codehaus.xfire.client.Client.getInstance(var).setUrl(url);
        return var;
    }
}
