/*
 * Serves the client-side port as a SOAP endpoint with four operations. Each one logs "Executing
 * operation" with its name at info level, prints the request to standard output and returns null.
 * The only state the methods share is the static logger.
 */
package org.torvitro.wsdl._130_4._2011.cis;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import javax.jws.WebService;

import org.apache.log4j.Logger;

/**
 * endpointInterface makes CISClient the contract for the exposed operations, while the service,
 * port and namespace values name this endpoint as described by the WSDL at wsdlLocation.
 */
@WebService(
                      serviceName = "CISClientService",
                      portName = "CISClientPort",
                      targetNamespace = "http://www.torvitro.org/wsdl/130-4/2011/cis",
                      wsdlLocation = "cis/SCTE_130-4_2011.wsdl",
                      endpointInterface = "org.torvitro.wsdl._130_4._2011.cis.CISClient")
public class CISClientPortImpl implements CISClient {

	/**
	 * Wraps the log4j logger for this class in TitleWoContextLogger; the field is typed as Logger,
	 * so callers use the wrapper only through that type.
	 */
	private static final Logger LOG = new TitleWoContextLogger(Logger
			.getLogger(CISClientPortImpl.class));

	@Override
	public  org.torvitro.schemas._130_2._2008a.core.ServiceCheckResponseType
    serviceCheckRequest(
        org.torvitro.schemas._130_2._2008a.core.ServiceCheckRequestType request
    ) { 
        LOG.info("Executing operation serviceCheckRequest");
        // Writes the request's toString to standard output, apart from the log.
        System.out.println(request);
        // The response is null here and in the other three operations; no response object is built
        // from the request.
        org.torvitro.schemas._130_2._2008a.core.ServiceCheckResponseType _return = null;
        return _return;
    }

	@Override
	public  org.torvitro.schemas._130_4._2011.cis.CISDeregistrationAcknowledgementType
    deregistrationNotification(
        org.torvitro.schemas._130_4._2011.cis.CISDeregistrationNotificationType request
    )  { 
        LOG.info("Executing operation deregistrationNotification");
        System.out.println(request);
        org.torvitro.schemas._130_4._2011.cis.CISDeregistrationAcknowledgementType _return = null;
        return _return;
    }

	@Override
	public  org.torvitro.schemas._130_4._2011.cis.CISNotificationAcknowledgementType
    notification(
        org.torvitro.schemas._130_4._2011.cis.CISNotificationType request
    )  { 
        LOG.info("Executing operation notification");
        System.out.println(request);
        org.torvitro.schemas._130_4._2011.cis.CISNotificationAcknowledgementType _return = null;
        return _return;
    }

	@Override
	public  org.torvitro.schemas._130_2._2008a.core.ServiceStatusAcknowledgementType
    serviceStatusNotification(
        org.torvitro.schemas._130_2._2008a.core.ServiceStatusNotificationType request
    )  { 
        LOG.info("Executing operation serviceStatusNotification");
        System.out.println(request);
        org.torvitro.schemas._130_2._2008a.core.ServiceStatusAcknowledgementType _return = null;
        return _return;
    }

}
