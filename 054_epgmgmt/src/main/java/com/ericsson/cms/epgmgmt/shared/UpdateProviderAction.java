/*
 * Wraps a partner to update with PartnerUpdateResult as the reply. It is extended by
 * UpdatePublisherAction, and setPartner returns this typed as this base class.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UIPartner;

public class UpdateProviderAction implements Action<PartnerUpdateResult>
{
    private UIPartner partner;

    public UpdateProviderAction()
    {
    }

    public UpdateProviderAction(UIPartner partner)
    {
        this.partner = partner;
    }

    public UIPartner getPartner()
    {
        return partner;
    }

    public UpdateProviderAction setPartner(UIPartner partner)
    {
        this.partner = partner;
        return this;
    }
}
