/*
 * Converts between SOAP messages and bare XML with two XSLT stylesheets loaded from the classpath,
 * and builds SOAP fault messages. Each thread compiles its own transformer for each stylesheet on
 * first use and reuses it afterwards, resetting it before every transform. Both conversion methods
 * serialize the result to a trimmed string and wrap any failure in a RuntimeException.
 */
package com.ericsson.cms.services.utils;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

@SuppressWarnings("UnstableApiUsage")
public class SoapUtil {
    private static final String REM_SOAP_XSLT = "com/ericsson/cms/services/utils/remove_soap_env.xsl";
    private static final String ADD_SOAP_XSLT = "com/ericsson/cms/services/utils/add_soap_env.xsl";

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(SoapUtil.class.getName()));
    /**
     * Compiled lazily per thread with a Saxon factory whose URI resolver is a ResourceResolver, so
     * references inside the stylesheet are resolved through it. A compile failure is logged and
     * thrown as an Error; since ThreadLocal stores nothing when the initializer throws, the next
     * get() on that thread tries again.
     */
    private static final ThreadLocal<Transformer> remEnvTransformer = ThreadLocal.withInitial(() -> {
        InputStream is = SoapUtil.class.getClassLoader().getResourceAsStream(REM_SOAP_XSLT);
        try {
            TransformerFactory factory = XmlUtil.createTransformerFactory(SoapUtil.class.getClassLoader());
            ResourceResolver resourceResolver = new ResourceResolver();
            factory.setURIResolver(resourceResolver);
            return factory.newTransformer(new StreamSource(is));
        } catch (TransformerException e) {
            logger.error(e.getMessage(), e);
            throw new Error();
        }
    });

    /**
     * Built the same way as remEnvTransformer, from the envelope-adding stylesheet.
     */
    private static final ThreadLocal<Transformer> addEnvTransformer = ThreadLocal.withInitial(() -> {
        InputStream is = SoapUtil.class.getClassLoader().getResourceAsStream(ADD_SOAP_XSLT);
        try {
            TransformerFactory factory = XmlUtil.createTransformerFactory(SoapUtil.class.getClassLoader());
            ResourceResolver resourceResolver = new ResourceResolver();
            factory.setURIResolver(resourceResolver);
            return factory.newTransformer(new StreamSource(is));
        } catch (TransformerException e) {
            logger.error(e.getMessage(), e);
            throw new Error();
        }
    });

    private SoapUtil() {}

    /**
     * Removes the whitespace and soap envelope from the xml document.
     *
     * @param soapMsg XML in soap format.
     * @return Whitespace trimmed xml string without soap envelope
     */
    public static String removeSoapEnvelope(Document soapMsg) {
        StringWriter sw = new StringWriter();
        Result result = new StreamResult(sw);

        try {
            // An Error from the per-thread initializer is not an Exception, so it passes through
            // this catch unwrapped.
            Transformer transformer = getRemEnvTransformer();
            transformer.transform(new DOMSource(soapMsg), result);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Trimming drops any leading or trailing whitespace the stylesheet emits around the
        // result.
        return sw.toString().trim();
    }

    /**
     * Adds the soap envelope to the xml document.
     *
     * @param xmlMsg XML document.
     * @return String with soap envelope added
     */
    public static String addSoapEnvelope(Document xmlMsg) {
        StringWriter sw = new StringWriter();
        Result result = new StreamResult(sw);

        try {
            Transformer transformer = getAddEnvTransformer();
            transformer.transform(new DOMSource(xmlMsg), result);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return sw.toString().trim();
    }

    private static Transformer getRemEnvTransformer() {
        Transformer transformer = remEnvTransformer.get();
        // reset() returns the cached transformer to its freshly compiled state, so parameters or
        // output properties from an earlier transform do not carry over.
        transformer.reset();
        return transformer;
    }

    private static Transformer getAddEnvTransformer() {
        Transformer transformer = addEnvTransformer.get();
        transformer.reset();
        return transformer;
    }

    /**
     * Removing the value makes the next use on this thread compile the stylesheet again.
     */
    void cleanRemEnvTransformer() {
        remEnvTransformer.remove();
    }

    void cleanAddEnvTransformer() {
        addEnvTransformer.remove();
    }

    /**
     * Returns null both for a null message and when writing or decoding fails; the failure is
     * logged rather than thrown.
     */
    private static String soapMessageToString(SOAPMessage message) {
        String result = null;

        try {
            if (message != null) {
                try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                    message.writeTo(baos);
                    // The bytes are decoded with the charset the message was written in.
                    Object encoding = message.getProperty(SOAPMessage.CHARACTER_SET_ENCODING);
                    result = baos.toString(encoding != null ? encoding.toString() : "UTF-8");
                }
            }
        } catch (Exception ex) {
            logger.error(ex);
        }

        return result;
    }

    /**
     * Builds a message from a default MessageFactory, which produces SOAP 1.1, whose body holds a
     * single fault with only its fault string set to reason. A SOAPException becomes a
     * RuntimeException, but a serialization failure yields null.
     */
    public static String generateSOAPErrMessage(String reason) {
        SOAPMessage msg;
        try {
            MessageFactory mf = MessageFactory.newInstance();
            msg = mf.createMessage();
            SOAPBody soapBody = msg.getSOAPPart().getEnvelope().getBody();
            SOAPFault soapFault = soapBody.addFault();
            soapFault.setFaultString(reason);
        } catch (SOAPException ex) {
            throw new RuntimeException(ex);
        }

        return soapMessageToString(msg);
    }
}
