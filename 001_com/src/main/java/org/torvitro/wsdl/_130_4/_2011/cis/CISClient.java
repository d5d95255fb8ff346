/*
 * Declares the operations a CIS server calls on a CIS client as a BARE SOAP port. Each request
 * element is the whole SOAP body, and the returned value is the response element. The service
 * check and service status operations use core schema types, and the two notification operations
 * use the CIS schema.
 */
package org.torvitro.wsdl._130_4._2011.cis;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/** The CIS client port of SCTE 130-4 (the callouts a CIS server makes). */
@WebService(targetNamespace = "http://www.torvitro.org/wsdl/130-4/2011/cis", name = "CISClient")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface CISClient {

    /**
     * In BARE style, the WebParam and WebResult names and namespaces are the body element names on
     * the wire, so they must match the schema's global elements exactly.
     */
    @WebMethod
    @WebResult(name = "ServiceCheckResponse", targetNamespace = "http://www.torvitro.org/schemas/130-2/2008a/core", partName = "response")
    org.torvitro.schemas._130_2._2008a.core.ServiceCheckResponseType serviceCheckRequest(@WebParam(partName = "request", name = "ServiceCheckRequest", targetNamespace = "http://www.torvitro.org/schemas/130-2/2008a/core") org.torvitro.schemas._130_2._2008a.core.ServiceCheckRequestType request);

    /**
     * A deregistration notification is answered with an acknowledgement element, not a response.
     */
    @WebMethod
    @WebResult(name = "CISDeregistrationAcknowledgement", targetNamespace = "http://www.torvitro.org/schemas/130-4/2011/cis", partName = "response")
    org.torvitro.schemas._130_4._2011.cis.CISDeregistrationAcknowledgementType deregistrationNotification(@WebParam(partName = "request", name = "CISDeregistrationNotification", targetNamespace = "http://www.torvitro.org/schemas/130-4/2011/cis") org.torvitro.schemas._130_4._2011.cis.CISDeregistrationNotificationType request);

    /**
     * The notification operation also answers with an acknowledgement,
     * CISNotificationAcknowledgement.
     */
    @WebMethod
    @WebResult(name = "CISNotificationAcknowledgement", targetNamespace = "http://www.torvitro.org/schemas/130-4/2011/cis", partName = "response")
    org.torvitro.schemas._130_4._2011.cis.CISNotificationAcknowledgementType notification(@WebParam(partName = "request", name = "CISNotification", targetNamespace = "http://www.torvitro.org/schemas/130-4/2011/cis") org.torvitro.schemas._130_4._2011.cis.CISNotificationType request);

    /**
     * Service status exchanges are core schema messages, like the check, so both element
     * namespaces point at the core schema.
     */
    @WebMethod
    @WebResult(name = "ServiceStatusAcknowledgement", targetNamespace = "http://www.torvitro.org/schemas/130-2/2008a/core", partName = "response")
    org.torvitro.schemas._130_2._2008a.core.ServiceStatusAcknowledgementType serviceStatusNotification(@WebParam(partName = "request", name = "ServiceStatusNotification", targetNamespace = "http://www.torvitro.org/schemas/130-2/2008a/core") org.torvitro.schemas._130_2._2008a.core.ServiceStatusNotificationType request);
}
