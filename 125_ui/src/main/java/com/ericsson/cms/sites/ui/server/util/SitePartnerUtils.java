/*
 * Copies site partner data between the server-side entity and its UI counterpart, field by field.
 * Each convert overload mirrors the other.
 */
package com.ericsson.cms.sites.ui.server.util;

import com.ericsson.cms.sites.core.entities.Contact;
import com.ericsson.cms.sites.core.entities.Property;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.ericsson.cms.sites.ui.client.entities.UIContact;
import com.ericsson.cms.sites.ui.client.entities.UIProperty;
import com.ericsson.cms.sites.ui.client.entities.UISitePartner;

public class SitePartnerUtils {

  private SitePartnerUtils() {}

  public static SitePartner convert(final UISitePartner uisp){
    final SitePartner sp = new SitePartner();
    sp.setContextId(uisp.getContextId());
    sp.setLookupKey(uisp.getLookupKey());
    sp.setProviderId(uisp.getProviderId());

    // Each property is re-added by name and value. The property collection must be non-null, or
    // the loop throws.
    for(final UIProperty p : uisp.getProperties()){
      sp.addProperty(p.getName(), p.getValue());
    }

    final UIContact uic = uisp.getContact();
    // A missing contact is left unset on the result instead of being replaced by an empty one, and
    // the reverse conversion does the same.
    if(uic != null){
      sp.setContact(new Contact(uic.getFirstName(), uic.getLastName(), uic.getEmail()));
    }
    return sp;
  }

  public static UISitePartner convert(final SitePartner sp){
    final UISitePartner uisp = new UISitePartner();
    uisp.setContextId(sp.getContextId());
    uisp.setLookupKey(sp.getLookupKey());
    uisp.setProviderId(sp.getProviderId());

    for(final Property p : sp.getProperties()){
      uisp.addProperty(p.getName(), p.getValue());
    }

    final Contact c = sp.getContact();
    if(c != null){
      uisp.setContact(new UIContact(c.getFirstName(), c.getLastName(), c.getEmail()));
    }
    return uisp;
  }
}
