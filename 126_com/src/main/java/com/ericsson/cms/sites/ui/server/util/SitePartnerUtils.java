package com.ericsson.cms.sites.ui.server.util;

import com.ericsson.cms.sites.core.entities.Contact;
import com.ericsson.cms.sites.core.entities.Property;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.ericsson.cms.sites.ui.client.entities.UIContact;
import com.ericsson.cms.sites.ui.client.entities.UIProperty;
import com.ericsson.cms.sites.ui.client.entities.UISitePartner;

/**
 * Two-way mapping between core SitePartner and its UI DTO over the same fields: context ID, lookup
 * key, provider ID, properties and an optional contact.
 */
public class SitePartnerUtils {

	/**
	 * Converts a UISitePartner to a SitePartner.
	 * 
	 * @param uisp - instance of UISitePartner to be converted 
	 * @return the SitePartner representation of the data.
	 */
	public static SitePartner convert(UISitePartner uisp) {
		SitePartner sp = new SitePartner();
		sp.setContextId(uisp.getContextId());
		sp.setLookupKey(uisp.getLookupKey());
		sp.setProviderId(uisp.getProviderId());
		// Set Properties
		for (UIProperty p : uisp.getProperties()) {
			sp.addProperty(p.getName(), p.getValue());
		}
		// Set Contact, if present
		UIContact uic = uisp.getContact();
		if (uic != null) {
			sp.setContact(new Contact(uic.getFirstName(), uic.getLastName(), uic.getEmail()));
		}
		return sp;
	}

	/**
	 * Converts a SitePartner to a UISitePartner.
	 * 
	 * @param sp - instance of SitePartner to be converted 
	 * @return the UISitePartner representation of the data.
	 */
	public static UISitePartner convert(SitePartner sp) {
		UISitePartner uisp = new UISitePartner();
		uisp.setContextId(sp.getContextId());
		uisp.setLookupKey(sp.getLookupKey());
		uisp.setProviderId(sp.getProviderId());
		// Set Properties
		for (Property p : sp.getProperties()) {
			uisp.addProperty(p.getName(), p.getValue());
		}
		// Set Contact, if present
		Contact c = sp.getContact();
		if (c != null) {
			uisp.setContact(new UIContact(c.getFirstName(), c.getLastName(), c.getEmail()));
		}
		return uisp;
	}
	
}
