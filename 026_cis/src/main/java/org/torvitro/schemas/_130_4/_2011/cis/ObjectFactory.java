/*
 * JAXB registry for the CIS package. It has plain factories for the three bound types and element
 * declarations that wrap an instance in a JAXBElement with its CIS element name, so a context
 * built from this package can marshal and unmarshal them as root elements.
 */
package org.torvitro.schemas._130_4._2011.cis;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/** The elements and types of the SCTE 130-4 CIS schema that the code uses. */
@XmlRegistry
public class ObjectFactory {
    static final String NS = "http://www.torvitro.org/schemas/130-4/2011/cis";

    /**
     * These plain factories let JAXB and callers create the bound types without an element name.
     */
    public CISNotificationType createCISNotificationType() { return new CISNotificationType(); }
    public CISNotificationRegistrationRequestType createCISNotificationRegistrationRequestType() { return new CISNotificationRegistrationRequestType(); }
    public CISNotificationRegistrationResponseType createCISNotificationRegistrationResponseType() { return new CISNotificationRegistrationResponseType(); }

    /**
     * The name in the annotation and the QName built in the method must stay equal, or the wrapped
     * element will not be read back as this type.
     */
    @XmlElementDecl(namespace = NS, name = "CISNotification")
    public JAXBElement<CISNotificationType> createCISNotification(CISNotificationType value) {
        // The declared type is the exact class; JAXB still marshals a subclass instance correctly,
        // as an xsi:type.
        return new JAXBElement<CISNotificationType>(new QName(NS, "CISNotification"), CISNotificationType.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "CISNotificationRegistrationRequest")
    public JAXBElement<CISNotificationRegistrationRequestType> createCISNotificationRegistrationRequest(CISNotificationRegistrationRequestType value) {
        return new JAXBElement<CISNotificationRegistrationRequestType>(new QName(NS, "CISNotificationRegistrationRequest"), CISNotificationRegistrationRequestType.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "CISNotificationRegistrationResponse")
    public JAXBElement<CISNotificationRegistrationResponseType> createCISNotificationRegistrationResponse(CISNotificationRegistrationResponseType value) {
        return new JAXBElement<CISNotificationRegistrationResponseType>(new QName(NS, "CISNotificationRegistrationResponse"), CISNotificationRegistrationResponseType.class, value);
    }
}
