/*
 * Handles the CIS server side of a notification registration and supplies the identity values its
 * messages carry. getCISDataForRegistrationRequest parses, validates and converts the request XML
 * into a CISNotificationData record. getRegistrationResponse builds the response XML from that
 * record and a fresh random message id. Each call creates its own CISHelperUtil, and the helper
 * keeps no fields, so calls share no state.
 */
package com.ericsson.cms.cis;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.CISNotificationData;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Arrays;
import java.util.UUID;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import org.torvitro.schemas._130_4._2011.cis.CISNotificationRegistrationRequestType;

/**
 * The CIS server's side of a registration: turns a registration request into the stored record
 * and builds the response; gives the CMS identity (settings group com.ericsson.cms.cis.settings,
 * key uuid) and the system id the CMS has towards a site (the site's name).
 */
public class CISServiceHelper {

    /**
     * The siteId is ignored, so every site gets the same uuid read from CISProperties.
     */
    public String getCmsIdentity(int siteId) {
        return new CISProperties().getUuid();
    }

    public String getCmsSystemId(int siteId) {
        ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
        // A site id that getSite returns null for gives a null system id.
        Site site = siteManager.getSite(siteId);
        return site == null ? null : site.getName();
    }

    public String getMessageUid() {
        return UUID.randomUUID().toString();
    }

    public CISNotificationData getCISDataForRegistrationRequest(int siteId, String registrationXml) throws CISException {
        CISHelperUtil util = new CISHelperUtil();
        JAXBElement<CISNotificationRegistrationRequestType> request;
        try {
            request = util.convertXMLNotificationRequest(registrationXml);
        } catch (JAXBException | ClassCastException e) {
            // A JAXB parse error and a ClassCastException from the conversion both become one
            // validation failure, and the caught exception is not kept as its cause.
            throw new CISException(CISConstants.ERRORCODE_MESSAGE_VALIDATION_FAILED, "Message validation failed");
        }
        // Conversion runs only after validation returns normally.
        util.validateCISNotificationRegistrationRequest(request);
        return util.convertToCISNotificationData(siteId, request);
    }

    public String getRegistrationResponse(int siteId, CISNotificationData data, int statusCode, String... errors) {
        CISHelperUtil util = new CISHelperUtil();
        String messageRef = data == null ? null : data.getMessageId();
        // A null errors array passes a null note list, not an empty one.
        return util.getResponseXML(util.convertToCISNotificationRegistrationResponse(getCmsIdentity(siteId),
                getMessageUid(), messageRef, statusCode, errors == null ? null : Arrays.asList(errors)));
    }
}
