/*
 * Wraps one partner to update, with VoidResult as the reply. The partner is null until it is set,
 * and setPartner returns this for chaining.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UIPartner;

public class UpdatePartnerAction implements Action<VoidResult>
{

    private UIPartner partner;

    public UpdatePartnerAction()
    {
    }

    public UpdatePartnerAction(UIPartner partner)
    {
        this.partner = partner;
    }

    public UIPartner getPartner()
    {
        return partner;
    }

    public UpdatePartnerAction setPartner(UIPartner partner)
    {
        this.partner = partner;
        return this;
    }
}
