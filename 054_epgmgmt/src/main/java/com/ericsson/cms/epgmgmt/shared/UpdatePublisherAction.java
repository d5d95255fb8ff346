/*
 * Same payload and PartnerUpdateResult reply as UpdateProviderAction, so it differs only by its
 * class.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UIPartner;

public class UpdatePublisherAction extends UpdateProviderAction
{
    public UpdatePublisherAction()
    {
    }

    public UpdatePublisherAction(UIPartner partner)
    {
        super(partner);
    }
}
