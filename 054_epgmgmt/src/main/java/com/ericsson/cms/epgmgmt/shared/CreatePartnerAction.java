/*
 * Request to create the given UIPartner, answered with a CreatePartnerResult carrying a new id or
 * validation messages.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UIPartner;

public class CreatePartnerAction implements Action<CreatePartnerResult> {

    private UIPartner partner;

    /**
     * No-argument constructor for GWT RPC; partner stays null.
     */
    public CreatePartnerAction() {
    }

    public CreatePartnerAction(UIPartner partner) {
        this.partner = partner;
    }

    public UIPartner getPartner() {
        return partner;
    }

    public CreatePartnerAction setPartner(UIPartner partner) {
        this.partner = partner;
        return this;
    }

}
