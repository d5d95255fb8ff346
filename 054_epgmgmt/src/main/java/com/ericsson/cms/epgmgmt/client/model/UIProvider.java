/*
 * Partner preset to PartnerType.Provider; the copy constructor leaves the type to UIPartner's
 * copy.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.ericsson.cms.epgmgmt.client.model.enumeration.PartnerType;

public class UIProvider extends UIPartner {

    public UIProvider() {
        setPartnerType(PartnerType.Provider);
    }

    public UIProvider(UIPartner provider) {
        super(provider);
    }

}
