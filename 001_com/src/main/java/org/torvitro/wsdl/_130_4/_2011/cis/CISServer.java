/*
 * Declares the operations a CIS client calls on a CIS server as a BARE SOAP port. Each request
 * element is the whole body, and the result is the matching response element. The operations cover
 * the service check, queries with cursor creation and cancellation, feature and qualifier
 * listings, and notification registration with its listing and deregistration. Only the service
 * check uses core schema types; all other operations use the CIS schema.
 */
package org.torvitro.wsdl._130_4._2011.cis;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/** The CIS server port of SCTE 130-4 (the operations a CIS client calls). */
@WebService(targetNamespace = "http://www.torvitro.org/wsdl/130-4/2011/cis", name = "CISServer")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface CISServer {

    /**
     * Uses the same element names as the client port's check, so one pair of core types serves
     * both directions.
     */
    @WebMethod
    @WebResult(name = "ServiceCheckResponse", targetNamespace = "http://www.torvitro.org/schemas/130-2/2008a/core", partName = "response")
    org.torvitro.schemas._130_2._2008a.core.ServiceCheckResponseType serviceCheckRequest(@WebParam(partName = "request", name = "ServiceCheckRequest", targetNamespace = "http://www.torvitro.org/schemas/130-2/2008a/core") org.torvitro.schemas._130_2._2008a.core.ServiceCheckRequestType request);

    /**
     * WebMethod sets no operationName, so each WSDL operation takes its Java method name, and
     * renaming a method changes the published contract.
     */
    @WebMethod
    @WebResult(name = "CISQueryResponse", targetNamespace = "http://www.torvitro.org/schemas/130-4/2011/cis", partName = "response")
    org.torvitro.schemas._130_4._2011.cis.CISQueryResponseType query(@WebParam(partName = "request", name = "CISQueryRequest", targetNamespace = "http://www.torvitro.org/schemas/130-4/2011/cis") org.torvitro.schemas._130_4._2011.cis.CISQueryRequestType request);

    /**
     * BARE style allows one body part per direction, so each operation has exactly one request
     * parameter and one result.
     */
    @WebMethod
    @WebResult(name = "CISListSupportedFeaturesResponse", targetNamespace = "http://www.torvitro.org/schemas/130-4/2011/cis", partName = "response")
    org.torvitro.schemas._130_4._2011.cis.CISListSupportedFeaturesResponseType listSupportedFeatures(@WebParam(partName = "request", name = "CISListSupportedFeaturesRequest", targetNamespace = "http://www.torvitro.org/schemas/130-4/2011/cis") org.torvitro.schemas._130_4._2011.cis.CISListSupportedFeaturesRequestType request);

    /**
     * This request is the one CISServiceHelper parses from XML into a CISNotificationData and
     * answers with the response XML it builds.
     */
    @WebMethod
    @WebResult(name = "CISNotificationRegistrationResponse", targetNamespace = "http://www.torvitro.org/schemas/130-4/2011/cis", partName = "response")
    org.torvitro.schemas._130_4._2011.cis.CISNotificationRegistrationResponseType registerNotification(@WebParam(partName = "request", name = "CISNotificationRegistrationRequest", targetNamespace = "http://www.torvitro.org/schemas/130-4/2011/cis") org.torvitro.schemas._130_4._2011.cis.CISNotificationRegistrationRequestType request);

    /**
     * The request and response element names pair by prefix, here CISCancelCursorRequest with
     * CISCancelCursorResponse, both in the CIS namespace.
     */
    @WebMethod
    @WebResult(name = "CISCancelCursorResponse", targetNamespace = "http://www.torvitro.org/schemas/130-4/2011/cis", partName = "response")
    org.torvitro.schemas._130_4._2011.cis.CISCancelCursorResponseType cancelCursor(@WebParam(partName = "request", name = "CISCancelCursorRequest", targetNamespace = "http://www.torvitro.org/schemas/130-4/2011/cis") org.torvitro.schemas._130_4._2011.cis.CISCancelCursorRequestType request);

    /**
     * The Java name deregisterNotification and the CISNotificationDeregister element names differ;
     * only the element names appear in the body.
     */
    @WebMethod
    @WebResult(name = "CISNotificationDeregisterResponse", targetNamespace = "http://www.torvitro.org/schemas/130-4/2011/cis", partName = "response")
    org.torvitro.schemas._130_4._2011.cis.CISNotificationDeregisterResponseType deregisterNotification(@WebParam(partName = "request", name = "CISNotificationDeregisterRequest", targetNamespace = "http://www.torvitro.org/schemas/130-4/2011/cis") org.torvitro.schemas._130_4._2011.cis.CISNotificationDeregisterRequestType request);

    /**
     * The method name is plural, but the elements are singular CISListNotificationRegistration
     * names, and only those reach the wire.
     */
    @WebMethod
    @WebResult(name = "CISListNotificationRegistrationResponse", targetNamespace = "http://www.torvitro.org/schemas/130-4/2011/cis", partName = "response")
    org.torvitro.schemas._130_4._2011.cis.CISListNotificationRegistrationResponseType listNotificationRegistrations(@WebParam(partName = "request", name = "CISListNotificationRegistrationRequest", targetNamespace = "http://www.torvitro.org/schemas/130-4/2011/cis") org.torvitro.schemas._130_4._2011.cis.CISListNotificationRegistrationRequestType request);

    /**
     * Like the other CIS operations, its partName values request and response are the WSDL message
     * part names.
     */
    @WebMethod
    @WebResult(name = "CISListQualifiersResponse", targetNamespace = "http://www.torvitro.org/schemas/130-4/2011/cis", partName = "response")
    org.torvitro.schemas._130_4._2011.cis.CISListQualifiersResponseType listQualifiers(@WebParam(partName = "request", name = "CISListQualifiersRequest", targetNamespace = "http://www.torvitro.org/schemas/130-4/2011/cis") org.torvitro.schemas._130_4._2011.cis.CISListQualifiersRequestType request);

    /**
     * The result type comes from the CIS schema package, like the request, so both must be in the
     * JAXB context of the port.
     */
    @WebMethod
    @WebResult(name = "CISCreateCursorResponse", targetNamespace = "http://www.torvitro.org/schemas/130-4/2011/cis", partName = "response")
    org.torvitro.schemas._130_4._2011.cis.CISCreateCursorResponseType createCursor(@WebParam(partName = "request", name = "CISCreateCursorRequest", targetNamespace = "http://www.torvitro.org/schemas/130-4/2011/cis") org.torvitro.schemas._130_4._2011.cis.CISCreateCursorRequestType request);
}
