/*
 * Delivers one CIS notification body to a list of SOAP endpoints and reports which endpoints did
 * not accept it. A single SOAP message and connection are reused for all URLs. Before each call
 * the body is emptied and refilled from the text, with a fresh UUID replacing the placeholder. A
 * call counts as delivered only when the reply has no fault and its first StatusCode element has a
 * class attribute of 0. Each delivery increments totalCount, which keeps growing across send calls
 * until setTotalCount resets it.
 */
package com.ericsson.cms.devices.webservices.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * CIS soap call utility
 */
public class CISSoapCaller {

    private static final Logger logger = Logger.getLogger(CISSoapCaller.class);

    private static final String STATUS_CODE_NODE = "StatusCode";

    /**
     * Holds the number of deliveries across all send calls on this instance, not only the last
     * one.
     */
    private Integer totalCount = 0;

    /**
     * Returns the URLs that failed, so an empty list means every URL accepted. Errors while
     * building the message or opening the connection propagate, while an error for one URL is
     * logged and only marks that URL as failed.
     */
    public List<String> send(String cisMessage, List<String> urls) throws Exception {
        logger.info("Making CIS Notifications to " + urls);

        List<String> failUrls = new ArrayList<String>();

        MessageFactory messageFactory = MessageFactory.newInstance();
        SOAPMessage message = messageFactory.createMessage();
        SOAPPart soapPart = message.getSOAPPart();

        // SOAP Envelope
        SOAPEnvelope envelope = soapPart.getEnvelope();

        MimeHeaders headers = message.getMimeHeaders();
        headers.addHeader("SOAPAction", "");
        SOAPBody requestBody = envelope.getBody();

        SOAPConnection connection = null;
        SOAPMessage reply = null;

        try {
            connection = SOAPConnectionFactory.newInstance().createConnection();

            for (String url : urls) {
                try {
                    // Parsed again for each URL so every endpoint gets its own message UID.
                    Document bodyDoc = XmlUtils.parseXmlString(injectMessageUUID(cisMessage));
                    // Clears the previous URL's content. Without this, bodies would accumulate in
                    // the shared message.
                    requestBody.removeContents();
                    requestBody.addDocument(bodyDoc);
                    logger.debug("Sending notification to : " + url);
                    reply = connection.call(message, url);
                    logger.debug("Receive notification from: " + url);

                    SOAPBody body = reply.getSOAPBody();
                    if (body.getFault() != null)
                    {
                        failUrls.add(url);
                        continue;
                    }
                    
                    Document responseDocument = body.extractContentAsDocument();
                    // A reply without a StatusCode element, or with a non-numeric class, raises an
                    // exception that the catch below handles by recording the URL as failed.
                    Element statusNode = (Element) responseDocument.getElementsByTagName(STATUS_CODE_NODE).item(0);
                    Integer statusCode = Integer.parseInt(statusNode.getAttribute("class"));
                    // Example: class="0" counts a delivery, while class="3" adds the URL to the
                    // failure list.
                    if (statusCode != null && statusCode == 0) {
                    	increaseCount();
                        continue;
                    }
                    failUrls.add(url);
                } catch (Exception e) {
                    logger.error("Fail to send to callout url: " + url + " Error: " + e.getMessage(), e);
                    failUrls.add(url);
                }

            }
            
            return failUrls;

        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }
    
    /**
     * replaceFirst treats the placeholder as a regular expression, but it has no special
     * characters, so it matches literally. Only the first occurrence is replaced, and a message
     * without the placeholder is returned unchanged.
     */
    public String injectMessageUUID(String cisMessage) {
    	return cisMessage.replaceFirst("msg_uid_missing", UUID.randomUUID().toString());
    }
    
    public void increaseCount() {
    	this.totalCount++;
    }

    /**
     * Get the count of successfully delivered notifications
     * 
     * @return -- count of successfully delivered notifications
     */
    public Integer getTotalCount() {
        return totalCount;
    }

    /**
     * Set the count of successfully delivered notifications
     * 
     * @param totalCount
     */
    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

}
