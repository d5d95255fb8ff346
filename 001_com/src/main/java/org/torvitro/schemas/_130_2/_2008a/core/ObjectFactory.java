/*
 * Registers the core schema's element declarations and type factories, so a JAXB context built on
 * this package can read and write them. Each element factory wraps a value in a JAXBElement under
 * the core namespace. The ServiceCheck pair and Ext are the only global elements declared here.
 */
package org.torvitro.schemas._130_2._2008a.core;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/** The elements and types of the SCTE 130-2 core schema that the code uses. */
@XmlRegistry
public class ObjectFactory {
    /**
     * Package-private so MsgBaseType can name the same namespace in its Ext reference. It must
     * equal the namespace in package-info.
     */
    static final String NS = "http://www.torvitro.org/schemas/130-2/2008a/core";

    public NoteType createNoteType() { return new NoteType(); }
    public ContentType createContentType() { return new ContentType(); }
    public StatusCodeType createStatusCodeType() { return new StatusCodeType(); }
    public ServiceCheckRequestType createServiceCheckRequestType() { return new ServiceCheckRequestType(); }
    public ServiceCheckResponseType createServiceCheckResponseType() { return new ServiceCheckResponseType(); }

    @XmlElementDecl(namespace = NS, name = "Ext")
    public JAXBElement<Object> createExt(Object value) {
        return new JAXBElement<Object>(new QName(NS, "Ext"), Object.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "ServiceCheckRequest")
    public JAXBElement<ServiceCheckRequestType> createServiceCheckRequest(ServiceCheckRequestType value) {
        return new JAXBElement<ServiceCheckRequestType>(new QName(NS, "ServiceCheckRequest"), ServiceCheckRequestType.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "ServiceCheckResponse")
    public JAXBElement<ServiceCheckResponseType> createServiceCheckResponse(ServiceCheckResponseType value) {
        return new JAXBElement<ServiceCheckResponseType>(new QName(NS, "ServiceCheckResponse"), ServiceCheckResponseType.class, value);
    }
}
