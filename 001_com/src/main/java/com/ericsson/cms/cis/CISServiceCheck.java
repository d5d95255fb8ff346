/*
 * Parses service check requests and builds service check responses with JAXB.
 * validateServiceCheckRequestType unmarshals incoming XML through a StAX reader with DTDs and
 * external entities turned off, and accepts only a ServiceCheckRequestType root.
 * getServiceCheckResponse builds the response with the site's CMS identity, a message id, the
 * echoed request message id, and a status code with optional notes. It marshals the response to a
 * UTF-8 string. Marshalling failures are logged and returned as null rather than thrown.
 */
package com.ericsson.cms.cis;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.apache.log4j.Logger;
import org.torvitro.schemas._130_2._2008a.core.NoteType;
import org.torvitro.schemas._130_2._2008a.core.ObjectFactory;
import org.torvitro.schemas._130_2._2008a.core.ServiceCheckRequestType;
import org.torvitro.schemas._130_2._2008a.core.ServiceCheckResponseType;
import org.torvitro.schemas._130_2._2008a.core.StatusCodeType;

public class CISServiceCheck {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(CISServiceCheck.class));

    private CISServiceCheck() {

    }

    /**
     * 
     * @param inputXML
     * @return
     * @throws CISException
     */
    @SuppressWarnings("restriction")
    public static ServiceCheckRequestType validateServiceCheckRequestType(String inputXML) throws CISException {
        ServiceCheckRequestType serviceCheckType;

        try {
            // A new JAXBContext is created on every validation call.
            JAXBContext jc = JAXBContext
                    .newInstance(ServiceCheckRequestType.class);
            Unmarshaller jaxbUnmarshaller = jc.createUnmarshaller();

            StringReader requestReader = new StringReader(inputXML);

            // parse without DTDs or external entities
            XMLInputFactory inputFactory = XMLInputFactory.newFactory();
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);

            @SuppressWarnings("unchecked")
            JAXBElement<ServiceCheckRequestType> request =
                    (JAXBElement<ServiceCheckRequestType>) jaxbUnmarshaller
                            .unmarshal(inputFactory.createXMLStreamReader(requestReader));
            // A document that unmarshals to any other declared type is refused with code 12, and
            // the type is named in the message.
            if (request.getDeclaredType() == ServiceCheckRequestType.class) {
                serviceCheckType = request.getValue();
            } else {
                throw new CISException(12, request.getDeclaredType() + " request type is not supported");
            }
        } catch (JAXBException | XMLStreamException e) {
            logger.error("Failed to convert to JAXBElement<ServiceCheckRequestType>" + e, e);
            throw new CISException(2, "Message validation failed");
        }

        return serviceCheckType;

    }
    
    /**
     * @param siteId This parameter represents the site the response is generated for.
     * @param messageRef This parameter represents value of messageId element of service check request.
     * @param errorCode This parameter represents transaction status of the service check request.
     * @param errors This parameter represents optional error messages.
     * @return This return value returns service response string for the service check request xml.
     */
    public static String getServiceCheckResponse(int siteId, String messageRef,
            int errorCode, String... errors) {
        
        logger.debug("Generating service check response xml with parameters: siteId=" + siteId + 
                " messageRef=" + messageRef + " errorCode=" + errorCode);
        
        // Calling with no error strings gives an empty list and no notes; only an explicit null
        // array leaves the list null, and getCISServiceCheckResponse handles that case too.
        List<String> errorList = null;
        if (errors != null) {
            errorList = Arrays.asList(errors);
        }
        
        String serviceCheckReponseXml = null;
        // On JAXB or IO failure the exception is logged and null is returned, so callers must
        // handle a null response.
        try {
            serviceCheckReponseXml = getCISServiceCheckResponse(siteId, messageRef, errorCode, errorList);
        } catch (JAXBException | IOException e) {
            logger.error("Exception while trying to generate ServiceCheckResponse xml" + e, e);
        }

        logger.debug("ServiceCheckResponse xml: " + serviceCheckReponseXml);
        return serviceCheckReponseXml;
    }

    /**
     * @param errorCode
     * @return
     * @throws JAXBException
     * @throws IOException 
     */
    private static String getCISServiceCheckResponse(Integer siteId, String messageRef, int errorCode,
            List<String> errorList) throws JAXBException, IOException {
        ObjectFactory objectFactory = new ObjectFactory();
        ServiceCheckResponseType response = objectFactory.createServiceCheckResponseType();

        CISServiceHelper helper = new CISServiceHelper();
        // Identity is resolved per site by CISServiceHelper. The response also gets its own
        // messageId from the helper, separate from messageRef, which echoes the request's
        // messageId.
        response.setIdentity(helper.getCmsIdentity(siteId));
        response.setMessageId(helper.getMessageUid());
        response.setVersion("1.0");

        // A null request messageId is written as an empty string, so messageRef always has a
        // value.
        if (messageRef == null) {
            messageRef = "";
        }
        response.setMessageRef(messageRef);

        StatusCodeType statuscode = new StatusCodeType();
        // errorCode becomes the status code's class; for example, errorCode 2 with errors "a" and
        // "b" yields class 2 and two notes, "a" then "b", in that order.
        statuscode.setClazz(BigInteger.valueOf(errorCode));
        if (errorList != null) {
            for (String error : errorList) {
                NoteType note = objectFactory.createNoteType();
                note.setValue(error);
                statuscode.getNote().add(note);
            }
        }

        response.setStatusCode(statuscode);
        return convertServiceCheckResponseTypeToXml(response);

    }

    /**
     * 
     * @param response
     * @return
     * @throws JAXBException
     * @throws IOException 
     */
    private static String convertServiceCheckResponseTypeToXml(ServiceCheckResponseType response)
            throws JAXBException, IOException {
        ObjectFactory objectFactory = new ObjectFactory();
        JAXBElement<ServiceCheckResponseType> serviceResponseType =
                objectFactory.createServiceCheckResponse(response);
        // The context and marshaller are rebuilt for every response.
        JAXBContext jaxbContext = JAXBContext.newInstance(ServiceCheckResponseType.class);
        Marshaller marshaller = jaxbContext.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        // this will convert marshall xml to string
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            // Marshalled into memory so the XML can be returned as a string.
            marshaller.marshal(serviceResponseType, outputStream);
            // toString decodes with UTF-8, the marshaller's default output encoding.
            String cisServiceCheckResponse = outputStream.toString("UTF-8");
            return cisServiceCheckResponse;
        }
      
    }
}
