/*
 * Serves the server-side port as a SOAP endpoint with nine operations: service check, query,
 * supported features, qualifiers, cursor creation and cancellation, and notification registration,
 * deregistration and listing. Each one logs "Executing operation" with its name at info level,
 * prints the request to standard output and returns null. The methods keep no state between calls,
 * so no operation can see what another one received; the static logger is the only shared member.
 */
package org.torvitro.wsdl._130_4._2011.cis;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import javax.jws.WebService;

import org.apache.log4j.Logger;

/**
 * endpointInterface makes CISServer the contract for these operations, while the service, port and
 * namespace values name this endpoint as described by the WSDL at wsdlLocation.
 */
@WebService(
                      serviceName = "CISServerService",
                      portName = "CISServerPort",
                      targetNamespace = "http://www.torvitro.org/wsdl/130-4/2011/cis",
                      wsdlLocation = "cis/SCTE_130-4_2011.wsdl",
                      endpointInterface = "org.torvitro.wsdl._130_4._2011.cis.CISServer")
                      
public class CISServerPortImpl implements CISServer {

	/**
	 * A static logger, so every instance shares it, including the several instances a launcher may
	 * publish at different addresses.
	 */
	private static final Logger LOG = new TitleWoContextLogger(Logger
			.getLogger(CISServerPortImpl.class));

    @Override
    public org.torvitro.schemas._130_2._2008a.core.ServiceCheckResponseType serviceCheckRequest(org.torvitro.schemas._130_2._2008a.core.ServiceCheckRequestType request) { 
        LOG.info("Executing operation serviceCheckRequest");
        // Writes the request's toString to standard output rather than to the logger.
        System.out.println(request);
        org.torvitro.schemas._130_2._2008a.core.ServiceCheckResponseType _return = null;
        return _return;
    }

    @Override
    public org.torvitro.schemas._130_4._2011.cis.CISQueryResponseType query(org.torvitro.schemas._130_4._2011.cis.CISQueryRequestType request) { 
        LOG.info("Executing operation query");
        System.out.println(request);
        // The query request is not read beyond printing it, and the caller gets a null response.
        org.torvitro.schemas._130_4._2011.cis.CISQueryResponseType _return = null;
        return _return;
    }

    @Override
    public org.torvitro.schemas._130_4._2011.cis.CISListSupportedFeaturesResponseType listSupportedFeatures(org.torvitro.schemas._130_4._2011.cis.CISListSupportedFeaturesRequestType request) { 
        LOG.info("Executing operation listSupportedFeatures");
        System.out.println(request);
        // Returns null instead of a feature list built from the request.
        org.torvitro.schemas._130_4._2011.cis.CISListSupportedFeaturesResponseType _return = null;
        return _return;
    }

    @Override
    public org.torvitro.schemas._130_4._2011.cis.CISNotificationRegistrationResponseType registerNotification(org.torvitro.schemas._130_4._2011.cis.CISNotificationRegistrationRequestType request) { 
        LOG.info("Executing operation registerNotification");
        System.out.println(request);
        // The registration is not stored anywhere, so listNotificationRegistrations and
        // deregisterNotification cannot see it later.
        org.torvitro.schemas._130_4._2011.cis.CISNotificationRegistrationResponseType _return = null;
        return _return;
    }

    @Override
    public org.torvitro.schemas._130_4._2011.cis.CISCancelCursorResponseType cancelCursor(org.torvitro.schemas._130_4._2011.cis.CISCancelCursorRequestType request) { 
        LOG.info("Executing operation cancelCursor");
        System.out.println(request);
        // No cursor is looked up or released; the response is null.
        org.torvitro.schemas._130_4._2011.cis.CISCancelCursorResponseType _return = null;
        return _return;
    }

    @Override
    public org.torvitro.schemas._130_4._2011.cis.CISNotificationDeregisterResponseType deregisterNotification(org.torvitro.schemas._130_4._2011.cis.CISNotificationDeregisterRequestType request) { 
        LOG.info("Executing operation deregisterNotification");
        System.out.println(request);
        // Nothing is removed, because registerNotification keeps no record; the response is null.
        org.torvitro.schemas._130_4._2011.cis.CISNotificationDeregisterResponseType _return = null;
        return _return;
    }

    @Override
    public org.torvitro.schemas._130_4._2011.cis.CISListNotificationRegistrationResponseType listNotificationRegistrations(org.torvitro.schemas._130_4._2011.cis.CISListNotificationRegistrationRequestType request) { 
        LOG.info("Executing operation listNotificationRegistrations");
        System.out.println(request);
        // Returns null instead of a list of registrations.
        org.torvitro.schemas._130_4._2011.cis.CISListNotificationRegistrationResponseType _return = null;
        return _return;
    }

    @Override
    public org.torvitro.schemas._130_4._2011.cis.CISListQualifiersResponseType listQualifiers(org.torvitro.schemas._130_4._2011.cis.CISListQualifiersRequestType request) { 
        LOG.info("Executing operation listQualifiers");
        System.out.println(request);
        // Returns null instead of a qualifier list.
        org.torvitro.schemas._130_4._2011.cis.CISListQualifiersResponseType _return = null;
        return _return;
    }

    @Override
    public org.torvitro.schemas._130_4._2011.cis.CISCreateCursorResponseType createCursor(org.torvitro.schemas._130_4._2011.cis.CISCreateCursorRequestType request) { 
        LOG.info("Executing operation createCursor");
        System.out.println(request);
        // No cursor is created or kept, so a later cancelCursor call has nothing to act on.
        org.torvitro.schemas._130_4._2011.cis.CISCreateCursorResponseType _return = null;
        return _return;
    }

}
