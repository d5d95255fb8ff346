/*
 * Tests the CIS helpers on literal XML. A registration is parsed, validated and answered; a
 * service check is parsed and answered; and two malformed registrations must fail. Variants come
 * from REG by filling its %s slot and by text replacement. A failure is expected as a CISException
 * carrying a status code and a list of messages. Responses are checked by substring, so attribute
 * order and prefixes do not matter.
 */
package com.ericsson.cms.cis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.xml.bind.JAXBElement;

import org.junit.Test;
import org.torvitro.schemas._130_2._2008a.core.ServiceCheckRequestType;
import org.torvitro.schemas._130_4._2011.cis.CISNotificationRegistrationRequestType;

/** CIS server: registration requests are parsed and checked; service checks are answered. */
public class CISHelperUtilTest {

    /**
     * The one %s sits just after the Query start tag, so inserted elements land before
     * BasicQueryFilter, as QueryType's propOrder puts them. Provider_ID and the callout's message
     * attribute are the texts other tests replace.
     */
    private static final String REG = "<cis:CISNotificationRegistrationRequest xmlns:cis=\"http://www.torvitro.org/schemas/130-4/2011/cis\""
            + " xmlns:core=\"http://www.torvitro.org/schemas/130-2/2008a/core\" xmlns:gis=\"http://www.torvitro.org/schemas/130-8/2011/gis\""
            + " messageId=\"m1\" version=\"1.0\" identity=\"client1\">"
            + "<core:Callout message=\"CISNotification\"><core:Address type=\"SOAP1.1\">http://localhost:8089/cis</core:Address></core:Callout>"
            + "<gis:Query queryId=\"q1\">%s<gis:BasicQueryFilter op=\"include\">"
            + "<gis:BasicFilterElement name=\"Provider_ID\" valueIsRegex=\"true\">^prov</gis:BasicFilterElement>"
            + "</gis:BasicQueryFilter></gis:Query></cis:CISNotificationRegistrationRequest>";

    @Test
    public void registrationIsParsedAndValidated() throws Exception {
        CISHelperUtil util = new CISHelperUtil();
        // An empty %s leaves a query with only the include filter on Provider_ID.
        JAXBElement<CISNotificationRegistrationRequestType> request = util.convertXMLNotificationRequest(String.format(REG, ""));
        util.validateCISNotificationRegistrationRequest(request);
        // First callout, first address, its text content: the URL written in REG.
        assertEquals("http://localhost:8089/cis", request.getValue().getCallout().get(0).getAddress().get(0).getValue());
        assertEquals("q1", request.getValue().getQueryAbstract().getValue().getQueryId());

        // The assertions expect the 0 passed here to appear as class="0" and the m1 as messageRef.
        String response = util.getResponseXML(util.convertToCISNotificationRegistrationResponse("cms", "u1", "m1", 0, null));
        assertTrue(response, response.contains("CISNotificationRegistrationResponse") && response.contains("class=\"0\"")
                && response.contains("messageRef=\"m1\""));
    }

    @Test
    public void unsupportedQueryIsRejectedWithAllReasons() throws Exception {
        CISHelperUtil util = new CISHelperUtil();
        // Two faults at once: a UniqueQualifier element and a filter name changed to Nope.
        String xml = String.format(REG, "<gis:UniqueQualifier name=\"a\" value=\"b\"/>").replace("Provider_ID", "Nope");
        try {
            util.validateCISNotificationRegistrationRequest(util.convertXMLNotificationRequest(xml));
            // Reached only if validation did not throw.
            fail();
        } catch (CISException e) {
            assertEquals(CISConstants.ERRORCODE_INCOMPLETE_MESSAGE, e.getStatusCode());
            // Two messages for two faults: the test expects validation to collect every reason
            // before throwing, not stop at the first.
            assertEquals(2, e.getMessages().size());
        }
    }

    @Test
    public void serviceCheckIsAnswered() throws Exception {
        // The request uses the core namespace as its default, without a prefix, and carries no
        // child elements.
        ServiceCheckRequestType request = CISServiceCheck.validateServiceCheckRequestType(
                "<ServiceCheckRequest xmlns=\"http://www.torvitro.org/schemas/130-2/2008a/core\" messageId=\"sc1\" version=\"1.0\" identity=\"client1\"/>");
        // The assertions expect sc1 back as messageRef and the 0 passed here as class="0".
        String response = CISServiceCheck.getServiceCheckResponse(5, request.getMessageId(), 0);
        assertTrue(response, response.contains("ServiceCheckResponse") && response.contains("messageRef=\"sc1\"")
                && response.contains("class=\"0\""));
    }

    @Test
    public void calloutOfAnotherMessageIsRejected() throws Exception {
        CISHelperUtil util = new CISHelperUtil();
        // Only the callout's message attribute changes and the query stays valid, so exactly one
        // reason is expected.
        String xml = String.format(REG, "").replace("message=\"CISNotification\"", "message=\"ServiceCheck\"");
        try {
            util.validateCISNotificationRegistrationRequest(util.convertXMLNotificationRequest(xml));
            fail();
        } catch (CISException e) {
            assertEquals(CISConstants.ERRORCODE_INCOMPLETE_MESSAGE, e.getStatusCode());
            assertEquals(java.util.Arrays.asList("Callout message is not CISNotification."), e.getMessages());
        }
    }
}
